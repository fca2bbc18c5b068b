// Stand-in for com.zero.magicshow.widget.MaskShapeView (magicshow library, not served): an
// ImageView that shows its picture cut to the alpha of a mask shape, or whole when the shape is null.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MaskShapeView extends AppCompatImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap maskShape;

    public MaskShapeView(Context context) {
        this(context, null);
    }

    public MaskShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** The shape whose alpha keeps the picture; null shows the whole picture. */
    public void setMaskShape(Bitmap shape) {
        maskShape = shape;
        invalidate();
    }

    public Bitmap getMaskShape() {
        return maskShape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskShape == null) {
            super.onDraw(canvas);
            return;
        }
        // The shape is fitted into the content area, centred, keeping its aspect ratio; nothing
        // of the picture shows outside it.
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(w / maskShape.getWidth(), h / maskShape.getHeight());
        float dw = maskShape.getWidth() * scale;
        float dh = maskShape.getHeight() * scale;
        float left = getPaddingLeft() + (w - dw) / 2f;
        float top = getPaddingTop() + (h - dh) / 2f;
        RectF rect = new RectF(left, top, left + dw, top + dh);
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.clipRect(rect);
        super.onDraw(canvas);
        canvas.drawBitmap(maskShape, null, rect, maskPaint);
        canvas.restoreToCount(save);
    }
}
