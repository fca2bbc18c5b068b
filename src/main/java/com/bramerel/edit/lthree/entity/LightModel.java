package com.bramerel.edit.lthree.entity;

/**
 * An overlay choice: icon is the small picture shown in a list, bigIcon the picture laid over the
 * photo (light effects, frames).
 */
public class LightModel {
    private final int icon;
    private final int bigIcon;

    public LightModel(int icon, int bigIcon) {
        this.icon = icon;
        this.bigIcon = bigIcon;
    }

    public int getIcon() {
        return icon;
    }

    public int getBigIcon() {
        return bigIcon;
    }
}
