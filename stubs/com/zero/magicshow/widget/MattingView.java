// Stand-in for magicshow's matting view (not served by a registry): shows a source picture; in draw
// mode a brush marks the area to keep, in erase mode it removes from it. Strokes can be undone and
// cleared; getMattingImage() gives the kept pixels on transparency.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MattingView extends View {

    public interface OnActionListener {
        void onAction(View view);
    }

    public static final int MODE_IDLE = -1;
    public static final int MODE_ERASE = 0;
    public static final int MODE_DRAW = 1;
    public static final int MODE_PREVIEW = 2;

    /** Brush width in view pixels. */
    private static final float BRUSH = 40f;

    private static class Stroke {
        final Path path = new Path();
        final boolean erase;
        final float width;

        Stroke(boolean erase, float width) {
            this.erase = erase;
            this.width = width;
        }
    }

    private Bitmap source;
    private Bitmap mask;
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private int mode = MODE_IDLE;
    private OnActionListener onActionListener;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MattingView(Context context) {
        this(context, null);
    }

    public MattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setAlpha(120);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        strokes.clear();
        requestLayout();
        invalidate();
    }

    public void setOnActionListener(OnActionListener listener) {
        onActionListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void enterDrawMode() {
        setMode(MODE_DRAW);
    }

    public void enterEraseMode() {
        setMode(MODE_ERASE);
    }

    public void exitMode() {
        setMode(MODE_IDLE);
    }

    public boolean isIdle() {
        return mode == MODE_IDLE;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canClear() {
        return !strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            renderMask();
        }
    }

    public void clear() {
        strokes.clear();
        renderMask();
    }

    /** True when any pixel of the picture is kept. */
    public boolean hasMattingArea() {
        if (mask == null) {
            return false;
        }
        int[] row = new int[mask.getWidth()];
        for (int y = 0; y < mask.getHeight(); y++) {
            mask.getPixels(row, 0, mask.getWidth(), 0, y, mask.getWidth(), 1);
            for (int pixel : row) {
                if (Color.alpha(pixel) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The source's kept pixels on a transparent bitmap of the source's size. */
    public Bitmap getMattingImage() {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    public void release() {
        strokes.clear();
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        source = null;
    }

    private void renderMask() {
        if (mask == null) {
            return;
        }
        mask.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mask);
        for (Stroke stroke : strokes) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(stroke.width);
            paint.setColor(Color.BLACK);
            if (stroke.erase) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            canvas.drawPath(stroke.path, paint);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.reset();
        if (source == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - source.getWidth() * scale) / 2f, (getHeight() - source.getHeight() * scale) / 2f);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null) {
            return;
        }
        updateMatrix();
        if (mode == MODE_PREVIEW) {
            canvas.drawBitmap(getMattingImage(), matrix, null);
            return;
        }
        canvas.drawBitmap(source, matrix, null);
        canvas.drawBitmap(mask, matrix, overlayPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null || (mode != MODE_DRAW && mode != MODE_ERASE)) {
            return false;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(mode == MODE_ERASE, inverse.mapRadius(BRUSH));
                current.path.moveTo(point[0], point[1]);
                // A tap without a move still leaves a dot.
                current.path.lineTo(point[0] + 0.1f, point[1]);
                strokes.add(current);
                renderMask();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                    renderMask();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                if (onActionListener != null) {
                    onActionListener.onAction(this);
                }
                return true;
        }
        return true;
    }
}
