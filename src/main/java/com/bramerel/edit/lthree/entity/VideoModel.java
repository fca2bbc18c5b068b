/*
 * Builds fixed lists of tutorial clips. Each clip pairs a title with an address formed by
 * appending a clip name to RAW, and each getter returns a new list with two entries.
 */
package com.bramerel.edit.lthree.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A tutorial clip: its title and the address SimplePlayer plays. The clips ship in res/raw.
 * getFilterVideos to getGraffitiVideos are the filter, puzzle, crop, matting and graffiti lists.
 */
public class VideoModel {
    /**
     * Clip names are appended to this prefix as they are, with no separator added.
     */
    private static final String RAW = "android.resource://com.jysap.etqni.gerdzgy/raw/";

    public String title;
    public String url;

    public VideoModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    /**
     * Takes alternating title and clip-name arguments. An odd count makes titleAndClip[i + 1]
     * throw ArrayIndexOutOfBoundsException on the last title.
     */
    private static List<VideoModel> list(String... titleAndClip) {
        List<VideoModel> videos = new ArrayList<>();
        for (int i = 0; i < titleAndClip.length; i += 2) {
            videos.add(new VideoModel(titleAndClip[i], RAW + titleAndClip[i + 1]));
        }
        return videos;
    }

    public static List<VideoModel> getFilterVideos() {
        // Gives two entries; the first one's url is RAW followed by tutorial_filter_1.
        return list("选择并套用滤镜", "tutorial_filter_1", "调整滤镜强度", "tutorial_filter_2");
    }

    public static List<VideoModel> getPuzzleVideos() {
        return list("选择拼图模板", "tutorial_puzzle_1", "替换和旋转图片", "tutorial_puzzle_2");
    }

    public static List<VideoModel> getCropVideos() {
        return list("自由裁剪", "tutorial_crop_1", "按比例裁剪", "tutorial_crop_2");
    }

    public static List<VideoModel> getMattingVideos() {
        return list("涂抹保留区域", "tutorial_matting_1", "擦除和撤销", "tutorial_matting_2");
    }

    public static List<VideoModel> getGraffitiVideos() {
        return list("画笔颜色和粗细", "tutorial_graffiti_1", "橡皮擦和撤销", "tutorial_graffiti_2");
    }
}
