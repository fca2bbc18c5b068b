// Stand-in for the magicshow sticker library's helper that adds a picture sticker made from a
// drawable resource to a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class DrawableStickerUtils {

    private DrawableStickerUtils() {
    }

    public static void addDrawable(StickerView view, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
        if (bitmap != null) {
            view.addSticker(new DrawableSticker(bitmap));
        }
    }
}
