// Stand-in for the puzzle library's DegreeSeekBar (not served by a registry): a horizontal ruler whose
// value follows a drag within a range and is reported to a scrolling listener.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DegreeSeekBar extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int currentDegrees);

        void onScrollEnd();
    }

    /** Pixels of drag per degree. */
    private static final float STEP = 8f;

    private int minDegrees = -45;
    private int maxDegrees = 45;
    private int currentDegrees;
    private float lastX;
    private float remainder;
    private ScrollingListener scrollingListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DegreeSeekBar(Context context) {
        this(context, null);
    }

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegreeRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        setCurrentDegrees(currentDegrees);
    }

    public void setCurrentDegrees(int degrees) {
        currentDegrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
        invalidate();
    }

    public void setScrollingListener(ScrollingListener listener) {
        scrollingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                remainder = 0;
                if (scrollingListener != null) scrollingListener.onScrollStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left raises the value, as a ruler pulled under a fixed pointer.
                remainder += (lastX - event.getX()) / STEP;
                lastX = event.getX();
                int step = (int) remainder;
                if (step != 0) {
                    remainder -= step;
                    int before = currentDegrees;
                    setCurrentDegrees(currentDegrees + step);
                    if (before != currentDegrees && scrollingListener != null) {
                        scrollingListener.onScroll(currentDegrees);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) scrollingListener.onScrollEnd();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getWidth() / 2f;
        float h = getHeight();
        for (int d = minDegrees; d <= maxDegrees; d++) {
            float x = center + (d - currentDegrees) * STEP;
            if (x < 0 || x > getWidth()) continue;
            canvas.drawLine(x, h * 0.55f, x, d % 5 == 0 ? h * 0.9f : h * 0.75f, paint);
        }
        canvas.drawText(String.valueOf(currentDegrees), center, h * 0.45f, paint);
    }
}
