// Stand-in for the magicshow library's crop view (com.zero.magicshow, not served by Maven Central):
// shows a picture with a crop window that is dragged to move and resized by its corners, free or
// held to a fixed aspect ratio (setAspectRatio(w, h)); getCroppedImage() cuts the window out of the picture.
package com.zero.magicshow.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {
    private final RectF window = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean fixed;
    private int ratioX = 1;
    private int ratioY = 1;
    /** -1 move, 0..3 the corner being dragged (left-top, right-top, right-bottom, left-bottom). */
    private int dragging = -2;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        shade.setColor(0x88000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        fixed = fixedAspectRatio;
        resetWindow();
    }

    /** Sets the aspect ratio (width : height) the window keeps while fixed. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        ratioX = aspectRatioX;
        ratioY = aspectRatioY;
        resetWindow();
    }

    /** The part of the picture inside the crop window. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int left = Math.round(window.left);
        int top = Math.round(window.top);
        int w = Math.max(1, Math.min(Math.round(window.width()), bitmap.getWidth() - left));
        int h = Math.max(1, Math.min(Math.round(window.height()), bitmap.getHeight() - top));
        if (fixed) {
            // Rounding must not break the ratio: derive the shorter side from the longer.
            if ((float) ratioX / ratioY >= 1f) h = Math.max(1, Math.min(h, Math.round(w * ratioY / (float) ratioX)));
            else w = Math.max(1, Math.min(w, Math.round(h * ratioX / (float) ratioY)));
        }
        return Bitmap.createBitmap(bitmap, left, top, w, h);
    }

    private void resetWindow() {
        if (bitmap == null) return;
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        if (!fixed) {
            window.set(0, 0, bw, bh);
        } else {
            float ratio = (float) ratioX / ratioY;
            float w = bw;
            float h = w / ratio;
            if (h > bh) {
                h = bh;
                w = h * ratio;
            }
            window.set((bw - w) / 2f, (bh - h) / 2f, (bw + w) / 2f, (bh + h) / 2f);
        }
        invalidate();
    }

    private float scale() {
        return bitmap == null || getWidth() == 0 ? 1f : (float) bitmap.getWidth() / getWidth();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float s = scale();
        float x = event.getX() * s;
        float y = event.getY() * s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = window.contains(x, y) ? -1 : -2;
                float slop = 24f * getResources().getDisplayMetrics().density * s;
                float[][] corners = {{window.left, window.top}, {window.right, window.top},
                        {window.right, window.bottom}, {window.left, window.bottom}};
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(corners[i][0] - x) < slop && Math.abs(corners[i][1] - y) < slop) dragging = i;
                }
                lastX = x;
                lastY = y;
                return dragging != -2;
            case MotionEvent.ACTION_MOVE:
                if (dragging == -1) move(x - lastX, y - lastY);
                else if (dragging >= 0) resize(dragging, x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragging = -2;
                return true;
        }
    }

    private void move(float dx, float dy) {
        dx = Math.max(-window.left, Math.min(dx, bitmap.getWidth() - window.right));
        dy = Math.max(-window.top, Math.min(dy, bitmap.getHeight() - window.bottom));
        window.offset(dx, dy);
    }

    private void resize(int corner, float x, float y) {
        float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        // The opposite corner stays where it is.
        float ax = corner == 0 || corner == 3 ? window.right : window.left;
        float ay = corner == 0 || corner == 1 ? window.bottom : window.top;
        x = Math.max(0, Math.min(x, bitmap.getWidth()));
        y = Math.max(0, Math.min(y, bitmap.getHeight()));
        float w = Math.max(min, Math.abs(x - ax));
        float h = Math.max(min, Math.abs(y - ay));
        if (fixed) {
            float ratio = (float) ratioX / ratioY;
            h = w / ratio;
            float maxH = corner == 0 || corner == 1 ? ay : bitmap.getHeight() - ay;
            float maxW = corner == 0 || corner == 3 ? ax : bitmap.getWidth() - ax;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
        }
        float left = corner == 0 || corner == 3 ? ax - w : ax;
        float top = corner == 0 || corner == 1 ? ay - h : ay;
        window.set(Math.max(0, left), Math.max(0, top), Math.min(bitmap.getWidth(), left + w), Math.min(bitmap.getHeight(), top + h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0) return;
        float s = 1f / scale();
        float l = window.left * s, t = window.top * s, r = window.right * s, b = window.bottom * s;
        canvas.drawRect(0, 0, getWidth(), t, shade);
        canvas.drawRect(0, b, getWidth(), getHeight(), shade);
        canvas.drawRect(0, t, l, b, shade);
        canvas.drawRect(r, t, getWidth(), b, shade);
        canvas.drawRect(l, t, r, b, border);
    }
}
