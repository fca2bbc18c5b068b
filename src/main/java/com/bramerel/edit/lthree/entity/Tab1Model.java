package com.bramerel.edit.lthree.entity;

import org.litepal.crud.LitePalSupport;

/**
 * One shortcut chosen in TypeActivity: type 2 to 5 are the fixed choices (icons is their mipmap),
 * type 6 an installed app (icon is the saved icon file, packageName and mainAct start it).
 */
public class Tab1Model extends LitePalSupport {
    private int type;
    private int icons;
    private String name;
    private String icon;
    private String packageName;
    private String mainAct;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcons() {
        return icons;
    }

    public void setIcons(int icons) {
        this.icons = icons;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getMainAct() {
        return mainAct;
    }

    public void setMainAct(String mainAct) {
        this.mainAct = mainAct;
    }
}
