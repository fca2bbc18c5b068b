// Stand-in for the media picker library's request settings
// (com.doris.media.picker.model.MediaPickerParameter).
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What to pick: pictures, how many (min..max, default 1..1), the items already picked, a request
 * code handed back with the result, and the page colours.
 */
public class MediaPickerParameter implements Parcelable {

    private int requestCode = -1;
    private int min = 1;
    private int max = 1;
    private int pageColor;
    private ArrayList<MediaModel> pickerData = new ArrayList<>();

    public MediaPickerParameter() {
    }

    protected MediaPickerParameter(Parcel in) {
        requestCode = in.readInt();
        min = in.readInt();
        max = in.readInt();
        pageColor = in.readInt();
        pickerData = in.createTypedArrayList(MediaModel.CREATOR);
    }

    /** Pick pictures (the only kind this picker lists). */
    public MediaPickerParameter image() {
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MediaPickerParameter min(int min) {
        this.min = min;
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    /** The items already picked; they start checked. */
    public MediaPickerParameter pickerData(ArrayList<MediaModel> pickerData) {
        this.pickerData = pickerData != null ? new ArrayList<>(pickerData) : new ArrayList<>();
        return this;
    }

    /** Dark status bar icons: this picker draws no status bar of its own, so nothing changes. */
    public MediaPickerParameter statusThemeDark() {
        return this;
    }

    /** Colour of the picker's title bar. */
    public MediaPickerParameter pageColor(int color) {
        this.pageColor = color;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getPageColor() {
        return pageColor;
    }

    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(pageColor);
        dest.writeTypedList(pickerData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaPickerParameter> CREATOR = new Creator<MediaPickerParameter>() {
        @Override
        public MediaPickerParameter createFromParcel(Parcel in) {
            return new MediaPickerParameter(in);
        }

        @Override
        public MediaPickerParameter[] newArray(int size) {
            return new MediaPickerParameter[size];
        }
    };
}
