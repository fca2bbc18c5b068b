// Stand-in for the magicshow sticker library's StickerUtils: adds a text sticker to a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Typeface;

public final class StickerUtils {

    private StickerUtils() {
    }

    public static TextSticker addText(StickerView view, String text, int color, Typeface typeface,
            int size) {
        TextSticker sticker = new TextSticker(text);
        sticker.setColor(color);
        sticker.setTypeface(typeface);
        sticker.setSize(size);
        view.addSticker(sticker);
        return sticker;
    }
}
