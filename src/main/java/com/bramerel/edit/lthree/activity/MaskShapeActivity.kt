/*
 * Lets the user put a shape mask on a picture and hands the edited `ParamsModel` back to the
 * caller. The picture is loaded, then drawn in a `MaskShapeView` that is sized to the container's
 * aspect ratio. After that, any mask already stored in the model is re-applied. A horizontal shape
 * list writes the chosen shape's drawable id and list position into the model and applies the
 * decoded shape as the mask. The `model.mask` and `model.maskPosition` pair always changes
 * together, and -1 in both means no mask. The order matters: the load callback posts the sizing
 * step, and the sizing step posts the restore step.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bramerel.editor.app.R
import com.bramerel.edit.lthree.R.id
import com.bramerel.edit.lthree.adapter.MaskShapeAdapter
import com.bramerel.edit.lthree.entity.ParamsModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.widget.MaskShapeView

class MaskShapeActivity : PsBaseActivity() {
    private lateinit var adapter: MaskShapeAdapter
    private lateinit var model: ParamsModel

    override fun getLayoutId(): Int {
        return R.layout.activity_mask_shape
    }

    override fun initViews() {
        // Setup stops here, with nothing built, when `checkPictureArgument` returns true.
        if (checkPictureArgument()) return

        // With no "Model" extra, the activity finishes and `initViews` returns before any views are
        // set up.
        val parcelableExtra = intent.getParcelableExtra<Parcelable>("Model")
        model = if (parcelableExtra != null) parcelableExtra as ParamsModel else
            return finish()

        findViewById<QMUITopBarLayout>(id.topBar)
                .setTitle("图形")
        findViewById<QMUITopBarLayout>(id.topBar)
                .addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
                .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(id.topBar)
                .addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
                .setOnClickListener {
                    returnResult()
                }

        // The first lambda gets the loaded bitmap, and the second shows an error tip instead.
        loadBitmap({ showImage(it) }, { showTip(findViewById(id.topBar), "图片错误") })

        adapter = MaskShapeAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            // Tapping the selected shape again clears the mask
            if (adapter.getCheckPosition() == position) {
                model.mask = -1
                model.maskPosition = -1
                adapter.updateCheck(-1)
                findViewById<MaskShapeView>(id.maskShapeView).setMaskShape(null)
            } else {
                // The item's `checkIcon` is stored as a drawable resource id, which is decoded
                // into the mask bitmap two lines below.
                model.mask = adapter.getItem(position).checkIcon
                model.maskPosition = position
                adapter.updateCheck(model.maskPosition)
                findViewById<MaskShapeView>(id.maskShapeView).setMaskShape(BitmapFactory.decodeResource(resources, model.mask))
            }

        }
        // The shape list scrolls horizontally, one row of items.
        findViewById<RecyclerView>(id.recyclerShape).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(id.recyclerShape).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(id.recyclerShape).adapter = adapter

        showBannerAd(findViewById(id.bannerView), findViewById(id.bannerLayout))
    }

    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("Model", model)
        // The edited model goes back with RESULT_FIRST_USER, while the cancel button finishes without
        // setting a result.
        setResult(RESULT_FIRST_USER, intent)
        finish()
    }

    private fun showImage(bitmap: Bitmap) {
        findViewById<FrameLayout>(id.imageContainer)
                .post {
                    fitMaskView(bitmap)
                }
    }

    // Fits the mask view inside the container while keeping the bitmap's aspect ratio
    private fun fitMaskView(resource: Bitmap) {
        val params = findViewById<MaskShapeView>(id.maskShapeView).layoutParams
        // Example: a 2000×1000 bitmap (ratio 2.0) in a 1080×1440 container (ratio 0.75) takes the
        // first branch and gives 1080×540. A 1000×2000 bitmap (ratio 0.5) takes the else branch
        // and gives 720×1440.
        if (resource.width.toFloat() / resource.height > findViewById<FrameLayout>(id.imageContainer).width / findViewById<FrameLayout>(id.imageContainer).height.toFloat()) {
            params.width = findViewById<FrameLayout>(id.imageContainer).width
            params.height = (findViewById<FrameLayout>(id.imageContainer).width / (resource.width.toFloat() / resource.height)).toInt()
        } else {
            params.width = (findViewById<FrameLayout>(id.imageContainer).height * (resource.width.toFloat() / resource.height)).toInt()
            params.height = findViewById<FrameLayout>(id.imageContainer).height
        }
        findViewById<MaskShapeView>(id.maskShapeView).layoutParams = params
        findViewById<MaskShapeView>(id.maskShapeView).setImageBitmap(resource)
        // The restore is queued after the new layout params are set, so the mask is applied once
        // the resized view has been laid out.
        findViewById<MaskShapeView>(id.maskShapeView).post {
            restoreSelection()
        }
    }

    private fun restoreSelection() {
        // A model that arrives with a saved position gets its list item re-checked and its mask
        // redrawn. With -1, both are left empty.
        if (model.maskPosition != -1) {
            adapter.updateCheck(model.maskPosition)
            findViewById<MaskShapeView>(id.maskShapeView).setMaskShape(BitmapFactory.decodeResource(resources, model.mask))
        }
    }

    companion object {
        /**
         * Passes both extras, since `initViews` finishes when "Model" is absent.
         */
        fun createIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            val intent = Intent(context, MaskShapeActivity::class.java)
            intent.putExtra("Picture", picture)
            // The "Model" key matches the one `initViews` reads and the one `returnResult` writes
            // back.
            intent.putExtra("Model", model)
            return intent
        }
    }
}
