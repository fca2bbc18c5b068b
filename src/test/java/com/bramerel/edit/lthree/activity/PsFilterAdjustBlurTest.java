/*
 * Runs the filter, adjust and blur editor screens on a generated picture with native graphics.
 * Each test waits for the editor's view to get its bitmap, changes a setting through the real
 * widgets, and then confirms. The filter screen then starts PsSaveActivity with a file under the
 * filter path, while adjust and blur finish with RESULT_OK and a Picture extra. Two tests confirm
 * with nothing chosen and expect the screen to finish without a saved file or a next screen.
 */
package com.bramerel.edit.lthree.activity;

import static com.bramerel.edit.lthree.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.adapter.FilterAdapter;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.core.widget.TwoLineSeekBar;
import com.zero.magicshow.filter.base.type.FilterType;
import com.zero.magicshow.widget.BlurView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import static com.zero.magicshow.data.filter.FilterTypes.FILTER_TYPES;

/** Filter, adjust and blur editors, each from a picked picture to the saved file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsFilterAdjustBlurTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private <T extends Activity> T start(Class<T> cls) throws Exception {
        // Each call writes a new picture into tmp and launches cls on it through the full setup()
        // lifecycle.
        return Robolectric.buildActivity(cls, intent(cls, picture(tmp.getRoot()))).setup().get();
    }

    @Test
    public void filterTabsFiltersAndSave() throws Exception {
        PsFilterActivity a = start(PsFilterActivity.class);
        MagicImageView view = a.findViewById(R.id.mi_filter);
        waitFor(() -> view.getBitmap() != null);
        RecyclerView tabs = a.findViewById(R.id.rv_filter_choice);
        RecyclerView filters = a.findViewById(R.id.rv_filter);
        // The adapter's data is the current tab's page of filters, which is compared against
        // slices of FILTER_TYPES.
        FilterAdapter adapter = (FilterAdapter) filters.getAdapter();
        // Each tab takes five filters, the last one the rest.
        clickItem(tabs, 5);
        // Tab 5 holds FILTER_TYPES from 25 to the end, and tab 2 holds 10 to 14, so tab t starts
        // at 5 × t.
        assertEquals(Arrays.asList(FILTER_TYPES).subList(25, FILTER_TYPES.length), adapter.getData());
        clickItem(tabs, 2);
        assertEquals(Arrays.asList(FILTER_TYPES).subList(10, 15), adapter.getData());
        // Positions 0 to 3 apply at once, later ones once the ad is over (at once without ads).
        clickItem(filters, 1);
        // Position 1 in tab 2 is index 5 × 2 + 1 = 11.
        assertEquals(FILTER_TYPES[11], view.getFilterType());
        clickItem(filters, 4);
        assertEquals(FILTER_TYPES[14], view.getFilterType());
        // The applied position is also marked as the checked item.
        assertEquals(4, adapter.getCheckPosition());
        // The same position in another tab is another filter, and it can be chosen.
        clickItem(tabs, 1);
        // Switching tab clears the check, since the applied filter is not on this page.
        assertEquals(-1, adapter.getCheckPosition());
        clickItem(filters, 4);
        // Position 4 in tab 1 is 5 + 4 = 9.
        assertEquals(FILTER_TYPES[9], view.getFilterType());
        clickItem(tabs, 2);
        // Back in tab 2, position 4 can be applied again after another tab's filter was used.
        clickItem(filters, 4);
        assertEquals(FILTER_TYPES[14], view.getFilterType());

        a.findViewById(R.id.top_bar_right_image).performClick();
        // The filtered bitmap is saved off the main thread, so the test waits until the save
        // screen is started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PsSaveActivity.class.getName(), next.getComponent().getClassName());
        Bitmap out = decode(next.getStringExtra("Picture"));
        assertTrue(next.getStringExtra("Picture").startsWith(App.getInstance().getFilterPath()));
        // Pixel (5, 5) differing by more than 20 from rgb(160, 90, 40) shows the filter reached
        // the saved file.
        assertTrue(diff(Color.rgb(160, 90, 40), out.getPixel(5, 5)) > 20);
        assertTrue(a.isFinishing());
    }

    @Test
    public void filterUnchosenClosesWithoutSaving() throws Exception {
        PsFilterActivity a = start(PsFilterActivity.class);
        waitFor(() -> ((MagicImageView) a.findViewById(R.id.mi_filter)).getBitmap() != null);
        a.findViewById(R.id.top_bar_right_image).performClick();
        // With no filter chosen, confirm finishes at once and starts nothing.
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void adjustBrightnessIsMappedAndSaved() throws Exception {
        PsAdjustActivity a = start(PsAdjustActivity.class);
        MagicImageView view = a.findViewById(R.id.magic_image_view);
        waitFor(() -> view.getBitmap() != null);
        TwoLineSeekBar bar = a.findViewById(R.id.two_line_seek_bar);
        TextView value = a.findViewById(R.id.tv_value);
        // Slider 50 of -100..100 is 75 %, which maps to brightness 0.25: +64 on each channel.
        float pad = bar.getHeight() / 2f;
        // The drag position assumes the track is inset by half the bar's height at each end; for
        // example, width 400 and height 40 give pad 20 and x = 20 + 0.75 × 360 = 290.
        drag(bar, pad + 0.75f * (bar.getWidth() - 2 * pad));
        assertEquals(50f, bar.getValue(), 0f);
        assertEquals("50.0", value.getText().toString());
        // The preview already shows the change, within 1 per channel, before anything is saved.
        assertTrue(diff(Color.rgb(224, 154, 104), view.getBitmap().getPixel(5, 5)) <= 1);
        // Each option keeps its own slider value; contrast starts at -50.
        RadioGroup options = a.findViewById(R.id.rg_adjust);
        options.check(R.id.rb_adjust_contrast);
        assertEquals(-50f, bar.getValue(), 0f);
        options.check(R.id.rb_adjust_brightness);
        // Switching back to brightness restores 50, not the contrast value.
        assertEquals(50f, bar.getValue(), 0f);

        a.findViewById(R.id.top_bar_right_image).performClick();
        // Saving runs off the main thread, so the test waits for finish before reading the result.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap out = decode(shadowOf(a).getResultIntent().getStringExtra("Picture"));
        // The saved file is held to 2 per channel, one more than the preview check allows.
        assertTrue(diff(Color.rgb(224, 154, 104), out.getPixel(5, 5)) <= 2);
    }

    @Test
    public void adjustUntouchedConfirmSavesNothing() throws Exception {
        PsAdjustActivity a = start(PsAdjustActivity.class);
        waitFor(() -> ((MagicImageView) a.findViewById(R.id.magic_image_view)).getBitmap() != null);
        ((RadioGroup) a.findViewById(R.id.rg_adjust)).check(R.id.rb_adjust_hue);
        a.findViewById(R.id.top_bar_right_image).performClick();
        idle();
        assertTrue(a.isFinishing());
        // An untouched confirm finishes with RESULT_CANCELED and writes nothing; list() gives null
        // when the save folder does not exist, and that counts as empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        String[] saved = new File(App.getInstance().getSavePath()).list();
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void blurSavesBlurredPicture() throws Exception {
        PsBlurActivity a = start(PsBlurActivity.class);
        BlurView view = a.findViewById(R.id.blur_view);
        waitFor(() -> view.getImageBitmap() != null);
        SeekBar bar = a.findViewById(R.id.seek_bar_blur);
        bar.setProgress(60);
        // setProgress alone does not apply the blur; calling the listener's onStopTrackingTouch
        // does, and progress 60 gives blur 0.6.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.6f, view.getBlur(), 0.001f);

        a.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap out = decode(shadowOf(a).getResultIntent().getStringExtra("Picture"));
        // The sharp edge at x = 32 is smoothed out.
        assertTrue(diff(out.getPixel(31, 24), out.getPixel(32, 24)) < 30);
        // The left pixel also differs from rgb(160, 90, 40) by more than 20, so the blending
        // reached both sides of the edge.
        assertTrue(diff(Color.rgb(160, 90, 40), out.getPixel(31, 24)) > 20);
    }
}
