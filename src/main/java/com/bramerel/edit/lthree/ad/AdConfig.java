package com.bramerel.edit.lthree.ad;

/**
 * Ad switch. No ad SDK is part of this build, so ads are off.
 */
public class AdConfig {

    public static boolean isEnabled() {
        return false;
    }
}
