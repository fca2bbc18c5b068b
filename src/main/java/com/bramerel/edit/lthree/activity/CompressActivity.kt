/*
 * Lets the user pick up to 100 images, choose one of three resize modes and an output format, then
 * re-encode every picked image into the app's save folder. The CompressAdapter is both the
 * on-screen strip and the work list, while compressFormat and the tv_format label together set the
 * encoder and the file extension. Pressing start validates the inputs, requests storage
 * permission, then runs the whole batch on one background thread and passes each output to
 * refreshMedia. When the batch ends it hides the loading view and closes the screen. initViews
 * must run before any click, because it registers the picker launcher and creates the adapter.
 */
package com.bramerel.edit.lthree.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.util.FileNameUtil
import com.bramerel.edit.lthree.util.BitmapUtils
import com.bramerel.edit.lthree.util.PermissionHelper
import com.bramerel.edit.lthree.ad.AdActivity
import com.bramerel.edit.lthree.adapter.CompressAdapter
import com.bramerel.edit.lthree.adapter.FormatAdapter
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups

import java.util.ArrayList
import kotlin.concurrent.thread

class CompressActivity : AdActivity() {

    /**
     * Holds the picked images in order; startCompress reads it as the batch list, and
     * onPickImageClick passes it back to the picker as the current selection.
     */
    private var adapter: CompressAdapter? = null
    /**
     * Registered in initAdapter and null until then; the safe-call in onPickImageClick makes a
     * click do nothing while it is null.
     */
    private var pickerLauncher: ActivityResultLauncher<MediaPickerParameter>? = null
    /**
     * Built the first time the format menu opens and reused after that.
     */
    private var popup: QMUIPopup? = null
    /**
     * Encoder used for every output; only onFormatItemClick changes it, mapping both "jpg" and
     * "jpeg" to JPEG and only "webp" to WEBP.
     */
    private var compressFormat = Bitmap.CompressFormat.JPEG

    override fun getLayoutId(): Int {
        return R.layout.activity_fun_compress
    }

    /**
     * Order matters: initAdapter registers the activity-result launcher, so it has to run here
     * during setup.
     */
    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("格式转换")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener {
            onBackClicked()
        }
        showBannerAd(findViewById<FrameLayout>(R.id.ad_container1), findViewById<FrameLayout>(R.id.ad_container2))
        initAdapter()
        initListeners()
    }

    @SuppressLint("SetTextI18n")
    private fun initListeners() {
        // Each mode radio button shows its own settings panel and hides the other two.
        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            onFormatTypeChanged(group, checkedId)
        }

        findViewById<SeekBar>(R.id.sb_quality).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label is offset by 10 from the raw progress, so progress 0 shows 10;
                // startCompress adds the same 10 when it reads the quality.
                findViewById<TextView>(R.id.tv_quality).text = ((progress + 10).toString())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        findViewById<SeekBar>(R.id.sb_scale).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Uses the same offset as quality but shows a percent: progress 40 shows "50%",
                // which startCompress turns into scale 0.5.
                findViewById<TextView>(R.id.tv_scale).text =(""+(progress + 10) + "%")
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        findViewById<LinearLayout>(R.id.ll_pick_image).setOnClickListener {
            onPickImageClick()
        }
        findViewById<LinearLayout>(R.id.ll_format).setOnClickListener {
            onShowFormatPopup()
        }
        findViewById<TextView>(R.id.tv_start).setOnClickListener {
            onStartClick()
        }
    }

    /**
     * Any other id leaves all three panels as they are.
     */
    private fun onFormatTypeChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.rb_type1) {
            findViewById<ConstraintLayout>(R.id.cl_type1).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_type2).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_type3).visibility = View.GONE
        } else if (checkedId == R.id.rb_type2) {
            findViewById<ConstraintLayout>(R.id.cl_type1).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_type2).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_type3).visibility = View.GONE
        } else if (checkedId == R.id.rb_type3) {
            findViewById<ConstraintLayout>(R.id.cl_type1).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_type2).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_type3).visibility = View.VISIBLE
        }
    }

    private fun onPickImageClick() {
        // Passing the current list preselects what is already chosen, so reopening the picker
        // edits the selection; onPickResult then replaces the whole list with the result.
        pickerLauncher?.launch(
            MediaPickerParameter()
                .image()
                .max(100)
                .pickerData(adapter?.data as ArrayList<MediaModel>)
        )
    }

    private fun onShowFormatPopup() {
        // Only the first call builds the popup; later calls show the same one, anchored to the
        // format label.
        if (popup == null) {
            createFormatPopup()
        }
        popup?.show(findViewById<TextView>(R.id.tv_format))
    }

    /**
     * Guards run in order: an empty list stops with a tip; quality and scale modes go straight to
     * the permission request; size mode also needs non-empty width and height first. Both
     * permission paths end in startCompress, which reads the same views again.
     */
    private fun onStartClick() {
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount <= 0) {
            showTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "请选择图片")
            return
        }

        // 检查存储权限
        if(!findViewById<RadioButton>(R.id.rb_type1).isChecked){
            // startCompress is reached only through this callback, so the batch does not start
            // before the permission helper calls it.
            PermissionHelper.requestPermissions(this, 
                "存储权限，用于选择文件",
                { startCompressAfterPermission() },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
            return
        }
        if(findViewById<EditText>(R.id.et_width).text.toString().isEmpty()){
            showTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "请输入压缩宽")
            return
        }
        if(findViewById<EditText>(R.id.et_height).text.toString().isEmpty()){
            showTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "请输入压缩高")
            return
        }
        // Size mode gets here only after both text fields pass the empty checks, so toFloat later
        // receives non-empty text.
        PermissionHelper.requestPermissions(this, 
            "存储权限，用于保存文件", 
            { startCompressAfterSaveCheck() },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }
    
    /**
     * Both wrappers only forward to startCompress; the two requests differ only in the reason text
     * shown.
     */
    private fun startCompressAfterSaveCheck() {
        startCompress()
    }

    private fun startCompressAfterPermission() {
        startCompress()
    }

    /**
     * Only finishConvert hides the loading view shown here, and it runs after the worker has gone
     * through every item.
     */
    private fun startCompress() {

        showLoading("正在转换...")

        // Images are processed one after another on a single plain thread, not in parallel.
        thread {
            if(findViewById<RadioButton>(R.id.rb_type1).isChecked){
                // Size mode: every image gets the entered width and height, e.g. "800" and "600"
                // become 800f and 600f.
                adapter?.data?.forEach { entity: MediaModel ->
                    val savePath =
                        App.getInstance().getSavePath() + "/" + FileNameUtil.createFileName() + "." + findViewById<TextView>(R.id.tv_format).text
                    // The file extension comes from the label text and the encoder from
                    // compressFormat; onFormatItemClick sets both from the same list position.
                    BitmapUtils.compressBySize(
                        entity.path,
                        findViewById<EditText>(R.id.et_width).text.toString().toFloat(),
                        findViewById<EditText>(R.id.et_height).text.toString().toFloat(),
                        compressFormat, savePath
                    )
                    MediaUtils.refreshMedia(this, savePath)
                }
            }else {
                // Defaults for the mode not chosen: quality mode keeps the full size (scale = 1),
                // and scale mode always encodes at quality 90.
                var scale = 1f
                var quality = 90
                // both seek bars are shown starting at 10
                if (findViewById<RadioButton>(R.id.rb_type2).isChecked) {
                    // Example: quality progress 70 gives quality 80 while scale stays 1; scale
                    // progress 40 gives 50 / 100f = 0.5 while quality stays 90.
                    quality = findViewById<SeekBar>(R.id.sb_quality).progress + 10
                } else scale = (findViewById<SeekBar>(R.id.sb_scale).progress + 10) / 100f
                adapter?.data?.forEach { entity: MediaModel ->
                    val savePath =
                        App.getInstance().getSavePath() + "/" + FileNameUtil.createFileName() + "." + findViewById<TextView>(R.id.tv_format).text
                    // Every image in the batch uses the same scale and quality, read once before
                    // the loop.
                    BitmapUtils.compressByScale(entity.path, scale, compressFormat, quality, savePath)
                    // Each output path goes to refreshMedia right after its file is written, once
                    // per image.
                    MediaUtils.refreshMedia(this, savePath)
                }
            }
            // Posted to the main thread because finishConvert touches views and finishes the
            // activity; it runs once, after the loop over all images.
            runOnUiThread { finishConvert() }
        }
    }

    private fun initAdapter() {
        // registerForActivityResult must run while the activity is being set up, before it reaches
        // STARTED, or it throws. Keep this call in initViews rather than in a click handler.
        pickerLauncher =
            registerForActivityResult<MediaPickerParameter, MediaPickerResult>(
                MediaPickerContract()
            ) { result: MediaPickerResult ->
                this.onPickResult(
                    result
                )
            }
        
        adapter = CompressAdapter()
        // Only the delete icon in each item is registered for child clicks, and those clicks go to
        // onItemRemove.
        adapter!!.addChildClickViewIds(R.id.iv_item2)
        
        adapter!!.setOnItemChildClickListener { quickAdapter: BaseQuickAdapter<*, *>, itemView: View, position: Int ->
            this.onItemRemove(
                quickAdapter, itemView, position
            )
        }
        
        // A horizontal strip of thumbnails in normal order.
        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        )
        // Turning off change animations stops cross-fades when an item is updated; the cast
        // assumes the list still uses a SimpleItemAnimator, such as the default one.
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
        (findViewById<RecyclerView>(R.id.recycler_view).getItemAnimator() as SimpleItemAnimator)
            .setSupportsChangeAnimations(false)
    }

    private fun createFormatPopup() {
        // Order matters: onFormatItemClick picks the encoder by position, so adding or reordering
        // entries must be matched there.
        val formats = arrayListOf<String>(
            "jpg",
            "jpeg",
            "webp"
        )
        val adapter = FormatAdapter(this, formats)
        // Sizes and offsets are given in dp and converted to pixels; clicks go to
        // onFormatItemClick with this local FormatAdapter.
        popup = QMUIPopups.listPopup(this, QMUIDisplayHelper.dpToPx(97), QMUIDisplayHelper.dpToPx(100), adapter
        ) { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            this.onFormatItemClick(
                adapter,
                parent,
                view,
                position,
                id
            )
        }
            .bgColor(Color.WHITE)
            .radius(QMUIDisplayHelper.dpToPx(8))
            .arrow(true)
            .offsetYIfTop(QMUIDisplayHelper.dpToPx(15))
            .offsetYIfBottom(QMUIDisplayHelper.dpToPx(15))
            .edgeProtection(QMUIDisplayHelper.dpToPx(16))
    }

    private fun onFormatItemClick(
        formatAdapter: FormatAdapter,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Label and encoder are set from the same position, which keeps the extension and the
        // encoder paired.
        findViewById<TextView>(R.id.tv_format).text = formatAdapter.getItem(position)
        // index 2 of the format list is "webp"
        compressFormat = if (position == 2) Bitmap.CompressFormat.WEBP else Bitmap.CompressFormat.JPEG
        if (popup != null) {
            popup!!.dismiss()
        }
    }

    private fun onPickResult(result: MediaPickerResult) {
        // When isPicker is false, the current list and count stay as they were.
        if (result.isPicker) {
            // setList replaces the list instead of adding to it; nothing is lost because the
            // picker was given the old selection.
            adapter?.setList(result.data)
            updateSelectedCount()
        }
    }

    private fun onItemRemove(
        quickAdapter: BaseQuickAdapter<*, *>, itemView: View, position: Int
    ) {
        // The position comes from the child-click callback of the tapped delete icon.
        adapter?.removeAt(position)
        updateSelectedCount()
    }

    private fun updateSelectedCount() {
        val count = adapter?.itemCount ?: 0
        // With zero images the label is cleared instead of showing a count of 0.
        findViewById<TextView>(R.id.tv_selected).text = if(count > 0 ) ("已选择" + count + "张图片") else ""

    }

    private fun finishConvert() {
        hideLoading()
        Toast.makeText(mContext, "转换完成", Toast.LENGTH_SHORT).show()
        // Closing right after the toast means each finished batch also ends this screen.
        finish()
    }

    private fun onBackClicked() {
        finish()
    }
}
