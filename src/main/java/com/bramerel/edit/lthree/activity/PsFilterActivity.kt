/*
 * Applies a colour filter to the picture named by the "Picture" extra and saves the filtered copy.
 * The category tabs swap which slice of FilterTypes.FILTER_TYPES the filter list shows. The first
 * four filters in the list apply at once; later ones apply only after an ad. selectedPosition
 * carries the tapped position across the ad into applySelection. The preview shows mi_filter at
 * the same size as image_view. Confirming with a real filter saves on a worker thread and passes
 * the file path to PsSaveActivity.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bramerel.edit.lthree.App
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.adapter.ChoiceAdapter
import com.bramerel.edit.lthree.adapter.FilterAdapter
import com.bramerel.edit.lthree.util.BitmapUtils
import com.zero.magicshow.data.filter.FilterTypes
import com.zero.magicshow.filter.base.type.FilterType
import kotlinx.android.synthetic.main.activity_ps_filter.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class PsFilterActivity : PsBaseActivity() {

    companion object {
        /**
         * Both helpers put the picture under the "Picture" extra. start launches the screen
         * directly, while createIntent returns the Intent for the caller to launch.
         */
        fun start(context: Context?, picture: String) {
            context?.startActivity<PsFilterActivity>("Picture" to picture)
        }

        fun createIntent(context: Context?, picture: String): Intent {
            val intent = Intent(context, PsFilterActivity::class.java)
            intent.putExtra("Picture", picture)
            return intent
        }
    }

    private lateinit var mFilterAdapter: FilterAdapter
    private lateinit var choiceAdapter: ChoiceAdapter

    /**
     * Stays -1 until a filter is tapped. It is written before the ad is shown, so applySelection
     * can read it after the ad finishes.
     */
    private var selectedPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_filter
    }

    override fun initViews() {
        // When checkPictureArgument returns true, setup stops here and none of the views below are
        // configured.
        if (checkPictureArgument()) {
            return
        }

        top_bar.setTitle("滤镜")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(this::onCancelClick)
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this::onConfirmClick)

        loadBitmap({ bitmap: Bitmap ->
            showBitmap(bitmap)
        }, { showTip(top_bar, "图片错误") })

        mFilterAdapter = FilterAdapter()
        mFilterAdapter.setOnItemClickListener(this::onFilterItemClick)

        rv_filter.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (rv_filter.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false;
        rv_filter.adapter = mFilterAdapter

        // The six tags line up with the six branches of onChoiceItemClick.
        val tags = arrayOf("热门", "甜美", "自然", "梦幻", "质感", "胶片")
        choiceAdapter = ChoiceAdapter(tags.toMutableList())

        rv_filter_choice.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_filter_choice.adapter = choiceAdapter
        choiceAdapter.setOnItemClickListener(this::onChoiceItemClick)

        showBannerAd(mFrameContainer, mAdContainer)
    }

    override fun onAdFinished() {
        super.onAdFinished()
        top_bar.post { applySelection() }
    }

    private fun applySelection() {
        mFilterAdapter.setCheckPosition(selectedPosition)
        // The position indexes the list currently shown in the adapter, that is, the active
        // category's slice, not FILTER_TYPES as a whole.
        mi_filter.setFilter(mFilterAdapter.getItem(selectedPosition))
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onConfirmClick(view: View) {
        saveFilter()
    }

    private fun onFilterItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Tapping the filter that is already checked does nothing.
        if (mFilterAdapter.getCheckPosition() == position) {
            return
        }
        selectedPosition = position
        // Positions 0 to 3 skip the ad by calling onAdFinished directly. For example, position 4
        // first goes through showAd.
        if (position < 4) {
            onAdFinished()
        } else {
            showAd()
        }
    }

    private fun onChoiceItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val filters = FilterTypes.FILTER_TYPES.toList()

        // Each tab shows a block of five filters; for example, tab 2 shows indices 10 to 14. Tab 5
        // shows index 25 to the end. Any other position keeps the current list but still moves the
        // tab check.
        val list = when (position) {
            0 -> filters.subList(0, 5)
            1 -> filters.subList(5, 10)
            2 -> filters.subList(10, 15)
            3 -> filters.subList(15, 20)
            4 -> filters.subList(20, 25)
            5 -> filters.subList(25, filters.size)
            else -> null
        }
        list?.apply { mFilterAdapter.setList(this) }
        choiceAdapter.setCheckPosition(position)
    }

    private fun saveFilter() {
        // With no filter chosen there is nothing to save, so the screen just closes.
        if (mi_filter.getFilterType() === FilterType.NONE) {
            finish()
        } else {
            showLoading()
            thread(block = SaveFilterTask(this))
        }
    }

    /**
     * Runs on a worker thread. Once the file is saved, its path goes to PsSaveActivity.launch (the
     * save screen, or the result for the editor that opened this one) and this screen finishes on
     * the UI thread.
     */
    private class SaveFilterTask(private val activity: PsFilterActivity) : () -> Unit {
        override fun invoke() {
            // Prepares the filtered bitmap and waits one second before getBitmap reads it for
            // saving.
            activity.mi_filter.prepareBitmap()
            Thread.sleep(1000)
            val path = BitmapUtils.saveBitmap(
                activity.mContext,
                activity.mi_filter.getBitmap(),
                App.getInstance().getFilterPath()
            )
            activity.runOnUiThread {
                activity.hideLoading()
                PsSaveActivity.launch(activity.mContext, path)
                activity.finish()
            }
        }
    }

    private fun showBitmap(bitmap: Bitmap) {
        // Keeps mi_filter from being placed above the rest of the window.
        mi_filter.setZOrderOnTop(false)
        // Posting lets filter_container finish layout first, so its width and height are non-zero
        // when fitImage reads them.
        filter_container.post { fitImage(bitmap) }
    }

    private fun fitImage(resource: Bitmap) {
        val layoutParams = mi_filter.layoutParams
        val imageRatio = resource.width / resource.height.toFloat()
        val frameRatio = filter_container.width / filter_container.height.toFloat()
        // Fits the image inside the container while keeping its aspect ratio. In a 1000x1000
        // container, a 1200x800 image (ratio 1.5) becomes 1000x666. An 800x1200 image (ratio about
        // 0.667) becomes 666x1000.
        if (imageRatio > frameRatio) {
            layoutParams.width = filter_container.width
            layoutParams.height = (filter_container.width / imageRatio).toInt()
        } else {
            layoutParams.width = (imageRatio * filter_container.height).toInt()
            layoutParams.height = filter_container.height
        }
        mi_filter.layoutParams = layoutParams
        mi_filter.setImageBitmap(resource)

        // image_view gets the same size and bitmap as mi_filter, so the two views line up.
        val imageViewParams = image_view.layoutParams
        imageViewParams.width = layoutParams.width
        imageViewParams.height = layoutParams.height
        image_view.layoutParams = imageViewParams
        image_view.setImageBitmap(resource)
    }
}
