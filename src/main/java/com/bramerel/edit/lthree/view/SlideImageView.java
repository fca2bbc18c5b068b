package com.bramerel.edit.lthree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The slider check: the picture with a square piece cut out at a random place. setMove(0..1)
 * slides the piece from the left edge to the right; isTrue(tolerance) says whether it sits on the
 * gap; setReDraw() cuts a new gap.
 */
public class SlideImageView extends View {

    private static final float PIECE_SCALE = 0.25f;

    private final Random random = new Random();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    /** Gap position along the track (0..1) and its vertical place (0..1). */
    private double gapPosition;
    private float gapTop;
    /** Piece position along the track (0..1). */
    private double move;

    public SlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gapPaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        newGap();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setReDraw();
    }

    /** Moves the piece; 0 is the left edge, 1 the right edge of the track. */
    public void setMove(double move) {
        this.move = Math.max(0, Math.min(1, move));
        invalidate();
    }

    /** True when the piece is within tolerance (a share of the track) of the gap. */
    public boolean isTrue(double tolerance) {
        return Math.abs(move - gapPosition) <= tolerance;
    }

    /** Starts again: a new gap and the piece back at the left edge. */
    public void setReDraw() {
        newGap();
        move = 0;
        invalidate();
    }

    private void newGap() {
        // Never near the start, so the piece has to be moved to pass.
        gapPosition = 0.3 + random.nextDouble() * 0.65;
        gapTop = random.nextFloat();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        RectF full = new RectF(0, 0, width, height);
        canvas.drawBitmap(bitmap, null, full, bitmapPaint);

        float size = Math.min(width, height) * PIECE_SCALE;
        float top = gapTop * (height - size);
        float gapLeft = (float) (gapPosition * (width - size));
        RectF gap = new RectF(gapLeft, top, gapLeft + size, top + size);
        canvas.drawRect(gap, gapPaint);

        // The piece shows the part of the picture that the gap cut out.
        float scaleX = bitmap.getWidth() / (float) width;
        float scaleY = bitmap.getHeight() / (float) height;
        Rect src = new Rect((int) (gap.left * scaleX), (int) (gap.top * scaleY),
                (int) (gap.right * scaleX), (int) (gap.bottom * scaleY));
        float pieceLeft = (float) (move * (width - size));
        RectF piece = new RectF(pieceLeft, top, pieceLeft + size, top + size);
        canvas.drawBitmap(bitmap, src, piece, bitmapPaint);
        canvas.drawRect(piece, borderPaint);
    }
}
