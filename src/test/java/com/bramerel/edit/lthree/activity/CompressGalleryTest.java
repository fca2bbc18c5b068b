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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressGalleryTest {

    /** A conversion screen with two pictures (200x100 and 80x60) picked. */
    private static CompressActivity withPictures() throws Exception {
        CompressActivity activity = Robolectric.buildActivity(CompressActivity.class).setup().get();
        activity.findViewById(R.id.ll_pick_image).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<MediaModel> picked = new ArrayList<>(Arrays.asList(
                new MediaModel(picture("wide", 200, 100, Color.RED)), new MediaModel(picture("small", 80, 60, Color.BLUE))));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MediaPickerContract.EXTRA_DATA, picked));
        settle();
        return activity;
    }

    private static Set<String> saved() {
        String[] names = new File(App.getInstance().getSavePath()).list();
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }

    /** Starts the conversion and returns the files it wrote, in the order of the pictures' sizes. */
    private static File[] convert(CompressActivity activity) {
        Set<String> before = saved();
        activity.findViewById(R.id.tv_start).performClick();
        waitFor(activity::isFinishing);
        Set<String> after = saved();
        after.removeAll(before);
        File[] files = after.stream().map(name -> new File(App.getInstance().getSavePath(), name)).toArray(File[]::new);
        Arrays.sort(files, (a, b) -> Long.compare(BitmapFactory.decodeFile(b.getPath()).getWidth(), BitmapFactory.decodeFile(a.getPath()).getWidth()));
        return files;
    }

    private static byte[] head(File file, int from, int length) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] all = in.readAllBytes();
            return Arrays.copyOfRange(all, from, from + length);
        }
    }

    @Test
    public void startNeedsPicturesAndSizeModeNeedsWidthAndHeight() throws Exception {
        CompressActivity empty = Robolectric.buildActivity(CompressActivity.class).setup().get();
        empty.findViewById(R.id.tv_start).performClick();
        assertTrue(dialogText().contains("请选择图片"));

        CompressActivity activity = withPictures();
        TextView selected = activity.findViewById(R.id.tv_selected);
        assertEquals("已选择2张图片", selected.getText().toString());
        activity.findViewById(R.id.tv_start).performClick();
        assertTrue(dialogText().contains("请输入压缩宽"));
        ((EditText) activity.findViewById(R.id.et_width)).setText("50");
        activity.findViewById(R.id.tv_start).performClick();
        assertTrue(dialogText().contains("请输入压缩高"));
        assertFalse(activity.isFinishing());

        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item2).performClick();
        assertEquals("已选择1张图片", selected.getText().toString());
    }

    @Test
    public void eachModeWritesOneFilePerPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CompressActivity bySize = withPictures();
        ((EditText) bySize.findViewById(R.id.et_width)).setText("50");
        ((EditText) bySize.findViewById(R.id.et_height)).setText("40");
        File[] files = convert(bySize);
        assertEquals(2, files.length);
        for (File file : files) {
            assertTrue(file.getName().endsWith(".jpg"));
            assertEquals(50, BitmapFactory.decodeFile(file.getPath()).getWidth());
            assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getHeight());
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(file, 0, 2));
        }

        // Quality mode keeps the size; webp is picked in the format popup.
        CompressActivity byQuality = withPictures();
        ((RadioButton) byQuality.findViewById(R.id.rb_type2)).setChecked(true);
        byQuality.findViewById(R.id.ll_format).performClick();
        ListView formats = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        formats.performItemClick(null, 2, 2);
        assertEquals("webp", ((TextView) byQuality.findViewById(R.id.tv_format)).getText().toString());
        files = convert(byQuality);
        assertEquals(2, files.length);
        assertTrue(files[0].getName().endsWith(".webp"));
        assertEquals("WEBP", new String(head(files[0], 8, 4), "US-ASCII"));
        assertEquals(200, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        assertEquals(80, BitmapFactory.decodeFile(files[1].getPath()).getWidth());

        // Scale mode at its starting 50 %.
        CompressActivity byScale = withPictures();
        ((RadioButton) byScale.findViewById(R.id.rb_type3)).setChecked(true);
        files = convert(byScale);
        assertEquals(2, files.length);
        assertEquals(100, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        assertEquals(50, BitmapFactory.decodeFile(files[0].getPath()).getHeight());
        assertEquals(40, BitmapFactory.decodeFile(files[1].getPath()).getWidth());
    }

    @Test
    public void galleryPagesSavesShownPageAndDeletesAfterConfirming() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                picture("p0", 30, 30, Color.RED), picture("p1", 30, 30, Color.GREEN), picture("p2", 30, 30, Color.BLUE)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgPreviewActivity.class)
                .putStringArrayListExtra("Paths", paths).putExtra("Position", 1);
        ImgPreviewActivity activity = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
        settle();
        RecyclerView pages = activity.findViewById(R.id.recyclerView);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(1, ((LinearLayoutManager) pages.getLayoutManager()).findFirstCompletelyVisibleItemPosition());

        ShadowMediaScannerConnection.reset();
        activity.findViewById(R.id.save).performClick();
        settle();
        assertEquals(new HashSet<>(Arrays.asList(paths.get(1))), ShadowMediaScannerConnection.getSavedPaths());

        activity.findViewById(R.id.delete).performClick();
        assertTrue(dialogText().contains("确定删除此图片"));
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        settle();
        assertFalse(new File(paths.get(1)).exists());
        assertEquals(2, pages.getAdapter().getItemCount());
        assertTrue(new File(paths.get(0)).exists() && new File(paths.get(2)).exists());
    }
}
