/*
 * Loads each picked picture's path into a centre-cropped thumbnail with Glide; the adapter starts
 * empty, so items are supplied later through its data methods.
 */
package com.bramerel.edit.lthree.adapter;

import android.widget.ImageView;

import com.bramerel.edit.lthree.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;

/** The pictures picked for conversion; iv_item2 is the remove button. */
public class CompressAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public CompressAdapter() {
        super(R.layout.item_compress);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        // Only iv_item1 is bound per item; iv_item2 keeps what the layout defines.
        Glide.with(getContext()).load(item.getPath()).centerCrop().into((ImageView) holder.getView(R.id.iv_item1));
    }
}
