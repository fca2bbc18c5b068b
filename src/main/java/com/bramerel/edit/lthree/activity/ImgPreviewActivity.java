/*
 * Shows the image paths passed in the "Paths" extra as a horizontal, page-snapping list, starting
 * at the "Position" extra. The save button stores the visible image in pendingPath and calls
 * showAd. The onAdFinished override then media-scans that stored path, so pendingPath is what
 * carries the save from the click to that callback. The delete button asks for confirmation, then
 * removes the visible image from disk, the media store and the adapter.
 */
package com.bramerel.edit.lthree.activity;

import android.graphics.Color;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.utils.MediaStoreUtils;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.FileNameUtil;
import com.bramerel.edit.lthree.util.MediaScanHelper;
import com.bramerel.edit.lthree.ad.AdActivity;
import com.bramerel.edit.lthree.adapter.ImgPreviewAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;

/**
 *   图片预览
 */
public final class ImgPreviewActivity extends AdActivity {
    /** adapter */
    private ImgPreviewAdapter mAdapter;

    /** 当前操作的图片 */
    private String pendingPath = "";

    @Override
    protected boolean isAdEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_img_preview;
    }

    @Override
    protected void initViews() {
        ArrayList<String> paths = getIntent().getStringArrayListExtra("Paths");
        // With no paths there is nothing to page through, so the activity closes, and the return
        // stops the views from being set up.
        if(paths == null || paths.isEmpty()) {
            finish();
            return;
        }

        ImageButton back =((QMUITopBarLayout) findViewById(R.id.topBar)).addLeftBackImageButton();
        back.setColorFilter(Color.BLACK);
        back.setOnClickListener(v -> finish());

        showBannerAd(findViewById(R.id.adContainer), findViewById(R.id.adContainer2));

        mAdapter = new ImgPreviewAdapter();

        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(mAdapter);
        ((RecyclerView) findViewById(R.id.recyclerView)).setLayoutManager(manager);
        // Snapping moves one full page per swipe, so the first completely visible item is normally
        // the image on screen.
        new PagerSnapHelper().attachToRecyclerView(findViewById(R.id.recyclerView));

        mAdapter.setList(paths);
        int position = getIntent().getIntExtra("Position", 0);
        // Position 0 is the default start and needs no scroll; an out-of-range value, such as 5
        // with 3 paths, is ignored and the list stays on the first image.
        if(position > 0 && position < paths.size()) {
            ((RecyclerView) findViewById(R.id.recyclerView)).scrollToPosition(position);
        }
        findViewById(R.id.save).setOnClickListener(v -> {
            pendingPath = mAdapter.getItem(manager.findFirstCompletelyVisibleItemPosition());
            showAd();
        });
        findViewById(R.id.delete).setOnClickListener(v -> {
            new QMUIDialog.MessageDialogBuilder(mContext)
                    .setMessage("确定删除此图片？")
                    .addAction("取消", (dialog, index) -> dialog.dismiss())
                    .addAction("确定", (dialog, index) -> {
                        dialog.dismiss();
                        // Same lookup as save: this is whichever page is fully on screen when the
                        // user confirms.
                        String imgPath = mAdapter.getItem(manager.findFirstCompletelyVisibleItemPosition());
                        // The file, its media store entry and then the list item are removed in
                        // that order.
                        FileNameUtil.delete(imgPath);
                        MediaStoreUtils.removeFromMediaStore(mContext, imgPath);
                        mAdapter.remove(imgPath);
                    })
                    .show();
        });
    }

    /** 广告结束后处理当前操作的图片 */
    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        // An empty path means no save is waiting, so there is nothing to scan.
        if(pendingPath.isEmpty()) {
            return;
        }
        findViewById(R.id.topBar).post(() -> {
            MediaScanHelper.scanFile(mContext, pendingPath);
            // Cleared after the scan so a later onAdFinished call does not scan the same image
            // again.
            pendingPath = "";
        });
    }

}
