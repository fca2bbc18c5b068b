// Stand-in for Anko's internals (org.jetbrains.anko.internals.AnkoInternals): starting an
// activity with extras given as pairs.
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.Pair;

/**
 * Intent helpers behind the startActivity extension.
 */
public final class AnkoInternals {

    private AnkoInternals() {
    }

    /** Starts the activity with each pair put as an extra. */
    public static void internalStartActivity(Context context, Class<? extends Activity> activity,
                                             Pair<String, ?>[] params) {
        Intent intent = new Intent(context, activity);
        if (!(context instanceof Activity)) {
            // Anko's internalStartActivity adds no FLAG_ACTIVITY_NEW_TASK; this stub adds it when
            // the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (params != null) {
            for (Pair<String, ?> param : params) {
                putExtra(intent, param.getFirst(), param.getSecond());
            }
        }
        context.startActivity(intent);
    }

    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null) {
            intent.putExtra(key, (Serializable) null);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (long) (Long) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof CharSequence) {
            intent.putExtra(key, (CharSequence) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (float) (Float) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (double) (Double) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof int[]) {
            intent.putExtra(key, (int[]) value);
        } else if (value instanceof String[]) {
            intent.putExtra(key, (String[]) value);
        } else if (value instanceof Serializable) {
            // Lists such as ArrayList<Parcelable> are Serializable too, but read back as
            // Parcelable lists: keep them as such when every item is Parcelable.
            if (value instanceof java.util.ArrayList && allParcelable((java.util.ArrayList<?>) value)) {
                @SuppressWarnings("unchecked")
                java.util.ArrayList<Parcelable> list = (java.util.ArrayList<Parcelable>) value;
                intent.putParcelableArrayListExtra(key, list);
            } else {
                intent.putExtra(key, (Serializable) value);
            }
        } else {
            // Anko throws AnkoException here, not IllegalArgumentException.
            throw new IllegalArgumentException("Intent extra " + key + " has wrong type " + value.getClass().getName());
        }
    }

    private static boolean allParcelable(java.util.ArrayList<?> list) {
        for (Object item : list) {
            if (!(item instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }
}
