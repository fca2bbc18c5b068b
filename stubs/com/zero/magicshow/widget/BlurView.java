// Stand-in for the magicshow library's blur view: an ImageView that shows its picture blurred by
// a strength of 0..1 (a box blur on the CPU, radius up to 25 pixels) and hands back the result.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlurView extends ImageView {

    private Bitmap source;
    private Bitmap blurred;
    private float strength;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    /** Blur strength 0 (none) .. 1 (strongest). */
    public void setBlur(float strength) {
        this.strength = Math.max(0f, Math.min(1f, strength));
        render();
    }

    public float getBlur() {
        return strength;
    }

    /** The picture as shown, blurred by the current strength. */
    public Bitmap getImageBitmap() {
        return blurred;
    }

    private void render() {
        if (source == null) {
            return;
        }
        int radius = Math.round(strength * 25);
        blurred = radius == 0 ? source : boxBlur(source, radius);
        super.setImageBitmap(blurred);
    }

    private static Bitmap boxBlur(Bitmap src, int r) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        pass(px, tmp, w, h, r, 1, w);
        pass(tmp, px, h, w, r, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** One direction of the box blur (running sums): len pixels a line, neighbours step apart. */
    private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long[] sum = new long[4];
            int n = 0;
            for (int k = 0; k <= Math.min(len - 1, r); k++) {
                add(sum, in[base + k * step], 1);
                n++;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16
                        | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                if (i + r + 1 < len) {
                    add(sum, in[base + (i + r + 1) * step], 1);
                    n++;
                }
                if (i - r >= 0) {
                    add(sum, in[base + (i - r) * step], -1);
                    n--;
                }
            }
        }
    }

    private static void add(long[] sum, int p, int sign) {
        sum[0] += sign * (p >>> 24);
        sum[1] += sign * ((p >> 16) & 0xFF);
        sum[2] += sign * ((p >> 8) & 0xFF);
        sum[3] += sign * (p & 0xFF);
    }
}
