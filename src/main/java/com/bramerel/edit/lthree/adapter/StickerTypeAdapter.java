/*
 * Each row shows either the type's icon or its check icon, chosen by comparing the holder's
 * position with checkPosition.
 */
package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.StickerModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/** Sticker types; the checked one shows its check icon. Nothing is checked at the start. */
public class StickerTypeAdapter extends BaseQuickAdapter<StickerModel, BaseViewHolder> {

    private int checkPosition = -1;

    public StickerTypeAdapter() {
        super(R.layout.item_sticker_type, StickerModel.getStickerTypeModel());
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Every row is rebound because the old position is not kept; -1 shows every row unchecked.
     */
    public void setCheckPosition(int position) {
        checkPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerModel item) {
        holder.setImageResource(R.id.iv_sticker_type,
                holder.getAdapterPosition() == checkPosition ? item.getCheckIcon() : item.getIcon());
    }
}
