/*
 * Shows the picture passed to the activity in a zoomable PhotoView, with a share button in the top
 * bar and banner ads below. Nothing else is set up when checkPictureArgument returns true.
 */
package com.bramerel.edit.lthree.activity;

import com.github.chrisbanes.photoview.PhotoView;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.MediaScanHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Unit;

/**
 * @des 图片预览拉伸
 */
public final class PreviewImgActivity extends PsBaseActivity {

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_preview_img;
    }

    @Override
    protected void initViews() {
        if (checkPictureArgument()) {
            return;
        }
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).addLeftBackImageButton().setOnClickListener(v -> {
            finish();
        });//默认返回处理
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).addRightTextButton("分享", com.jysap.etqni.gerdzgy.R.id.top_bar_right_text).setOnClickListener(v -> {
            // Shares the same path that was loaded for display, through MediaScanHelper.
            MediaScanHelper.shareImage(mContext, getPicturePath());
        });

        // A successful load fills the PhotoView. A failed load shows a tip on the top bar.
        loadBitmap(resource -> {
            ((PhotoView)findViewById(R.id.photo_view)).setImageBitmap(resource);
            return Unit.INSTANCE;
        }, ()->{
            showTip(findViewById(R.id.top_bar), "图片错误");
            return Unit.INSTANCE;
        });

        showBannerAd(findViewById(R.id.fl_ad_first),findViewById(R.id.fl_ad_second));
    }
}
