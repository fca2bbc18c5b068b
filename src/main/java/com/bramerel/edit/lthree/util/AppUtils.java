/*
 * Utility statics for querying installed packages and serving sticker resource ids.
 * getInstalledApps walks the package manager's list, turns each app that has a launcher activity
 * into an IconkjModel and splits the results by isSystemApp. The two install checks either resolve
 * an intent or scan package names. getStickerResIds fills a static list on first use and returns
 * that same list each time.
 */
package com.bramerel.edit.lthree.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.entity.IconkjModel;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    /** The size the editors load pictures at with Glide's override: the picture's own size. */
    public static int originalSize = Target.SIZE_ORIGINAL;
    public static Bitmap cachedBitmap;

    /**
     * Returns true only when some installed activity can handle a VIEW intent for this URI; no
     * package name is checked.
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Returns a list whose index 0 holds system apps and index 1 the rest. Any Throwable is
     * printed and swallowed, and both adds come after the loop, so a failure leaves the result
     * empty rather than partly filled; callers should check its size before get(0).
     */
    public static ArrayList<ArrayList<IconkjModel>> getInstalledApps() {
        ArrayList<ArrayList<IconkjModel>> result = new ArrayList<>();
        ArrayList<IconkjModel> systemApps = new ArrayList<>();
        ArrayList<IconkjModel> notSystemApps = new ArrayList<>();
        try {
            PackageManager pm = App.getContext().getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            for (PackageInfo packageInfo : packages) {
                ApplicationInfo applicationInfo  = packageInfo.applicationInfo;
                String pkg = packageInfo.packageName;
                Drawable icon = pm.getApplicationIcon(applicationInfo);
                String label = pm.getApplicationLabel(applicationInfo).toString();
                Intent intent = new Intent(Intent.ACTION_MAIN,null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The launcher query runs again for every package. The first entry whose package
                // matches sets mainAct, so an app with two launcher activities keeps only the
                // first one listed.
                List<ResolveInfo> launchers = pm.queryIntentActivities(intent, 1);
                String mainAct = null;
                for (int j = 0; j < launchers.size(); j++ ) {
                    ResolveInfo info = launchers.get(j);
                    if (info.activityInfo.packageName.equals(pkg)){
                        mainAct = info.activityInfo.name;
                        break;
                    }
                }
                IconkjModel app = new IconkjModel();
                app.setIcon(BitmapUtils.drawableToBitmap(icon));
                app.setPackage(pkg);
                app.setTitle(label);
                app.setMainAct(mainAct);
                // Packages with a null or empty mainAct are left out of both groups, although
                // their icon has already been converted to a Bitmap above.
                if (AppUtils.isSystemApp(packageInfo)) {
                    if (!TextUtils.isEmpty(app.getMainAct())) systemApps.add(app);
                } else {
                    if (!TextUtils.isEmpty(app.getMainAct())) notSystemApps.add(app);
                }
            }
            result.add(systemApps);
            result.add(notSystemApps);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    private static final ArrayList<Integer> stickerIds = new ArrayList<>();

    /**
     * The list is filled only while it is empty, so ic_sticker01 to ic_sticker25 are added once,
     * in that order. The same list object is returned each time, so a caller that edits it changes
     * what later callers get, and a cleared list is refilled on the next call.
     */
    public static ArrayList<Integer> getStickerResIds() {
        if (stickerIds.isEmpty()) {
            stickerIds.add(R.mipmap.ic_sticker01);
            stickerIds.add(R.mipmap.ic_sticker02);
            stickerIds.add(R.mipmap.ic_sticker03);
            stickerIds.add(R.mipmap.ic_sticker04);
            stickerIds.add(R.mipmap.ic_sticker05);
            stickerIds.add(R.mipmap.ic_sticker06);
            stickerIds.add(R.mipmap.ic_sticker07);
            stickerIds.add(R.mipmap.ic_sticker08);
            stickerIds.add(R.mipmap.ic_sticker09);
            stickerIds.add(R.mipmap.ic_sticker10);
            stickerIds.add(R.mipmap.ic_sticker11);
            stickerIds.add(R.mipmap.ic_sticker12);
            stickerIds.add(R.mipmap.ic_sticker13);
            stickerIds.add(R.mipmap.ic_sticker14);
            stickerIds.add(R.mipmap.ic_sticker15);
            stickerIds.add(R.mipmap.ic_sticker16);
            stickerIds.add(R.mipmap.ic_sticker17);
            stickerIds.add(R.mipmap.ic_sticker18);
            stickerIds.add(R.mipmap.ic_sticker19);
            stickerIds.add(R.mipmap.ic_sticker20);
            stickerIds.add(R.mipmap.ic_sticker21);
            stickerIds.add(R.mipmap.ic_sticker22);
            stickerIds.add(R.mipmap.ic_sticker23);
            stickerIds.add(R.mipmap.ic_sticker24);
            stickerIds.add(R.mipmap.ic_sticker25);
        }
        return stickerIds;
    }

    /**
     * An app counts as system when FLAG_SYSTEM is set or when it is an updated system app, so a
     * preinstalled app that has been updated still lands in index 0 of getInstalledApps.
     */
    private static boolean isSystemApp(PackageInfo packageInfo) {
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) ||
                (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * 检查手机是否安装微信
     *
     * @param context 上下文
     * @return 是否安装微信
     */
    public static boolean isWeChatInstalled(Context context){
        PackageManager pm = context.getPackageManager();
        // The scan compares exact package names and returns false when the list is null or when no
        // name matches.
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);
        if (null != pkgList) {
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo packageInfo = pkgList.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm"))
                    return true;
            }
        }
        return false;
    }

}
