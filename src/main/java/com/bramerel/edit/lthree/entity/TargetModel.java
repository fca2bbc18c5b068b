package com.bramerel.edit.lthree.entity;

import org.litepal.crud.LitePalSupport;

/**
 * The home countdown's target date, stored as "yyyy年M月d日" in endTime. HomeFrament keeps one row.
 */
public class TargetModel extends LitePalSupport {
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
