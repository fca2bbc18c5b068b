/*
 * Follows the first screens of the app. StartActivity shows a privacy dialog: agreeing starts
 * VerifyActivity and is remembered so a later start skips the dialog, while declining finishes
 * with nothing started and the "agreed" preference left false. VerifyActivity passes only when the
 * slider is released where SlideImageView reports a match; a pass sets AdActivity.verified and
 * starts LauncherActivity, and a miss shows the failure text and resets the slider.
 */
package com.bramerel.edit.lthree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ad.AdActivity;
import com.bramerel.edit.lthree.view.SlideImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * getNextStartedActivity removes the intent it returns; when nothing was started it returns
     * null and this helper throws.
     */
    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void agreeingOpensVerifyAndIsRemembered() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        assertStarted(start, VerifyActivity.class);
        assertTrue(start.isFinishing());

        // Once agreed, the next start goes straight on with no dialog.
        ShadowDialog.reset();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertStarted(again, VerifyActivity.class);
    }

    @Test
    public void decliningClosesWithoutGoingOn() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_disagree).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("privacy", Context.MODE_PRIVATE)
                .getBoolean("agreed", false));
    }

    /** Releases the slider at progress (0..10000) as a user lifting the finger. */
    private static void release(VerifyActivity verify, int progress) {
        SeekBar seekBar = verify.findViewById(R.id.seekBar1);
        seekBar.setProgress(progress);
        // The up event comes after setProgress so the release sees the new position.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void sliderOnTheGapPassesAndAMissResets() {
        // Cleared first, so the later check proves this run set it.
        AdActivity.verified = false;
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        TextView result = verify.findViewById(R.id.resultText);
        assertEquals(verify.getString(R.string.beianhao1),
                ((TextView) verify.findViewById(R.id.beian_numb)).getText().toString());

        // The piece starts at the left edge, never on the gap.
        release(verify, 0);
        assertEquals("验证失败", result.getText().toString());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(verify.isFinishing());

        // A finger dragged a tenth along (the gap lies past 0.3) and lifted: the slider goes back.
        SeekBar seekBar = verify.findViewById(R.id.seekBar1);
        float x = seekBar.getPaddingLeft() + 0.1f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The down lands at x = 0 and the move and up at a tenth of the track.
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : x, 0, 0));
        }
        // More than 500 of 10000 shows the drag did move the slider before release.
        assertTrue(seekBar.getProgress() > 500);
        // The reset to 0 and the failure text only appear after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证失败", result.getText().toString());
        assertEquals(0, seekBar.getProgress());

        SlideImageView slide = verify.findViewById(R.id.slideimga);
        int pass = -1;
        // Steps through progress in 50s, mapped to 0..1 by the factor 0.0001 (3500 becomes 0.35),
        // and keeps the first value for which isTrue(0.1) reports a match.
        for (int p = 0; p <= 10000 && pass < 0; p += 50) {
            slide.setMove(p * 0.0001);
            if (slide.isTrue(0.1)) {
                pass = p;
            }
        }
        // Releasing at that value must show the success text, set the flag and open
        // LauncherActivity.
        release(verify, pass);
        assertTrue(result.getText().toString().startsWith("验证成功"));
        assertTrue(AdActivity.verified);
        assertStarted(verify, LauncherActivity.class);
    }
}
