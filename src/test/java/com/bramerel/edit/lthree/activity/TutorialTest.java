/*
 * Drives VideoActivity and SimplePlayer under Robolectric. One test loops over the type extras 0
 * to 4. For each type it checks the list's title and row count, taps the last row, and builds a
 * SimplePlayer from the intent that tap started. The other test enters full screen in a
 * SimplePlayer, rotates it and presses back twice. find walks the view tree down and isInside
 * walks it up for these checks.
 */
package com.bramerel.edit.lthree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.VideoModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The five tutorial lists, a tap opening SimplePlayer, and back in full screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Entry i is the title expected for type i, so keep this order in step with the lists built in
     * the first test.
     */
    private static final String[] TITLES = {"滤镜教学", "拼图教学", "裁剪教学", "抠图教学", "涂鸦教学"};

    /**
     * Searches depth-first in child order: it returns root itself if root has the type, else the
     * first matching descendant, else null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachTypeShowsItsListAndATapPlaysThatClip() {
        List<List<VideoModel>> lists = Arrays.asList(VideoModel.getFilterVideos(), VideoModel.getPuzzleVideos(),
                VideoModel.getCropVideos(), VideoModel.getMattingVideos(), VideoModel.getGraffitiVideos());
        List<String> firstUrls = new ArrayList<>();
        for (int type = 0; type < 5; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("type", type);
            // setup() runs create, start and resume, so the views and the adapter exist before the
            // lookups below.
            VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
            QMUITopBarLayout topBar = activity.findViewById(R.id.topbar);
            assertEquals(TITLES[type], topBar.getTopBar().getTitleView().getText().toString());
            RecyclerView list = activity.findViewById(R.id.list1);
            List<VideoModel> expected = lists.get(type);
            assertEquals(expected.size(), list.getAdapter().getItemCount());
            firstUrls.add(expected.get(0).url);

            // RecyclerView makes view holders only during layout, so without this pass the lookup
            // below gives null; the last row must also fit within the 1920-pixel height to be laid
            // out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Tapping the last row rather than the first shows that the intent carries the tapped
            // row's data and not position 0's.
            int last = expected.size() - 1;
            list.findViewHolderForAdapterPosition(last).itemView.performClick();
            // Pops the intent passed to startActivity; it is null if the tap started nothing.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SimplePlayer.class.getName(), started.getComponent().getClassName());
            assertEquals(expected.get(last).title, started.getStringExtra("title"));
            // The clip's url travels under the extra name rawId.
            assertEquals(expected.get(last).url, started.getStringExtra("rawId"));

            SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, started).setup().get();
            QMUITopBarLayout playerBar = player.findViewById(R.id.topbar);
            assertEquals(expected.get(last).title, playerBar.getTopBar().getTitleView().getText().toString());
            VideoView video = find(player.findViewById(R.id.video_player), VideoView.class);
            // The shadow records the URI handed to the VideoView, so the clip is checked without
            // decoding any video.
            assertEquals(expected.get(last).url, shadowOf(video).getVideoURIString());
        }
        // Each type has its own clips.
        assertEquals(5, firstUrls.stream().distinct().count());
        // A type outside 0 to 4 leaves the list empty.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("type", 7);
        RecyclerView empty = Robolectric.buildActivity(VideoActivity.class, other).setup().get().findViewById(R.id.list1);
        assertEquals(0, empty.getAdapter().getItemCount());
    }

    @Test
    public void backLeavesFullScreenFirst() {
        VideoModel clip = VideoModel.getCropVideos().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePlayer.class)
                .putExtra("title", clip.title).putExtra("rawId", clip.url);
        // The controller is kept so that the configuration change reaches this same activity
        // later.
        ActivityController<SimplePlayer> controller = Robolectric.buildActivity(SimplePlayer.class, intent).setup();
        SimplePlayer activity = controller.get();
        NiceVideoPlayer player = activity.findViewById(R.id.video_player);
        ArrayList<View> buttons = new ArrayList<>();
        // Matches views whose text contains the string; requiring exactly one keeps the click
        // unambiguous.
        player.findViewsWithText(buttons, "全屏", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        assertTrue(player.isFullScreen());
        // The turn to landscape that full screen asks for keeps the screen as it is.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates an activity for a change it does not declare it handles, so the
        // assertSame below shows SimplePlayer took the rotation in place.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertTrue(player.isFullScreen());
        // Searched from the content root, because in full screen the VideoView is expected to sit
        // outside the player.
        VideoView video = find(activity.findViewById(android.R.id.content), VideoView.class);
        assertFalse(isInside(video, player));

        // The first back press only leaves full screen: the activity stays open and the VideoView
        // returns into the player.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(player.isFullScreen());
        assertTrue(isInside(video, player));

        // Full screen is already left, so this press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Climbs parents until one is not a View; the view itself does not count as its own ancestor.
     */
    private static boolean isInside(View view, View ancestor) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}
