package com.bramerel.edit.lthree.entity;

/**
 * An overlay choice: icon is the small picture shown in a list, bigIcon the picture laid over the
 * photo (light effects, frames).
 */
public class LightModel {
    private int icon;
    private int bigIcon;

    public LightModel(int icon, int bigIcon) {
        this.icon = icon;
        this.bigIcon = bigIcon;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }
}
