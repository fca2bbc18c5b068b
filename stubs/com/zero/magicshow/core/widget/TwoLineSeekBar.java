// Stand-in for the magicshow library's two-line seek bar: a horizontal slider over a range with a
// default mark and a step. While dragging it reports onValueChanged; when the drag ends it reports
// onSeekChanged.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {

    public interface OnSeekChangeListener {
        /** The drag ended on this value. */
        void onSeekChanged(float value, float step);

        /** The value moved during a drag. */
        void onValueChanged(float value, float step);
    }

    private int min = 0;
    private int max = 100;
    private int defaultValue = 0;
    private float step = 1f;
    private float value = 0f;
    private OnSeekChangeListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TwoLineSeekBar(Context context) {
        this(context, null);
    }

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(4);
        thumbPaint.setColor(Color.WHITE);
    }

    /** Back to the range 0..100, default 0, step 1, value 0. */
    public void reset() {
        setRange(0, 100, 0, 1f);
    }

    public void setRange(int min, int max, int defaultValue, float step) {
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        this.step = step;
        this.value = defaultValue;
        invalidate();
    }

    /** Moves the thumb without notifying the listener. */
    public void setValue(float value) {
        this.value = clamp(value);
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private float xOf(float v) {
        float pad = getHeight() / 2f;
        return pad + (getWidth() - 2 * pad) * (v - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float pad = cy;
        linePaint.setColor(Color.GRAY);
        canvas.drawLine(pad, cy, getWidth() - pad, cy, linePaint);
        linePaint.setColor(Color.WHITE);
        canvas.drawLine(xOf(defaultValue), cy, xOf(value), cy, linePaint);
        canvas.drawCircle(xOf(defaultValue), cy, cy / 4, linePaint);
        canvas.drawCircle(xOf(value), cy, cy / 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                if (listener != null) {
                    listener.onSeekChanged(value, step);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float pad = getHeight() / 2f;
        float width = getWidth() - 2 * pad;
        float raw = width <= 0 ? defaultValue : min + (x - pad) / width * (max - min);
        float snapped = clamp(Math.round(raw / step) * step);
        if (snapped != value) {
            value = snapped;
            invalidate();
            if (listener != null) {
                listener.onValueChanged(value, step);
            }
        }
    }
}
