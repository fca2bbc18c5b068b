/*
 * Robolectric tests for the matting screen and the camera screen. Matting takes its source from
 * AppUtils.cachedBitmap, and strokes across the image enable undo and clear. Save is refused with
 * a prompt whenever no area is drawn. A successful save writes one file to the matting folder and
 * finishes the screen. The camera tests cover the missing-permission prompt and the settings
 * prompt. They also cover a countdown shot that opens the editor, choices kept in the "sp_camear"
 * preferences across instances, and back closing the more panel before the screen.
 */
package com.bramerel.edit.lthree.activity;

import static com.bramerel.edit.lthree.activity.ScreenHelpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MattingCameraTest {

    /**
     * A horizontal stroke from 40% to 60% of the width at mid-height, so the drawn area covers the
     * image centre but not its corners.
     */
    private static void stroke(View view) {
        drag(view, view.getWidth() * 0.4f, view.getHeight() / 2f, view.getWidth() * 0.6f, view.getHeight() / 2f);
    }

    /**
     * Clicks save and expects the prompt to draw an area first. It is used after each state that
     * leaves no area.
     */
    private static void refused(View save) {
        save.performClick();
        settle();
        assertTrue(dialogText().contains("请先绘制抠图区域"));
    }

    @Test
    public void mattingNeedsAnAreaFollowsUndoAndClearAndSaves() throws Exception {
        Bitmap source = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        // The static cached bitmap must be set before the activity is built, since the screen
        // takes its 80x80 green source from there.
        AppUtils.cachedBitmap = source;
        MattingActivity activity = Robolectric.buildActivity(MattingActivity.class).setup().get();
        // Advances the main looper clock by 600 ms so delayed setup work runs before the test
        // touches the views.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View save = activity.findViewById(R.id.top_bar_right_image);
        View image = activity.findViewById(R.id.ms_image);
        View undo = activity.findViewById(R.id.btn_matting_undo);
        View clear = activity.findViewById(R.id.btn_matting_clear);

        refused(save);
        assertFalse(undo.isEnabled());

        // One stroke enables undo and clear. Undoing it disables undo and leaves nothing to save.
        stroke(image);
        assertTrue(undo.isEnabled() && clear.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        refused(save);

        // After two strokes, clear removes both at once, disables clear and again leaves nothing
        // to save.
        stroke(image);
        stroke(image);
        clear.performClick();
        assertFalse(clear.isEnabled());
        refused(save);

        stroke(image);
        save.performClick();
        // Saving writes the file off the main thread and then finishes, so the test polls until
        // the screen is finishing.
        waitFor(activity::isFinishing);
        File[] files = new File(App.getInstance().getMattingPath()).listFiles();
        // Expects the matting folder to hold only this test's file.
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The kept middle stays green, the rest is white.
        assertEquals(Color.GREEN, saved.getPixel(40, 40));
        assertEquals(Color.WHITE, saved.getPixel(2, 2));
    }

    @Test
    public void cameraWithoutPermissionStartsNothing() {
        // With no permission granted, no preview view is added and a camera permission prompt
        // appears.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        settle();
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fl_camera)).getChildCount());
        assertTrue(dialogText().contains("相机权限"));
    }

    @Test
    public void cameraSettingsPromptNamesTheRefusedPermission() {
        // Camera permission is granted but storage is not. The resolve info lets the
        // all-files-access settings intent find an activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent manage = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(manage, ShortcutTest.activity("com.android.settings", "Manage"));
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        settle();
        // The first prompt leads to a started request. Answering that request with RESULT_CANCELED
        // brings a second prompt, after which the screen must open the all-files-access settings
        // page.
        dialogText("确定");
        settle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        settle();
        dialogText("是");
        assertEquals(manage.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static CameraActivity camera() {
        // Grants both permissions so the preview view is attached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void shotAfterCountdownOpensEditorWithSavedPicture() {
        CameraActivity activity = camera();
        FrameLayout preview = activity.findViewById(R.id.fl_camera);
        assertEquals(1, preview.getChildCount());

        // The countdown toggle sets 3 seconds. Nothing starts after 2 seconds, and after 4 the
        // editor opens with a shot as wide as the preview.
        activity.findViewById(R.id.qtv_countdown).performClick();
        assertEquals("3", ((TextView) activity.findViewById(R.id.countdown_view)).getText().toString());
        activity.findViewById(R.id.qib_take_photo).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PsActivity.class.getName(), next.getComponent().getClassName());
        Bitmap shot = BitmapFactory.decodeFile(next.getStringExtra("Picture"));
        assertEquals(preview.getWidth(), shot.getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choicesAreRememberedAndBackClosesMorePanelFirst() {
        CameraActivity activity = camera();
        activity.findViewById(R.id.qtv_countdown).performClick();
        RecyclerView filters = activity.findViewById(R.id.recycler_filter);
        // Filter position 2 hides the no-filter mark. Size position 2 comes from the popup's list,
        // and the camera is switched to the front.
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_filter_none_selected).getVisibility());
        activity.findViewById(R.id.qib_size).performClick();
        settle();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), RecyclerView.class)
                .findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.findViewById(R.id.qib_switch_camera).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("sp_camear", 0);
        // Expected stored values: countdown 3, filter 2, size 3 for popup position 2, and not the
        // back camera.
        assertEquals("3 2 3 false", prefs.getInt("camera_count_down", -1) + " " + prefs.getInt("camera_filter", -1)
                + " " + prefs.getInt("camera_size", -1) + " " + prefs.getBoolean("camera_is_back", true));

        // A fresh instance must read the same preferences: countdown "3", a selected filter and a
        // 1:1 preview ratio.
        CameraActivity again = camera();
        assertEquals("3", ((TextView) again.findViewById(R.id.countdown_view)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.iv_filter_none_selected).getVisibility());
        assertEquals("1:1", ((ConstraintLayout.LayoutParams) again.findViewById(R.id.fl_camera_container).getLayoutParams()).dimensionRatio);

        again.findViewById(R.id.qtv_more).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cl_more).getVisibility());
        // The first back press only closes the more panel. The second finishes the screen.
        again.onBackPressed();
        assertEquals(View.GONE, again.findViewById(R.id.cl_more).getVisibility());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

}
