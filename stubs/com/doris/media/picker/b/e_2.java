// Stand-in for the media picker library's media-store helper (scrambled name
// com.doris.media.picker.b.e_2, kept as the app calls it).
package com.doris.media.picker.b;

import android.content.Context;
import android.provider.MediaStore;

import com.doris.media.picker.utils.MediaUtils;

/**
 * Scans files into the media store and removes them from it.
 */
public final class e_2 {

    private e_2() {
    }

    /** Removes the file's entry from the media store (the file itself is not touched). */
    @SuppressWarnings("deprecation")
    public static void c(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " = ?", new String[]{path});
        } catch (RuntimeException e) {
            // No media store here.
            e.printStackTrace();
        }
    }

    /** Adds the file to the media store. */
    public static void k(Context context, String path) {
        MediaUtils.refreshMedia(context, path);
    }
}
