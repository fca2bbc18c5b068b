package com.bramerel.edit.lthree.entity;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;

/**
 * The channel this build is published on: the `channel` string resource.
 */
public class ChannelIdConfig {

    public static String getValue() {
        return App.getContext().getString(R.string.channel);
    }
}
