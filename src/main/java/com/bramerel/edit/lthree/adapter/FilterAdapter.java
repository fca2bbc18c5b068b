package com.bramerel.edit.lthree.adapter;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zero.magicshow.data.filter.FilterTypes;
import com.zero.magicshow.filter.base.type.FilterType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The filters of the chosen tab (the first tab's five at the start). The icon is shown through
 * the filter's own colour matrix; the checked item is framed.
 */
public class FilterAdapter extends BaseQuickAdapter<FilterType, BaseViewHolder> {

    private int checkPosition = -1;

    public FilterAdapter() {
        super(R.layout.item_filter,
                new ArrayList<>(Arrays.asList(FilterTypes.FILTER_TYPES).subList(0, 5)));
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int position) {
        int old = checkPosition;
        checkPosition = position;
        if (old >= 0 && old < getData().size()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getData().size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, FilterType item) {
        ImageView icon = holder.getView(R.id.iv_filter);
        icon.setColorFilter(new ColorMatrixColorFilter(item.getColorMatrix()));
        holder.setText(R.id.tv_filter, item.name());
        holder.itemView.setSelected(holder.getAdapterPosition() == checkPosition);
        holder.setBackgroundResource(R.id.iv_filter,
                holder.getAdapterPosition() == checkPosition ? R.drawable.bg_filter_checked : 0);
    }
}
