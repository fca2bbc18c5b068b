/*
 * Drives four multi-step editor screens under Robolectric with native graphics, each started on a
 * solid-colour PNG written to a temporary folder. Shared helpers start a screen with a Picture
 * path and an optional Model, tap list items, take the next screen started for a result and feed a
 * result back. Each helper settles the main looper afterwards so posted work and layout run before
 * any assertion. One generic history check and one generic save check run against every editor
 * with that editor's own list and button ids. Further tests send frame, ratio and mask settings
 * results and check the views they change.
 */
package com.bramerel.edit.lthree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.ParamsModel;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.widget.MaskShapeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** PsActivity, FrameActivity, SpaceActivity and MaskActivity: history, settings results, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiStepEditorsTest {
    /**
     * Each test gets a fresh folder for its generated pictures, and JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes an 80×60 bitmap filled with one colour as a PNG at quality 100 to a new file, and
     * returns its absolute path; two calls with different colours give the history check two
     * pictures it can tell apart.
     */
    static String picture(TemporaryFolder tmp, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Glide and the save threads run off the main thread: idle the main looper until done. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, each pass advancing the main looper by 50 ms and then sleeping 10
        // ms of real time, so background threads get about 3 s of wall time; the loop stops as
        // soon as done is true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            settle();
            Thread.sleep(10);
        }
        // One last settle runs callbacks posted by the finishing work, and only then does the
        // check fail with "timed out".
        settle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs what is due on the main looper, with layout and posted work (clock +50 ms). */
    static void settle() {
        // Work posted further ahead than 50 ms stays queued until a later call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static <T extends Activity> T start(Class<T> cls, String picture, ParamsModel model) {
        // The screens read the source path from the "Picture" extra; the "Model" extra is left out
        // entirely when model is null.
        Intent intent = new Intent().putExtra("Picture", picture);
        if (model != null) intent.putExtra("Model", model);
        // setup() runs create through resume and makes the screen visible; the settle after it
        // runs what onCreate posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the item at position of a list (its child qib_item when there is one). */
    static void tapItem(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // list scrolls first and a settle runs the layout pass.
        rv.scrollToPosition(position);
        settle();
        // If the list still has no holder for position, this throws a NullPointerException and
        // fails the test.
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        // Some rows have their click listener on an inner qib_item view, and a click on the row
        // itself would not reach it.
        View child = item.findViewById(R.id.qib_item);
        (child != null ? child : item).performClick();
        settle();
    }

    /** The intent of the next screen started for a result (consumed). */
    static ShadowActivity.IntentForResult next(Activity a) {
        // Robolectric queues intents started for a result, and this call removes the head of the
        // queue; every later check therefore needs a new launch.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        return started;
    }

    static void reply(Activity a, ShadowActivity.IntentForResult to, int code, Intent data) {
        // Delivers code and data to the activity's onActivityResult as the answer to the request
        // that started to.intent.
        shadowOf(a).receiveResult(to.intent, code, data);
        settle();
    }

    static void save(Activity a) {
        // Only clicks. The save may finish on another thread, so callers wait with idleUntil.
        a.findViewById(R.id.top_bar_right_image).performClick();
    }

    /**
     * A tool result is appended; undo and redo move through the history (the next tool gets the
     * current entry); a cancelled tool and a settings result add no record.
     */
    private void history(Class<? extends Activity> cls, int list, int tool, int undo, int redo)
            throws Exception {
        // Red and blue give two separate files, so the Picture extra sent to the tool shows which
        // history entry is current.
        String first = picture(tmp, Color.RED), second = picture(tmp, Color.BLUE);
        Activity a = start(cls, first, null);
        View undoButton = a.findViewById(undo), redoButton = a.findViewById(redo);
        // A new editor holds a single entry, so undo starts disabled.
        assertFalse(undoButton.isEnabled());
        tapItem(a, list, tool);
        ShadowActivity.IntentForResult opened = next(a);
        assertEquals(first, opened.intent.getStringExtra("Picture"));
        // RESULT_OK with a Picture appends second and makes it current; redo stays off because no
        // entry lies after it.
        reply(a, opened, Activity.RESULT_OK, new Intent().putExtra("Picture", second));
        assertTrue(undoButton.isEnabled());
        assertFalse(redoButton.isEnabled());

        tapItem(a, list, tool);
        opened = next(a);
        assertEquals(second, opened.intent.getStringExtra("Picture"));
        // A cancel and then a RESULT_FIRST_USER settings answer with a Model both reply to the
        // same request; neither may add an entry, so the buttons must look as they did after the
        // first tool.
        reply(a, opened, Activity.RESULT_CANCELED, null);
        reply(a, opened, Activity.RESULT_FIRST_USER, new Intent().putExtra("Model", new ParamsModel()));
        assertTrue(undoButton.isEnabled());
        assertFalse(redoButton.isEnabled());

        // Undo steps back to first, which turns undo off and redo on; the next tool must then
        // receive first.
        undoButton.performClick();
        assertFalse(undoButton.isEnabled());
        assertTrue(redoButton.isEnabled());
        tapItem(a, list, tool);
        assertEquals(first, next(a).intent.getStringExtra("Picture"));
        // Redo moves to second, the last entry, so redo goes off again and the tool receives
        // second.
        redoButton.performClick();
        assertFalse(redoButton.isEnabled());
        tapItem(a, list, tool);
        assertEquals(second, next(a).intent.getStringExtra("Picture"));
    }

    /** Save opens PsSaveActivity with a picture file; its OK result closes the editor. */
    private void saves(Class<? extends Activity> cls) throws Exception {
        Activity a = start(cls, picture(tmp, Color.RED), null);
        save(a);
        // The picture is written off the main thread, so the test waits until the save screen has
        // been started for a result.
        idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = next(a);
        assertEquals(PsSaveActivity.class.getName(), opened.intent.getComponent().getClassName());
        String path = opened.intent.getStringExtra("Picture");
        // The path must hold a decodable image, not just name a file.
        try (FileInputStream in = new FileInputStream(path)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        // An OK answer from the save screen must finish the editor.
        reply(a, opened, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void psActivity_historyAndSave() throws Exception {
        // Each editor passes its tools list id, the position of a tool that answers with a
        // Picture, and its undo and redo ids.
        history(PsActivity.class, R.id.recycler_tools, 2, R.id.qib_undo, R.id.qib_redo);
        saves(PsActivity.class);
    }

    /**
     * A tool of the six that used to open their own save screen (filter here) answers the editor
     * that opened it: the history grows and the preview shows the filtered picture.
     */
    @Test
    public void psActivity_filterToolHandsItsPictureBack() throws Exception {
        // The last check expects a preview pixel that differs by more than 20 from rgb(160, 90,
        // 40), so the filter must have changed the picture.
        PsActivity a = start(PsActivity.class, EditorTestSupport.picture(tmp.getRoot()), null);
        tapItem(a, R.id.recycler_tools, 2);
        ShadowActivity.IntentForResult opened = next(a);
        // The tool is built from the exact intent the editor sent, so it gets the same Picture
        // extra.
        PsFilterActivity tool = Robolectric.buildActivity(PsFilterActivity.class, opened.intent).setup().get();
        // Once it has a calling activity, the tool must answer through its result instead of
        // starting a screen. Clearing started activities leaves nothing for the later null check
        // to find by mistake.
        shadowOf(tool).setCallingActivity(a.getComponentName());
        shadowOf(tool).clearNextStartedActivities();
        // The filter view gets its bitmap asynchronously, and choosing a filter before then would
        // have nothing to apply to.
        idleUntil(() -> ((MagicImageView) tool.findViewById(R.id.mi_filter)).getBitmap() != null);
        // A real filter is chosen, tab 2 then item 1, because confirming with none chosen closes
        // without a result.
        EditorTestSupport.clickItem(tool.findViewById(R.id.rv_filter_choice), 2);
        EditorTestSupport.clickItem(tool.findViewById(R.id.rv_filter), 1);
        save(tool);
        idleUntil(tool::isFinishing);
        assertNull(shadowOf(tool).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        // The tool's own result code and intent are handed to the editor as if Android had
        // delivered them.
        reply(a, opened, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        assertTrue(a.findViewById(R.id.qib_undo).isEnabled());
        ImageView shown = a.findViewById(R.id.pv_picture);
        // The preview can swap its drawable after a background load, so this polls until the pixel
        // one eighth across and halfway down has changed.
        idleUntil(() -> {
            Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            return EditorTestSupport.diff(Color.rgb(160, 90, 40), b.getPixel(b.getWidth() / 8, b.getHeight() / 2)) > 20;
        });
    }

    @Test
    public void frameActivity_historyAndSave() throws Exception {
        history(FrameActivity.class, R.id.recyclerTools, 1, R.id.btnUndo, R.id.btnRedo);
        saves(FrameActivity.class);
    }

    @Test
    public void spaceActivity_historyAndSave() throws Exception {
        history(SpaceActivity.class, R.id.rvTools, 0, R.id.ibRegression, R.id.ibReduction);
        saves(SpaceActivity.class);
    }

    @Test
    public void maskActivity_historyAndSave() throws Exception {
        history(MaskActivity.class, R.id.rv_tools, 3, R.id.qib_undo, R.id.qib_redo);
        saves(MaskActivity.class);
    }

    @Test
    public void frameActivity_frameSettingsShowAndHideTheFrame() throws Exception {
        FrameActivity a = start(FrameActivity.class, picture(tmp, Color.RED), null);
        // Tool 0 opens FramePhotoActivity, and with no frame set yet the Model it sends has frame
        // position -1.
        tapItem(a, R.id.recyclerTools, 0);
        ShadowActivity.IntentForResult opened = next(a);
        assertEquals(FramePhotoActivity.class.getName(), opened.intent.getComponent().getClassName());
        ParamsModel sent = opened.intent.getParcelableExtra("Model");
        assertEquals(-1, sent.getFramePosition());

        // A RESULT_FIRST_USER answer with a Model shows the frame image and pads the container
        // left by paddingH and top by paddingV, here 30 and 20.
        ParamsModel m = new ParamsModel();
        m.setFramePosition(1);
        m.setFrame(R.mipmap.ic_frame_big02);
        m.setPaddingPercentage(50);
        m.setPaddingV(20);
        m.setPaddingH(30);
        reply(a, opened, Activity.RESULT_FIRST_USER, new Intent().putExtra("Model", m));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgFrame).getVisibility());
        FrameLayout container = a.findViewById(R.id.frameContainer);
        assertEquals(30, container.getPaddingLeft());
        assertEquals(20, container.getPaddingTop());
        // Settings change the view but add no history entry, so undo stays disabled.
        assertFalse(a.findViewById(R.id.btnUndo).isEnabled());

        // Position -1 and frame -1 mean no frame, and the frame image goes GONE.
        m.setFramePosition(-1);
        m.setFrame(-1);
        reply(a, opened, Activity.RESULT_FIRST_USER, new Intent().putExtra("Model", m));
        assertEquals(View.GONE, a.findViewById(R.id.imgFrame).getVisibility());
    }

    @Test
    public void spaceActivity_ratioSettingsReshapeTheCanvas() throws Exception {
        SpaceActivity a = start(SpaceActivity.class, picture(tmp, Color.RED), null);
        // Tool 5 on this list opens SpaceRatioActivity.
        tapItem(a, R.id.rvTools, 5);
        ShadowActivity.IntentForResult opened = next(a);
        assertEquals(SpaceRatioActivity.class.getName(), opened.intent.getComponent().getClassName());
        ParamsModel m = new ParamsModel();
        m.setRatio("4:3");
        m.setPaddingV(12);
        m.setPaddingH(12);
        m.setMaskColor(Color.BLUE);
        reply(a, opened, Activity.RESULT_FIRST_USER, new Intent().putExtra("Model", m));
        View canvas = a.findViewById(R.id.flShowIv);
        // The canvas's ConstraintLayout dimensionRatio takes the ratio string unchanged, and the
        // watermark view's top padding takes paddingV.
        assertEquals("4:3", ((ConstraintLayout.LayoutParams) canvas.getLayoutParams()).dimensionRatio);
        assertEquals(12, a.findViewById(R.id.ivWatermark2).getPaddingTop());
        assertFalse(a.findViewById(R.id.ibRegression).isEnabled());
        // A settle runs the layout pass so the canvas has its new size before it is measured.
        settle();
        // Compares width×3 with height×4, within 8, to check 4:3 in integers without dividing; for
        // example 400×300 gives 1200 on both sides.
        assertEquals(canvas.getWidth() * 3, canvas.getHeight() * 4, 8);
    }

    @Test
    public void maskActivity_maskSettingsCutThePicture() throws Exception {
        MaskActivity a = start(MaskActivity.class, picture(tmp, Color.RED), null);
        // Tool 1 opens the filter tool, which is only checked and never answered; tool 0 opens
        // MaskShapeActivity.
        tapItem(a, R.id.rv_tools, 1);
        assertEquals(PsFilterActivity.class.getName(), next(a).intent.getComponent().getClassName());
        tapItem(a, R.id.rv_tools, 0);
        ShadowActivity.IntentForResult opened = next(a);
        assertEquals(MaskShapeActivity.class.getName(), opened.intent.getComponent().getClassName());
        ParamsModel m = new ParamsModel();
        // Mask position 0 with a mask resource sets a shape on the mask view, and -1 for both
        // later clears it to null.
        m.setMaskPosition(0);
        m.setMask(R.mipmap.ic_mask_big01);
        reply(a, opened, Activity.RESULT_FIRST_USER, new Intent().putExtra("Model", m));
        MaskShapeView view = a.findViewById(R.id.mask_shape_view);
        assertNotNull(view.getMaskShape());
        m.setMaskPosition(-1);
        m.setMask(-1);
        reply(a, opened, Activity.RESULT_FIRST_USER, new Intent().putExtra("Model", m));
        assertNull(view.getMaskShape());
    }
}
