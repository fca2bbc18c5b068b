// Stand-in for the magicshow library's filter type enum (also called com.zero.magicshow.b.b.c.b).
// NONE, thirty colour filters described by plain parameters, and the adjustment types that
// MagicImageView applies on the CPU.
package com.zero.magicshow.filter.base.type;

import android.graphics.ColorMatrix;

public enum FilterType {
    NONE(1f, 1f, 0f, 1f, 1f, 1f),
    WARM(1.1f, 1.05f, 0.02f, 1.12f, 1.0f, 0.85f),
    COOL(1.0f, 1.05f, 0f, 0.85f, 1.0f, 1.15f),
    VIVID(1.6f, 1.15f, 0f, 1f, 1f, 1f),
    FADE(0.7f, 0.8f, 0.08f, 1f, 1f, 1f),
    MONO(0f, 1.1f, 0f, 1f, 1f, 1f),
    PINK(1.1f, 1f, 0.04f, 1.15f, 0.92f, 1.05f),
    PEACH(1.05f, 1f, 0.05f, 1.12f, 0.98f, 0.88f),
    CANDY(1.4f, 1.05f, 0.03f, 1.1f, 0.95f, 1.1f),
    ROSE(1f, 1f, 0f, 1.2f, 0.9f, 0.95f),
    LAVENDER(0.9f, 1f, 0.03f, 1.05f, 0.92f, 1.18f),
    FRESH(1.2f, 1.05f, 0.03f, 0.95f, 1.08f, 1.02f),
    FOREST(1.1f, 1.1f, -0.02f, 0.9f, 1.12f, 0.9f),
    SUNNY(1.15f, 1.05f, 0.06f, 1.1f, 1.05f, 0.9f),
    SKY(1.1f, 1f, 0.02f, 0.92f, 1.0f, 1.2f),
    AUTUMN(1.2f, 1.1f, 0f, 1.18f, 0.95f, 0.75f),
    DREAM(0.8f, 0.85f, 0.1f, 1.05f, 0.95f, 1.12f),
    GLOW(1.1f, 0.9f, 0.12f, 1.05f, 1.05f, 1f),
    PASTEL(0.6f, 0.85f, 0.12f, 1.05f, 1.02f, 1.05f),
    MIST(0.5f, 0.7f, 0.15f, 0.95f, 1f, 1.05f),
    NEON(1.8f, 1.2f, -0.03f, 1.05f, 0.9f, 1.15f),
    MATTE(0.85f, 0.75f, 0.06f, 1f, 1f, 0.95f),
    CHROME(1.2f, 1.3f, -0.04f, 1f, 1f, 1f),
    BRONZE(0.4f, 1.1f, 0f, 1.2f, 0.95f, 0.7f),
    SEPIA(0f, 1f, 0f, 1.07f, 0.74f, 0.43f),
    NOIR(0f, 1.5f, -0.05f, 1f, 1f, 1f),
    FILM(0.9f, 1.1f, 0.02f, 1.05f, 1f, 0.92f),
    VINTAGE(0.6f, 0.9f, 0.05f, 1.1f, 0.95f, 0.8f),
    RETRO(0.7f, 1.05f, 0.03f, 1f, 1.05f, 0.85f),
    INSTANT(0.9f, 0.9f, 0.07f, 1.08f, 1.02f, 0.95f),
    CINEMA(0.8f, 1.2f, -0.02f, 0.95f, 1.05f, 1.1f),
    /** Adjustment types used with MagicImageView.adjustFilter and IMAGE_ADJUST. */
    BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SATURATION, SHARPEN, IMAGE_ADJUST;

    private final float saturation;
    private final float contrast;
    private final float brightness;
    private final float red;
    private final float green;
    private final float blue;

    FilterType() {
        this(1f, 1f, 0f, 1f, 1f, 1f);
    }

    FilterType(float saturation, float contrast, float brightness, float red, float green,
            float blue) {
        this.saturation = saturation;
        this.contrast = contrast;
        this.brightness = brightness;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * The colour matrix of this filter: saturation, then contrast around mid grey plus a
     * brightness offset, then a per-channel scale. Identity for NONE and the adjustment types.
     */
    public ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        matrix.postConcat(contrastMatrix(contrast, brightness));
        ColorMatrix scale = new ColorMatrix();
        scale.setScale(red, green, blue, 1f);
        matrix.postConcat(scale);
        return matrix;
    }

    /** Contrast around mid grey plus a brightness offset (a fraction of full scale). */
    public static ColorMatrix contrastMatrix(float contrast, float brightness) {
        float offset = (0.5f - 0.5f * contrast + brightness) * 255f;
        return new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
    }
}
