package com.bramerel.edit.lthree.ad;

import android.view.ViewGroup;

import com.bramerel.edit.lthree.base.BaseActivity;

/**
 * Ad layer of the screens. No ad SDK is part of this build: a banner leaves its containers empty
 * and an ad shown before an action finishes at once.
 */
public abstract class AdActivity extends BaseActivity {

    public static long lastAdShowTime;
    public static long lastAdClickTime;
    public static boolean verified;

    /** No ad SDK here: the banner containers stay empty. */
    protected void showBannerAd(ViewGroup... containers) {
    }

    protected boolean isAdEnabled() {
        return AdConfig.isEnabled();
    }

    /** Shows the ad before an action; with no ad, the action runs at once. */
    protected void showAd() {
        onAdFinished();
    }

    /** Runs once the ad is over. */
    protected void onAdFinished() {
    }
}
