package com.bramerel.edit.lthree.activity;

import static com.bramerel.edit.lthree.activity.ScreenHelpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.AppUtils;
import com.zero.magicshow.core.widget.MagicCameraView2;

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

    private static void stroke(View view) {
        drag(view, view.getWidth() * 0.4f, view.getHeight() / 2f, view.getWidth() * 0.6f, view.getHeight() / 2f);
    }

    @Test
    public void mattingNeedsAnAreaFollowsUndoAndClearAndSaves() {
        Bitmap source = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        AppUtils.cachedBitmap = source;
        MattingActivity activity = Robolectric.buildActivity(MattingActivity.class).setup().get();
        // Type 0 enters draw mode shortly after start.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View save = activity.findViewById(R.id.top_bar_right_image);
        View image = activity.findViewById(R.id.ms_image);
        View undo = activity.findViewById(R.id.btn_matting_undo);
        View clear = activity.findViewById(R.id.btn_matting_clear);

        save.performClick();
        settle();
        assertTrue(dialogText().contains("请先绘制抠图区域"));
        assertFalse(undo.isEnabled());

        stroke(image);
        assertTrue(undo.isEnabled() && clear.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        save.performClick();
        settle();
        assertTrue(dialogText().contains("请先绘制抠图区域"));

        stroke(image);
        stroke(image);
        clear.performClick();
        assertFalse(clear.isEnabled());
        save.performClick();
        settle();
        assertTrue(dialogText().contains("请先绘制抠图区域"));

        stroke(image);
        save.performClick();
        waitFor(activity::isFinishing);
        File[] files = new File(App.getInstance().getMattingPath()).listFiles();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The kept middle stays green, the rest is white.
        assertEquals(Color.GREEN, saved.getPixel(40, 40));
        assertEquals(Color.WHITE, saved.getPixel(2, 2));
    }

    private static SharedPreferences cameraPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_camear", Context.MODE_PRIVATE);
    }

    @Test
    public void cameraWithoutPermissionStartsNothing() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        settle();
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fl_camera)).getChildCount());
        assertTrue(dialogText().contains("相机权限"));
    }

    @Test
    public void shotAfterCountdownOpensEditorWithSavedPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        settle();
        FrameLayout preview = activity.findViewById(R.id.fl_camera);
        assertEquals(1, preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof MagicCameraView2);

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.qtv_countdown).performClick();
        RecyclerView filters = activity.findViewById(R.id.recycler_filter);
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_filter_none_selected).getVisibility());
        activity.findViewById(R.id.qib_size).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        settle();
        RecyclerView actions = find(menu, RecyclerView.class);
        actions.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(3, cameraPrefs().getInt("camera_count_down", -1));
        assertEquals(2, cameraPrefs().getInt("camera_filter", -1));
        assertEquals(3, cameraPrefs().getInt("camera_size", -1));

        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        settle();
        assertEquals("3", ((TextView) again.findViewById(R.id.countdown_view)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.iv_filter_none_selected).getVisibility());
        assertEquals("1:1", ((ConstraintLayout.LayoutParams) again.findViewById(R.id.fl_camera_container).getLayoutParams()).dimensionRatio);

        again.findViewById(R.id.qtv_more).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cl_more).getVisibility());
        again.onBackPressed();
        assertEquals(View.GONE, again.findViewById(R.id.cl_more).getVisibility());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

}
