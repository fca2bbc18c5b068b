/*
 * Lets the user mark a region of the bitmap held in AppUtils.cachedBitmap with the matting view
 * ms_image, and saves the selected part. The horizontal mode list switches ms_image between erase,
 * draw and other modes. Undo and clear are re-enabled from the view's state after every action.
 * Saving first goes through the ad: showAd leads to onAdFinished, which calls saveMatting.
 * saveMatting puts the matting result on a white background, replaces the shared cached bitmap
 * with it, and writes that to disk on a worker thread before closing the screen.
 */
package com.bramerel.edit.lthree.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.ad.AdActivity
import com.bramerel.edit.lthree.util.AppUtils
import com.bramerel.edit.lthree.util.BitmapUtils
import com.zero.magicshow.adapter.MattingAdapter
import com.zero.magicshow.bean.MattingMode
import kotlinx.android.synthetic.main.activity_fun_matting.*
import kotlin.concurrent.thread

class MattingActivity : AdActivity() {

    private lateinit var mattingAdapter: MattingAdapter

    private var status = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_fun_matting
    }

    override fun initViews() {
        // With no cached bitmap there is nothing to edit, so the screen closes before any view or
        // listener is set up.
        if (AppUtils.cachedBitmap == null) {
            finish()
            return
        }

        top_bar.setTitle("抠图")
        top_bar.addLeftBackImageButton().setOnClickListener(this::onBackClick)
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
            .setOnClickListener(this::onSaveClick)

        mattingAdapter = MattingAdapter()
        mattingAdapter.setSelectedColor(Color.parseColor("#EC9FEB"))
        mattingAdapter.setNormalColor(Color.GRAY)
        mattingAdapter.setOnSelectListener(this::onStatusChanged)

        rv_matting.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (rv_matting.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_matting.adapter = mattingAdapter

        btn_matting_undo.setOnClickListener(this::onUndoClick)
        btn_matting_clear.setOnClickListener(this::onClearClick)

        // Sets the initial enabled state of undo and clear before any drawing has happened.
        updateButtons()

        ms_image.setSourceBitmap(AppUtils.cachedBitmap)
        ms_image.setOnActionListener(this::onActionDone)

        showBannerAd(mFrameContainer, mAdContainer)

        // Runs restoreType 500 ms later on the UI thread, after initViews has returned and
        // ms_image already holds the source bitmap.
        top_bar.postDelayed({ restoreType() }, 500L)
    }

    override fun doOnBackPressed() {
        // While a mode is active, the first back press only leaves that mode and clears the list
        // selection (position -1). A second press, with the view idle, leaves the screen.
        if (ms_image.isIdle()) {
            super.doOnBackPressed()
        } else {
            mattingAdapter.setSelectPosition(-1)
            ms_image.exitMode()
            updateButtons()
        }
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Saving starts only from here, after the ad flow ends. The post defers it to a later
        // UI-thread message.
        top_bar.post {
            saveMatting()
        }
    }

    override fun onDestroy() {
        ms_image.release()
        super.onDestroy()
    }

    private fun saveMatting() {
        if (ms_image.hasMattingArea()) {
            showLoading("正在保存...")
            val matting = ms_image.getMattingImage()
            // The result has the same size as the matting image. It is filled white first, so
            // transparent pixels in the matting come out white.
            val result = Bitmap.createBitmap(matting.width, matting.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(matting, 0f, 0f, null)
            // The save task reads AppUtils.cachedBitmap, so the white-backed result must be
            // stored before the thread starts.
            AppUtils.cachedBitmap = result
            thread(block = SaveMattingTask(this))
        } else {
            showTip(top_bar, "请先绘制抠图区域")
        }
    }

    private fun onBackClick(view: View) {
        doOnBackPressed()
    }

    private fun onSaveClick(view: View) {
        showAd()
    }

    private fun onStatusChanged(state: MattingMode) {
        status = state.getMode()
        // Mode value 0 maps to erase and 1 to draw. Any other value is passed to ms_image.setMode
        // unchanged.
        when (state.getMode()) {
            0 -> ms_image.enterEraseMode()
            1 -> ms_image.enterDrawMode()
            else -> ms_image.setMode(state.getMode())
        }
        updateButtons()
    }

    private fun onClearClick(view: View) {
        ms_image.clear()
        updateButtons()
    }

    private fun onUndoClick(view: View) {
        ms_image.undo()
        updateButtons()
    }

    private fun onActionDone(view: View) {
        updateButtons()
    }

    private fun updateButtons() {
        btn_matting_undo.isEnabled = ms_image.canUndo()
        btn_matting_clear.isEnabled = ms_image.canClear()
    }

    private fun restoreType() {
        // The "Type" extra defaults to 0, which selects list position 1 and draw mode. Type 1
        // applies the mode of entry 2, selects position 2 and enters draw mode. Any other value
        // leaves nothing selected.
        when (intent.getIntExtra("Type", 0)) {
            1 -> {
                ms_image.setMode(MattingMode.getModes()[2].getMode())
                mattingAdapter.setSelectPosition(2)
                ms_image.enterDrawMode()
            }
            0 -> {
                mattingAdapter.setSelectPosition(1)
                ms_image.enterDrawMode()
            }
        }
    }

    /**
     * Runs on the worker thread and writes the white-backed cached bitmap to the matting path. It
     * then hides the loading dialog, shows a toast and finishes the activity on the UI thread.
     */
    private class SaveMattingTask(private val activity: MattingActivity) : () -> Unit {
        override fun invoke() {
            BitmapUtils.saveBitmap(activity, AppUtils.cachedBitmap, App.getInstance().getMattingPath())
            activity.runOnUiThread {
                activity.hideLoading()
                Toast.makeText(activity, "保存成功~", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }
}
