// Stand-in for the media picker library's picked item (com.doris.media.picker.model.MediaModel).
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One picture: its path and file name.
 */
public class MediaModel implements Parcelable {

    private String path;
    private String name;

    public MediaModel(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /** An item for the file at path. */
    public MediaModel(String path) {
        this(path, new File(path).getName());
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
