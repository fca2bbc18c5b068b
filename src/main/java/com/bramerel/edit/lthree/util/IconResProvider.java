package com.bramerel.edit.lthree.util;

import com.jysap.etqni.gerdzgy.R;

import java.util.Random;

/**
 * The pictures of the slider check.
 */
public class IconResProvider {

    private static final int[] IMAGES = {R.drawable.verify_bg1, R.drawable.verify_bg2, R.drawable.verify_bg3};
    private static final Random random = new Random();

    /** One of the pictures, picked at random. */
    public static Integer getImageRes() {
        return IMAGES[random.nextInt(IMAGES.length)];
    }
}
