/*
 * Describes one editor tab as an icon id and a title, and getData returns a newly built list of
 * six such tabs in a fixed order.
 */
package com.bramerel.edit.lthree.entity;

import com.jysap.etqni.gerdzgy.R;

import java.util.ArrayList;
import java.util.List;

public class TabModel {
    public int img;
    public String title;

    public TabModel(int img, String title) {
        this.img = img;
        this.title = title;
    }

    /**
     * A fresh list is built on each call, so callers may reorder or trim it.
     */
    public static List<TabModel> getData() {
        List<TabModel> list = new ArrayList<>();
        list.add(new TabModel(R.mipmap.ic_lj, "多彩滤镜"));
        list.add(new TabModel(R.mipmap.ic_tz, "高清贴纸"));
        list.add(new TabModel(R.mipmap.ic_wz, "文字添加"));
        list.add(new TabModel(R.mipmap.ic_msk, "马赛克"));
        list.add(new TabModel(R.mipmap.ic_cj, "裁剪"));
        list.add(new TabModel(R.mipmap.ic_ty, "绘涂鸦"));
        return list;
    }
}
