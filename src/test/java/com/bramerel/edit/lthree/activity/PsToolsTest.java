/*
 * Drives each picture tool screen in Robolectric with native graphics, from a generated PNG
 * through to the bitmap the screen hands on. Helpers write a picture of known colours to a
 * temporary file, start the screen with its path in the "Picture" extra, and idle the main looper
 * until an asynchronous load or save shows. Screens then either finish with a result intent
 * carrying the output path, read by resultBitmap, or start PsSaveActivity with that path, read by
 * savedBitmap. When nothing was changed, some screens instead finish with nothing started or with
 * a cancelled result. Pixel checks allow a per-channel tolerance, so small blending and scaling
 * shifts do not fail them.
 */
package com.bramerel.edit.lthree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.view.GraffitiView;
import com.zero.magicshow.widget.MosaicView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The single-picture tools: each from a picture file to its result file or result intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsToolsTest {
    /**
     * Gives each test a fresh folder, so the picture files never collide between tests and are
     * removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A picture whose quarters are red, blue (top) and green, yellow (bottom). */
    static String picture(TemporaryFolder tmp, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colors[i]);
            // For index i, i % 2 picks the column and i / 2 the row; with w = 40 and h = 20, i = 3
            // draws yellow from (20, 10) to (40, 20), the bottom-right quarter.
            c.drawRect((i % 2) * w / 2f, (i / 2) * h / 2f, (i % 2 + 1) * w / 2f, (i / 2 + 1) * h / 2f, p);
        }
        return write(tmp, b);
    }

    /** Black and white columns one pixel wide: any mosaic block over them is grey. */
    private static String stripes(TemporaryFolder tmp, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            // Even columns are black and odd ones white, so pixel (0, 0) is black and any block
            // two or more pixels wide averages towards mid grey.
            for (int y = 0; y < h; y++) b.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
        }
        return write(tmp, b);
    }

    private static String write(TemporaryFolder tmp, Bitmap b) throws IOException {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the colours read back are the ones drawn; the quality argument
            // has no effect on PNG output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * setup() takes the screen through create, start and resume, so its views exist when this
     * returns; the path goes in the same "Picture" extra that resultBitmap and savedBitmap later
     * read back.
     */
    static <T extends Activity> T start(Class<T> cls, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("Picture", path);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Glide and the save threads work off the main thread: idle the main looper until done. */
    static void idleUntil(BooleanSupplier done) {
        // At most 500 rounds, each advancing the looper clock by 10 ms and sleeping 5 ms of real
        // time so other threads can progress; that bounds the wait to about 5 s of looper time and
        // 2.5 s of real sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            SystemClock.sleep(0);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test right here when the condition never came true within the rounds, rather
        // than letting a later step fail on missing data.
        assertTrue(done.getAsBoolean());
    }

    static Intent nextStarted(Activity a) {
        // Peeking leaves the intent queued; only the get below removes it, so the wait does not
        // consume what it waits for.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** decodeFile closes through a JDK-internal call that the test JVM refuses; read the stream instead. */
    static Bitmap decode(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Bitmap resultBitmap(Activity a) {
        // The result intent is only read once the screen is finishing, so it is complete by then.
        idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return decode(shadowOf(a).getResultIntent().getStringExtra("Picture"));
    }

    private static Bitmap savedBitmap(Activity a) {
        Intent next = nextStarted(a);
        // Edits that go on to the save screen pass the output path in that screen's "Picture"
        // extra rather than as a result.
        assertEquals(PsSaveActivity.class.getName(), next.getComponent().getClassName());
        return decode(next.getStringExtra("Picture"));
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down, a 5-pixel diagonal move and an up, 10 ms apart, so the gesture includes a move
        // and not just a press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 5, y + 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 5, y + 5, 0));
    }

    private static void confirm(Activity a) {
        a.findViewById(R.id.top_bar_right_image).performClick();
    }

    private static boolean isColor(int pixel, int color) {
        // Alpha is ignored and each channel may be off by up to 39; for example a pixel of (220,
        // 30, 25) counts as red.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    private static int shownTopLeft(ImageView v) {
        // Reads pixel (1, 1), inside the top-left quarter, from the bitmap the view currently
        // shows; the cast throws if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void cropOneToOneGivesASquare() throws IOException {
        PsCropActivity a = start(PsCropActivity.class, picture(tmp, 40, 20));
        ImageView crop = a.findViewById(R.id.crop_image_view);
        // Waits until the asynchronous load has put a drawable into the crop view before a ratio
        // is chosen.
        idleUntil(() -> crop.getDrawable() != null);
        ((RadioGroup) a.findViewById(R.id.rg_crop)).check(R.id.rb_crop2);
        confirm(a);
        Bitmap out = savedBitmap(a);
        // The 40 × 20 picture cropped with rb_crop2 must come out 20 × 20: a square whose side is
        // the shorter side.
        assertEquals(20, out.getWidth());
        assertEquals(20, out.getHeight());
    }

    @Test
    public void rotateSwapsTheSides() throws IOException {
        PsRotateActivity a = start(PsRotateActivity.class, picture(tmp, 40, 20));
        ImageView photo = a.findViewById(R.id.B);
        idleUntil(() -> photo.getDrawable() != null);
        a.findViewById(R.id.k0).performClick();
        confirm(a);
        Bitmap out = resultBitmap(a);
        // The 40 × 20 input must come out 20 × 40 once k0 has been clicked.
        assertEquals(20, out.getWidth());
        assertEquals(40, out.getHeight());
        // A quarter turn to the left brings the top-right quarter to the top left.
        assertTrue(isColor(out.getPixel(2, 2), Color.BLUE));
    }

    @Test
    public void flipsMirrorAndResetRestores() throws IOException {
        PsRotateActivity a = start(PsRotateActivity.class, picture(tmp, 40, 20));
        ImageView photo = a.findViewById(R.id.B);
        idleUntil(() -> photo.getDrawable() != null);
        // Quarters start red, blue over green, yellow. Blue top-left after c0 means the columns
        // swapped; yellow after d0 means the rows swapped as well; red after j0 is the starting
        // layout; green after a second d0 means only the rows are swapped.
        a.findViewById(R.id.c0).performClick();
        assertTrue(isColor(shownTopLeft(photo), Color.BLUE));
        a.findViewById(R.id.d0).performClick();
        assertTrue(isColor(shownTopLeft(photo), Color.YELLOW));
        a.findViewById(R.id.j0).performClick();
        assertTrue(isColor(shownTopLeft(photo), Color.RED));
        a.findViewById(R.id.d0).performClick();
        confirm(a);
        assertTrue(isColor(resultBitmap(a).getPixel(2, 2), Color.GREEN));
    }

    @Test
    public void mosaicUneditedClosesWithoutSaving() throws IOException {
        PsMosaicActivity a = start(PsMosaicActivity.class, picture(tmp, 80, 40));
        MosaicView mosaic = a.findViewById(R.id.mosaic_view);
        // getImageBitmap turns non-null once the picture has loaded into the mosaic view.
        idleUntil(() -> mosaic.getImageBitmap() != null);
        confirm(a);
        idleUntil(a::isFinishing);
        // With nothing painted, confirming only finishes: no save screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void mosaicUndoRedoThenSaves() throws IOException {
        PsMosaicActivity a = start(PsMosaicActivity.class, stripes(tmp, 80, 40));
        MosaicView mosaic = a.findViewById(R.id.mosaic_view);
        // The width must also be positive so the stroke coordinates below fall inside a laid-out
        // view.
        idleUntil(() -> mosaic.getImageBitmap() != null && mosaic.getWidth() > 0);
        tap(mosaic, mosaic.getWidth() / 2f, mosaic.getHeight() / 2f);
        // hasMosaic tracks the stroke; undo clears it, redo restores it, and the saved picture
        // must show the redone stroke.
        assertTrue(mosaic.hasMosaic());
        a.findViewById(R.id.btn_undo).performClick();
        assertFalse(mosaic.hasMosaic());
        a.findViewById(R.id.btn_redo).performClick();
        assertTrue(mosaic.hasMosaic());
        confirm(a);
        Bitmap out = savedBitmap(a);
        assertEquals(80, out.getWidth());
        // Over black and white stripes a mosaic block averages to grey, so the red channel of the
        // centre pixel (40, 20) must lie strictly between 40 and 215, while (0, 0), away from the
        // stroke, stays black.
        int grey = Color.red(out.getPixel(40, 20));
        assertTrue(grey > 40 && grey < 215);
        assertTrue(isColor(out.getPixel(0, 0), Color.BLACK));
    }

    @Test
    public void graffitiUndrawnCloses() throws IOException {
        PsGraffitiActivity a = start(PsGraffitiActivity.class, picture(tmp, 80, 40));
        GraffitiView g = a.findViewById(R.id.graffitiView);
        // Visibility of the graffiti view is the cue that the screen is ready.
        idleUntil(() -> g.getVisibility() == View.VISIBLE);
        confirm(a);
        idleUntil(a::isFinishing);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void graffitiDrawnIsMergedAndSaved() throws IOException {
        PsGraffitiActivity a = start(PsGraffitiActivity.class, picture(tmp, 80, 40));
        GraffitiView g = a.findViewById(R.id.graffitiView);
        idleUntil(() -> g.getVisibility() == View.VISIBLE && g.getWidth() > 0);
        tap(g, g.getWidth() / 4f, g.getHeight() / 4f);
        assertTrue(g.hasDrawn());
        confirm(a);
        Bitmap out = savedBitmap(a);
        assertEquals(80, out.getWidth());
        // Pixel (20, 10) lies under the stroke drawn at a quarter of the view's width and height;
        // finding cyan (0, 255, 255) there shows the drawing was merged into the saved picture.
        assertTrue(isColor(out.getPixel(20, 10), Color.rgb(0, 255, 255)));
    }

    @Test
    public void lightWithoutEffectCloses() throws IOException {
        PsLightActivity a = start(PsLightActivity.class, picture(tmp, 80, 40));
        idleUntil(() -> ((ImageView) a.findViewById(R.id.img)).getDrawable() != null);
        confirm(a);
        idleUntil(a::isFinishing);
        // With no effect chosen, confirming finishes with RESULT_CANCELED instead of returning a
        // picture.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void lightEffectIsMergedIntoTheResult() throws IOException {
        PsLightActivity a = start(PsLightActivity.class, picture(tmp, 80, 40));
        idleUntil(() -> ((ImageView) a.findViewById(R.id.img)).getDrawable() != null);
        RecyclerView list = a.findViewById(R.id.rvList);
        // The effect list fills asynchronously, so the test waits until its first row has a view
        // holder before clicking it.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm(a);
        Bitmap out = resultBitmap(a);
        assertEquals(80, out.getWidth());
        // The first effect is yellow: the red quarter under it turns towards yellow.
        assertTrue(Color.green(out.getPixel(20, 10)) > 100);
    }

    @Test
    public void vignetteDarkensTheCornersAndSaves() throws IOException {
        // Untouched, the overlay is twice the picture: its middle half still darkens the corners.
        PsVignetteActivity untouched = start(PsVignetteActivity.class, picture(tmp, 80, 40));
        idleUntil(() -> untouched.findViewById(R.id.iv_vignette).getVisibility() == View.VISIBLE);
        confirm(untouched);
        Bitmap plain = resultBitmap(untouched);
        // The corner (0, 0) must be darkened below 150 red, while (30, 15), inside the red quarter
        // near the middle, keeps red above 200.
        assertTrue(Color.red(plain.getPixel(0, 0)) < 150);
        assertTrue(Color.red(plain.getPixel(30, 15)) > 200);

        PsVignetteActivity a = start(PsVignetteActivity.class, picture(tmp, 80, 40));
        idleUntil(() -> a.findViewById(R.id.iv_vignette).getVisibility() == View.VISIBLE);
        SeekBar bar = a.findViewById(R.id.sb_vignette);
        bar.setProgress(100);
        // setProgress alone does not call onStopTrackingTouch, so the listener is invoked directly
        // as if the finger had lifted.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Waits until the overlay has been resized to the width of its container, the state the
        // slider change leads to.
        idleUntil(() -> a.findViewById(R.id.iv_vignette).getWidth() == a.findViewById(R.id.fl_vignette).getWidth());
        confirm(a);
        Bitmap out = resultBitmap(a);
        assertEquals(80, out.getWidth());
        assertEquals(40, out.getHeight());
        // At full slider the same checks hold: the corner darkened, the middle left bright, the
        // size kept at 80 × 40.
        assertTrue(Color.red(out.getPixel(0, 0)) < 150);
        assertTrue(Color.red(out.getPixel(30, 15)) > 200);
    }
}
