/*
 * Lets the user place stickers over a picture whose path arrives in the "Picture" extra, then
 * merges and saves the result. initViews reads the picture, fits it into its container and sizes
 * the sticker view to the same rectangle so stickers line up with the image when merged. A
 * horizontal list of sticker types opens a slide-in panel with a five-column sticker grid, and
 * tapping a sticker adds it to the sticker view. Confirming shows an ad first; saving only starts
 * from onAdFinished, merges on a background thread and hands the saved path to PsSaveActivity.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.util.BitmapUtils
import com.bramerel.edit.lthree.util.AppUtils
import com.bramerel.edit.lthree.adapter.StickerAdapter
import com.bramerel.edit.lthree.adapter.StickerTypeAdapter
import com.bramerel.edit.lthree.decoration.GridSpaceItemDecoration
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.DrawableStickerUtils
import org.jetbrains.anko.internals.AnkoInternals
import kotlin.concurrent.thread

class PsStickerActivity : PsBaseActivity() {

    companion object {

        /**
         * Does nothing when context is null; otherwise starts this activity with the picture path
         * under the "Picture" key, the same key createIntent uses.
         */
        fun launch(context: Context?,picture:String) {
            context?.apply {
                AnkoInternals.internalStartActivity(
                    this,
                    PsStickerActivity::class.java,
                    arrayOf(
                     "Picture" to picture
                    )
                )
            }
        }

        fun createIntent(context: Context?,picture:String): Intent {
            return Intent(context, PsStickerActivity::class.java).apply {
                putExtra("Picture", picture)
            }
        }
    }

    private lateinit var mStickerTypeAdapter: StickerTypeAdapter
    private lateinit var mStickerAdapter: StickerAdapter


    override fun getLayoutId(): Int = R.layout.activity_ps_sticker

    override fun initViews() {
        // A true result from checkPictureArgument stops setup, so nothing below runs without a
        // picture argument.
        if (checkPictureArgument()) return
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.top_bar)
        topBarLayout.setTitle("贴纸")
        topBarLayout.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
                .setOnClickListener(::onCloseClick)
        topBarLayout.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
                .setOnClickListener(::onConfirmClick)
        // The first lambda receives the decoded bitmap; the trailing one runs on failure and only
        // shows a tip, leaving the editor open without a picture.
        loadBitmap({ showBitmap(it) }) {
            showTip(topBarLayout, "图片错误")
        }

        initStickerLists()
        showBannerAd(findViewById(R.id.fl_container_first), findViewById(R.id.fl_container_second))
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Saving waits for the ad to end, and posting defers it to the top bar's message queue
        // rather than running it inside the ad callback.
        findViewById<QMUITopBarLayout>(R.id.top_bar).post { saveSticker() }
    }

    private fun onConfirmClick(view: View) {
        // The confirm button does not save directly; saveSticker runs later from onAdFinished.
        showAd()
    }

    private fun onCloseClick(view: View) {
        finish()
    }


    private fun initStickerLists() {
        mStickerTypeAdapter = StickerTypeAdapter().apply {
            setOnItemClickListener(::onStickerTypeClick)
        }
        findViewById<RecyclerView>(R.id.rv_sticker_type).run {
            layoutManager = LinearLayoutManager(this@PsStickerActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = mStickerTypeAdapter
        }

        mStickerAdapter = StickerAdapter().apply {
            setOnItemClickListener(::onStickerClick)
        }
        findViewById<RecyclerView>(R.id.rv_sticker).run {
            // The span count 5 here must match the 5 given to GridSpaceItemDecoration, or the 2dp
            // spacing is computed for the wrong column count.
            layoutManager = GridLayoutManager(this@PsStickerActivity, 5)
            addItemDecoration(
                GridSpaceItemDecoration(
                    5,
                    QMUIDisplayHelper.dp2px(this@PsStickerActivity.mContext, 2),
                    QMUIDisplayHelper.dp2px(this@PsStickerActivity.mContext, 2)
                )
            )
            adapter = mStickerAdapter
        }

        findViewById<QMUIAlphaImageButton>(R.id.btn_sticker_panel_close).setOnClickListener(::onStickerButtonClick)
    }

    private fun showBitmap(bitmap: Bitmap) {
        // Posting defers the layout until the container has been measured; run earlier, its width
        // and height could be 0 and the ratio maths would divide by zero.
        findViewById<FrameLayout>(R.id.fl_picture).post {
            layoutPicture(this, bitmap)
        }
    }

    // Fits the picture into its container keeping the aspect ratio and sizes the sticker view to match.
    private fun layoutPicture(activity: PsStickerActivity, resource: Bitmap) {
        val pictureParams = activity.findViewById<ImageView>(R.id.iv_picture).layoutParams
        // Worked example: a 4000x3000 picture gives ratio = 1.333; in a 1080x1440 container (ratio
        // 0.75) ratio is larger, so the image becomes 1080 wide and 1080 / 1.333 = 810 tall.
        val ratio = resource.width/resource.height.toFloat()
        // Compares the picture's aspect ratio with the container's. Second case: a 1000x2000
        // picture (ratio 0.5) in a 1080x1440 container (0.75) takes the else branch, giving 0.5 *
        // 1440 = 720 wide and 1440 tall.
        if (ratio > activity.findViewById<FrameLayout>(R.id.fl_picture).width/activity.findViewById<FrameLayout>(R.id.fl_picture).height.toFloat()){
            pictureParams.width = activity.findViewById<FrameLayout>(R.id.fl_picture).width
            pictureParams.height = (activity.findViewById<FrameLayout>(R.id.fl_picture).width/ratio).toInt()
        }else{
            pictureParams.width = (ratio * activity.findViewById<FrameLayout>(R.id.fl_picture).height).toInt()
            pictureParams.height = activity.findViewById<FrameLayout>(R.id.fl_picture).height
        }
        activity.findViewById<ImageView>(R.id.iv_picture).layoutParams =pictureParams
        activity.findViewById<ImageView>(R.id.iv_picture).setImageBitmap(resource)
        // The sticker view gets exactly the image's size, so sticker coordinates map onto the
        // displayed picture when the two bitmaps are merged.
        val stickerParams = activity.findViewById<StickerView>(R.id.sticker_view).layoutParams
        stickerParams.width = pictureParams.width
        stickerParams.height = pictureParams.height
        activity.findViewById<StickerView>(R.id.sticker_view).layoutParams =stickerParams
    }

    private fun saveSticker() {
        // With no stickers there is nothing to merge, so the activity closes without saving or
        // opening the save screen.
        if (findViewById<StickerView>(R.id.sticker_view).isEmpty()) {
            finish()
        } else {
            findViewById<StickerView>(R.id.sticker_view).setLocked(true)
            showLoading()
            // Merging and writing the file run off the main thread; only the hand-off to the save
            // screen goes back through runOnUiThread.
            thread {
                val merged = BitmapUtils.mergeBitmap(
                    (findViewById<ImageView>(R.id.iv_picture).drawable as BitmapDrawable).bitmap,
                    findViewById<StickerView>(R.id.sticker_view).getStickerBitmap())
                val path = BitmapUtils.saveBitmap(mContext, merged, App.getInstance().getSavePath())
                Log.d("TAG", "path:$path")
                runOnUiThread { openSaveActivity(this@PsStickerActivity,path) }
            }
        }
    }

    private fun openSaveActivity(activity: PsStickerActivity,picture:String) {
        // Closes the loading indicator opened in saveSticker before launching the save screen and
        // finishing.
        hideLoading()
        PsSaveActivity.launch(activity.mContext,picture)
        activity.finish()
    }

    /**
     * Returns false when it had to slide the panel out and true when the panel was already hidden,
     * so callers can tell whether the call consumed the action.
     */
    private fun hideStickerPanel(): Boolean {
        if (findViewById<FrameLayout>(R.id.fl_sticker_panel).visibility == View.VISIBLE) {
            // Clearing the checked position to -1 makes the next tap on any type, including the
            // last one, count as a new selection that reopens the panel.
            mStickerTypeAdapter.setCheckPosition(-1)
            QMUIViewHelper.slideOut(
                findViewById<FrameLayout>(R.id.fl_sticker_panel),
                200,
                null,
                true,
                QMUIDirection.TOP_TO_BOTTOM
            )
            return false
        }
        return true
    }

    private fun onStickerTypeClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Tapping the type that is already checked toggles the panel closed instead of reloading
        // it.
        if (mStickerTypeAdapter.getCheckPosition() == position) {
            hideStickerPanel()
        } else {
            mStickerTypeAdapter.setCheckPosition(position)
            if (position == 0) {
                // Only position 0 loads a list; other positions mark the type checked but keep
                // whatever stickers the grid already shows.
                mStickerAdapter.setList(AppUtils.getStickerResIds())
            }
            if (findViewById<FrameLayout>(R.id.fl_sticker_panel).visibility != View.VISIBLE) {
                QMUIViewHelper.slideIn(findViewById<FrameLayout>(R.id.fl_sticker_panel), 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
            }
        }
    }

    private fun onStickerClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter item is converted with toInt() before being passed to addDrawable along with
        // the sticker view.
        DrawableStickerUtils.addDrawable(
            findViewById<StickerView>(
                R.id.sticker_view
            ),
            mStickerAdapter.getItem(position).toInt()
        )
    }

    private fun onStickerButtonClick(view: View?) {
        hideStickerPanel()
    }

    override fun doOnBackPressed() {
        // Back first closes an open sticker panel; only when the panel was already hidden does the
        // default back handling run.
        if (hideStickerPanel()) {
            super.doOnBackPressed()
        }
    }
}
