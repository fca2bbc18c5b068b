// Stand-in for the XXPermissions library's permission callback
// (com.hjq.permissions.OnPermissionCallback).
package com.hjq.permissions;

import java.util.List;

/**
 * Result of a permission request.
 */
public interface OnPermissionCallback {

    /** Some permissions were granted; all is true when every requested one was. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were denied; never is true when one of them can no longer be asked. */
    void onDenied(List<String> permissions, boolean never);
}
