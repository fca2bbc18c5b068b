/*
 * Runs a full-screen camera screen that shows a live preview with a chosen filter, aspect ratio,
 * flash state and optional 3-second countdown, then hands the captured or album-picked image to
 * PsActivity and closes. Setup runs in a fixed order: initState opens the preference store and
 * restores size and countdown, initFilterList builds the filter strip from the stored filter,
 * bindListeners wires the buttons, and the camera view is created once permissions are granted.
 * Size, camera facing, filter index and countdown are written to the store whenever they change
 * and read back on the next launch. Capture always leaves through the take-photo listener set in
 * startCamera, which saves the bitmap, opens the editor and finishes.
 */
package com.bramerel.edit.lthree.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.jysap.etqni.gerdzgy.R
import com.bramerel.edit.lthree.R.id
import com.bramerel.edit.lthree.ad.AdActivity
import com.bramerel.edit.lthree.adapter.CameraFilterAdapter
import com.bramerel.edit.lthree.entity.RefreshMainEvent
import com.bramerel.edit.lthree.util.BitmapUtils
import com.bramerel.edit.lthree.util.PermissionHelper
import com.bramerel.edit.lthree.util.PrefsStore
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.zero.magicshow.filter.base.type.FilterType
import com.zero.magicshow.core.widget.CameraFocusView
import com.zero.magicshow.core.widget.MagicCameraView2
import com.zero.magicshow.widget.CountdownView
import com.hjq.permissions.XXPermissions
import org.greenrobot.eventbus.EventBus

@SuppressLint("all")
class CameraActivity : AdActivity() {

    /**
     * Stays null until startCamera has built the view, so every camera call goes through safe
     * calls and is skipped before permissions are granted.
     */
    private var cameraView: MagicCameraView2? = null
    /**
     * Built in initFilterList; the camera's init-filter callback reads it later, so it must exist
     * before startCamera runs.
     */
    private lateinit var mFilterAdapter: CameraFilterAdapter
    /**
     * Created in initState; initFilterList reads it too, so initState must come first in initViews
     * or the lateinit access throws.
     */
    private lateinit var mSpUtils: PrefsStore

    // 拍照大小，0-9:16 2-3:4 3-1:1
    private var cameraSize = 0

    // 倒计时 单位秒
    private var countDown = 0

    private val spName = "sp_camear"

    // 尺寸
    private val keyCameraSize = "camera_size"
    // 镜头前置-false 镜头后置-true
    private val keyIsBack = "camera_is_back"
    // 滤镜
    private val keyFilter = "camera_filter"
    // 倒计时
    private val keyCountDown = "camera_count_down"

    override fun getLayoutId() = R.layout.activity_camera

    /**
     * The order matters: initState creates mSpUtils before initFilterList reads the stored filter
     * from it.
     */
    override fun initViews() {
        showBannerAd(findViewById(id.banner_container), findViewById(id.banner_container2))
        initState()
        initFilterList()
        bindListeners()
        PermissionHelper.requestPermissions(mContext, "相机权限及储存权限，用于拍照，及保存图片", {
            startCamera()
        }, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    fun startCamera() {
        // Posting to the container delays the work until layout has measured fl_camera, so its
        // width and height are not zero. The container is emptied first, so calling this again
        // from both the permission callback and checkPermissions still leaves one camera view.
        findViewById<FrameLayout>(id.fl_camera_container).post {
            val preFrameLayout: FrameLayout = findViewById(id.fl_camera)
            preFrameLayout.removeAllViews()
            cameraView = MagicCameraView2(this)
            cameraView?.setZOrderOnTop(false)
            // The ratio is height over width, e.g. a 1080 by 1920 frame gives 1920 / 1080 ≈ 1.78.
            cameraView?.setRatio(preFrameLayout.height.toFloat() / preFrameLayout.width)
            cameraView?.setIsBackCamera(mSpUtils.getBoolean(keyIsBack, true))
            cameraView?.setInitFilterListener {
                // -1 is the stored marker for no filter, so the camera keeps its default; any
                // other value is an adapter position from initFilterList.
                mSpUtils.getInt(keyFilter, -1).apply {
                    if (this == -1) return@setInitFilterListener
                    cameraView?.setFilter(mFilterAdapter.getItem(this))
                }
            }
            // The flash button update and the later UI steps are wrapped in runOnUiThread, while
            // saveBitmap runs on whatever thread delivers this callback.
            cameraView?.setTakePhotoListener { bitmap ->
                runOnUiThread {
                    findViewById<QMUIAlphaImageButton>(id.qib_flash).run {
                        isSelected = false
                        setImageResource(R.mipmap.ic_camera_flash_off)
                    }
                }
                val savePath = BitmapUtils.saveBitmap(this@CameraActivity, bitmap)
                runOnUiThread {
                    // Undoes the lock set in takePhoto and puts the countdown label back to its
                    // configured seconds before leaving the screen.
                    findViewById<QMUIAlphaImageButton>(id.qib_take_photo).isClickable = true
                    if (countDown > 0) findViewById<CountdownView>(id.countdown_view).setSecond(countDown.toString())
                    PsActivity.companion.launch(this, savePath)
                    EventBus.getDefault().post(RefreshMainEvent())
                    finish()
                }
            }
            preFrameLayout.addView(cameraView)
        }
    }

    override fun checkPermissions() {
        super.checkPermissions()
        // Starts the camera only when both permissions are already held; otherwise the permission
        // request in initViews decides.
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            startCamera()
        }
    }

    /**
     * Sets the camera ratio to h / w and lets ConstraintLayout size the container from "w:h" with
     * height 0. For 3, 4 that is a 4 / 3 ≈ 1.33 camera ratio and a "3:4" box pinned to the
     * parent's top and bottom.
     */
    private fun setPreviewRatio(w: Int, h: Int, sizeRes: Int) {
        cameraView?.setRatio(h.toFloat() / w)
        val params = findViewById<FrameLayout>(id.fl_camera_container).layoutParams as ConstraintLayout.LayoutParams
        params.topToTop = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        params.dimensionRatio = "$w:$h"
        params.height = 0
        findViewById<FrameLayout>(id.fl_camera_container).layoutParams = params
        findViewById<QMUIAlphaImageButton>(id.qib_size).setImageResource(sizeRes)
    }

    /**
     * Unlike setPreviewRatio, the bottom constraint is cleared, so the 9:16 box hangs from the top
     * of the parent only.
     */
    private fun setRatio9x16() {
        cameraView?.setRatio(16f / 9f)
        val params = findViewById<FrameLayout>(id.fl_camera_container).layoutParams as ConstraintLayout.LayoutParams
        params.topToTop = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.UNSET
        params.dimensionRatio = "9:16"
        params.height = 0
        findViewById<FrameLayout>(id.fl_camera_container).layoutParams = params
        findViewById<QMUIAlphaImageButton>(id.qib_size).setImageResource(R.mipmap.ic_camera_size1)
    }

    private fun switchCamera() {
        // A lit flash is turned off through its own click handler, which also hides the extra
        // controls, before the lens changes.
        if (findViewById<QMUIAlphaImageButton>(id.qib_flash).isSelected) {
            findViewById<QMUIAlphaImageButton>(id.qib_flash).performClick()
        } else {
            showControls(false)
        }
        // Stores the negation of the camera view's switchCamera(). A null view stores true.
        mSpUtils.putBoolean(keyIsBack, cameraView?.switchCamera() != true)
    }

    /**
     * Only sizes 2 and 3 change the layout here; 0 or any other stored value leaves the
     * container's existing layout params as they are.
     */
    private fun initState() {
        mSpUtils = PrefsStore(this, spName)
        cameraSize = mSpUtils.getInt(keyCameraSize, cameraSize)
        when(cameraSize) {
            2 -> setPreviewRatio(3, 4, R.mipmap.ic_camera_size2)
            3 -> setPreviewRatio(1, 1, R.mipmap.ic_camera_size3)
        }
        countDown = mSpUtils.getInt(keyCountDown, countDown)
        // The countdown label is shown only for 3, the one non-zero value toggleCountDown ever
        // stores.
        if (countDown == 3) findViewById<CountdownView>(id.countdown_view).setSecond(countDown.toString())
        // On each touch-down the extra controls close and the focus ring is drawn at the touch
        // point. The engine then focuses using the focus view's size and the touch coordinates,
        // and hides the ring when it reports back. Returning false leaves the touch unconsumed.
        findViewById<FrameLayout>(id.fl_camera).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                showControls(false)
                if (cameraView == null) return@setOnTouchListener false
                findViewById<CameraFocusView>(id.camera_focus_view).showFocus(event.x, event.y)
                cameraView?.cameraEngine?.focus(findViewById<CameraFocusView>(id.camera_focus_view).width, findViewById<CameraFocusView>(id.camera_focus_view).height, event.x, event.y) {
                    findViewById<CameraFocusView>(id.camera_focus_view).hideFocus()
                }
            }
            false
        }
    }

    private fun showControls(show: Boolean) {
        findViewById<ConstraintLayout>(id.cl_more).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleFlash() {
        showControls(false)
        findViewById<QMUIAlphaImageButton>(id.qib_flash).run {
            // The button state follows what the engine reports, not what was asked; with no camera
            // view or engine it falls back to false and the off icon.
            isSelected = cameraView?.cameraEngine?.setFlash(!isSelected) ?: false
            setImageResource(if (isSelected) R.mipmap.ic_camera_flash else R.mipmap.ic_camera_flash_f)
        }
    }

    private fun takePhoto() {
        showControls(false)
        // With no camera view no shot can come back to make the button clickable again.
        if (cameraView == null) return
        // The button stays disabled until the take-photo listener in startCamera turns it back on.
        findViewById<QMUIAlphaImageButton>(id.qib_take_photo).isClickable = false
        if (countDown > 0) {
            // With a countdown, the shot is taken by the CountdownView listener set in
            // bindListeners when it ends, not here.
            findViewById<CountdownView>(id.countdown_view).start(countDown)
        } else cameraView?.cameraEngine?.takePhoto()
    }

    private fun toggleCountDown() {
        showControls(false)
        // Only two states exist, 0 and 3 seconds, and each tap flips between them; an empty label
        // hides the countdown.
        if (countDown == 0) {
            countDown = 3
            findViewById<CountdownView>(id.countdown_view).setSecond("3")
        } else {
            countDown = 0
            findViewById<CountdownView>(id.countdown_view).setSecond("")
        }
        mSpUtils.putInt(keyCountDown, countDown)
    }

    private fun bindListeners() {
        findViewById<QMUIAlphaImageButton>(id.qib_size).setOnClickListener {
            showSizeMenu()
        }
        findViewById<QMUIAlphaTextView>(id.qtv_countdown).setOnClickListener {
            toggleCountDown()
        }
        findViewById<CountdownView>(id.countdown_view).setListener { cameraView?.cameraEngine?.takePhoto() }
        findViewById<QMUIAlphaImageButton>(id.qib_flash).setOnClickListener { toggleFlash() }
        findViewById<QMUIAlphaImageButton>(id.qib_switch_camera).setOnClickListener { switchCamera() }
        findViewById<QMUIAlphaImageButton>(id.qib_back).setOnClickListener { doOnBackPressed() }
        // registerForActivityResult has to be called before the activity is started, so this
        // depends on bindListeners running during setup. A picked image goes straight to
        // PsActivity and this screen closes; a cancelled pick does nothing.
        val pickerPicture =
            registerForActivityResult(MediaPickerContract()) { result ->
                if (result.isPicker) {
                    PsActivity.companion.launch(this@CameraActivity, result.getFirstPath())
                    finish()
                }
            }
        findViewById<QMUIAlphaTextView>(id.qtv_album).setOnClickListener {
            showControls(false)
            pickerPicture.launch(MediaPickerParameter().statusThemeDark().pageColor(ContextCompat.getColor(mContext, R.color.topBar)))
        }
        findViewById<QMUIAlphaImageButton>(id.qib_take_photo).setOnClickListener { takePhoto() }

        findViewById<QMUIAlphaTextView>(id.qtv_more).setOnClickListener {
            // The more button toggles the panel: it opens when hidden and closes when visible.
            showControls(findViewById<ConstraintLayout>(id.cl_more).visibility != View.VISIBLE)
        }
        findViewById<QMUIAlphaTextView>(id.qtv_wg).setOnClickListener {
            findViewById<ImageView>(id.iv_wg).apply {
                // Flips iv_wg between visible and gone on each tap.
                visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Builds a fresh popup on each open with one action per size code (0, 2, 3). Each action
     * closes the menu and, only when the choice differs from cameraSize, stores the new code and
     * resizes the preview, so picking the current size does nothing.
     */
    private fun showSizeMenu() {
        showControls(false)
        val sizeMenu = QMUIPopups.quickAction(mContext, QMUIDisplayHelper.dp2px(mContext, 60), QMUIDisplayHelper.dp2px(mContext, 70))
        sizeMenu.borderColor(Color.WHITE)
        sizeMenu.bgColor(Color.WHITE)
        sizeMenu.radius(QMUIDisplayHelper.dp2px(mContext, 5))
        sizeMenu.skinManager(QMUISkinManager.defaultInstance(mContext))
        sizeMenu.shadow(false)
        val action9x16 = QMUIQuickAction.Action()
        action9x16.icon(R.mipmap.ic_camera_size1)
        action9x16.onClick { menu, _, _->
            menu.dismiss()
            if (cameraSize != 0) {
                cameraSize = 0
                mSpUtils.putInt(keyCameraSize, cameraSize)
                setRatio9x16()
            }
        }
        sizeMenu.addAction(action9x16)
        val action3x4 = QMUIQuickAction.Action()
        action3x4.icon(R.mipmap.ic_camera_size2)
        action3x4.onClick { menu, _, _->
            menu.dismiss()
            if (cameraSize != 2){
                cameraSize = 2
                mSpUtils.putInt(keyCameraSize, cameraSize)
                setPreviewRatio(3, 4, R.mipmap.ic_camera_size2)
            }
        }
        sizeMenu.addAction(action3x4)
        val action1x1 = QMUIQuickAction.Action()
        action1x1.icon(R.mipmap.ic_camera_size3)
        action1x1.onClick { menu, _, _->
            menu.dismiss()
            if (cameraSize != 3) {
                cameraSize = 3
                mSpUtils.putInt(keyCameraSize, cameraSize)
                setPreviewRatio(1, 1, R.mipmap.ic_camera_size3)
            }
        }
        sizeMenu.addAction(action1x1)
        sizeMenu.show(findViewById<QMUIAlphaImageButton>(id.qib_size))
    }

    private fun initFilterList() {
        val defaultFilter = mSpUtils.getInt(keyFilter, -1)
        // The adapter gets the stored position so the saved filter is shown as checked; -1 checks
        // nothing.
        mFilterAdapter = CameraFilterAdapter(defaultFilter)
        mFilterAdapter.setOnItemClickListener { _, _, position ->
            if (mFilterAdapter.updateCheckPosition(position)) {
                cameraView?.setFilter(mFilterAdapter.getItem(position))
                findViewById<QMUIRadiusImageView2>(id.iv_filter_none_selected).visibility = View.GONE
                mSpUtils.putInt(keyFilter, position)
            }
        }

        findViewById<RecyclerView>(id.recycler_filter).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById<RecyclerView>(id.recycler_filter).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(id.recycler_filter).adapter = mFilterAdapter
        if (defaultFilter != -1) findViewById<QMUIRadiusImageView2>(id.iv_filter_none_selected).visibility = View.GONE
        // The none tile clears the adapter check with -1, shows its own selected mark, sets
        // FilterType.NONE and stores -1, the same marker the restore paths treat as no filter.
        findViewById<QMUIRadiusImageView2>(id.iv_filter_none).setOnClickListener {
            findViewById<QMUIRadiusImageView2>(id.iv_filter_none_selected).visibility = View.VISIBLE
            mFilterAdapter.updateCheckPosition(-1)
            cameraView?.setFilter(FilterType.NONE)
            mSpUtils.putInt(keyFilter, -1)
        }
    }

    override fun doOnBackPressed() {
        // An open more panel takes the first back press; only a second one reaches the base
        // behaviour.
        if (findViewById<ConstraintLayout>(id.cl_more).visibility == View.VISIBLE) {
            showControls(false)
            return
        }
        super.doOnBackPressed()
    }
}
