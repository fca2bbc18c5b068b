/*
 * Tests the save screen's save, share and home buttons and the preview screen's share, reusing
 * PsToolsTest's picture, start, idleUntil and nextStarted helpers. Save copies the picture into
 * App's save path, has it scanned, shows a toast, posts one RefreshMainEvent on the default
 * EventBus and returns OK. Share writes one copy the first time and sends that same copy in a
 * chooser every time after. Home returns OK with no copy and no next screen.
 */
package com.bramerel.edit.lthree.activity;

import static com.bramerel.edit.lthree.activity.PsToolsTest.idleUntil;
import static com.bramerel.edit.lthree.activity.PsToolsTest.nextStarted;
import static com.bramerel.edit.lthree.activity.PsToolsTest.picture;
import static com.bramerel.edit.lthree.activity.PsToolsTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.entity.RefreshMainEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The save screen (save, share, home) and the picture preview's share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsSaveActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class Refreshes {
        int count;

        @Subscribe
        public void onRefresh(RefreshMainEvent event) {
            count++;
        }
    }

    private static File[] saved() {
        // listFiles returns null when the folder does not exist yet, so null becomes an empty
        // array and length checks still work.
        File[] files = new File(App.getInstance().getSavePath()).listFiles();
        return files == null ? new File[0] : files;
    }

    private static void assertSharedChooser(Intent chooser, String path) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Only the stream Uri's last
        // segment is compared, so the file name must match while the rest of the Uri may differ.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new File(path).getName(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void saveCopiesScansPostsAndReturnsOk() throws IOException {
        String picture = picture(tmp, 40, 20);
        Refreshes refreshes = new Refreshes();
        // Registering before the screen starts makes sure the event posted by save is counted. The
        // finally block unregisters so the default bus keeps no reference from this test.
        EventBus.getDefault().register(refreshes);
        try {
            PsSaveActivity a = start(PsSaveActivity.class, picture);
            a.findViewById(R.id.z0).performClick();
            idleUntil(a::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertEquals(1, refreshes.count);
            File[] files = saved();
            assertEquals(1, files.length);
            // The copy must be byte-identical to the source, and its absolute path must be among
            // the paths given to the media scanner.
            assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), Files.readAllBytes(files[0].toPath()));
            assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        } finally {
            EventBus.getDefault().unregister(refreshes);
        }
    }

    @Test
    public void shareSavesOnceThenReusesTheCopy() throws IOException {
        PsSaveActivity a = start(PsSaveActivity.class, picture(tmp, 40, 20));
        a.findViewById(R.id.A0).performClick();
        // Share saves first, so one click leaves exactly one copy, and the chooser carries that
        // copy.
        Intent first = nextStarted(a);
        assertEquals(1, saved().length);
        String copy = saved()[0].getAbsolutePath();
        assertSharedChooser(first, copy);
        a.findViewById(R.id.A0).performClick();
        // A second share starts another chooser with the same copy instead of writing a new file.
        assertSharedChooser(nextStarted(a), copy);
        // Save after share only closes: the copy exists already.
        a.findViewById(R.id.z0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The file count is still one after save.
        assertEquals(1, saved().length);
    }

    @Test
    public void homeReturnsOkWithoutSaving() throws IOException {
        PsSaveActivity a = start(PsSaveActivity.class, picture(tmp, 40, 20));
        // On this screen the top bar's right image is home: OK result, finish, no file and no next
        // screen.
        a.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(0, saved().length);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void previewSharesThePicture() throws IOException {
        String picture = picture(tmp, 40, 20);
        PreviewImgActivity a = start(PreviewImgActivity.class, picture);
        ImageView photo = a.findViewById(R.id.photo_view);
        // The preview loads its image asynchronously; the share text button must exist before it
        // is clicked.
        idleUntil(() -> photo.getDrawable() != null);
        assertNotNull(a.findViewById(R.id.top_bar_right_text));
        a.findViewById(R.id.top_bar_right_text).performClick();
        // The preview shares the source file itself, not a copy in the save path.
        assertSharedChooser(nextStarted(a), picture);
    }
}
