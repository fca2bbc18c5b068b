// Stand-in for the magicshow library's mosaic view (com.zero.magicshow, not served by Maven
// Central): shows a picture and turns the cells under the finger into mosaic blocks of the chosen
// size (each block the average colour of its cell); strokes can be undone and redone,
// hasMosaic() says whether any stroke is left, getImageBitmap() is the result.
package com.zero.magicshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MosaicView extends View {

    /** One stroke: the block size in picture pixels and the cells (column, row) it covered. */
    private static final class Stroke {
        final int cell;
        final Set<Long> cells = new LinkedHashSet<>();

        Stroke(int cell) {
            this.cell = cell;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private Bitmap source;
    private Bitmap result;
    private Stroke current;
    private float mosaicSize = 20f;

    public MosaicView(Context context) {
        super(context);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        strokes.clear();
        undone.clear();
        rebuild();
    }

    /** Block size in view pixels for the next strokes. */
    public void setMosaicSize(float size) {
        mosaicSize = size;
    }

    /** True when at least one mosaic stroke is applied. */
    public boolean hasMosaic() {
        return !strokes.isEmpty();
    }

    /** Undo: removes the last stroke. */
    public void undo() {
        if (strokes.isEmpty()) return;
        undone.add(strokes.remove(strokes.size() - 1));
        rebuild();
    }

    /** Redo: puts back the last undone stroke. */
    public void redo() {
        if (undone.isEmpty()) return;
        strokes.add(undone.remove(undone.size() - 1));
        rebuild();
    }

    /** The picture with the mosaic applied, at the picture's own size. */
    public Bitmap getImageBitmap() {
        return result == null ? null : result.copy(Bitmap.Config.ARGB_8888, false);
    }

    private float scale() {
        return getWidth() > 0 ? (float) source.getWidth() / getWidth() : 1f;
    }

    private void rebuild() {
        if (source == null) return;
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        for (Stroke stroke : strokes) {
            for (long key : stroke.cells) {
                fillCell(stroke.cell, (int) (key >> 32), (int) key);
            }
        }
        invalidate();
    }

    private void fillCell(int cell, int col, int row) {
        int left = col * cell;
        int top = row * cell;
        int right = Math.min(left + cell, source.getWidth());
        int bottom = Math.min(top + cell, source.getHeight());
        if (left >= right || top >= bottom) return;
        int w = right - left;
        int h = bottom - top;
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, left, top, w, h);
        long a = 0, r = 0, g = 0, b = 0;
        for (int c : pixels) {
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        int n = pixels.length;
        int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        java.util.Arrays.fill(pixels, avg);
        result.setPixels(pixels, 0, w, left, top, w, h);
    }

    /** Adds the cells around a touch point (a brush of about two blocks) to the current stroke. */
    private void paintAt(float x, float y) {
        float scale = scale();
        int cell = current.cell;
        float px = x * scale;
        float py = y * scale;
        int col = (int) (px / cell);
        int row = (int) (py / cell);
        for (int dc = -1; dc <= 1; dc++) {
            for (int dr = -1; dr <= 1; dr++) {
                int c = col + dc;
                int r = row + dr;
                if (c < 0 || r < 0 || c * cell >= source.getWidth() || r * cell >= source.getHeight()) continue;
                if (current.cells.add(((long) c << 32) | (r & 0xffffffffL))) fillCell(cell, c, r);
            }
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(Math.max(1, Math.round(mosaicSize * scale())));
                strokes.add(current);
                undone.clear();
                paintAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) paintAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (result == null) return;
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(result, null, dst, paint);
    }
}
