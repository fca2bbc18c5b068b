package com.bramerel.edit.lthree.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The light effect layer of the light screen: shows the chosen effect picture stretched over the
 * photo with an alpha (0 transparent .. 255 opaque).
 */
public class SpecialEffectsView extends AppCompatImageView {
    private int effectAlpha = 255;

    public SpecialEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setEffectAlpha(int alpha) {
        effectAlpha = Math.max(0, Math.min(255, alpha));
        setImageAlpha(effectAlpha);
    }

    /** Applies the alpha to a newly set effect picture and redraws. */
    public void refreshEffect() {
        setImageAlpha(effectAlpha);
        invalidate();
    }
}
