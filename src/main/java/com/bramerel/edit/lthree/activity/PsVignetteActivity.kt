/*
 * Shows the chosen picture with an adjustable vignette overlay and returns a merged copy of the
 * two. showPreview scales the picture to fit fl_content, sizes the fl_vignette frame to match it,
 * and then sizes iv_vignette inside that frame. The seek bar resizes the overlay through
 * scaleImage. Pressing confirm calls showAd, and onAdFinished then runs saveVignette. saveVignette
 * captures the overlay, merges it with the picture's bitmap on a worker thread, saves the result
 * and finishes with its path.
 */
package com.bramerel.edit.lthree.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.util.BitmapUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.concurrent.thread

class PsVignetteActivity : PsBaseActivity() {

    companion object {
        /**
         * The picture string travels in the intent under the "Picture" extra key.
         */
        fun createIntent(context: Context?, picture: String): Intent {
            val intent = Intent(context, PsVignetteActivity::class.java)
            intent.putExtra("Picture", picture)
            return intent
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_ps_vignette

    override fun initViews() {
        // A true result skips all of the setup below, so no preview, listener or banner is
        // installed.
        if (checkPictureArgument()) {
            return
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("暗角")
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
            .setOnClickListener {
                // Nothing is saved here; saving starts only once onAdFinished runs.
                showAd()
            }
        /**
         * 显示预览图片
         */
        showPreview()
        findViewById<SeekBar>(R.id.sb_vignette).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress maps inversely to overlay size and is applied only when the drag ends.
                // With progress 30, growth = 0.7, so the overlay becomes 1.7 times the frame; at
                // 100 it equals the frame.
                scaleImage(1 - findViewById<SeekBar>(R.id.sb_vignette).progress / 100f)
            }
        })
        showBannerAd(
            findViewById(R.id.fl_container_first), findViewById(R.id.fl_container_second)
        )
    }

    /**
     * Sizes the vignette image to the frame size times (1 + growth), so growth = 1 doubles each
     * side.
     */
    private fun scaleImage(growth: Float) {
        val layoutParams = findViewById<ImageView>(R.id.iv_vignette).layoutParams
        // The frame's size is read at call time, so this only gives sensible numbers after
        // fl_vignette has been laid out.
        layoutParams.width = findViewById<FrameLayout>(R.id.fl_vignette).width + (findViewById<FrameLayout>(R.id.fl_vignette).width * growth).toInt()
        layoutParams.height = findViewById<FrameLayout>(R.id.fl_vignette).height + (findViewById<FrameLayout>(R.id.fl_vignette).height * growth).toInt()
        findViewById<ImageView>(R.id.iv_vignette).layoutParams = layoutParams
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Posting queues saveVignette on the main thread, where it can read views and capture the
        // overlay.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            saveVignette()
        }
    }

    /**
     * 显示预览图片
     */
    private fun showPreview() {
        loadBitmap({ bitmap ->
            findViewById<FrameLayout>(R.id.fl_content).post {
                val layoutParams = findViewById<ImageView>(R.id.iv_picture).layoutParams
                // Example: a 4000x3000 bitmap gives whRate 1.333, and a 1080x1440 frame gives
                // frameRate 0.75, so the width branch sets the picture to 1080 by 810.
                val whRate = bitmap.width.toFloat() / bitmap.height.toFloat()
                val frameRate = findViewById<FrameLayout>(R.id.fl_content).width.toFloat() / findViewById<FrameLayout>(R.id.fl_content).height.toFloat()
                if (whRate > frameRate) {
                    //以宽为基准
                    layoutParams.width = findViewById<FrameLayout>(R.id.fl_content).width
                    layoutParams.height = (findViewById<FrameLayout>(R.id.fl_content).width / whRate).toInt()
                } else {
                    //以高为基准
                    layoutParams.width = (findViewById<FrameLayout>(R.id.fl_content).height * whRate).toInt()
                    layoutParams.height = findViewById<FrameLayout>(R.id.fl_content).height
                }
                findViewById<ImageView>(R.id.iv_picture).layoutParams = layoutParams
                findViewById<ImageView>(R.id.iv_picture).setImageBitmap(bitmap)


                // Matching the overlay frame to the displayed picture's size keeps the captured
                // layer the same size as the visible image it is merged with.
                val overlayParams = findViewById<FrameLayout>(R.id.fl_vignette).layoutParams
                overlayParams.width = layoutParams.width
                overlayParams.height = layoutParams.height
                findViewById<FrameLayout>(R.id.fl_vignette).layoutParams = overlayParams
                // The post waits for the new size to be laid out before scaleImage reads the
                // frame's width and height. Growth 1.00 matches seek bar progress 0 under the
                // onStopTrackingTouch mapping.
                findViewById<FrameLayout>(R.id.fl_vignette).post {
                    scaleImage(1.00f)
                    // The vignette becomes visible only after it has been sized, so the user never
                    // sees it at its old size.
                    findViewById<ImageView>(R.id.iv_vignette).visibility = View.VISIBLE
                }
            }
        },{
            // 图片错误
            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "图片错误")
        })
    }

    /**
     * 保存
     */
    private fun saveVignette() {
        showLoading()
        // The vignette layer is drawn here; merging and saving run off the main thread, and the
        // result handling below must return to it.
        val layer = BitmapUtils.captureView(findViewById(R.id.fl_vignette))
        thread {
            // The cast works only after showPreview has put a bitmap into iv_picture. If saving
            // starts before that, the drawable is not a BitmapDrawable.
            var bitmap = (findViewById<ImageView>(R.id.iv_picture).drawable as BitmapDrawable).bitmap
            // 1、合并图片与暗角图层
            bitmap = BitmapUtils.mergeBitmap(
                bitmap,
                layer
            )
            // 2、保存
            val picture = BitmapUtils.saveBitmap(mContext, bitmap, App.getInstance().savePath)
            // Loading UI, the result and finish run back on the main thread, and the intent
            // carries the saved picture's path.
            runOnUiThread {
                hideLoading()
                val intent = buildResultIntent(picture)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
