package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.LightModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The frames offered by FramePhotoActivity: icon shown in the list, bigIcon laid over the picture.
 * checkPosition is -1 while no frame is chosen.
 */
public class FramePhotoAdapter extends BaseQuickAdapter<LightModel, BaseViewHolder> {
    private int checkPosition = -1;

    public FramePhotoAdapter() {
        super(R.layout.item_frame_photo, new ArrayList<>(Arrays.asList(
                new LightModel(R.mipmap.ic_frame01, R.mipmap.ic_frame_big01),
                new LightModel(R.mipmap.ic_frame02, R.mipmap.ic_frame_big02),
                new LightModel(R.mipmap.ic_frame03, R.mipmap.ic_frame_big03),
                new LightModel(R.mipmap.ic_frame04, R.mipmap.ic_frame_big04))));
    }

    @Override
    protected void convert(BaseViewHolder holder, LightModel item) {
        holder.setImageResource(R.id.iv_frame_item, item.getIcon());
        holder.setVisible(R.id.v_frame_check, getItemPosition(item) == checkPosition);
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int position) {
        int old = checkPosition;
        checkPosition = position;
        if (old != -1) notifyItemChanged(old);
        if (position != -1) notifyItemChanged(position);
    }
}
