package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.LightModel;

/**
 * The frames offered by FramePhotoActivity, listed and checked as LightAdapter does:
 * icon shown in the list, bigIcon laid over the picture.
 */
public class FramePhotoAdapter extends LightAdapter {

    public FramePhotoAdapter() {
        super(new LightModel(R.mipmap.ic_frame01, R.mipmap.ic_frame_big01),
                new LightModel(R.mipmap.ic_frame02, R.mipmap.ic_frame_big02),
                new LightModel(R.mipmap.ic_frame03, R.mipmap.ic_frame_big03),
                new LightModel(R.mipmap.ic_frame04, R.mipmap.ic_frame_big04));
    }
}
