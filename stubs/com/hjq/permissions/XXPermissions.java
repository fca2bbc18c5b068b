// Stand-in for the XXPermissions library's request builder (com.hjq.permissions.XXPermissions):
// checks and requests runtime permissions for real.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission checks and requests. MANAGE_EXTERNAL_STORAGE counts as granted when the app is an
 * external storage manager (API 30+), or, below API 30, when the storage permissions are granted.
 */
public final class XXPermissions {

    static final String MANAGE_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    /** What MANAGE_EXTERNAL_STORAGE stands for below API 30. */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Whether every permission is granted. */
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Starts a request for the activity. */
    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** Adds permissions to the request. */
    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    /** Asks for the permissions and reports the granted and denied ones. */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(permissions), true);
            }
            return;
        }
        PermissionFragment.request(activity, new ArrayList<>(permissions), callback);
    }

    /** Opens the settings page where the permissions can be granted. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = null;
        if (permissions != null && permissions.contains(MANAGE_STORAGE) && Build.VERSION.SDK_INT >= 30) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        if (intent == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    static boolean isPermissionGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (MANAGE_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                try {
                    return Environment.isExternalStorageManager();
                } catch (RuntimeException e) {
                    // No package record for this app (not installed as a normal package).
                    return false;
                }
            }
            return isGranted(context, STORAGE);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> runtimeNames(List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            if (MANAGE_STORAGE.equals(permission) && Build.VERSION.SDK_INT < 30) {
                names.addAll(Arrays.asList(STORAGE));
            } else if (!MANAGE_STORAGE.equals(permission)) {
                names.add(permission);
            }
        }
        return names;
    }
}
