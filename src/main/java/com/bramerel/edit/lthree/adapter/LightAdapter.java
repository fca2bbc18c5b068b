/*
 * Lists LightModel items with their small icon and a check view on at most one row. The
 * no-argument constructor supplies six light effects; subclasses pass their own items through the
 * protected constructor.
 */
package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.LightModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The light effects of PsLightActivity (and, through FramePhotoAdapter, the frames): icon shown in
 * the list, bigIcon laid over the picture. checkPosition is -1 while nothing is chosen.
 */
public class LightAdapter extends BaseQuickAdapter<LightModel, BaseViewHolder> {
    private int checkPosition = -1;

    public LightAdapter() {
        this(new LightModel(R.mipmap.ic_light01, R.mipmap.ic_light_big01),
                new LightModel(R.mipmap.ic_light02, R.mipmap.ic_light_big02),
                new LightModel(R.mipmap.ic_light03, R.mipmap.ic_light_big03),
                new LightModel(R.mipmap.ic_light04, R.mipmap.ic_light_big04),
                new LightModel(R.mipmap.ic_light05, R.mipmap.ic_light_big05),
                new LightModel(R.mipmap.ic_light06, R.mipmap.ic_light_big06));
    }

    protected LightAdapter(LightModel... items) {
        // Arrays.asList is fixed-size, so the items are copied into an ArrayList that the adapter
        // can grow or shrink.
        super(R.layout.item_light, new ArrayList<>(Arrays.asList(items)));
    }

    @Override
    protected void convert(BaseViewHolder holder, LightModel item) {
        holder.setImageResource(R.id.iv_light_item, item.getIcon());
        // The row's position is found by searching the data for the item, not taken from the
        // holder.
        holder.setVisible(R.id.v_light_check, getItemPosition(item) == checkPosition);
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int position) {
        int old = checkPosition;
        checkPosition = position;
        // Only the old and new rows are rebound, skipping -1 on either side. Moving from 2 to 4
        // refreshes rows 2 and 4, and setCheckPosition(-1) clears the mark.
        if (old != -1) notifyItemChanged(old);
        if (position != -1) notifyItemChanged(position);
    }
}
