// Stand-in for the media picker library's media helpers (com.doris.media.picker.utils.MediaUtils).
package com.doris.media.picker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Media store helpers.
 */
public class MediaUtils {

    /** Adds the file at path to the media store. */
    public static void refreshMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
