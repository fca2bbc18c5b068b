// Stand-in for the puzzle library's SquarePuzzleView (not served by a registry): a square view that
// splits itself by a PuzzleLayout into areas and draws one picture per area, cropped to fill it. Lines
// are gaps of the line width that show the background colour; a touch selects the piece under it.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one picture per area of the layout, scaled and cropped to fill the area's bounding box,
 * and a touch only selects the piece under the finger; the library's puzzle view also lets the
 * user drag and zoom pieces and drag the lines between areas, none of which this stub does.
 */
public class SquarePuzzleView extends View {

    /** One picture placed in one area. */
    public static class PuzzlePiece {
        Bitmap bitmap;
        int rotation;
        boolean flipH;
        boolean flipV;

        PuzzlePiece(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private PuzzlePiece handlingPiece;
    private int lineSize = 4;
    private boolean needDrawLine = true;
    private boolean needDrawOuterLine = true;
    private float pieceRadian;
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquarePuzzleView(Context context) {
        this(context, null);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(6);
        selectPaint.setColor(Color.rgb(255, 152, 0));
        emptyPaint.setColor(Color.rgb(236, 239, 241));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    public void setPuzzleLayout(PuzzleLayout layout) {
        this.puzzleLayout = layout;
        invalidate();
    }

    /** Places the bitmaps in the areas in order; extra bitmaps are ignored. */
    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (puzzleLayout != null && pieces.size() >= puzzleLayout.getAreaCount()) {
                break;
            }
            pieces.add(new PuzzlePiece(bitmap));
        }
        invalidate();
    }

    public PuzzlePiece getHandlingPiece() {
        return handlingPiece;
    }

    public void clearHandling() {
        handlingPiece = null;
        invalidate();
    }

    /** Puts the bitmap in place of the selected piece. */
    public void replace(Bitmap bitmap, String path) {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.bitmap = bitmap;
        handlingPiece.rotation = 0;
        handlingPiece.flipH = false;
        handlingPiece.flipV = false;
        invalidate();
    }

    public void rotate(int degrees) {
        if (handlingPiece != null) {
            handlingPiece.rotation = (handlingPiece.rotation + degrees) % 360;
            invalidate();
        }
    }

    public void flipHorizontally() {
        if (handlingPiece != null) {
            handlingPiece.flipH = !handlingPiece.flipH;
            invalidate();
        }
    }

    public void flipVertically() {
        if (handlingPiece != null) {
            handlingPiece.flipV = !handlingPiece.flipV;
            invalidate();
        }
    }

    public int getLineSize() {
        return lineSize;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        invalidate();
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    public void setPieceRadian(float pieceRadian) {
        this.pieceRadian = pieceRadian;
        invalidate();
    }

    private int backgroundColor() {
        Drawable background = getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.WHITE;
    }

    private Path areaPath(float[] area) {
        Path path = new Path();
        float size = getWidth();
        for (int i = 0; i < area.length; i += 2) {
            if (i == 0) {
                path.moveTo(area[i] * size, area[i + 1] * size);
            } else {
                path.lineTo(area[i] * size, area[i + 1] * size);
            }
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null || getWidth() == 0) {
            return;
        }
        List<float[]> areas = puzzleLayout.getAreas();
        piecePaint.setPathEffect(pieceRadian > 0 ? new CornerPathEffect(pieceRadian) : null);
        for (int i = 0; i < areas.size(); i++) {
            Path path = areaPath(areas.get(i));
            if (i >= pieces.size()) {
                // An area still waiting for its picture.
                canvas.drawPath(path, emptyPaint);
                continue;
            }
            PuzzlePiece piece = pieces.get(i);
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            int w = piece.bitmap.getWidth();
            int h = piece.bitmap.getHeight();
            boolean turned = piece.rotation % 180 != 0;
            float scale = Math.max(bounds.width() / (turned ? h : w), bounds.height() / (turned ? w : h));
            Matrix matrix = new Matrix();
            matrix.postTranslate(-w / 2f, -h / 2f);
            matrix.postScale(piece.flipH ? -1 : 1, piece.flipV ? -1 : 1);
            matrix.postRotate(piece.rotation);
            matrix.postScale(scale, scale);
            matrix.postTranslate(bounds.centerX(), bounds.centerY());
            BitmapShader shader = new BitmapShader(piece.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            piecePaint.setShader(shader);
            canvas.drawPath(path, piecePaint);
        }
        linePaint.setColor(backgroundColor());
        if (needDrawLine && lineSize > 0) {
            linePaint.setStrokeWidth(lineSize);
            for (float[] area : areas) {
                canvas.drawPath(areaPath(area), linePaint);
            }
        }
        if (needDrawOuterLine && lineSize > 0) {
            linePaint.setStrokeWidth(lineSize * 2);
            canvas.drawRect(0, 0, getWidth(), getHeight(), linePaint);
        }
        int index = pieces.indexOf(handlingPiece);
        if (index >= 0 && index < areas.size()) {
            canvas.drawPath(areaPath(areas.get(index)), selectPaint);
        }
    }

    /** Index of the area holding the point, or -1. */
    private int areaAt(float x, float y) {
        List<float[]> areas = puzzleLayout.getAreas();
        for (int i = 0; i < areas.size(); i++) {
            float[] a = areas.get(i);
            boolean inside = false;
            int n = a.length / 2;
            for (int j = 0, k = n - 1; j < n; k = j++) {
                float xj = a[2 * j] * getWidth(), yj = a[2 * j + 1] * getHeight();
                float xk = a[2 * k] * getWidth(), yk = a[2 * k + 1] * getHeight();
                if ((yj > y) != (yk > y) && x < (xk - xj) * (y - yj) / (yk - yj) + xj) {
                    inside = !inside;
                }
            }
            if (inside) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || puzzleLayout == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int index = areaAt(event.getX(), event.getY());
            handlingPiece = index >= 0 && index < pieces.size() ? pieces.get(index) : null;
            invalidate();
        }
        return true;
    }
}
