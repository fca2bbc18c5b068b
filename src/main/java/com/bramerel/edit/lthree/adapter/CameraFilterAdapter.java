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

/** The camera's filters; each thumbnail shows its filter, the checked one is framed. */
public class CameraFilterAdapter extends BaseQuickAdapter<FilterType, BaseViewHolder> {

    private int checkPosition;

    /** defaultPosition: the filter checked at first, -1 for none. */
    public CameraFilterAdapter(int defaultPosition) {
        super(R.layout.item_camera_filter, new ArrayList<>(Arrays.asList(FilterTypes.FILTER_TYPES)));
        checkPosition = defaultPosition;
    }

    /** Checks the position (-1 for none); false when it was checked already. */
    public boolean updateCheckPosition(int position) {
        if (position == checkPosition) {
            return false;
        }
        int old = checkPosition;
        checkPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
        return true;
    }

    @Override
    protected void convert(BaseViewHolder holder, FilterType filterType) {
        ImageView image = holder.getView(R.id.iv_filter);
        image.setColorFilter(new ColorMatrixColorFilter(filterType.getColorMatrix()));
        holder.setText(R.id.tv_filter, filterType.name());
        holder.setVisible(R.id.v_filter_check, holder.getAdapterPosition() == checkPosition);
    }
}
