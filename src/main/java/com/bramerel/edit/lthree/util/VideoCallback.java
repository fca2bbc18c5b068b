/*
 * Single-method callback that receives one VideoModel through onVideoPicked.
 */
package com.bramerel.edit.lthree.util;

import com.bramerel.edit.lthree.entity.VideoModel;

/**
 * 视频接口回调
 */

public interface VideoCallback {
    void onVideoPicked(VideoModel video);
}
