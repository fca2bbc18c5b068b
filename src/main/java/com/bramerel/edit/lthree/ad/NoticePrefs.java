/*
 * Reads and writes one boolean in the private "notice" preferences file through App.getContext(),
 * so App.onCreate must have run first; a key never written reads as true.
 */
package com.bramerel.edit.lthree.ad;

import android.content.Context;

import com.bramerel.edit.lthree.App;

/**
 * The personalised-recommendation flag, kept in SharedPreferences; on by default.
 */
public class NoticePrefs {

    private static final String PREFS = "notice";
    private static final String KEY = "personalized";

    public static boolean isPersonalizedEnabled() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, true);
    }

    public static void setPersonalizedEnabled(boolean enabled) {
        // apply writes to disk in the background; later reads in this process already see the new
        // value.
        App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, enabled).apply();
    }
}
