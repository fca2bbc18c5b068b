/*
 * Sets up a canvas editing screen: a picture is placed inside a canvas whose aspect ratio,
 * padding, background image, frame overlay and tinted mask all come from a ParamsModel passed in
 * the "Model" extra. initViews reads the model, applies each setting to the layout, loads the
 * picture through loadBitmap with onBitmapReady and onBitmapError as callbacks, and wires the
 * color pickers and background button. Those handlers change mModel in place, and onConfirmClick
 * sends the changed model back to the caller. createIntent builds the Intent this screen expects.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.util.BitmapUtils
import com.bramerel.edit.lthree.entity.ParamsModel
import com.bramerel.edit.lthree.view.ColorPickerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class SpaceCanvasActivity : PsBaseActivity() {

    /**
     * Middle stop of the shade picker's gradient until the hue picker first reports a color.
     */
    private val initialColor = Color.rgb(0, 255, 255)
    /**
     * Assigned in initViews before any listener that reads it is registered.
     */
    private lateinit var mModel: ParamsModel

    override fun getLayoutId(): Int {
        return com.jysap.etqni.gerdzgy.R.layout.activity_space_canvas
    }

    override fun initViews() {
        // When the base-class check returns true, all setup below is skipped.
        if (checkPictureArgument()) return

        // Without a "Model" extra the screen finishes and returns at once, so no later code
        // touches the uninitialized mModel.
        mModel = intent.getParcelableExtra<ParamsModel>("Model") ?: run {
            finish()
            return
        }

        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("画布")

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(
            com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_cancel,
            com.jysap.etqni.gerdzgy.R.id.top_bar_left_image
        )
            .setOnClickListener(::onCancelClick)

        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(
            com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_sure,
            com.jysap.etqni.gerdzgy.R.id.top_bar_right_image
        )
            .setOnClickListener(::onConfirmClick)

        loadBitmap(::onBitmapReady, ::onBitmapError)

        // The ratio string is used directly as the ConstraintLayout dimensionRatio of the canvas;
        // "1:1" leaves the layout's own ratio in place.
        if (mModel.ratio != "1:1") {
            val fl = findViewById<FrameLayout>(R.id.flCanvas)
            val param = fl.layoutParams as ConstraintLayout.LayoutParams
            param.dimensionRatio = mModel.ratio
            fl.layoutParams = param
        }

        if (mModel.paddingV > 0 || mModel.paddingH > 0) {
            // Padding is symmetric: paddingH goes to left and right, and paddingV goes to top and
            // bottom.
            findViewById<FrameLayout>(R.id.flPicture).setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
        }
        if (!mModel.bg.isNullOrEmpty()) {
            loadBackground()
        }
        // A framePosition of -1 means no frame; any other value shows the overlay using
        // mModel.frame as a drawable resource id.
        if (mModel.framePosition != -1) {
            val iv = findViewById<ImageView>(R.id.ivFrame)
            iv.visibility = View.VISIBLE
            iv.setImageResource(mModel.frame)
        }
        val mask = findViewById<View>(R.id.maskView)
        mask.setBackgroundColor(mModel.maskColor)
        // The hue picker drives the shade picker: a new hue rebuilds the black-to-hue-to-white
        // gradient, and the mask takes the shade picker's current color, so the chosen shade
        // position is applied to the new hue.
        findViewById<ColorPickerView>(R.id.colorPicker)
            .setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
                override fun onColorChanged(picker: ColorPickerView, color: Int) {
                    findViewById<ColorPickerView>(R.id.colorPickerShade).setColors(Color.BLACK, color, Color.WHITE)
                    mModel.maskColor = findViewById<ColorPickerView>(R.id.colorPickerShade).color
                    findViewById<View>(R.id.maskView).setBackgroundColor(mModel.maskColor)
                }

                override fun onStartTrackingTouch(picker: ColorPickerView) {}
                override fun onStopTrackingTouch(picker: ColorPickerView) {}
            })
        findViewById<ColorPickerView>(R.id.colorPickerShade).setColors(Color.BLACK, initialColor, Color.WHITE)

        // Moving the shade picker alone sets the mask color directly.
        findViewById<ColorPickerView>(R.id.colorPickerShade).setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView, color: Int) {
                mModel.maskColor = color
                findViewById<View>(R.id.maskView).setBackgroundColor(mModel.maskColor)
            }

            override fun onStartTrackingTouch(picker: ColorPickerView) {}
            override fun onStopTrackingTouch(picker: ColorPickerView) {}
        })

        // The launcher is registered during setup rather than on click, because the Activity
        // Result API does not allow registration once the activity has started.
        val pickerPicture = registerForActivityResult(MediaPickerContract(), ::onMediaPicked)

        findViewById<QMUIAlphaImageButton>(R.id.qibBg).setOnClickListener { v ->
            onPickerClick(pickerPicture, v)
        }

        showBannerAd(findViewById(R.id.flStart), findViewById(R.id.flEnd))
    }

    private fun onCancelClick(v: View) {
        finish()
    }

    private fun onConfirmClick(v: View) {
        val intent = Intent()
        intent.putExtra("Model", mModel)
        // The result code is RESULT_FIRST_USER, not RESULT_OK, so the caller has to check for it
        // to read the returned model.
        setResult(RESULT_FIRST_USER, intent)
        finish()
    }

    private fun onBitmapReady(bitmap: Bitmap) {
        showCanvasBitmap(bitmap)
    }

    private fun onBitmapError() {
        showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "图片错误")
    }

    private fun onMediaPicked(result: MediaPickerResult) {
        // A cancelled pick leaves the current background unchanged.
        if (result.isPicker) {
            mModel.bg = result.firstPath
            loadBackground()
        }
    }

    private fun onPickerClick(
        pickerPicture: ActivityResultLauncher<MediaPickerParameter>,
        view: View
    ) {
        // With no background, the button opens the picker directly; otherwise a menu offers to
        // pick again (item 0) or to remove the background (item 1).
        if (mModel.bg.isNullOrEmpty()) {
            pickerPicture.launch(MediaPickerParameter())
            return
        }
        QMUIDialog.MenuDialogBuilder(this)
            .addItems(arrayOf("重选画布背景", "移除当前背景")) { dialog, which ->
                dialog.dismiss()
                if (which == 0) {
                    pickerPicture.launch(MediaPickerParameter())
                } else {
                    mModel.bg = null
                    findViewById<ImageView>(R.id.ivBg).visibility = View.GONE
                    // With no background image behind it, the mask is made fully opaque again;
                    // loadBackground lowers it to 0.3 so the image shows through.
                    findViewById<View>(R.id.maskView).alpha = 1f
                }
            }.show()
    }

    private fun loadBackground() {
        // Only success is handled, so a failed load leaves the previous background and mask alpha
        // as they were; the loaded bitmap passes through BitmapUtils.processBitmap before it is
        // shown.
        Glide.with(this).asBitmap().load(mModel.bg).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                findViewById<ImageView>(R.id.ivBg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivBg)
                    .setImageBitmap(BitmapUtils.processBitmap(mContext, resource))
                findViewById<View>(R.id.maskView).alpha = 0.3f
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    private fun showCanvasBitmap(bitmap: Bitmap) {
        // Fit the picture container to the bitmap's aspect ratio
        findViewById<FrameLayout>(R.id.flPicture).post {
            val params = findViewById<FrameLayout>(R.id.flPicture).layoutParams
            val ratio = bitmap.width / bitmap.height.toFloat()
            val containerRatio =
                findViewById<FrameLayout>(R.id.flPicture).width / findViewById<FrameLayout>(R.id.flPicture).height.toFloat()
            // Wider-than-container pictures fill the width: a 2000x1000 bitmap (ratio 2.0) in an
            // 800x600 box (ratio 1.33) becomes 800x400, while a 1000x2000 bitmap (0.5) fills the
            // height and becomes 300x600.
            if (ratio > containerRatio) {
                params.width = findViewById<FrameLayout>(R.id.flPicture).width
                params.height = (findViewById<FrameLayout>(R.id.flPicture).width / ratio).toInt()
            } else {
                params.width = (findViewById<FrameLayout>(R.id.flPicture).height * ratio).toInt()
                params.height = findViewById<FrameLayout>(R.id.flPicture).height
            }
            findViewById<FrameLayout>(R.id.flPicture).layoutParams = params
            findViewById<ImageView>(R.id.ivPicture).setImageBitmap(bitmap)
        }
    }

    companion object {

        /**
         * Puts the model under "Model", the key that initViews reads and onConfirmClick returns,
         * and the picture path under "Picture".
         */
        fun createIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            val intent = Intent(context, SpaceCanvasActivity::class.java)
            intent.putExtra("Picture", picture)
            intent.putExtra("Model", model)
            return intent
        }
    }
}
