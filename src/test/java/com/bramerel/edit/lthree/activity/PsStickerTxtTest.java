/*
 * Tests the sticker and text editors from a generated picture to the merged bitmap handed to
 * PsSaveActivity. start waits for the editor's image view to get a drawable. saveAndOpen confirms,
 * waits for the save screen and decodes the picture path it was given. The sticker tests cover the
 * panel a sticker type opens, the sticker in the merged output, closing with nothing added, and
 * back closing the panel before the screen. The text test goes through the input dialog, font,
 * colour and size, then checks that the saved picture differs from the source.
 */
package com.bramerel.edit.lthree.activity;

import static com.bramerel.edit.lthree.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.adapter.StickerTypeAdapter;
import com.bramerel.edit.lthree.adapter.TypefaceAdapter;
import com.bramerel.edit.lthree.view.ColorPickerView;
import com.zero.magicshow.stickers.StickerView;
import com.zero.magicshow.stickers.TextInputDialog;
import com.zero.magicshow.stickers.TextSticker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sticker and text editors, from a picked picture to the merged file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsStickerTxtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private <T extends Activity> T start(Class<T> cls, int imageId) throws Exception {
        // Each call writes a new picture, launches cls on it and blocks until imageId shows it, so
        // every test starts with the image loaded.
        T a = Robolectric.buildActivity(cls, intent(cls, picture(tmp.getRoot()))).setup().get();
        ImageView image = a.findViewById(imageId);
        waitFor(() -> image.getDrawable() != null);
        return a;
    }

    /** Confirms, waits for PsSaveActivity and returns the picture it was given. */
    private static Bitmap saveAndOpen(Activity a) throws Exception {
        a.findViewById(R.id.top_bar_right_image).performClick();
        // The merge runs off the main thread, so the test waits until the save screen has been
        // started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PsSaveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return decode(next.getStringExtra("Picture"));
    }

    private static void settle() {
        // Advances the main looper 500 ms, so work posted up to half a second ahead runs before
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void stickerTypeStickerAndSave() throws Exception {
        PsStickerActivity a = start(PsStickerActivity.class, R.id.iv_picture);
        // Tapping sticker type 0 opens the sticker panel, and tapping sticker 0 in it adds one
        // sticker.
        clickItem(a.findViewById(R.id.rv_sticker_type), 0);
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_sticker_panel).getVisibility());
        clickItem(a.findViewById(R.id.rv_sticker), 0);
        StickerView stickers = a.findViewById(R.id.sticker_view);
        assertEquals(1, stickers.getStickers().size());

        Bitmap out = saveAndOpen(a);
        // The merged picture keeps width 64, matching the 64×48 range the text test scans.
        assertEquals(64, out.getWidth());
        // The sticker sits in the middle of the picture.
        assertTrue(diff(Color.rgb(120, 180, 230), out.getPixel(32, 24)) > 60);
        // The corner pixel stays within 8 of rgb(160, 90, 40), so the sticker did not cover the
        // corner.
        assertTrue(diff(Color.rgb(160, 90, 40), out.getPixel(1, 1)) < 8);
    }

    @Test
    public void stickerNothingAddedClosesWithoutSaving() throws Exception {
        PsStickerActivity a = start(PsStickerActivity.class, R.id.iv_picture);
        a.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        // With no sticker added, confirm finishes without starting the save screen.
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void stickerBackClosesPanelFirst() throws Exception {
        PsStickerActivity a = start(PsStickerActivity.class, R.id.iv_picture);
        clickItem(a.findViewById(R.id.rv_sticker_type), 0);
        settle();
        // The first back only hides the panel and clears the type selection to -1; the screen
        // stays open.
        a.onBackPressed();
        settle();
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.fl_sticker_panel).getVisibility());
        RecyclerView types = a.findViewById(R.id.rv_sticker_type);
        assertEquals(-1, ((StickerTypeAdapter) types.getAdapter()).getCheckPosition());
        // With no panel open, the second back finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void textRefusedAddedStyledAndSaved() throws Exception {
        PsTxtActivity a = start(PsTxtActivity.class, R.id.imageView);
        StickerView stickers = a.findViewById(R.id.stickerView);
        a.findViewById(R.id.ib_add_text).performClick();
        TextInputDialog dialog = (TextInputDialog) ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button; with empty text it shows a toast, keeps the
        // dialog open and adds nothing.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(stickers.isEmpty());

        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Hi");
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        // The confirmed text becomes the current sticker, and the later style changes apply to it.
        TextSticker text = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Hi", text.getText());

        // Font: the default and the one in assets/typeface.
        RecyclerView fonts = a.findViewById(R.id.rv_typeface);
        TypefaceAdapter fontAdapter = (TypefaceAdapter) fonts.getAdapter();
        // Fonts load asynchronously, so the test waits for both items before clicking.
        waitFor(() -> fontAdapter.getItemCount() == 2);
        clickItem(fonts, 1);
        // The sticker's typeface must be the same object as the adapter item, not an equal copy.
        assertSame(fontAdapter.getItem(1), text.getTypeface());

        // Colour: the shade bar runs from black through the chosen colour to white.
        RadioGroup tabs = a.findViewById(R.id.rg_txt);
        tabs.check(R.id.rb_txt2);
        // The settle lays out the colour tab so the picker has a width to drag across.
        settle();
        ColorPickerView shade = a.findViewById(R.id.cpv_color);
        drag(shade, shade.getWidth() * 0.2f);
        // The picked shade goes to the sticker unchanged and must differ by more than 60 from
        // rgb(0, 255, 255).
        assertEquals(shade.getColor(), text.getColor());
        assertTrue(diff(Color.rgb(0, 255, 255), text.getColor()) > 60);

        // Size: 55 plus twice the progress.
        tabs.check(R.id.rb_txt3);
        SeekBar size = a.findViewById(R.id.sb_size);
        size.setProgress(10);
        // As with the blur bar, the stop-tracking call applies the size: progress 10 gives 55 + 2
        // × 10 = 75, and the label reads 10%.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(75, text.getSize());
        assertEquals("10%", ((TextView) a.findViewById(R.id.tv_size)).getText().toString());

        Bitmap out = saveAndOpen(a);
        // A second picture from the same helper, in a new folder, serves as the unedited
        // reference.
        Bitmap in = decode(picture(tmp.newFolder()));
        int changed = 0;
        // Scans 64×48 pixels and counts those that moved by more than 40; more than 5 shows the
        // text was merged in.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                if (diff(in.getPixel(x, y), out.getPixel(x, y)) > 40) changed++;
            }
        }
        assertTrue(changed > 5);
    }
}
