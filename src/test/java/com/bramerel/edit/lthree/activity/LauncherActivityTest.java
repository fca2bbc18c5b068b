/*
 * Robolectric tests for the launcher. Each home entry must start its screen. Entries that need a
 * picture go through the media picker first, and pick answers it as a picker would. LitePal is
 * initialised before each launcher is built because the type entry stores a shortcut row.
 * dialogText and pick are public static, so other tests can reuse them.
 */
package com.bramerel.edit.lthree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.Tab1Model;
import com.bramerel.edit.lthree.fragment.HomeFrament;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private LauncherActivity launcher;

    /**
     * Initialises the database before creating the activity, so the type entry can save and read
     * Tab1Model rows.
     */
    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /**
     * Clicks and then consumes the next started activity. It returns null when the click started
     * nothing.
     */
    private Intent click(int id) {
        launcher.findViewById(id).performClick();
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Answers the picker opened by the last click with one picture. */
    public static void pick(Activity activity, String path) {
        // Reads the pending picker request, then replies with one picture and the request code
        // taken from that request's parameter. The code tells the launcher which entry asked.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaPickerParameter parameter = picker.getParcelableExtra(MediaPickerContract.EXTRA_PARAMETER);
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(new MediaModel(path));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(MediaPickerContract.EXTRA_DATA, list)
                .putExtra(MediaPickerContract.EXTRA_REQUEST_CODE, parameter.getRequestCode()));
    }

    /**
     * Concatenates the text of every TextView in the dialog, in depth-first order with no
     * separators, so tests can check for a phrase with contains.
     */
    public static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void showsHomeAndStartsEachScreen() throws Exception {
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof HomeFrament);

        assertScreen(CameraActivity.class, click(R.id.entry_camera));
        assertScreen(CompressActivity.class, click(R.id.entry_compress));
        assertScreen(SettingActivity.class, click(R.id.entry_setting));
        assertScreen(AboutActivity.class, click(R.id.entry_about));

        // Parallel arrays: entry i must open picker screen i, and that screen must receive the
        // path "/sdcard/p" + i + ".jpg" as "Picture".
        int[] entries = {R.id.entry_space, R.id.entry_mask, R.id.entry_ps, R.id.entry_preview};
        Class<?>[] screens = {SpaceActivity.class, MaskActivity.class, PsActivity.class, PreviewImgActivity.class};
        for (int i = 0; i < entries.length; i++) {
            launcher.findViewById(entries[i]).performClick();
            pick(launcher, "/sdcard/p" + i + ".jpg");
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertScreen(screens[i], started);
            assertEquals("/sdcard/p" + i + ".jpg", started.getStringExtra("Picture"));
        }

        launcher.findViewById(R.id.entry_video).performClick();
        // The video entry offers a list dialog. Choosing item 3 passes 3 on as "type".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent video = shadowOf(launcher).getNextStartedActivity();
        assertScreen(VideoActivity.class, video);
        assertEquals(3, video.getIntExtra("type", -1));

        // With no shortcut row yet, one is saved and its id handed on.
        Intent type = click(R.id.entry_type);
        assertScreen(TypeActivity.class, type);
        // The row saved by the click must be the one whose id is passed on, and the extra defaults
        // to 0 if missing.
        Tab1Model row = LitePal.findFirst(Tab1Model.class);
        assertEquals(row.getId(), type.getLongExtra("id", 0));
    }

    @Test
    public void worksListTheSaveFolderOrTellThereAreNone() throws Exception {
        // With an empty save folder nothing starts and a prompt is shown instead.
        launcher.findViewById(R.id.entry_works).performClick();
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("暂无作品"));

        // An empty file in the save folder is enough for the works entry to open the preview with
        // that path first.
        File saved = new File(App.getInstance().getSavePath(), "a.jpg");
        new FileOutputStream(saved).close();
        Intent works = click(R.id.entry_works);
        assertScreen(ImgPreviewActivity.class, works);
        assertEquals(saved.getAbsolutePath(), works.getStringArrayListExtra("Paths").get(0));
    }
}
