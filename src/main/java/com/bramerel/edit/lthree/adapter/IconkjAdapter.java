/*
 * Binds each model's bitmap and title into one row; the list passed in becomes the adapter's data.
 */
package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.IconkjModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The installed apps of IconActivity: icon and name.
 */
public class IconkjAdapter extends BaseQuickAdapter<IconkjModel, BaseViewHolder> {

    public IconkjAdapter(List<IconkjModel> list) {
        super(R.layout.item_iconkj, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, IconkjModel item) {
        // setImageBitmap takes the model's bitmap directly, so each icon must already be loaded as
        // a Bitmap.
        holder.setImageBitmap(R.id.iv_iconkj, item.getIcon());
        holder.setText(R.id.tv_iconkj, item.getTitle());
    }
}
