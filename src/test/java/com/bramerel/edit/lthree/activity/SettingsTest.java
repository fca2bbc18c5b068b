/*
 * Checks the settings screen and the screens it leads to. Clicks go through a helper that idles
 * the main looper afterwards, and started screens are taken from the Robolectric queue one at a
 * time. The personalised-notice switch is checked against NoticePrefs and the icon resource across
 * two screen instances, showing the value is stored. Feedback is checked by its tip dialog, the
 * cleared field and the screen finishing; the about screen by its version label.
 */
package com.bramerel.edit.lthree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ad.NoticePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings entries and switch, feedback submit, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void click(View view) {
        view.performClick();
        // The bound click listeners ignore a second click until the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Appends texts depth-first with no separator, so a check can only look for contained text.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void entriesOpenTheirScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity.findViewById(R.id.feedback));
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // the last click opened.
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        int[] ids = {R.id.policy, R.id.layoutPrivacy};
        // For i = 0, policy must pass type 1; for i = 1, layoutPrivacy must pass type 0; a missing
        // extra would read as -1.
        for (int i = 0; i < ids.length; i++) {
            click(activity.findViewById(ids[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
            // 1 is the user agreement, 0 the privacy policy.
            assertEquals(1 - i, started.getIntExtra("type", -1));
        }
    }

    @Test
    public void switchFlipsTheStoredFlagAndItsIcon() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView notice = activity.findViewById(R.id.qib_user_notice);
        // This build's channel is vivo, so the switch shows, on by default.
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(NoticePrefs.isPersonalizedEnabled());
        // The icon is checked by the resource it was created from, which must match the stored
        // flag.
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(notice.getDrawable()).getCreatedFromResId());

        // One click must both turn the stored flag off and swap the icon.
        click(notice);
        assertFalse(NoticePrefs.isPersonalizedEnabled());
        assertEquals(R.mipmap.icon_set_notice_close, shadowOf(notice.getDrawable()).getCreatedFromResId());

        // A new screen shows the stored state; flipping again turns it back on.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        notice = activity.findViewById(R.id.qib_user_notice);
        assertEquals(R.mipmap.icon_set_notice_close, shadowOf(notice.getDrawable()).getCreatedFromResId());
        click(notice);
        assertTrue(NoticePrefs.isPersonalizedEnabled());
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(notice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.etContent);
        content.setText("希望增加更多滤镜");
        click(activity.findViewById(R.id.btnSubmit));
        // The tip is the latest dialog; the assertion message carries all of its text, so a
        // failure shows what appeared instead.
        Dialog tip = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        collect(tip.getWindow().getDecorView(), text);
        assertTrue(text.toString(), text.toString().contains("提交成功"));
        // After submitting, the field must be empty and the screen finishing.
        assertEquals("", content.getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // The label must be the installed version name with a "V" prefix.
        assertEquals("V" + versionName, ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }
}
