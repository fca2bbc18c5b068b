/*
 * Tests the home screen shown in LauncherActivity: the countdown target stored through LitePal,
 * with its date picker and reset dialog, the album widget, and a tool button that opens an editor
 * for a picked picture. setUp initialises LitePal and grants storage access. A test may save rows
 * or create a widget first and only then call start. Each step clicks a view by id or answers the
 * latest dialog through ShadowDialog, then idles the main looper so posted work runs before the
 * asserts. day and date build targets relative to today, so the expected text holds on any run.
 */
package com.bramerel.edit.lthree.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.activity.LauncherActivity;
import com.bramerel.edit.lthree.activity.LauncherActivityTest;
import com.bramerel.edit.lthree.activity.PsFilterActivity;
import com.bramerel.edit.lthree.entity.TargetModel;
import com.bramerel.edit.lthree.view.TestWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeFramentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LauncherActivity launcher;

    @Before
    public void setUp() {
        // LitePal must be initialised before the saves and finds below.
        LitePal.initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /**
     * Kept separate from setUp so a test can seed rows or a widget before the launcher reads them.
     */
    private void start() {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private void click(int id) {
        launcher.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calendar.add rolls the month and year over, so any offset gives a valid date.
     */
    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    private static String date(int fromToday) {
        Calendar c = day(fromToday);
        // Calendar.MONTH counts from 0, hence the + 1; the parts are not zero-padded, which
        // matches the saved end time.
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
    }

    private void chooseDate(int fromToday) {
        // Assumes the latest dialog is the date picker; updateDate takes the same zero-based month
        // that day returns.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = day(fromToday);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; it returns null when none
     * does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(String action) {
        // Throws if the latest dialog has no view with exactly that text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) launcher.findViewById(id)).getText().toString();
    }

    @Test
    public void aLaterDateCountsDown() {
        start();
        click(R.id.create);
        chooseDate(3);
        assertEquals(date(3), LitePal.findFirst(TargetModel.class).getEndTime());
        // Midnight of the chosen day lies 2 days and some hours ahead.
        assertEquals("02", text(R.id.tvDay));
    }

    @Test
    public void aPastDateIsRefused() {
        start();
        click(R.id.create);
        chooseDate(-1);
        // Nothing is saved for a past date.
        assertNull(LitePal.findFirst(TargetModel.class));
        assertTrue(LauncherActivityTest.dialogText(ShadowDialog.getLatestDialog()).contains("目标日期不能小于当天日期"));
    }

    @Test
    public void withARowCreateAsksToResetFirst() {
        TargetModel row = new TargetModel();
        row.setEndTime(date(10));
        row.save();
        start();
        // A date 10 days ahead leaves 9 whole days plus some hours until its midnight, shown with
        // two digits.
        assertEquals("09", text(R.id.tvDay));
        click(R.id.create);
        assertTrue(LauncherActivityTest.dialogText(ShadowDialog.getLatestDialog()).contains("重置时间会清除之前的记录"));
        // 否 keeps the countdown ticking.
        tap("否");
        String second = text(R.id.tvSecond);
        // Advances the paused looper's clock so that the delayed ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(second, text(R.id.tvSecond));
        click(R.id.create);
        tap("是");
        chooseDate(5);
        assertEquals(date(5), LitePal.findFirst(TargetModel.class).getEndTime());
        assertEquals("04", text(R.id.tvDay));
        // The old countdown is gone: its ticks would show 09 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("04", text(R.id.tvDay));
    }

    private String picture() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written under the app's external files folder; PNG encoding ignores the quality of
            // 100.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private void pick(String path) {
        LauncherActivityTest.pick(launcher, path);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumWidgetShowsThePickedPicture() throws Exception {
        // Registers a widget of TestWidget with that layout and returns the id that getViewFor
        // uses below.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TestWidget.class, R.layout.test_widget);
        start();
        click(R.id.iv_npc);
        tap("是");
        // Confirmed once: the second tap goes on to the picker.
        click(R.id.iv_npc);
        tap("是");
        String path = picture();
        pick(path);

        // The picked path is expected under key img in the zujian preferences; the default ""
        // would fail the check.
        assertEquals(path, app.getSharedPreferences("zujian", Context.MODE_PRIVATE).getString("img", ""));
        // This is the view last applied to that widget id, so a drawable in it shows the update
        // reached the widget.
        View shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertNotNull(((ImageView) shown.findViewById(R.id.iv_widget)).getDrawable());
    }

    @Test
    public void aToolButtonPicksAPictureForItsEditor() throws Exception {
        start();
        click(R.id.filter);
        String path = picture();
        pick(path);
        // No dialog comes before picking here: the picture goes straight to PsFilterActivity under
        // the extra Picture.
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PsFilterActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("Picture"));
    }
}
