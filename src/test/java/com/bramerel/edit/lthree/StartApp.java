/*
 * Robolectric walk-through of the first screens. StartActivity is built and its privacy dialog
 * agreed, then each later screen is built from the intent the previous one started. On
 * VerifyActivity the seek bar is dragged in 3-pixel steps, the slider picture is rendered at each
 * step, and the finger is lifted where the picture shows the fewest brightness edges.
 * LauncherActivity then gets time to settle, its visible texts are printed and its decor view is
 * saved as a PNG. next throws when a screen started nothing, so a stuck step stops the run at
 * once.
 */
package com.bramerel.edit.lthree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.edit.lthree.activity.LauncherActivity;
import com.bramerel.edit.lthree.activity.StartActivity;
import com.bramerel.edit.lthree.activity.VerifyActivity;
import com.jysap.etqni.gerdzgy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric the way a user would (README: the start command; not part of
 * the test suite): agrees to the privacy dialog, drags the slider until the piece sits in the gap,
 * then prints the texts of LauncherActivity and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The click goes through the real agree handler, which stores the flag and calls the
        // listener.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_agree).performClick();
        idle();

        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, next(start)).setup().get();
        idle();
        slide(verify.findViewById(R.id.seekBar1), verify.findViewById(R.id.slideimga));
        System.out.println("VerifyActivity: " + ((TextView) verify.findViewById(R.id.resultText)).getText());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next(verify)).setup().get();
        // Alternating main-looper idles and 20 ms sleeps give posted and background work about 400
        // ms to land before the capture.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(20);
        }
        View root = launcher.getWindow().getDecorView();
        System.out.println("LauncherActivity shows:");
        printTexts(root);
        // The relative path resolves against the working directory, so a target folder must exist
        // there for FileOutputStream to open the file.
        File png = new File("target", "launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            render(root).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Drags along the bar looking at the picture; lets go where no seam shows (the piece fits). */
    private static void slide(SeekBar bar, View picture) {
        long down = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Every event carries the same down time, so the bar sees one continuous drag.
        touch(bar, down, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y);
        int bestX = 0;
        long bestEdges = Long.MAX_VALUE;
        // Tries every third pixel between the paddings. A 300 px bar with 10 px paddings tries x =
        // 10, 13, … 289, which is 94 positions.
        for (int x = bar.getPaddingLeft(); x <= bar.getWidth() - bar.getPaddingRight(); x += 3) {
            touch(bar, down, MotionEvent.ACTION_MOVE, x, y);
            long edges = edges(render(picture));
            // Strict < keeps the leftmost of equal scores.
            if (edges < bestEdges) {
                bestEdges = edges;
                bestX = x;
            }
        }
        // Moves back to the best x before lifting, so the release lands where the score was
        // lowest.
        touch(bar, down, MotionEvent.ACTION_MOVE, bestX, y);
        touch(bar, down, MotionEvent.ACTION_UP, bestX, y);
        idle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Sum of brightness steps between neighbouring pixels: a dark gap or a pasted piece adds seams. */
    private static long edges(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        long sum = 0;
        // Each pixel, except those in the last row and last column, is compared with its right and
        // lower neighbours. Luma 100 beside 40 and above 90 adds 60 + 10 = 70.
        for (int yy = 0; yy < h - 1; yy++) {
            for (int xx = 0; xx < w - 1; xx++) {
                int l = luma(px[yy * w + xx]);
                sum += Math.abs(l - luma(px[yy * w + xx + 1])) + Math.abs(l - luma(px[(yy + 1) * w + xx]));
            }
        }
        return sum;
    }

    private static int luma(int c) {
        // Integer luma with weights 3:6:1 over red, green and blue, ignoring alpha. White gives
        // (765 + 1530 + 255) / 10 = 255.
        return ((c >> 16 & 0xff) * 3 + (c >> 8 & 0xff) * 6 + (c & 0xff)) / 10;
    }

    private static Bitmap render(View view) {
        // Needs a laid-out view, since createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void printTexts(View view) {
        // Prints only shown, non-empty texts, then recurses depth-first into view groups.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Intent next(Activity activity) {
        // Robolectric records started activities instead of launching them; this takes the next
        // one recorded.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " started no screen");
        }
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
