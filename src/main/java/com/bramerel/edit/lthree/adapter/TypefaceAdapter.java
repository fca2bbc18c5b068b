package com.bramerel.edit.lthree.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/** Fonts of the text screen, each shown as a sample; the first is checked at the start. */
public class TypefaceAdapter extends BaseQuickAdapter<Typeface, BaseViewHolder> {

    private int checkPosition = 0;

    public TypefaceAdapter() {
        super(R.layout.item_typeface);
    }

    /** Checks the item; false when it was already checked. */
    public boolean selectPosition(int position) {
        if (position == checkPosition) {
            return false;
        }
        checkPosition = position;
        notifyDataSetChanged();
        return true;
    }

    /** Checks the given typeface, or nothing when the list does not hold it. */
    public void setChecked(Typeface typeface) {
        checkPosition = getData().indexOf(typeface);
        notifyDataSetChanged();
    }

    /** The checked typeface, the default one when nothing is checked. */
    public Typeface getCheckedItem() {
        Typeface item = getItemOrNull(checkPosition);
        return item == null ? Typeface.DEFAULT : item;
    }

    @Override
    protected void convert(BaseViewHolder holder, Typeface item) {
        TextView text = holder.getView(R.id.tv_typeface);
        text.setTypeface(item);
        text.setText(holder.getAdapterPosition() == 0 ? "默认" : "字体" + holder.getAdapterPosition());
        text.setTextColor(holder.getAdapterPosition() == checkPosition ? Color.rgb(255, 196, 0) : Color.WHITE);
    }
}
