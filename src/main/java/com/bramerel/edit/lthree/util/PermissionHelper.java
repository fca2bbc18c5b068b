/*
 * Wraps XXPermissions in a two-step flow. If every permission is already held, the callback runs
 * at once. Otherwise the user must confirm an explanatory dialog before the system request is
 * made, and a refusal leads to one offer of the settings page. The PermissionCallback hears only
 * about full success: cancelling, denial and a partial grant never call it.
 */
package com.bramerel.edit.lthree.util;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * 统一的权限申请工具
     *
     * @param activity              Activity 实例
     * @param notGrantedHintMessage 申请权限前弹出框提示文本内容
     * @param callback              申请权限的回调接口
     * @param permissions           需要申请的权限列表
     */
    public static void requestPermissions(final Activity activity, String notGrantedHintMessage, final PermissionCallback callback, final String... permissions) {
        // 调用前先判断是否已经获得权限
        if (XXPermissions.isGranted(activity, permissions)) {
            // callback may be null; granted permissions then lead to no action.
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            // 还没有权限，先弹窗提示
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.setTitle("权限");
            builder.setMessage(notGrantedHintMessage);
            // Cancelling only dismisses the dialog: no request is made and callback is not called.
            builder.addAction("取消", (dialog, index) -> dialog.dismiss());
            builder.addAction("确定", (dialog, index) -> {
                dialog.dismiss();
                // 权限申请
                XXPermissions permissionRequest = XXPermissions.with(activity);
                permissionRequest.permission(permissions);
                // showedSettings belongs to this listener object, so the once-only rule applies to
                // a single request; a later requestPermissions call starts fresh.
                permissionRequest.request(new OnPermissionCallback() {
                    boolean showedSettings = false;  // 当被拒绝后，只显示一次手动开启的提示
                    @Override
                    public void onGranted(List<String> grantedList, boolean allGranted) {
                        // 如果全部允许了则完成，否则使用另一个方法提示未允许
                        if (allGranted) {
                            if (callback != null) {
                                callback.onGranted();
                            }
                        } else if (!showedSettings) {
                            // The prompt takes the permissions that are still missing.
                            List<String> deniedList = new ArrayList<>(Arrays.asList(permissions));
                            // For example, a request for A and B in which only A is granted leaves
                            // deniedList as [B].
                            deniedList.removeAll(grantedList);
                            showSettingsDialog(activity, deniedList);
                            showedSettings = true;
                        }
                    }
                    @Override
                    public void onDenied(List<String> deniedList, boolean never) {
                        // 主动提示可以授权的
                        if (!showedSettings) {
                            showSettingsDialog(activity, deniedList);
                            showedSettings = true;
                        }
                    }
                });
            });
            builder.show();
        }
    }

    /**
     * Declining only closes the dialog; accepting hands the list to
     * XXPermissions.startPermissionActivity.
     */
    private static void showSettingsDialog(Activity activity, List<String> deniedList) {
        // Unlike the first dialog, this one has no title and is not made non-cancelable.
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.addAction("否", (dialog, index) -> dialog.dismiss());
        builder.addAction("是", (dialog, index) -> {
            dialog.dismiss();
            XXPermissions.startPermissionActivity(activity, deniedList);
        });
        builder.show();
    }

}
