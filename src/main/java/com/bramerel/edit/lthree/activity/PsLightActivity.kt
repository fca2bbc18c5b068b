/*
 * Overlays a chosen light effect on a picture. The image is fitted to the frame, and an effect
 * view of the same size sits on top of it. Picking a list item loads that item's large image into
 * the effect view, and a slider sets the effect's opacity. Confirm closes when no item is picked;
 * otherwise it calls showAd, and onAdFinished captures the effect view and merges it onto the
 * picture on a background thread. The merged picture is saved and returned to the caller as the
 * activity result.
 */
package com.bramerel.edit.lthree.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.util.BitmapUtils
import com.bramerel.edit.lthree.adapter.LightAdapter
import kotlinx.android.synthetic.main.activity_ps_light.*
import kotlin.concurrent.thread

class PsLightActivity : PsBaseActivity() {
    override fun getLayoutId() = R.layout.activity_ps_light

    private lateinit var mLightAdapter: LightAdapter

    companion object {
        /**
         * Fits the image view to the frame while keeping the bitmap's aspect ratio: for example, a
         * 2000x1000 bitmap in a 1000x800 frame becomes 1000x500. The effect view is then given the
         * same size so the captured effect covers exactly the picture.
         */
        private fun fitPictureLayout(activity: PsLightActivity, resource: Bitmap) {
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
            activity.specialEffectsView.apply {
                val params = this.layoutParams
                params.width = layoutParams.width
                params.height = layoutParams.height
                this.layoutParams = params
            }
        }

        fun createIntent(context: Context?, picture: String): Intent {
            return Intent(context, PsLightActivity::class.java).apply {
                putExtra("Picture", picture)
            }
        }
    }

    override fun initViews() {
        if (checkPictureArgument()) return

        topBar.setTitle("光效")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
                .setOnClickListener { finish() }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
                .setOnClickListener {
                    // A check position of -1 means no effect has been chosen, so there is nothing
                    // to save.
                    if (mLightAdapter.getCheckPosition() == -1) {
                        finish()
                    } else {
                        showAd()
                    }
                }

        loadBitmap({
            showBitmap(it)
        }) {
            showTip(topBar, "图片错误")
        }

        mLightAdapter = LightAdapter()
        // Tapping the item that is already selected does nothing. Any other tap moves the
        // selection and makes the effect view reload and refresh with that item's big image.
        mLightAdapter.setOnItemClickListener { _, _, position ->
            if (mLightAdapter.getCheckPosition() == position) return@setOnItemClickListener
            mLightAdapter.setCheckPosition(position)
            specialEffectsView.setImageResource(mLightAdapter.getItem(position).bigIcon)
            specialEffectsView.refreshEffect()
        }
        rvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (rvList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvList.adapter = mLightAdapter

        // An initial alpha of 215 matches slider progress 20 under the 255 - 2 x progress mapping
        // used below.
        specialEffectsView.setEffectAlpha(215)
        alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                alphaTextView.text = "${alphaSeekBar.progress}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Higher progress makes the effect more transparent: progress 0 gives alpha 255,
                // and progress 50 gives 155. The label follows every change, but alpha changes
                // only when the drag ends.
                specialEffectsView.setEffectAlpha(255 - alphaSeekBar.progress * 2)
            }
        })

        showBannerAd(loading, loadingContainer)
    }

    override fun onAdFinished() {
        super.onAdFinished()
        topBar.post { saveEffect() }
    }

    private fun saveEffect() {
        showLoading()
        // The effect view is captured on the UI thread before the worker starts, so only the merge
        // and the file write run in the background.
        val effect = BitmapUtils.captureView(specialEffectsView)
        thread {
            val bitmap = BitmapUtils.mergeBitmap((img.drawable as BitmapDrawable).bitmap, effect)
            val picture = BitmapUtils.saveBitmap(mContext, bitmap, App.getInstance().getSavePath())
            runOnUiThread { returnResult(picture) }
        }
    }

    private fun returnResult(picture: String) {
        hideLoading()
        // The saved picture goes back to the caller through buildResultIntent instead of opening a
        // save screen.
        setResult(RESULT_OK, buildResultIntent(picture))
        finish()
    }

    private fun showBitmap(bitmap: Bitmap) {
        frameLayout.post {
            fitPictureLayout(this, bitmap)
        }
    }
}
