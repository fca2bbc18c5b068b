// Stand-in for the magicshow sticker library: a text sticker (text, typeface, colour, size in
// pixels). update() re-measures the text after a change of typeface or size.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextSticker extends Sticker {

    private final String text;
    private Typeface typeface = Typeface.DEFAULT;
    private int size = 55;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;

    public TextSticker(String text) {
        this.text = text;
        paint.setColor(Color.WHITE);
        update();
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getSize() {
        return size;
    }

    /** Sets the text size in pixels and re-measures. */
    public void setSize(int size) {
        this.size = size;
        update();
    }

    /** Applies typeface and size to the paint and recomputes the sticker's box. */
    public void update() {
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
    }
}
