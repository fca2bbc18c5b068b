/*
 * Collects steps shared by several Robolectric tests: finding a view by type, reading and clicking
 * text in the latest dialog, running the main looper until a condition holds, writing a
 * single-colour PNG, rendering a view to a bitmap, dragging across a view and comparing colours
 * within a tolerance. Every method is static and none keeps state between calls.
 */
package com.bramerel.edit.lthree.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the puzzle, matting, camera, conversion and gallery tests. */
final class ScreenHelpers {

    /**
     * Depth-first, parent before children: returns the root itself if it matches, otherwise the
     * first matching descendant in that order, or null when none matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder sb, String click) {
        if (view instanceof TextView) {
            // Each text is followed by '|', so labels and buttons of a dialog read as "A|B|".
            sb.append(((TextView) view).getText()).append('|');
            // A null click never matches, since equals(null) is false, so dialogText() only reads.
            if (((TextView) view).getText().toString().equals(click)) {
                view.performClick();
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), sb, click);
        }
    }

    static String dialogText(String click) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), sb, click);
        }
        // Returns an empty string when no dialog has been shown.
        return sb.toString();
    }

    static String dialogText() {
        return dialogText(null);
    }

    static void settle() {
        // Runs the tasks that fall due within the next 200 ms of looper time.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A real-time 30-second limit; each round runs the main looper and sleeps 20 ms so
        // background threads can post their work.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more pass runs whatever work was posted while the last check was made.
        ShadowLooper.idleMainLooper();
    }

    static String picture(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The same name always maps to the same cache file, so a second call overwrites the first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static Bitmap draw(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        // Thirteen events: i = -1 is the down at the start, i = 0..10 are moves at fractions 0 to
        // 1, and i = 11 is the up at the end with its fraction clamped to 1; i = 5 moves to the
        // midpoint.
        for (int i = -1; i <= 11; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.max(0, Math.min(10, i)) / 10f;
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static boolean near(int expected, int actual) {
        // Each channel may differ by up to 11; alpha is ignored.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }
}
