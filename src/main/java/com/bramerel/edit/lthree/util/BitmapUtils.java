package com.bramerel.edit.lthree.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding helpers.
 */
public class BitmapUtils {

    /**
     * Decodes the picture at path, sampled down so that it is not much larger than
     * reqWidth x reqHeight; null when it cannot be read.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth
                    && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A background picture, as BitmapUtils2.processBitmap makes it. */
    public static Bitmap process(Context context, Bitmap bitmap) {
        return BitmapUtils2.processBitmap(context, bitmap);
    }
}
