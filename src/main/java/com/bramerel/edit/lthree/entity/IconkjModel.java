/*
 * Holds one app's icon bitmap, package name, title and launcher activity name, and carries them
 * between screens as a Parcelable: writeToParcel writes the four fields, and the Parcel
 * constructor, reached through CREATOR, reads them back.
 */
package com.bramerel.edit.lthree.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app with a launcher activity, as listed in IconActivity and handed back to
 * TypeActivity under "icon".
 */
public class IconkjModel implements Parcelable {
    private Bitmap icon;
    private String packageName;
    private String title;
    private String mainAct;

    public IconkjModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field.
     */
    protected IconkjModel(Parcel in) {
        icon = in.readParcelable(Bitmap.class.getClassLoader());
        packageName = in.readString();
        title = in.readString();
        mainAct = in.readString();
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild single objects and arrays of them from a
     * parcel.
     */
    public static final Creator<IconkjModel> CREATOR = new Creator<IconkjModel>() {
        @Override
        public IconkjModel createFromParcel(Parcel in) {
            return new IconkjModel(in);
        }

        @Override
        public IconkjModel[] newArray(int size) {
            return new IconkjModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null icon is written as a null marker and comes back as null.
        dest.writeParcelable(icon, flags);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(mainAct);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainAct() {
        return mainAct;
    }

    public void setMainAct(String mainAct) {
        this.mainAct = mainAct;
    }
}
