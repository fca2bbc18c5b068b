/*
 * Lets the user paint over a picture by laying a drawing view of the same size on top of it. The
 * image is loaded and fitted to the frame first. Color pickers, a width slider, undo and a
 * draw/erase switch all feed settings into the drawing view. Confirm closes at once if nothing was
 * drawn; otherwise it calls showAd, and saving starts from onAdFinished. Saving merges the picture
 * with the painted layer on a background thread, writes it to the app's save path and opens the
 * save screen.
 */
package com.bramerel.edit.lthree.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar

import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.util.BitmapUtils
import com.bramerel.edit.lthree.view.ColorPickerView
import kotlinx.android.synthetic.main.activity_ps_graffiti.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class PsGraffitiActivity : PsBaseActivity() {
    override fun getLayoutId() = R.layout.activity_ps_graffiti

    /**
     * Starting brush color, given to the drawing view once it is sized and used as the middle stop
     * of the tone picker.
     */
    private val paintColor = Color.rgb(0, 255, 255)

    companion object {
        // Sizes the image view to the largest box with the bitmap's aspect ratio that fits the
        // frame, then gives the drawing view the same size so strokes line up with the picture.
        // Example: a 2000x1000 bitmap (ratio 2) in a 1000x800 frame (ratio 1.25) is width-bound
        // and becomes 1000x500; a 1000x2000 bitmap (ratio 0.5) is height-bound and becomes
        // 400x800.
        private fun fitPictureLayout(activity: PsGraffitiActivity, resource: Bitmap) {
            val layoutParams = activity.img.layoutParams
            val ratio = resource.width.toFloat() / resource.height
            if (ratio > activity.frameLayout.width.toFloat() / activity.frameLayout.height) {
                layoutParams.width = activity.frameLayout.width
                layoutParams.height = (activity.frameLayout.width / ratio).toInt()
            } else {
                layoutParams.width = (ratio * activity.frameLayout.height).toInt()
                layoutParams.height = activity.frameLayout.height
            }
            activity.img.layoutParams = layoutParams
            activity.img.setImageBitmap(resource)
            activity.graffitiView.apply {
                val params = this.layoutParams
                params.width = layoutParams.width
                params.height = layoutParams.height
                this.layoutParams = params
                visibility = View.VISIBLE
                activity.graffitiView.setColor(activity.paintColor)
            }
        }

        // Both entry points store the picture string under the same "Picture" extra key.
        fun start(context: Context?, picture: String) {
            context?.startActivity<PsGraffitiActivity>("Picture" to picture)
        }

        fun createIntent(context: Context?, picture: String): Intent {
            return Intent(context, PsGraffitiActivity::class.java).apply {
                putExtra("Picture", picture)
            }
        }
    }

    override fun initViews() {
        // Setup stops here when checkPictureArgument returns true.
        if (checkPictureArgument()) return

        topBar.setTitle("涂鸦")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
                .setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
                .setOnClickListener {
                    // With no strokes there is nothing to merge, so the screen just closes.
                    if (graffitiView.hasDrawn()) {
                        showAd()
                    } else {
                        finish()
                    }
                }

        loadBitmap({
            showBitmap(it)
        }) {
            showTip(topBar, "图片错误")
        }

        initColorControls()

        showBannerAd(loading, loadingContainer)
    }

    override fun onAdFinished() {
        super.onAdFinished()
        topBar.post { saveGraffiti() }
    }

    /**
     * The merge and file write run off the main thread behind the loading indicator, and the
     * result goes back to the UI thread because navigateToSave hides views and starts an activity.
     */
    private fun saveGraffiti() {
        showLoading()
        thread {
            val bitmap = BitmapUtils.mergeBitmap((img.drawable as BitmapDrawable).bitmap, graffitiView.paintBit)
            val picture = BitmapUtils.saveBitmap(mContext, bitmap, App.getInstance().getSavePath())
            runOnUiThread { navigateToSave(picture) }
        }
    }

    private fun navigateToSave(picture: String) {
        hideLoading()
        PsSaveActivity.launch(mContext, picture)
        finish()
    }

    private fun onUndoClick(view: View) {
        graffitiView.undo()
    }

    private fun initColorControls() {
        rgbColorView.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(colorPickerView: ColorPickerView, color: Int) {
                // Picking a hue rebuilds the tone bar as black, hue, white, and the brush takes
                // the tone bar's current color rather than the raw hue.
                toneColorView.setColors(Color.BLACK, color, Color.WHITE)
                graffitiView.setColor(toneColorView.color)
            }

            override fun onStartTrackingTouch(colorPickerView: ColorPickerView) {}
            override fun onStopTrackingTouch(colorPickerView: ColorPickerView) {}
        })
        toneColorView.setColors(Color.BLACK, paintColor, Color.WHITE)
        toneColorView.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(colorPickerView: ColorPickerView, color: Int) {
                graffitiView.setColor(color)
            }

            override fun onStartTrackingTouch(colorPickerView: ColorPickerView) {}
            override fun onStopTrackingTouch(colorPickerView: ColorPickerView) {}
        })

        widthSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The slider is offset by 5, so progress 0 shows width 5 and progress 20 shows 25.
                widthTextView.text = "${progress + 5}"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The width is applied only when the drag ends, and only to the active tool, so it
            // never goes below 5.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (graffitiView.isEraser())
                    graffitiView.setEraserWidth(widthSeekBar.progress + 5.0f)
                else
                    graffitiView.setGraffitiWidth(widthSeekBar.progress + 5.0f)
            }
        })
        undoBtn.setOnClickListener(this::onUndoClick)
        modeRadioGroup.setOnCheckedChangeListener(this::onModeChanged)
    }

    private fun onModeChanged(radioGroup: RadioGroup, id: Int) {
        when (id) {
            R.id.rb_graffiti1 -> {
                rgbColorView.visibility = View.VISIBLE
                toneColorView.visibility = View.VISIBLE
                graffitiView.setEraser(false)
                // Moves the slider to this mode's stored width. Setting progress in code updates
                // the label but does not call onStopTrackingTouch, so neither width is changed.
                widthSeekBar.progress = graffitiView.graffitiWidth.toInt() - 5
            }
            R.id.rb_graffiti2 -> {
                rgbColorView.visibility = View.INVISIBLE
                toneColorView.visibility = View.INVISIBLE
                graffitiView.setEraser(true)
                widthSeekBar.progress = graffitiView.eraserWidth.toInt() - 5
            }
        }
    }

    private fun showBitmap(bitmap: Bitmap) {
        // Posting waits until the frame has been laid out, so its width and height are known
        // before fitPictureLayout uses them.
        frameLayout.post {
            fitPictureLayout(this, bitmap)
        }
    }
}
