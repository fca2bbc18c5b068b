/*
 * Reports whether the activity may draw overlays. When it may not, the helper shows a toast and a
 * non-cancelable dialog that can open the app's overlay settings page.
 */
package com.bramerel.edit.lthree.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

public class OverlayPermissionHelper {

    public static boolean checkOverlayPermission(Activity activity) {
        // Below Android M the permission is granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Toast.makeText(activity, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
                builder.setCancelable(false);
                builder.setCanceledOnTouchOutside(false);
                builder.setTitle("权限");
                builder.setMessage("悬浮窗权限，用于小组件设置，");
                builder.addAction("取消", (dialog, index) -> dialog.dismiss());
                builder.addAction("确定", (dialog, index) -> {
                    dialog.dismiss();
                    activity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())),
                        0);
                });
                builder.show();
                // Returns false at once while the dialog is still showing, and the user's choice
                // is not reported back. The settings screen is started with request code 0, so a
                // caller that needs the outcome must check again, for example in onActivityResult.
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
