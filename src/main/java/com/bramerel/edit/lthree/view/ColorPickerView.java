/*
 * Draws a rounded gradient bar with a ring-shaped thumb and turns touches into a colour.
 * onTouchEvent feeds each x to moveTo, which maps it to a position from 0 to 1 and reports
 * getColor to the listener. getColor blends linearly between the two neighbouring entries of
 * colors. The bar's shader is built lazily in onDraw and dropped whenever the colours or the size
 * change.
 */
package com.bramerel.edit.lthree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal gradient bar. The thumb position picks a colour interpolated between the colours
 * set with {@link #setColors(int...)}; the default colours are the hue spectrum.
 */
public class ColorPickerView extends View {

    /**
     * During a drag the listener gets onStartTrackingTouch on touch down, then onColorChanged for
     * the down, for every move and for the final up or cancel, and then onStopTrackingTouch.
     */
    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    /**
     * The default list starts and ends with red, so the bar runs through the full hue circle.
     */
    private int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};
    /** Thumb position along the bar, 0..1. */
    private float position = 0.5f;
    private OnColorPickerChangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(4);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setColors(int... colors) {
        // A single colour is doubled because getColor always reads a pair, index and index + 1.
        // Longer arrays are cloned, so later changes to the caller's array do not reach the view.
        this.colors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors.clone();
        barPaint.setShader(null);
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /** The colour under the thumb. */
    public int getColor() {
        // Example with the default seven colours at position 0.25: scaled is 1.5, index is 1
        // (yellow) and t is 0.5. The result is red round(127.5) = 128, green 255 and blue 0.
        float scaled = position * (colors.length - 1);
        // At position 1, scaled equals colors.length - 1; the min keeps index on the last pair
        // with t at 1, which returns the last colour.
        int index = Math.min((int) scaled, colors.length - 2);
        float t = scaled - index;
        int from = colors[index];
        int to = colors[index + 1];
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar spans the middle half of the height and is inset by radius on each side; moveTo
        // uses the same inset.
        float radius = getHeight() / 4f;
        rect.set(radius, getHeight() / 4f, getWidth() - radius, getHeight() * 3 / 4f);
        if (barPaint.getShader() == null) {
            // Null positions spread the colours evenly, which matches getColor's equal-width
            // segments.
            barPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, colors, null,
                    Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(rect, radius, radius, barPaint);
        float x = rect.left + rect.width() * position;
        canvas.drawCircle(x, getHeight() / 2f, radius * 1.5f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float radius = getHeight() / 4f;
        float width = getWidth() - 2 * radius;
        // Example: a width of 200 and a height of 40 give a radius of 10 and a bar width of 180,
        // so x = 100 maps to 0.5. A bar with no width pins the position at 0.
        position = width <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - radius) / width));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(this, getColor());
        }
    }
}
