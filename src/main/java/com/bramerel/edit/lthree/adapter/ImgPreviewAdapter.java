/*
 * Loads each path into one page with Glide; fitCenter scales the whole picture into view without
 * cropping. The adapter starts empty, and paths are supplied later.
 */
package com.bramerel.edit.lthree.adapter;

import android.widget.ImageView;

import com.bramerel.edit.lthree.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/** The gallery: one full page per picture path. */
public class ImgPreviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ImgPreviewAdapter() {
        super(R.layout.item_img_preview);
    }

    @Override
    protected void convert(BaseViewHolder holder, String path) {
        Glide.with(getContext()).load(path).fitCenter().into((ImageView) holder.getView(R.id.iv_preview));
    }
}
