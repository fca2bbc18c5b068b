/*
 * Binds each shape's icon and shows the check view only on the row whose position equals
 * checkPosition.
 */
package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.StickerModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The mask shapes of MaskShapeActivity (StickerModel.getMaskShapeModel(): icon in the list,
 * checkIcon is the shape). checkPosition is -1 while no shape is chosen.
 */
public class MaskShapeAdapter extends BaseQuickAdapter<StickerModel, BaseViewHolder> {
    private int checkPosition = -1;

    public MaskShapeAdapter() {
        super(R.layout.item_mask_shape, StickerModel.getMaskShapeModel());
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerModel item) {
        holder.setImageResource(R.id.iv_mask_item, item.getIcon());
        holder.setVisible(R.id.v_mask_check, getItemPosition(item) == checkPosition);
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Rebinds just the previously and newly checked rows, skipping -1. Moving from 1 to 3
     * refreshes rows 1 and 3, and updateCheck(-1) clears the mark.
     */
    public void updateCheck(int position) {
        int old = checkPosition;
        checkPosition = position;
        if (old != -1) notifyItemChanged(old);
        if (position != -1) notifyItemChanged(position);
    }
}
