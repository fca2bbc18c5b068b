/*
 * Records finger strokes as paths, each with a paint fixed when the stroke starts, and replays
 * them all onto an offscreen ARGB bitmap that onDraw copies to the screen. Colour, widths and
 * eraser mode are read only at touch-down, so changing them mid-stroke affects the next stroke
 * only. Every touch event and every undo clears the bitmap and repaints the whole stroke list.
 * Eraser strokes use CLEAR, so they punch transparent holes only in strokes earlier in the list.
 * The bitmap is made on first need and rebuilt whenever the view size no longer matches it.
 */
package com.bramerel.edit.lthree.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing layer of the graffiti screen. A finger stroke paints with the current colour and
 * graffiti width, or in eraser mode clears the layer with the eraser width. Strokes are kept so the
 * last one can be undone; {@link #getPaintBit()} is the painted layer (transparent where nothing is
 * painted) at the view's size.
 */
public class GraffitiView extends View {
    /**
     * One stroke. Its paint is fixed when the stroke begins, so later setter calls never restyle
     * it.
     */
    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * Strokes in drawing order. Order matters because an eraser stroke only clears what earlier
     * entries painted.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * The stroke under the finger from down to up or cancel, and null otherwise, so a move with no
     * preceding down is ignored.
     */
    private Stroke current;
    /**
     * Null until ensureLayer first runs, on the first touch or on getPaintBit.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private int color = Color.RED;
    private float graffitiWidth = 10f;
    private float eraserWidth = 20f;
    private boolean eraser;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getGraffitiWidth() {
        return graffitiWidth;
    }

    public void setGraffitiWidth(float width) {
        this.graffitiWidth = width;
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(float width) {
        this.eraserWidth = width;
    }

    public boolean isEraser() {
        return eraser;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    /** True while at least one stroke is on the layer. */
    public boolean hasDrawn() {
        return !strokes.isEmpty();
    }

    /** Removes the last stroke. */
    public void undo() {
        // Undo with no strokes does nothing.
        if (strokes.isEmpty()) return;
        strokes.remove(strokes.size() - 1);
        redraw();
    }

    /** The painted layer at the view's size. */
    public Bitmap getPaintBit() {
        // Making or resizing the layer here means a caller that never touched the view still gets
        // a transparent bitmap of at least 1x1.
        ensureLayer();
        return layer;
    }

    /**
     * Builds the paint for a new stroke from the current settings. In eraser mode the colour stays
     * at the default, and CLEAR zeroes every pixel the stroke covers.
     */
    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (eraser) {
            paint.setStrokeWidth(eraserWidth);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(graffitiWidth);
            paint.setColor(color);
        }
        return paint;
    }

    private void ensureLayer() {
        // Clamping to 1 keeps createBitmap from failing before layout, when a side is 0. For
        // example, an unlaid-out view gets a 1x1 layer, which the first call after layout
        // replaces.
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        // A new size discards the old pixels, and redraw repaints every stroke at its original
        // coordinates.
        if (layer == null || layer.getWidth() != w || layer.getHeight() != h) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            redraw();
        }
    }

    private void redraw() {
        // Before any layer exists there is nothing to paint into; ensureLayer replays the strokes
        // once it creates one.
        if (layer == null) return;
        // Clearing first keeps the layer equal to a replay of the current list, which is what
        // makes undo and eraser strokes work.
        layer.eraseColor(Color.TRANSPARENT);
        for (Stroke stroke : strokes) {
            layerCanvas.drawPath(stroke.path, stroke.paint);
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureLayer();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                // A tap leaves a dot.
                current.path.lineTo(x + 0.1f, y);
                // Added at touch-down, so the stroke shows, and can be undone, while it is still
                // being drawn.
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final point is added before current is cleared. A cancelled stroke is kept,
                // not dropped.
                if (current != null) current.path.lineTo(x, y);
                current = null;
                break;
            // Other actions, such as extra pointers, skip the redraw but still consume the event.
            default:
                return true;
        }
        redraw();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null) canvas.drawBitmap(layer, 0f, 0f, null);
    }
}
