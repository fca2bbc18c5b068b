/*
 * Robolectric tests for the compression screen and the picture preview screen. withPictures feeds
 * two generated pictures into CompressActivity through a faked picker result. convert presses
 * start, waits for the screen to finish, and reports each new file in the save folder by decoded
 * size, extension and three header bytes. The tests cover the input checks and removing a picked
 * picture, all three conversion modes, and paging, saving and deleting in the preview screen.
 */
package com.bramerel.edit.lthree.activity;

import static com.bramerel.edit.lthree.activity.ScreenHelpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.result.contract.MediaPickerContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressGalleryTest {

    /** A conversion screen with a 200x100 and an 80x60 picture picked. */
    private static CompressActivity withPictures() throws Exception {
        CompressActivity activity = Robolectric.buildActivity(CompressActivity.class).setup().get();
        // The pick area starts a request for a result. The test answers that request itself, so no
        // picker is ever shown.
        activity.findViewById(R.id.ll_pick_image).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<MediaModel> picked = new ArrayList<>(Arrays.asList(
                new MediaModel(picture("wide", 200, 100, Color.RED)), new MediaModel(picture("small", 80, 60, Color.BLUE))));
        // Delivers RESULT_OK with the list under the contract's data key to the pending request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MediaPickerContract.EXTRA_DATA, picked));
        settle();
        return activity;
    }

    /** Runs the conversion; returns "WxH.ext:header" of each new file, sorted. */
    private static List<String> convert(CompressActivity activity, int headerAt) throws Exception {
        File dir = new File(App.getInstance().getSavePath());
        // Names present before the run are kept so that only files this conversion creates are
        // reported.
        List<String> before = Arrays.asList(dir.list());
        activity.findViewById(R.id.tv_start).performClick();
        // Finishing the screen is the signal that every file has been written.
        waitFor(activity::isFinishing);
        List<String> made = new ArrayList<>();
        for (File file : dir.listFiles()) {
            if (!before.contains(file.getName())) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // A bounds-only decode reads the dimensions without loading pixels.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), o);
                byte[] bytes = Files.readAllBytes(file.toPath());
                // The regex keeps only the dot and extension, so "x.jpg" becomes ".jpg". headerAt
                // is where the 3 signature bytes are read: 0 for JPEG, and 8 for WebP, whose RIFF
                // header puts "WEBP" at offset 8. ISO-8859-1 maps each byte to one character.
                made.add(o.outWidth + "x" + o.outHeight + file.getName().replaceAll(".*\\.", ".") + ":"
                        + new String(bytes, headerAt, 3, "ISO-8859-1"));
            }
        }
        // Sorting makes the result independent of directory listing order.
        made.sort(null);
        return made;
    }

    @Test
    public void startNeedsPicturesAndSizeModeNeedsWidthAndHeight() throws Exception {
        CompressActivity empty = Robolectric.buildActivity(CompressActivity.class).setup().get();
        empty.findViewById(R.id.tv_start).performClick();
        // Each failed check shows a dialog. The checks run in this order: no pictures, then
        // missing width, then missing height.
        assertTrue(dialogText().contains("请选择图片"));

        CompressActivity activity = withPictures();
        TextView selected = activity.findViewById(R.id.tv_selected);
        assertEquals("已选择2张图片", selected.getText().toString());
        activity.findViewById(R.id.tv_start).performClick();
        assertTrue(dialogText().contains("请输入压缩宽"));
        ((EditText) activity.findViewById(R.id.et_width)).setText("50");
        // Width is now set but height is still empty, so the next check fires.
        activity.findViewById(R.id.tv_start).performClick();
        assertTrue(dialogText().contains("请输入压缩高"));
        // Failed checks leave the screen open.
        assertFalse(activity.isFinishing());

        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        // The first item's iv_item2 removes it from the selection, and the count drops from 2 to
        // 1.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item2).performClick();
        assertEquals("已选择1张图片", selected.getText().toString());
    }

    @Test
    public void eachModeWritesOneFilePerPicture() throws Exception {
        // The conversions in this test run with this permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CompressActivity bySize = withPictures();
        ((EditText) bySize.findViewById(R.id.et_width)).setText("50");
        ((EditText) bySize.findViewById(R.id.et_height)).setText("40");
        String jpeg = "\u00ff\u00d8\u00ff";
        // Size mode writes JPEGs at exactly the entered 50x40, even from the 200x100 picture with
        // its other aspect ratio.
        assertEquals(Arrays.asList("50x40.jpg:" + jpeg, "50x40.jpg:" + jpeg), convert(bySize, 0));

        CompressActivity byQuality = withPictures();
        ((RadioButton) byQuality.findViewById(R.id.rb_type2)).setChecked(true);
        // Position 2 in the format popup's list selects WebP, as the expected extensions show.
        byQuality.findViewById(R.id.ll_format).performClick();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class)
                .performItemClick(null, 2, 2);
        // Quality mode keeps each picture's original size.
        assertEquals(Arrays.asList("200x100.webp:WEB", "80x60.webp:WEB"), convert(byQuality, 8));

        // Scale mode at its starting 50 %.
        CompressActivity byScale = withPictures();
        ((RadioButton) byScale.findViewById(R.id.rb_type3)).setChecked(true);
        // 50 % halves each side: 200x100 becomes 100x50 and 80x60 becomes 40x30.
        assertEquals(Arrays.asList("100x50.jpg:" + jpeg, "40x30.jpg:" + jpeg), convert(byScale, 0));
    }

    @Test
    public void galleryPagesSavesShownPageAndDeletesAfterConfirming() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                picture("p0", 30, 30, Color.RED), picture("p1", 30, 30, Color.GREEN), picture("p2", 30, 30, Color.BLUE)));
        // Three 30x30 pictures, with the preview opened at index 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgPreviewActivity.class)
                .putStringArrayListExtra("Paths", paths).putExtra("Position", 1);
        ImgPreviewActivity activity = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
        settle();
        RecyclerView pages = activity.findViewById(R.id.recyclerView);
        assertEquals(3, pages.getAdapter().getItemCount());
        // The pager opens on the requested position.
        assertEquals(1, ((LinearLayoutManager) pages.getLayoutManager()).findFirstCompletelyVisibleItemPosition());

        // Clears earlier scans so only this save is counted.
        ShadowMediaScannerConnection.reset();
        activity.findViewById(R.id.save).performClick();
        settle();
        // Saving scans only the shown page's path.
        assertEquals(Arrays.asList(paths.get(1)), new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths()));

        activity.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation first; the file stays until then.
        assertTrue(dialogText().contains("确定删除此图片"));
        dialogText("确定");
        settle();
        // A confirmed delete removes the file from disk and its page from the adapter, leaving 2.
        assertFalse(new File(paths.get(1)).exists());
        assertEquals(2, pages.getAdapter().getItemCount());
    }
}
