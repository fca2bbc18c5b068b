/*
 * Robolectric tests for the puzzle template screen and the puzzle editor. The template screen must
 * refuse to go on without a template. With one chosen, it asks the media picker for exactly that
 * template's piece count and hands the picks to JigsawActivity. puzzle() opens the editor on two
 * generated pictures and waits until they are drawn. The other tests then sample pixels at fixed
 * points: the left and right pieces and the central line between the two columns. The picture,
 * drawing, colour-matching, dragging, waiting and dialog helpers come from ScreenHelpers.
 */
package com.bramerel.edit.lthree.activity;

import static com.bramerel.edit.lthree.activity.ScreenHelpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.view.ColorPickerView;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawTest {

    /**
     * Strongly different colours, so near can tell the two pieces apart from each other and from
     * the background.
     */
    private static final int RED = Color.rgb(230, 20, 20);
    private static final int BLUE = Color.rgb(20, 20, 230);

    @Test
    public void templateIsNeededAndLaunchesPickerForItsPieces() {
        JigsawModelActivity activity = Robolectric.buildActivity(JigsawModelActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.top_bar_right_text).performClick();
        // With no template chosen, a prompt appears and no picker request is made.
        assertTrue(dialogText().contains("请先选择模板"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The fourth template is the two-piece slant one.
        RecyclerView recycler = activity.findViewById(R.id.recyclerModel);
        recycler.findViewHolderForAdapterPosition(3).itemView.performClick();
        activity.findViewById(R.id.top_bar_right_text).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaPickerParameter parameter = request.getParcelableExtra(MediaPickerContract.EXTRA_PARAMETER);
        // Joining min and max into one string checks both bounds in one assertion. The two-piece
        // template asks for exactly 2 pictures.
        assertEquals("2..2", parameter.getMin() + ".." + parameter.getMax());

        ArrayList<MediaModel> picked = new ArrayList<>(Arrays.asList(new MediaModel("/a.png"), new MediaModel("/b.png")));
        // Delivering the picker reply makes the screen start the editor with a plain start and
        // then finish.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MediaPickerContract.EXTRA_DATA, picked));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JigsawActivity.class.getName(), next.getComponent().getClassName());
        // Expected values are type 0, 2 pieces, theme 0 and both picked models.
        assertEquals("0 2 0 2", next.getIntExtra("Type", -1) + " " + next.getIntExtra("PieceSize", -1) + " "
                + next.getIntExtra("ThemeId", -1) + " " + next.getParcelableArrayListExtra("MediaModel").size());
        assertTrue(activity.isFinishing());
    }

    /** A two-column straight puzzle of a large red and a small blue picture, loaded. */
    private static JigsawActivity puzzle() throws Exception {
        // The red picture is far larger than the blue one, so the two load at different speeds,
        // yet each must land in its own pick position.
        ArrayList<MediaModel> models = new ArrayList<>(Arrays.asList(
                new MediaModel(picture("red", 1800, 1200, RED)), new MediaModel(picture("blue", 40, 60, BLUE))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JigsawActivity.class)
                .putExtra("Type", 1).putExtra("PieceSize", 2).putExtra("ThemeId", 0)
                .putParcelableArrayListExtra("MediaModel", models);
        JigsawActivity activity = Robolectric.buildActivity(JigsawActivity.class, intent).setup().get();
        SquarePuzzleView view = activity.findViewById(R.id.puzzle_view);
        // Waits until the view is laid out and the left piece's sample point is no longer near
        // rgb(236,239,241), meaning a picture has been drawn there.
        waitFor(() -> view.getWidth() > 0 && !near(Color.rgb(236, 239, 241), draw(view).getPixel(view.getWidth() / 4, view.getHeight() / 2)));
        return activity;
    }

    @Test
    public void puzzleShowsPicturesAndToolsNeedASelectedPiece() throws Exception {
        JigsawActivity activity = puzzle();
        SquarePuzzleView view = activity.findViewById(R.id.puzzle_view);
        Bitmap shot = draw(view);
        int left = shot.getPixel(view.getWidth() / 4, view.getHeight() / 2);
        int right = shot.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2);
        // Pick order, though the large first picture loads last.
        assertTrue(near(RED, left) && near(BLUE, right));

        // Each tool, clicked with no piece selected, shows a prompt built from tips[i]. The two
        // arrays must stay in the same order.
        int[] tools = {R.id.tv_replace, R.id.tv_rotate, R.id.tv_mirror, R.id.tv_flip};
        String[] tips = {"替换", "旋转", "镜像", "翻转"};
        for (int i = 0; i < tools.length; i++) {
            activity.findViewById(tools[i]).performClick();
            assertTrue(dialogText().contains("请先选中要" + tips[i] + "的图片"));
        }
    }

    /**
     * In the two-column layout the centre pixel lies on the line between the columns.
     */
    private static int divider(SquarePuzzleView view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void borderZeroDropsLinesAndBackgroundColourShows() throws Exception {
        JigsawActivity activity = puzzle();
        SquarePuzzleView view = activity.findViewById(R.id.puzzle_view);
        // The line between the two columns shows the default cyan background.
        assertTrue(near(Color.rgb(0, 255, 255), divider(view)));

        activity.findViewById(R.id.tv_background).performClick();
        settle();
        ColorPickerView shade = activity.findViewById(R.id.color_picker_shade);
        // Dragging the shade picker from its centre to x=2 picks a new colour. The divider must
        // then show that colour instead of the default cyan.
        drag(shade, shade.getWidth() / 2f, shade.getHeight() / 2f, 2, shade.getHeight() / 2f);
        assertFalse(near(Color.rgb(0, 255, 255), shade.getColor()));
        assertTrue(near(shade.getColor(), divider(view)));

        activity.findViewById(R.id.tv_border).performClick();
        settle();
        View seekBar = activity.findViewById(R.id.degree_seek_bar);
        // Dragging the seek bar across nearly its whole width brings the border to zero. The
        // centre pixel then falls on a picture, red or blue.
        drag(seekBar, 10, seekBar.getHeight() / 2f, seekBar.getWidth() - 10, seekBar.getHeight() / 2f);
        assertTrue(near(RED, divider(view)) || near(BLUE, divider(view)));
    }

    @Test
    public void saveWritesThePuzzleAndOpensSaveScreen() throws Exception {
        // Storage permission is granted first so the save can write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        JigsawActivity activity = puzzle();
        SquarePuzzleView view = activity.findViewById(R.id.puzzle_view);
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // Peeking waits for the save screen request without consuming it. The next line consumes
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PsSaveActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("Picture"));
        assertEquals(new File(App.getInstance().getSavePath()), saved.getParentFile());
        // The written file must sit in the app's save folder, and its height must equal the puzzle
        // view's width.
        assertEquals(view.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getHeight());
    }
}
