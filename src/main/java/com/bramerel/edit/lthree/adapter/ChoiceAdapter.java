/*
 * Binds each title into one text view and colours it amber when its position is the checked one,
 * white otherwise.
 */
package com.bramerel.edit.lthree.adapter;

import android.graphics.Color;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/** Tab titles of the filter screen; the checked tab is highlighted (the first at the start). */
public class ChoiceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int checkPosition = 0;

    public ChoiceAdapter(List<String> titles) {
        super(R.layout.item_choice, titles);
    }

    /**
     * Every row is rebound because the old checked position is not kept; a position outside the
     * list leaves all titles white.
     */
    public void setCheckPosition(int position) {
        checkPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_choice, item);
        holder.setTextColor(R.id.tv_choice,
                holder.getAdapterPosition() == checkPosition ? Color.rgb(255, 196, 0) : Color.WHITE);
    }
}
