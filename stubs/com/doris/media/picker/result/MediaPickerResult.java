// Stand-in for the media picker library's result (com.doris.media.picker.result.MediaPickerResult).
package com.doris.media.picker.result;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

/**
 * The picked items and the request code of the parameter that asked for them.
 */
public class MediaPickerResult {

    private final int requestCode;
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(int requestCode, ArrayList<MediaModel> data) {
        this.requestCode = requestCode;
        this.data = data != null ? data : new ArrayList<>();
    }

    /** True when something was picked. */
    public boolean isPicker() {
        return !data.isEmpty();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getData() {
        return data;
    }

    /** The path of the first picked item, or "" when nothing was picked. */
    public String getFirstPath() {
        return data.isEmpty() ? "" : data.get(0).getPath();
    }
}
