/*
 * Overlays editable text stickers on a single loaded picture and saves the merged result.
 * initViews loads the picture into imageView, sizes stickerView to the same box, and wires the
 * controls. The font, colour and size controls write to the sticker currently selected in
 * stickerView. Selecting a sticker pushes its font and size back into the controls. Confirming a
 * save merges the base bitmap with the sticker layer on a worker thread, writes it to the app's
 * save directory and hands the resulting path to PsSaveActivity.launch (the save screen, or the
 * result for the editor that opened this one).
 */
package com.bramerel.edit.lthree.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.util.BitmapUtils
import com.bramerel.edit.lthree.adapter.TypefaceAdapter
import com.bramerel.edit.lthree.view.ColorPickerView
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.TextSticker
import com.zero.magicshow.stickers.TextInputDialog

import kotlinx.android.synthetic.main.activity_ps_txt.*

import org.jetbrains.anko.startActivity

import java.util.ArrayList
import kotlin.concurrent.thread

class PsTxtActivity : PsBaseActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_ps_txt

    private lateinit var typefaceAdapter: TypefaceAdapter

    /**
     * Colour for newly added text and the last colour applied to the current sticker; both colour
     * pickers overwrite it.
     */
    private var color = Color.rgb(0, 255, 255)

    override fun initViews() {
        // A true result means the picture argument was rejected, so no views are wired.
        if (checkPictureArgument()) return
        top_bar.setTitle("文字")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel,
            R.id.top_bar_left_image
        )
            .setOnClickListener {
                finish()
            }

        top_bar.addRightImageButton(R.mipmap.ic_ps_sure,
            R.id.top_bar_right_image
        )
            .setOnClickListener {
                // With no stickers there is nothing to merge, so the screen closes without asking
                // to save.
                if (stickerView.isEmpty()) {
                    finish()
                    return@setOnClickListener
                }
                showAd()
            }

        // The first callback receives the decoded picture and the second runs when loading fails.
        loadBitmap({ bitmap ->
            showBitmap(bitmap)
        }, {
            showTip(top_bar, "图片错误")
        })

        initControls()
        showBannerAd(topContainer, bottomContainer)
    }

    private fun initControls() {
        typefaceAdapter = TypefaceAdapter()
        // The font is applied only when selectPosition returns true, and only if the selected
        // sticker is a TextSticker.
        typefaceAdapter.setOnItemClickListener { _, _, position ->
            if (typefaceAdapter.selectPosition(position)) {
                (stickerView.currentSticker as? TextSticker)?.let {
                    it.typeface = typefaceAdapter.getItem(position)
                    it.update()
                    stickerView.invalidate()
                }
            }
        }

        // Change animations are switched off so that moving the selection between fonts does not
        // replay an item animation.
        rv_typeface.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (rv_typeface.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_typeface.adapter = typefaceAdapter

        // This picker chooses a base hue that becomes the middle stop of cpv_color's
        // black-to-white gradient. The stored colour is then read back from cpv_color rather than
        // taken from the hue, so it reflects the second picker's current position.
        cpv_color_1.setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                cpv_color.setColors(Color.BLACK, color, Color.WHITE)
                this@PsTxtActivity.color = cpv_color.color
                (stickerView.currentSticker as? TextSticker)?.let {
                    it.setColor(this@PsTxtActivity.color)
                    stickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {
            }
        })

        // The initial gradient is built around the default cyan.
        cpv_color.setColors(Color.BLACK, color, Color.WHITE)
        cpv_color.setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                this@PsTxtActivity.color = color
                (stickerView.currentSticker as? TextSticker)?.let {
                    it.setColor(this@PsTxtActivity.color)
                    stickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {
            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {
            }
        })

        // The label tracks the bar while dragging, but the sticker is resized only when the drag
        // ends, avoiding a redraw on every step.
        sb_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_size.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                (stickerView.currentSticker as? TextSticker)?.let {
                    // Font size is 55 plus twice the progress, so progress 10 gives 75.
                    it.setSize(55 + (sb_size.progress * 2))
                    stickerView.invalidate()
                }
            }

        })

        stickerView.setOnCheckStickerListener {
            if (it is TextSticker) {
                typefaceAdapter.setChecked(it.typeface)
                // This inverts the size formula with integer division: a size of 76 gives progress
                // 10, so odd sizes round down.
                sb_size.progress = (it.size - 55) / 2
            }
        }

        ib_add_text.setOnClickListener {
            showTextDialog()
        }

        // Each tab shows one panel and hides the others: fonts, colour, or size with its label.
        rg_txt.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rb_txt1 -> {
                    rv_typeface.visibility = View.VISIBLE
                    ll_color_2.visibility = View.GONE
                    sb_size.visibility = View.GONE
                    tv_size.visibility = View.GONE
                }
                R.id.rb_txt2 -> {
                    rv_typeface.visibility = View.GONE
                    ll_color_2.visibility = View.VISIBLE
                    sb_size.visibility = View.GONE
                    tv_size.visibility = View.GONE
                }
                R.id.rb_txt3 -> {
                    rv_typeface.visibility = View.GONE
                    ll_color_2.visibility = View.GONE
                    sb_size.visibility = View.VISIBLE
                    tv_size.visibility = View.VISIBLE
                }
            }
        }

        loadTypefaces()
    }

    /**
     * Empty input shows a toast and leaves the dialog open. Otherwise the dialog closes and a
     * sticker is added using the current colour, the checked font and the size derived from the
     * seek bar.
     */
    private fun showTextDialog() {
        val dialog = TextInputDialog(this)
        dialog.setOnConfirmListener(object : TextInputDialog.OnConfirmListener {
            override fun onConfirm(dialog: TextInputDialog) {
                val text = dialog.getText()
                if (text.isNullOrEmpty()) {
                    Toast.makeText(this@PsTxtActivity, "请输入文字！", Toast.LENGTH_SHORT).show()
                    return
                }
                dialog.dismiss()
                StickerUtils.addText(stickerView, text, color, typefaceAdapter.getCheckedItem(), 55 + sb_size.progress * 2)
            }
        })
        dialog.show()
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Posting defers the save until the current callback has returned.
        top_bar.post {
            saveSticker()
        }
    }

    private fun saveSticker() {
        // The stickers are locked so they cannot be moved while their bitmap is being captured and
        // merged.
        stickerView.isLocked = true
        showLoading()
        thread {
            // The picture is read back from the view, where showBitmap placed it, and merged with
            // the sticker layer off the UI thread. Only the UI-thread block below touches views.
            val picture: Bitmap = (imageView.drawable as BitmapDrawable).bitmap
            val stickers: Bitmap = stickerView.stickerBitmap
            val merged = BitmapUtils.mergeBitmap(picture, stickers)
            val path = BitmapUtils.saveBitmap(mContext, merged, App.getInstance().getSavePath())
            runOnUiThread {
                hideLoading()
                PsSaveActivity.launch(mContext, path)
                finish()
            }
        }
    }

    /**
     * The fonts are read on a worker thread and handed to the adapter on the UI thread.
     */
    private fun loadTypefaces() {
        thread {
            val list = ArrayList<Typeface>()
            // Typeface.DEFAULT is always at position 0. If the asset folder lists nothing, or list
            // returns null, it is the only choice.
            list.add(Typeface.DEFAULT)
            val files = assets.list("typeface")
            files?.forEach { file ->
                val ttf = Typeface.createFromAsset(assets, "typeface/$file")
                list.add(ttf)
            }
            runOnUiThread {
                typefaceAdapter.setNewData(list)
            }

        }
    }

    /**
     * Posting waits until fl_image has been laid out so that its width and height are real.
     */
    private fun showBitmap(bitmap: Bitmap) {
        fl_image.post {
            val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams
            // The picture is fitted inside the frame while keeping its aspect ratio. A 2000x1000
            // picture, with ratio 2, in a 1000x1500 frame, with ratio 0.67, is wider than the
            // frame. It therefore gets width 1000 and height 1000/2 = 500.
            if (bitmap.width.toFloat() / bitmap.height > fl_image.width.toFloat() / fl_image.height) {
                layoutParams.width = fl_image.width
                layoutParams.height = (fl_image.width / (bitmap.width.toFloat() / bitmap.height)).toInt()
            } else {
                layoutParams.width = (fl_image.height * (bitmap.width.toFloat() / bitmap.height)).toInt()
                layoutParams.height = fl_image.height
            }
            imageView.layoutParams = layoutParams
            imageView.setImageBitmap(bitmap)

            // stickerView gets exactly the picture's box, so sticker coordinates line up with the
            // image when the two layers are merged.
            val stickerParams = stickerView.layoutParams
            stickerParams.width = layoutParams.width
            stickerParams.height = layoutParams.height
            stickerView.layoutParams = stickerParams
        }
    }

    companion object {
        /**
         * The picture is passed under the "Picture" key. createIntent uses the same key for
         * callers that need an Intent instead of starting the activity directly.
         */
        fun launch(context: Context?, picture: String) {
            context?.startActivity<PsTxtActivity>("Picture" to picture)
        }

        fun createIntent(context: Context?, picture: String): Intent {
            val intent = Intent(context, PsTxtActivity::class.java)
            intent.putExtra("Picture", picture)
            return intent
        }

    }
}
