/*
 * Lets the user set a picture inside a frame, pad it with a slider and return the edited
 * ParamsModel to the caller. initViews reads the model and starts the bitmap load. It then
 * restores the saved padding, slider value, background and frame choice, and wires up the frame
 * list. The slider listener, the frame click handler and the confirm button all write into the
 * shared params object. returnResult sends that object back under the same key that newIntent
 * uses. The bitmap field is set only from the load callback, and sizing the container is posted so
 * it runs after the FrameLayout has been measured.
 */
package com.bramerel.edit.lthree.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bramerel.edit.lthree.R
import com.bramerel.edit.lthree.adapter.FramePhotoAdapter
import com.bramerel.edit.lthree.entity.LightModel
import com.bramerel.edit.lthree.entity.ParamsModel
import com.bramerel.edit.lthree.util.BitmapUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class FramePhotoActivity : PsBaseActivity() {

    private lateinit var params: ParamsModel
    private lateinit var bitmap: Bitmap
    private lateinit var adapter: FramePhotoAdapter

    override fun getLayoutId(): Int = com.bramerel.edit.app.R.layout.activity_frame_photo

    override fun initViews() {
        if (checkPictureArgument()) return
        val model = intent.getParcelableExtra<ParamsModel>("Model")
        // Without a model the screen closes before anything reads the lateinit params field, which
        // would throw on first access.
        if (model == null) {
            finish()
            return
        }
        params = model

        findViewById<QMUITopBarLayout>(R.id.l1).run {
            setTitle("画框")
            addLeftImageButton(
                com.bramerel.edit.app.R.mipmap.ic_ps_cancel,
                com.bramerel.edit.app.R.id.top_bar_left_image
            )
                .setOnClickListener { onCancelClicked(it) }
            addRightImageButton(
                com.bramerel.edit.app.R.mipmap.ic_ps_sure,
                com.bramerel.edit.app.R.id.top_bar_right_image
            )
                .setOnClickListener { onConfirmClicked(it) }
        }

        // 加载图片
        loadBitmap({
            // The field is assigned before showBitmap, so the slider listener's isInitialized
            // check passes from this point on.
            bitmap = it
            showBitmap(bitmap)
        }, {
            showTip(findViewById(R.id.l1), "图片错误")
        })

        // 设置内边距
        if (params.paddingV > 0 || params.paddingH > 0) {
            findViewById<FrameLayout>(R.id.t).setPadding(
                params.paddingH,
                params.paddingV,
                params.paddingH,
                params.paddingV
            )
        }

        // The progress is set before the listener is attached, so restoring it does not recompute
        // the padding.
        findViewById<SeekBar>(R.id.e1).progress = params.paddingPercentage
        findViewById<TextView>(R.id.s1).text = "${params.paddingPercentage}"
        findViewById<SeekBar>(R.id.e1)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // The padding needs the bitmap, which a failed or unfinished load leaves unset.
                    if (!::bitmap.isInitialized) return
                    // store value
                    findViewById<TextView>(R.id.s1).text = "$progress"
                    params.paddingPercentage = progress

                    // set padding
                    val paddingVScale = 100 - params.paddingPercentage
                    // Padding shrinks as the percentage grows. With a container 1200 px high and
                    // progress 40, the scale is 60 and paddingV is 1200 / 600 * 60 = 120. For an
                    // 800 x 1000 bitmap, paddingH is 120 / 1000 * 800 = 96, so the inset follows
                    // the bitmap's aspect ratio. At progress 100 both paddings are 0.
                    params.paddingV =
                        (findViewById<FrameLayout>(R.id.t).height / 600F * paddingVScale).toInt()
                    params.paddingH =
                        (1F * params.paddingV / bitmap.height * bitmap.width).toInt()
                    findViewById<FrameLayout>(R.id.t).setPadding(
                        params.paddingH,
                        params.paddingV,
                        params.paddingH,
                        params.paddingV
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            })

        // 加载背景
        if (!params.bg.isNullOrEmpty()) {
            loadBackgroundImage()
        }

        // 设置背景颜色
        findViewById<View>(R.id.y1).setBackgroundColor(params.maskColor)

        // 加载图框
        adapter = FramePhotoAdapter()
        adapter.setOnItemClickListener { adapter, view, position -> onFrameItemClicked(adapter, view, position) }
        findViewById<RecyclerView>(R.id.I0).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById<RecyclerView>(R.id.I0).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.I0).adapter = adapter
        // A framePosition of -1 means no frame is chosen. Any other saved position re-checks that
        // item and shows its stored drawable resource in ImageView w.
        if (params.framePosition != -1) {
            adapter.setCheckPosition(params.framePosition)
            findViewById<ImageView>(R.id.w).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.w).setImageResource(params.frame)
        }

        showBannerAd(findViewById(R.id.a),findViewById(R.id.b))
    }

    private fun onCancelClicked(view: View) = finish()

    private fun onConfirmClicked(view: View) = returnResult()

    private fun onFrameItemClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Tapping the checked item again clears the choice and resets frame and framePosition to
        // -1. Any other item supplies its bigIcon resource and becomes the checked one.
        if (this.adapter.getCheckPosition() == position) {
            params.frame = -1
            params.framePosition = -1
            this.adapter.setCheckPosition(-1)
            findViewById<ImageView>(R.id.w).visibility = View.GONE
        } else {
            params.frame = (this.adapter.getItem(position) as LightModel).bigIcon
            params.framePosition = position
            this.adapter.setCheckPosition(position)
            findViewById<ImageView>(R.id.w).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.w).setImageResource(params.frame)
        }
    }

    private fun loadBackgroundImage() {
        Glide
            .with(this)
            .asBitmap()
            .load(params.bg)
            .into(object : CustomTarget<Bitmap>() {
                // Nothing is released here because the processed copy, not the loaded resource, is
                // what the ImageView holds.
                override fun onLoadCleared(placeholder: Drawable?) = Unit

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    findViewById<ImageView>(R.id.D).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.D).setImageBitmap(
                        BitmapUtils.processBitmap(
                            mContext,
                            resource
                        )
                    )
                    // Once a background is shown, the color layer is dropped to 30% opacity so the
                    // background shows through it.
                    findViewById<View>(R.id.y1).alpha = 0.3F
                }
            })
    }

    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("Model", params)
        // The result code is RESULT_FIRST_USER, not RESULT_OK, so the caller must compare against
        // it. The edited model goes back under the same "Model" key that init reads.
        setResult(RESULT_FIRST_USER, intent)
        finish()
    }

    // 显示图片
    private fun showBitmap(bitmap: Bitmap) {
        // 等待FrameLayout加载好尺寸
        findViewById<FrameLayout>(R.id.t).post { fitFrameToBitmap(bitmap) }
    }

    // 根据图片尺寸设置FrameLayout大小
    private fun fitFrameToBitmap(bitmap: Bitmap) {
        val layoutParams = findViewById<FrameLayout>(R.id.t).layoutParams
        // Fits the bitmap's aspect ratio inside the container. For a 1000 x 1500 container (ratio
        // 0.67) and a 1600 x 900 bitmap (ratio 1.78), the first branch gives width 1000 and height
        // 1000 / 1.78 = 562. A narrower bitmap takes the full height instead.
        val bitmapRatio = bitmap.width.toFloat() / bitmap.height
        val containerRatio =
            findViewById<FrameLayout>(R.id.t).width.toFloat() / findViewById<FrameLayout>(R.id.t).height
        if (bitmapRatio > containerRatio) {
            // 如果图片更扁，宽按容器宽，高等比例算出
            layoutParams.width = findViewById<FrameLayout>(R.id.t).width
            layoutParams.height =
                (findViewById<FrameLayout>(R.id.t).width / bitmapRatio).toInt()
        } else {
            // 否则，高按容器高，宽等比例算出
            layoutParams.width =
                (bitmapRatio * findViewById<FrameLayout>(R.id.t).height).toInt()
            layoutParams.height = findViewById<FrameLayout>(R.id.t).height
        }
        // Reassigning layoutParams makes the FrameLayout lay out again at the computed size.
        findViewById<FrameLayout>(R.id.t).layoutParams = layoutParams
        findViewById<ImageView>(R.id.z).setImageBitmap(bitmap)
    }

    companion object {
        /**
         * The "Model" key here is the one initViews reads and returnResult writes back.
         */
        fun newIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            val intent = Intent(context, FramePhotoActivity::class.java)
            intent.putExtra("Picture", picture)
            intent.putExtra("Model", model)
            return intent
        }
    }

}
