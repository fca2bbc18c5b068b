// Stand-in for the media picker library's media-store helper: scans files into the media store
// and removes their entries from it.
package com.doris.media.picker.utils;

import android.content.Context;
import android.provider.MediaStore;

/**
 * Scans files into the media store and removes them from it.
 */
public final class MediaStoreUtils {

    private MediaStoreUtils() {
    }

    /** Removes the file's entry from the media store (the file itself is not touched). */
    @SuppressWarnings("deprecation")
    public static void removeFromMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " = ?", new String[]{path});
        } catch (RuntimeException e) {
            // No media store here.
            e.printStackTrace();
        }
    }

    /** Adds the file to the media store. */
    public static void scanFile(Context context, String path) {
        MediaUtils.refreshMedia(context, path);
    }
}
