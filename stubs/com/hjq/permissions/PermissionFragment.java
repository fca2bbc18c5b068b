// Part of the XXPermissions stand-in: a headless fragment that runs one permission request.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions (and, for MANAGE_EXTERNAL_STORAGE on API 30+, opens the
 * all-files-access page), then reports the granted and denied ones and removes itself.
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_RUNTIME = 1025;
    private static final int REQUEST_MANAGE = 1026;

    private List<String> permissions;
    private OnPermissionCallback callback;
    private boolean started;

    static void request(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started || permissions == null) {
            return;
        }
        started = true;
        if (permissions.contains(XXPermissions.MANAGE_STORAGE) && Build.VERSION.SDK_INT >= 30
                && !XXPermissions.isPermissionGranted(getActivity(), XXPermissions.MANAGE_STORAGE)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName())), REQUEST_MANAGE);
        } else {
            requestRuntime();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MANAGE) {
            requestRuntime();
        }
    }

    private void requestRuntime() {
        List<String> names = XXPermissions.runtimeNames(permissions);
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (!XXPermissions.isPermissionGranted(getActivity(), name)) {
                missing.add(name);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            report();
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_RUNTIME);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
        if (requestCode == REQUEST_RUNTIME) {
            report();
        }
    }

    private void report() {
        Activity activity = getActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (XXPermissions.isPermissionGranted(activity, permission) ? granted : denied).add(permission);
        }
        boolean never = false;
        for (String permission : denied) {
            if (Build.VERSION.SDK_INT >= 23 && !XXPermissions.MANAGE_STORAGE.equals(permission)
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                never = true;
            }
        }
        activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }
}
