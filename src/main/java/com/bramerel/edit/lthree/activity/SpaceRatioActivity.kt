/*
 * Lets the user choose a canvas aspect ratio of 1:1, 4:3 or 4:5 for a picture, previewed over an
 * optional background image and a mask color. initViews reads a ParamsModel from the "Model" extra
 * and applies its stored ratio, padding and background. It then wires the radio group to rewrite
 * mModel.ratio and recompute padding once the canvas has been laid out again. Confirm only calls
 * showAd; the edited model is sent back later from onAdFinished through finishWithResult. Cancel
 * finishes without setting a result.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jysap.etqni.gerdzgy.R
import com.bramerel.edit.lthree.entity.ParamsModel
import com.bramerel.edit.lthree.util.BitmapUtils
import kotlinx.android.synthetic.main.activity_space_ratio.*
import kotlin.math.min

/**
 * 画布空间 - 选择比例
 */
class SpaceRatioActivity : PsBaseActivity() {

    /**
     * Edited in place by the radio listener and applyPadding, then returned whole as the result;
     * it is lateinit, so it is usable only after initViews gets past its early returns.
     */
    private lateinit var mModel: ParamsModel

    override fun getLayoutId(): Int {
        return R.layout.activity_space_ratio
    }

    override fun initViews() {
        // A true result here ends setup before mModel is assigned.
        if (checkPictureArgument()) {
            return
        }
        val model = intent.getParcelableExtra<ParamsModel?>("Model")
        // Without a model there is nothing to edit, so the screen closes at once.
        if (model == null) {
            finish()
            return
        }
        this.mModel = model

        _root.setTitle("比例")
        _root
            .addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
            .setOnClickListener {
                onCancelClick(it)
            }
        _root
            .addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
            .setOnClickListener {
                onConfirmClick(it)
            }
        loadBitmap({
            _iv.setImageBitmap(it)
        },{
            showTip(_root, "图片错误")
        })
        // A 1:1 ratio leaves the layout's own dimensionRatio untouched.
        if (mModel.ratio != "1:1") {
            val params: ConstraintLayout.LayoutParams = _fl_canvas.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = mModel.ratio
            _fl_canvas.layoutParams = params
        }
        // Only 4:3 and 4:5 check a button here. The listener is attached afterwards, so these
        // checks do not run applyRatio or overwrite the saved padding.
        when(mModel.ratio) {
            "4:3" -> {
                _rb_ratio2.isChecked = true
            }
            "4:5" -> {
                _rb_ratio3.isChecked = true
            }
        }
        // A checkedId of -1 from a cleared group, or any unknown id, returns without changing the
        // model or the padding.
        _rg_ratio.setOnCheckedChangeListener { radioGroup, checkedId ->
            when(checkedId){
                R.id.rb_ratio1 -> {
                    mModel.ratio = "1:1"
                }
                R.id.rb_ratio2 -> {
                    mModel.ratio = "4:3"
                }
                R.id.rb_ratio3 -> {
                    mModel.ratio = "4:5"
                }
                else -> return@setOnCheckedChangeListener
            }
            applyRatio()
        }
        // Saved padding is restored only when positive; otherwise the image keeps its layout
        // padding.
        if (mModel.paddingV > 0 || mModel.paddingH > 0) {
            _iv.setPadding(
                mModel.paddingH,
                mModel.paddingV,
                mModel.paddingH,
                mModel.paddingV
            )
        }

        // The background loads only when bg is non-empty; once it arrives, the mask over it is
        // made 30% opaque.
        if (!mModel.bg.isNullOrEmpty()) {
            Glide.with(this)
                .asBitmap()
                .load(mModel.bg)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        _iv_bg.visibility = View.VISIBLE
                        _iv_bg.setImageBitmap(
                            BitmapUtils.processBitmap(
                                mContext,
                                resource
                            )
                        )
                        _iv_mask.alpha = 0.3f
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
        _iv_mask.setBackgroundColor(mModel.maskColor)
        showBannerAd(_btn_back, _btn_next)
    }

    private fun applyRatio() {
        val params = _fl_canvas.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = mModel.ratio
        _fl_canvas.layoutParams = params
        // Posting defers applyPadding until after the new layout params take effect, so width and
        // height reflect the new ratio rather than the old one.
        _fl_canvas.post {
            applyPadding()
        }
    }

    // padding scales with the smaller side of the canvas, 600 being the reference size
    private fun applyPadding() {
        // For example, a 900x1200 canvas gives scale = 1.5. With paddingPercentage 80, that is
        // (100 - 80) * 1.5 = 30 px on each side.
        val scale = min(_fl_canvas.width, _fl_canvas.height) / 600f
        // 100 minus the percentage means 100 gives zero padding; horizontal padding is then copied
        // from vertical, so all four sides match.
        mModel.paddingV = ((100 - mModel.paddingPercentage) * scale).toInt()
        mModel.paddingH = mModel.paddingV
        _iv.setPadding(
            mModel.paddingH,
            mModel.paddingV,
            mModel.paddingH,
            mModel.paddingV
        )
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Posting to the root view runs finishWithResult on a later UI pass, after the ad callback
        // has returned.
        _root.post {
            finishWithResult()
        }
    }

    //完成操作,返回并携带数据
    private fun finishWithResult() {
        val data = Intent()
        data.putExtra("Model", mModel)
        // RESULT_FIRST_USER, not RESULT_OK, so callers must check for it.
        setResult(RESULT_FIRST_USER, data)
        finish()
    }

    private fun onCancelClick(view: View) {
        // No setResult call, so the caller receives RESULT_CANCELED and the model is not returned.
        finish()
    }

    private fun onConfirmClick(view: View) {
        showAd()
    }

    companion object {
        fun createIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            val intent = Intent(context, SpaceRatioActivity::class.java)
            // These keys must match the ones initViews reads.
            intent.putExtra("Picture", picture)
            intent.putExtra("Model", model)
            return intent
        }
    }
}
