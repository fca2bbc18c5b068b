package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Tool buttons of the editors: one icon per tool. The button is the child view qib_item, so the
 * screens listen for child clicks on it.
 */
public class PsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public PsAdapter(List<Integer> icons) {
        super(R.layout.item_ps_tool, icons);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer icon) {
        holder.setImageResource(R.id.qib_item, icon);
    }
}
