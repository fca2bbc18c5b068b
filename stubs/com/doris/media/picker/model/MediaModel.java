// Stand-in for the media picker library's picked item (com.doris.media.picker.model.MediaModel).
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One picture: its media-store id (0 when not known), path, file name and size in bytes.
 */
public class MediaModel implements Parcelable {

    private long id;
    private String path;
    private String name;
    private long size;

    public MediaModel(long id, String path, String name, long size) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.size = size;
    }

    /** An item for the file at path. */
    public MediaModel(String path) {
        this(0, path, new File(path).getName(), new File(path).length());
    }

    protected MediaModel(Parcel in) {
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        size = in.readLong();
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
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
