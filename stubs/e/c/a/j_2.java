// Stand-in for the XXPermissions library's request builder (scrambled name e.c.a.j_2, kept as the
// app calls it): checks and requests runtime permissions for real.
package e.c.a;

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
public final class j_2 {

    static final String MANAGE_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    /** What MANAGE_EXTERNAL_STORAGE stands for below API 30. */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private j_2(Activity activity) {
        this.activity = activity;
    }

    /** isGranted: whether every permission is granted. */
    public static boolean d(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** with: starts a request for the activity. */
    public static j_2 l(Activity activity) {
        return new j_2(activity);
    }

    /** permission: adds permissions to the request. */
    public j_2 g(String... permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    /** request: asks for the permissions and reports the granted and denied ones. */
    public void h(d callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.b(new ArrayList<>(permissions), true);
            }
            return;
        }
        PermissionFragment.request(activity, new ArrayList<>(permissions), callback);
    }

    /** startPermissionActivity: opens the settings page where the permissions can be granted. */
    public static void j(Activity activity, List<String> permissions) {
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

    static boolean isGranted(Context context, String permission) {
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
            return d(context, STORAGE);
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
