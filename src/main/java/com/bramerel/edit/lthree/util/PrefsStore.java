/*
 * Thin wrapper over one SharedPreferences file that is opened in MODE_PRIVATE under prefsName on
 * every call. Writes go through apply, so they update memory at once and reach disk in the
 * background. The fixed keys banner, feed, splan and VideoAd hold System.currentTimeMillis()
 * values written by the set methods and read by the matching get methods.
 */
package com.bramerel.edit.lthree.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private final Context context;
    private final String prefsName;

    public PrefsStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public int getInt(String name, int defValue) {
        return getPrefs().getInt(name, defValue);
    }

    public String getString(String name, String defValue) {
        return getPrefs().getString(name, defValue);
    }

    public boolean getBoolean(String name, boolean defValue) {
        return getPrefs().getBoolean(name, defValue);
    }

    /**
     * Each timestamp getter returns 0 when its key has never been written, so 0 means the time was
     * never set.
     */
    public long getBannerTime() {
        return getPrefs().getLong("banner", 0);
    }

    public long getFeedTime() {
        return getPrefs().getLong("feed", 0);
    }

    public long getSplanTime() {
        return getPrefs().getLong("splan", 0);
    }

    public long getVideoAdTime() {
        return getPrefs().getLong("VideoAd", 0);
    }

    public void putInt(String name, int value) {
        getEditor().putInt(name, value).apply();
    }

    /**
     * The timestamp setters write through this method, and their keys are case-sensitive, so a
     * getter finds a value only under the exact same key, such as VideoAd.
     */
    public void putLong(String name, long value) {
        getEditor().putLong(name, value).apply();
    }

    public void putString(String name, String value) {
        getEditor().putString(name, value).apply();
    }

    public void putBoolean(String name, boolean value) {
        getEditor().putBoolean(name, value).apply();
    }

    public void setBannerTime() {
        putLong("banner", System.currentTimeMillis());
    }

    public void setFeedTime() {
        putLong("feed", System.currentTimeMillis());
    }

    public void setSplanTime() {
        putLong("splan", System.currentTimeMillis());
    }

    public void setVideoAdTime() {
        putLong("VideoAd", System.currentTimeMillis());
    }
}
