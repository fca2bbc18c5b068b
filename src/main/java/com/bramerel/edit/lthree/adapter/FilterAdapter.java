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

    /** The filter chosen, whichever tab it came from. */
    private FilterType checked;

    public FilterAdapter() {
        super(R.layout.item_filter,
                new ArrayList<>(Arrays.asList(FilterTypes.FILTER_TYPES).subList(0, 5)));
    }

    /** The chosen filter's position in the tab shown, -1 when it is not there. */
    public int getCheckPosition() {
        return getData().indexOf(checked);
    }

    public void setCheckPosition(int position) {
        int old = getCheckPosition();
        checked = getItem(position);
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    @Override
    protected void convert(BaseViewHolder holder, FilterType item) {
        ImageView icon = holder.getView(R.id.iv_filter);
        icon.setColorFilter(new ColorMatrixColorFilter(item.getColorMatrix()));
        holder.setText(R.id.tv_filter, item.name());
        holder.itemView.setSelected(item == checked);
        holder.setBackgroundResource(R.id.iv_filter, item == checked ? R.drawable.bg_filter_checked : 0);
    }
}
