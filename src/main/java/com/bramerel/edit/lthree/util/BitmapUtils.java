package com.bramerel.edit.lthree.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bramerel.edit.lthree.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers of the editors: decoding, saving, merging, capturing, blurring and compressing.
 */
public class BitmapUtils {

    /** Longest side of the background pictures made by processBitmap. */
    private static final int BACKGROUND_SIZE = 480;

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

    /** A new file name: a fresh name with the ".png" extension. */
    public static String getFileName() {
        return FileNameUtil.createFileName() + ".png";
    }

    /**
     * Saves the bitmap as a new file in dir and returns its path, or null when it could not be
     * written. Bitmaps with alpha are written as PNG, the others as JPEG.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        if (bitmap == null) {
            return null;
        }
        boolean png = bitmap.hasAlpha();
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, FileNameUtil.createFileName() + (png ? ".png" : ".jpg"));
        boolean ok = writeBitmap(bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                100, file.getAbsolutePath());
        return ok ? file.getAbsolutePath() : null;
    }

    /** Saves the bitmap as a new file in the app's temp folder and returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap, App.getInstance().getTempPath());
    }

    /** The first bitmap with the second drawn over it, scaled to the first one's size. */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(background, 0, 0, paint);
        if (foreground != null) {
            canvas.drawBitmap(foreground, null,
                    new Rect(0, 0, background.getWidth(), background.getHeight()), paint);
        }
        return result;
    }

    /** The view as drawn, at its laid-out size. */
    public static Bitmap captureView(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A background picture: scaled down to BACKGROUND_SIZE and softly blurred. */
    public static Bitmap processBitmap(Context context, Bitmap bitmap) {
        float scale = Math.min(1f, (float) BACKGROUND_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return blur(small, 8);
    }

    /** A strongly blurred copy of the bitmap. */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        return blur(bitmap, 25);
    }

    /** The bitmap turned by degrees (clockwise for positive values). */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the picture at path to savePath at width x height pixels, in the format, at
     * quality 100. Returns whether the file was written.
     */
    public static boolean compressBySize(String path, float width, float height,
                                         Bitmap.CompressFormat format, String savePath) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null || width < 1 || height < 1) {
            return false;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.round(width), Math.round(height), true);
        return writeBitmap(scaled, format, 100, savePath);
    }

    /**
     * Writes the picture at path to savePath with both sides multiplied by scale, in the format
     * and quality (0..100). Returns whether the file was written.
     */
    public static boolean compressByScale(String path, float scale, Bitmap.CompressFormat format,
                                          int quality, String savePath) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null || scale <= 0) {
            return false;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = scale == 1f ? source : Bitmap.createScaledBitmap(source, width, height, true);
        return writeBitmap(scaled, format, quality, savePath);
    }

    private static boolean writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
                                       String savePath) {
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Three passes of a box blur of the radius, horizontally and vertically (near a Gaussian).
    private static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, length) * step];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
                int c0 = in[start + clamp(i - radius, length) * step];
                int c1 = in[start + clamp(i + radius + 1, length) * step];
                a += (c1 >>> 24) - (c0 >>> 24);
                r += ((c1 >> 16) & 0xff) - ((c0 >> 16) & 0xff);
                g += ((c1 >> 8) & 0xff) - ((c0 >> 8) & 0xff);
                b += (c1 & 0xff) - (c0 & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
