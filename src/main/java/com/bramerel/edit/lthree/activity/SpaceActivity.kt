/*
 * Shows a picture inside a padded frame and lets the user change the padding with a seek bar, open
 * editing tools, and step back and forward through edited versions. recordPaths holds the history
 * of picture paths, and currentPosition points at the one on screen. Tool results come back
 * through turnLauncher and either add a new path to the history or apply frame settings from a
 * returned ParamsModel. The undo and redo buttons move currentPosition, and refreshPreview reloads
 * ivWatermark2 from it. Saving goes through showAd, and onAdFinished captures the frame and opens
 * the save screen.
 */
package com.bramerel.edit.lthree.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.util.BitmapUtils
import com.bramerel.edit.lthree.util.AppUtils
import com.bramerel.edit.lthree.adapter.PsAdapter
import com.bramerel.edit.lthree.entity.ParamsModel

import kotlinx.android.synthetic.main.activity_space.*

import kotlin.concurrent.thread

class SpaceActivity : PsBaseActivity() {

    private lateinit var adapter: PsAdapter
    private lateinit var turnLauncher: ActivityResultLauncher<Intent>
    /**
     * History of picture paths: index 0 is the starting picture, and entries after currentPosition
     * are the steps redo can return to.
     */
    private val recordPaths = ArrayList<String>()
    /**
     * Index into recordPaths of the picture being shown; it stays inside the list only because the
     * buttons are disabled at either end.
     */
    private var currentPosition = 0
    /**
     * Current frame settings. applyParams compares against these field by field, and the canvas
     * and ratio tools receive them as their starting values.
     */
    private var params = ParamsModel()

    override fun getLayoutId(): Int = R.layout.activity_space

    override fun initViews() {
        // Setup stops here when checkPictureArgument returns true, so no launchers or listeners
        // are registered in that case.
        if (checkPictureArgument()) return
        registerSaveLauncher()
        topBar.setTitle("方形留白")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topBar.addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image).setOnClickListener { showAd() }
        // Seeds the history so that undo can always return to the starting picture.
        recordPaths.add(picturePath)
        // The same bitmap goes to both views: ivWatermark is shown only while the original button
        // is held, and ivWatermark2 is the one later edits replace.
        loadBitmap(
            {
                ivWatermark.setImageBitmap(it)
                ivWatermark2.setImageBitmap(it)
            },
            {
                showTip(topBar, "图片错误")
            }
        )
        adapter = PsAdapter(getToolIcons())
        adapter.addChildClickViewIds(R.id.qib_item)
        // The clicked position picks the tool in launchTool, so it follows the order of
        // getToolIcons.
        adapter.setOnItemChildClickListener { _, _, position -> launchTool(position) }
        rvTools.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvTools.adapter = adapter
        bindListeners()
        showBannerAd(flShowLongPic, flShowPic)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindListeners() {
        // Both buttons start disabled because the history holds only one entry.
        ibRegression.isEnabled = false
        ibReduction.isEnabled = false
        ibRegression.setOnClickListener {
            // Nothing here checks for going below 0; disabling the button at 0 is what keeps the
            // index valid.
            currentPosition -= 1
            if (currentPosition == 0) ibRegression.isEnabled = false
            ibReduction.isEnabled = true
            refreshPreview()
        }
        ibReduction.setOnClickListener {
            currentPosition += 1
            // Redo turns off once the last history entry is reached.
            if (currentPosition == recordPaths.size - 1) ibReduction.isEnabled = false
            ibRegression.isEnabled = true
            refreshPreview()
        }
        // Shows the original picture while the button is held down
        ibWatchOriginal.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                ivWatermark.visibility = View.VISIBLE
                ivWatermark2.visibility = View.GONE
            } else if (event.action == MotionEvent.ACTION_UP) {
                ivWatermark.visibility = View.GONE
                ivWatermark2.visibility = View.VISIBLE
            }
            false
        }
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvProgress.text = progress.toString()
                params.paddingPercentage = progress
                // Higher progress gives less padding. For example, a 600 by 900 frame with
                // progress 40 gives 600 / 600.0 * 60 = 60 px, and progress 100 gives 0. The
                // frame's current size is read at each change.
                params.paddingV = (Math.min(flShowIv.width, flShowIv.height) / 600.0f * (100 - params.paddingPercentage)).toInt()
                // Horizontal and vertical padding are always equal when set from the seek bar.
                params.paddingH = params.paddingV
                ivWatermark2.setPadding(params.paddingH, params.paddingV, params.paddingH, params.paddingV)
                ivWatermark.setPadding(params.paddingH, params.paddingV, params.paddingH, params.paddingV)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // The launcher is registered during initViews, which is early enough for
        // registerForActivityResult.
        turnLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // The returned path becomes a new history entry; pushRecord ignores a null or
                // empty path.
                pushRecord(it.data?.getStringExtra("Picture"))
            }
            // RESULT_FIRST_USER is a separate outcome carrying a ParamsModel under "Model". It does
            // not add a history entry.
            if (it.resultCode == RESULT_FIRST_USER) {
                applyParams(it.data?.getParcelableExtra("Model"))
            }
        }
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // The whole preview frame, including padding, mask and background, is rendered to a bitmap
        // on the UI thread and saved off it. The save screen then opens with the saved file.
        topBar.post {
            showLoading()
            // The view is drawn into a bitmap on the UI thread, and only the file write moves to
            // the worker thread.
            val shot = BitmapUtils.captureView(flShowIv)
            thread {
                val picture = BitmapUtils.saveBitmap(
                    mContext,
                    shot,
                    App.getInstance().getSavePath()
                )
                runOnUiThread {
                    hideLoading()
                    saveLauncher.launch(PsSaveActivity.createIntent(mContext, picture))
                }
            }
        }
    }

    private fun applyParams(params: ParamsModel?) {
        if (params == null) return
        // Each field is applied only when it differs, so an unchanged background is not loaded
        // again.
        if (this.params.maskColor != params.maskColor) {
            this.params.maskColor = params.maskColor
            flWatermark.setBackgroundColor(this.params.maskColor)
        }
        if (this.params.bg != params.bg) {
            this.params.bg = params.bg
            // With no background, the image is hidden and the mask is fully opaque; otherwise the
            // image loads and the mask drops to 0.3 alpha so it shows through.
            if (this.params.bg.isNullOrEmpty()) {
                ivWatermark3.visibility = View.GONE
                flWatermark.alpha = 1.0f
            } else {
                Glide.with(this).asBitmap().load(this.params.bg).into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        ivWatermark3.visibility = View.VISIBLE
                        ivWatermark3.setImageBitmap(BitmapUtils.processBitmap(mContext, resource))
                        flWatermark.alpha = 0.3f
                    }
                })
            }
        }
        // The ratio string is used as the frame's ConstraintLayout dimensionRatio, and reassigning
        // layoutParams makes the frame lay out again.
        if (this.params.ratio != params.ratio) {
            this.params.ratio = params.ratio
            val lp = flShowIv.layoutParams as ConstraintLayout.LayoutParams
            lp.dimensionRatio = this.params.ratio
            flShowIv.layoutParams = lp
        }
        // These padding values are applied as they arrive; the seek bar position and
        // paddingPercentage are left unchanged.
        if (this.params.paddingV != params.paddingV || this.params.paddingH != params.paddingH) {
            this.params.paddingV = params.paddingV
            this.params.paddingH = params.paddingH
            ivWatermark2.setPadding(this.params.paddingH, this.params.paddingV, this.params.paddingH, this.params.paddingV)
            ivWatermark.setPadding(this.params.paddingH, this.params.paddingV, this.params.paddingH, this.params.paddingV)
        }
    }

    private fun launchTool(position: Int) {
        // Tools always get the picture currently shown, which may be an earlier entry after undo.
        val picture = recordPaths[currentPosition]
        val launchIntent = when (position) {
            0 -> PsFilterActivity.createIntent(mContext, picture)
            1 -> SpaceCanvasActivity.createIntent(mContext, picture, params)
            2 -> PsBlurActivity.launcher.createIntent(mContext, picture)
            3 -> PsTxtActivity.createIntent(mContext, picture)
            4 -> PsStickerActivity.createIntent(mContext, picture)
            5 -> SpaceRatioActivity.createIntent(mContext, picture, params)
            else -> return
        }
        turnLauncher.launch(launchIntent)
    }

    /**
     * The order of these icons must match the positions handled in launchTool.
     */
    private fun getToolIcons(): ArrayList<Int> = arrayListOf(
        R.mipmap.ic_space_btn01,
        R.mipmap.ic_space_btn02,
        R.mipmap.ic_space_btn03,
        R.mipmap.ic_space_btn04,
        R.mipmap.ic_space_btn05,
        R.mipmap.ic_space_btn06
    )

    private fun pushRecord(picture: String?) {
        if (picture.isNullOrEmpty()) return
        // A new edit discards the redo history after the current position
        if (currentPosition < recordPaths.size - 1) {
            recordPaths.subList(currentPosition + 1, recordPaths.size).clear()
        }
        recordPaths.add(picture)
        currentPosition = recordPaths.size - 1
        // The new entry is the last one, so undo becomes available and redo does not.
        ibRegression.isEnabled = true
        ibReduction.isEnabled = false
        refreshPreview()
    }

    private fun refreshPreview() {
        // Using the current drawable as the placeholder keeps the previous picture visible while
        // the new one loads.
        Glide.with(mContext)
            .load(recordPaths[currentPosition])
            .override(AppUtils.originalSize)
            .placeholder(ivWatermark2.drawable)
            .into(ivWatermark2)
    }
}
