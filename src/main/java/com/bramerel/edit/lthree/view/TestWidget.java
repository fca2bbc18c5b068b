/*
 * Home-screen widget provider that decodes a picture file through BitmapUtils.decodeBitmap, with
 * 600 as both size limits, and pushes it into every placed instance of this widget. On enable and
 * on each update it uses the path stored under "img" in the "zujian" store. A CLICK broadcast uses
 * its "path" extra instead. An empty path or a failed decode leaves the widgets unchanged.
 */
package com.bramerel.edit.lthree.view;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.bramerel.edit.lthree.util.PrefsStore;

/**
 * The album widget: shows the picture chosen on the home screen. A "CLICK" broadcast with "path"
 * shows that picture; an update shows the one kept under "img".
 */
public class TestWidget extends AppWidgetProvider {

    public static final String ACTION_CLICK = "CLICK";
    private static final int MAX_SIZE = 600;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        showPicture(context, new PrefsStore(context, "zujian").getString("img", ""));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onEnabled and onUpdate.
        super.onReceive(context, intent);
        if (ACTION_CLICK.equals(intent.getAction())) {
            showPicture(context, intent.getStringExtra("path"));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        showPicture(context, new PrefsStore(context, "zujian").getString("img", ""));
    }

    private void showPicture(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeBitmap(path, MAX_SIZE, MAX_SIZE);
        if (bitmap == null) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.test_widget);
        views.setImageViewBitmap(R.id.iv_widget, bitmap);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every instance of this provider gets the same views, not only the ids handed to
        // onUpdate.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, TestWidget.class));
        // With no placed widgets there is nothing to update.
        if (ids != null && ids.length > 0) {
            manager.updateAppWidget(ids, views);
        }
    }
}
