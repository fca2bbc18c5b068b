// Stand-in for the magicshow library's GPU image view: a plain ImageView that renders the chosen
// filter or adjustment on the CPU (colour matrices, and a 3x3 kernel for sharpening).
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zero.magicshow.filter.base.type.FilterType;

public class MagicImageView extends ImageView {

    private Bitmap source;
    private Bitmap result;
    private FilterType filterType = FilterType.NONE;

    /** IMAGE_ADJUST values, neutral by default. */
    private float brightness = 0f;
    private float contrast = 1f;
    private float exposure = 0f;
    private float hue = 0f;
    private float saturation = 1f;
    private float sharpness = 0f;

    public MagicImageView(Context context) {
        super(context);
    }

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The GPU surface ordering switch; nothing to do for a CPU view. */
    public void setZOrderOnTop(boolean onTop) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    public void setFilter(FilterType type) {
        filterType = type == null ? FilterType.NONE : type;
        render();
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * Sets one adjustment (BRIGHTNESS -0.5..0.5, CONTRAST 0..4, EXPOSURE -2..2, HUE degrees,
     * SATURATION 0..2, SHARPEN -4..4) of the IMAGE_ADJUST filter and re-renders.
     */
    public void adjustFilter(float value, FilterType type) {
        switch (type) {
            case BRIGHTNESS: brightness = value; break;
            case CONTRAST: contrast = value; break;
            case EXPOSURE: exposure = value; break;
            case HUE: hue = value; break;
            case SATURATION: saturation = value; break;
            case SHARPEN: sharpness = value; break;
            default: return;
        }
        render();
    }

    /** Makes sure the result of the current settings is rendered before getBitmap(). */
    public void prepareBitmap() {
        if (result == null && source != null) {
            render();
        }
    }

    /** The picture with the current filter or adjustment applied. */
    public Bitmap getBitmap() {
        return result;
    }

    private void render() {
        if (source == null) {
            return;
        }
        Bitmap out;
        if (filterType == FilterType.IMAGE_ADJUST) {
            out = applyMatrix(source, adjustMatrix());
            if (sharpness != 0f) {
                out = sharpen(out, sharpness);
            }
        } else if (filterType == FilterType.NONE) {
            out = source;
        } else {
            out = applyMatrix(source, filterType.getColorMatrix());
        }
        result = out;
        super.setImageBitmap(out);
    }

    private ColorMatrix adjustMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // Exposure scales by 2^exposure, brightness adds an offset.
        float gain = (float) Math.pow(2, exposure);
        matrix.setScale(gain, gain, gain, 1f);
        matrix.postConcat(FilterType.contrastMatrix(contrast, brightness));
        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(saturation);
        matrix.postConcat(sat);
        if (hue != 0f) {
            matrix.postConcat(hueMatrix(hue));
        }
        return matrix;
    }

    /** Rotation of the colour around the grey axis by the given degrees (luminance kept). */
    private static ColorMatrix hueMatrix(float degrees) {
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0, 0,
                lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * (-0.283f), 0, 0,
                lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    private static Bitmap applyMatrix(Bitmap src, ColorMatrix matrix) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** 3x3 kernel: centre 1 + 4k, the four neighbours -k. */
    private static Bitmap sharpen(Bitmap src, float k) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] px = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int up = in[Math.max(y - 1, 0) * w + x];
                int down = in[Math.min(y + 1, h - 1) * w + x];
                int left = in[y * w + Math.max(x - 1, 0)];
                int right = in[y * w + Math.min(x + 1, w - 1)];
                int p = in[i];
                int argb = p & 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    float v = (1 + 4 * k) * ((p >> shift) & 0xFF)
                            - k * (((up >> shift) & 0xFF) + ((down >> shift) & 0xFF)
                            + ((left >> shift) & 0xFF) + ((right >> shift) & 0xFF));
                    argb |= Math.max(0, Math.min(255, Math.round(v))) << shift;
                }
                px[i] = argb;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
