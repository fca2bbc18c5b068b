/*
 * Robolectric tests that open each setting screen on a generated picture, drive its slider, list
 * items, touch events or picker reply, and check both the views and the ParamsModel the screen
 * hands back. The launch, picture, tap, reply, save and waiting helpers are imported from
 * MultiStepEditorsTest. result can only be read after save, since it first asserts that the screen
 * has set its result. Native graphics mode makes layout sizes and drawn pixels real, so padding
 * and pixel checks can use actual measurements.
 */
package com.bramerel.edit.lthree.activity;

import static com.bramerel.edit.lthree.activity.MultiStepEditorsTest.idleUntil;
import static com.bramerel.edit.lthree.activity.MultiStepEditorsTest.next;
import static com.bramerel.edit.lthree.activity.MultiStepEditorsTest.picture;
import static com.bramerel.edit.lthree.activity.MultiStepEditorsTest.reply;
import static com.bramerel.edit.lthree.activity.MultiStepEditorsTest.save;
import static com.bramerel.edit.lthree.activity.MultiStepEditorsTest.settle;
import static com.bramerel.edit.lthree.activity.MultiStepEditorsTest.start;
import static com.bramerel.edit.lthree.activity.MultiStepEditorsTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.ParamsModel;
import com.doris.media.picker.model.MediaModel;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;
import com.zero.magicshow.widget.MaskShapeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The setting screens: each returns its ParamsModel with RESULT_FIRST_USER. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSettingsTest {
    /**
     * Gives each test its own folder for the picture files it creates.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Checks the result code before reading the "Model" extra, so a screen that never set
     * RESULT_FIRST_USER fails here instead of returning a null model.
     */
    private static ParamsModel result(Activity a) {
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getParcelableExtra("Model");
    }

    @Test
    public void framePhoto_paddingAndFrameToggle() throws Exception {
        // The picture loads asynchronously, so the test waits for the ImageView to get a drawable
        // before moving the slider.
        FramePhotoActivity a = start(FramePhotoActivity.class, picture(tmp, Color.RED), new ParamsModel());
        idleUntil(() -> ((ImageView) a.findViewById(R.id.z)).getDrawable() != null);
        SeekBar bar = a.findViewById(R.id.e1);
        bar.setProgress(40);
        FrameLayout box = a.findViewById(R.id.t);
        assertEquals("40", ((TextView) a.findViewById(R.id.s1)).getText().toString());
        int v = box.getPaddingTop();
        // Expected top padding is 60 on a 600 scale, applied to the box height: a 300 px box gives
        // 300/600*60 = 30. Left padding is then 30/60*80 = 40, keeping left to top at 4:3.
        assertEquals((int) (box.getHeight() / 600f * 60), v);
        assertEquals((int) (1f * v / 60 * 80), box.getPaddingLeft());

        ImageView frame = a.findViewById(R.id.w);
        // Tapping the same list item twice shows the frame overlay and then hides it again. Item 2
        // is tapped last, so it is the frame that gets saved.
        tapItem(a, R.id.I0, 1);
        assertEquals(View.VISIBLE, frame.getVisibility());
        tapItem(a, R.id.I0, 1);
        assertEquals(View.GONE, frame.getVisibility());
        tapItem(a, R.id.I0, 2);
        save(a);
        // The saved model must repeat the last frame choice, the slider value and the exact top
        // padding measured above.
        ParamsModel m = result(a);
        assertEquals(2, m.getFramePosition());
        assertEquals(R.mipmap.ic_frame_big03, m.getFrame());
        assertEquals(40, m.getPaddingPercentage());
        assertEquals(v, m.getPaddingV());
    }

    @Test
    public void framePhoto_sliderWithoutALoadedPictureLeavesThePadding() throws Exception {
        // An empty file decodes to no picture, so the slider change must leave the padding at
        // zero.
        FramePhotoActivity a = start(FramePhotoActivity.class, tmp.newFile().getPath(), new ParamsModel());
        ((SeekBar) a.findViewById(R.id.e1)).setProgress(40);
        assertEquals(0, a.findViewById(R.id.t).getPaddingTop());
    }

    @Test
    public void spaceCanvas_colourAndBackgroundPickAndRemoval() throws Exception {
        SpaceCanvasActivity a = start(SpaceCanvasActivity.class, picture(tmp, Color.RED), new ParamsModel());
        View picker = a.findViewById(R.id.colorPicker), mask = a.findViewById(R.id.maskView);
        // A down and an up event at the same point, a third of the way across the picker, choose
        // one colour. The mask view's background then takes that colour, which must not be white.
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 3f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        int colour = ((ColorDrawable) mask.getBackground()).getColor();
        assertNotEquals(Color.WHITE, colour);

        // The background button opens a picker. next(a) takes the started request, and reply
        // answers it with one green picture under "data". Showing the background also makes the
        // mask 30% opaque so the picture shows through.
        a.findViewById(R.id.qibBg).performClick();
        ArrayList<MediaModel> picked = new ArrayList<>();
        picked.add(new MediaModel(picture(tmp, Color.GREEN)));
        reply(a, next(a), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", picked));
        ImageView bg = a.findViewById(R.id.ivBg);
        idleUntil(() -> bg.getVisibility() == View.VISIBLE);
        assertEquals(0.3f, mask.getAlpha(), 0.01f);

        // A second press offers a dialog. Choosing its remove item hides the background, restores
        // full mask opacity and leaves a null bg in the saved model.
        a.findViewById(R.id.qibBg).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移除当前背景");
        settle();
        assertEquals(View.GONE, bg.getVisibility());
        assertEquals(1f, mask.getAlpha(), 0.01f);
        save(a);
        ParamsModel m = result(a);
        assertEquals(colour, m.getMaskColor());
        assertNull(m.getBg());
    }

    /** Clicks the dialog menu item that holds the text. */
    private static boolean click(View v, String text) {
        // On a text match, climbs the parents up to the menu item view and clicks that item rather
        // than the label. true ends the depth-first search at the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!(v instanceof QMUIDialogMenuItemView)) v = (View) v.getParent();
            return v.performClick();
        }
        // Otherwise searches each child in order, and returns false when nothing in this branch
        // matched.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void spaceRatio_fourThreeAndFourFive() throws Exception {
        // Starts from a model with padding percentage 70, so the padding seen on the screen comes
        // from this input.
        ParamsModel in = new ParamsModel();
        in.setPaddingPercentage(70);
        SpaceRatioActivity a = start(SpaceRatioActivity.class, picture(tmp, Color.RED), in);
        View canvas = a.findViewById(R.id.fl_canvas);
        a.findViewById(R.id.rb_ratio2).performClick();
        settle();
        // The 8 px tolerance covers rounding: width*3 must equal height*4 for 4:3, and width*5
        // must equal height*4 for 4:5.
        assertEquals("4:3", ((ConstraintLayout.LayoutParams) canvas.getLayoutParams()).dimensionRatio);
        assertEquals(canvas.getWidth() * 3, canvas.getHeight() * 4, 8);
        a.findViewById(R.id.rb_ratio3).performClick();
        settle();
        assertEquals(canvas.getWidth() * 5, canvas.getHeight() * 4, 8);
        // Padding is 30 on a 600 scale, applied to the shorter canvas side: a 900 px side gives
        // 900/600*30 = 45.
        int pad = (int) (30 * (Math.min(canvas.getWidth(), canvas.getHeight()) / 600f));
        assertEquals(pad, a.findViewById(R.id.iv).getPaddingTop());
        save(a);
        settle();
        ParamsModel m = result(a);
        assertEquals("4:5", m.getRatio());
        assertEquals(pad, m.getPaddingH());

        // The same model with ratio "4:3" must reopen with the matching radio button already
        // checked.
        in.setRatio("4:3");
        SpaceRatioActivity again = start(SpaceRatioActivity.class, picture(tmp, Color.RED), in);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_ratio2)).isChecked());
    }

    @Test
    public void maskShape_toggleCutsAndRestoresThePicture() throws Exception {
        MaskShapeActivity a = start(MaskShapeActivity.class, picture(tmp, Color.RED), new ParamsModel());
        MaskShapeView view = a.findViewById(R.id.maskShapeView);
        // Waits for the picture to load so that drawing the view shows it.
        idleUntil(() -> view.getDrawable() != null);
        // Tapping shape 0 sets a mask. The corner pixel becomes fully transparent while the centre
        // stays red, so the shape cuts away the outside. Tapping it again clears the mask and the
        // corner is red again.
        tapItem(a, R.id.recyclerShape, 0);
        assertNotNull(view.getMaskShape());
        Bitmap cut = draw(view);
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        tapItem(a, R.id.recyclerShape, 0);
        assertNull(view.getMaskShape());
        assertEquals(Color.RED, draw(view).getPixel(1, 1));

        // Shape 1 is saved as mask position 1 with its large mipmap.
        tapItem(a, R.id.recyclerShape, 1);
        save(a);
        ParamsModel m = result(a);
        assertEquals(1, m.getMaskPosition());
        assertEquals(R.mipmap.ic_mask_big02, m.getMask());
    }

    /**
     * Renders the view at its laid-out size. createBitmap rejects a zero width or height, so the
     * view must already be measured.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
