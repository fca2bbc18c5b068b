/*
 * Tests App's folder getters, BitmapUtils' saving, merging and compressing, and FileNameUtil's
 * names. Robolectric's native graphics mode makes bitmaps really encode and decode. Each result is
 * therefore checked by decoding the written file with BitmapFactory or by reading its first bytes
 * through header. solid makes one-colour inputs of a given size and config.
 */
package com.bramerel.edit.lthree.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.bramerel.edit.lthree.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/** The rules the editors' saving rests on: folders, file names, saving, merging, compressing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    private static Bitmap solid(int w, int h, int color, Bitmap.Config config) {
        Bitmap b = Bitmap.createBitmap(w, h, config);
        b.eraseColor(color);
        return b;
    }

    private static String header(String path, int from, int to) throws IOException {
        byte[] bytes = new byte[to];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(to, in.read(bytes));
        }
        return new String(bytes, from, to - from, "ISO-8859-1");
    }

    @Test
    public void foldersAreSeparateAndMadeUnderThePicturesFolder() {
        App app = App.getInstance();
        String root = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String[] paths = {app.getSavePath(), app.getTempPath(), app.getImgPath(), app.getFilterPath(),
                app.getMattingPath()};
        // A set as large as the array shows that no two getters share a folder.
        assertEquals(paths.length, new HashSet<>(Arrays.asList(paths)).size());
        for (String path : paths) {
            assertTrue(path, path.startsWith(root + "/"));
            assertFalse(path, path.endsWith("/"));
            assertTrue(path, new File(path).isDirectory());
        }
        // A folder removed meanwhile is made again on the next call.
        new File(app.getSavePath()).delete();
        assertTrue(new File(app.getSavePath()).isDirectory());
    }

    @Test
    public void eachSaveWritesANewFileInTheFolderInAFormatThatKeepsAlpha() throws IOException {
        // This subfolder is not made beforehand; the save is expected to create it.
        String dir = App.getInstance().getTempPath() + "/nested";
        Bitmap clear = solid(8, 6, Color.argb(0x80, 0xff, 0, 0), Bitmap.Config.ARGB_8888);
        String first = BitmapUtils.saveBitmap(App.getInstance(), clear, dir);
        String second = BitmapUtils.saveBitmap(App.getInstance(), clear, dir);
        // Saving the same bitmap twice gives two different files.
        assertNotEquals(first, second);
        assertEquals(new File(dir), new File(first).getParentFile());
        // The ARGB_8888 bitmap goes to PNG, and the 0x80 alpha read back below shows that the
        // alpha was kept.
        assertTrue(first.endsWith(".png"));
        Bitmap back = BitmapFactory.decodeFile(first);
        assertEquals(8, back.getWidth());
        assertEquals(6, back.getHeight());
        assertEquals(0x80, Color.alpha(back.getPixel(3, 3)));

        // RGB_565 has no alpha, so JPEG is expected; the header check proves the content and not
        // just the file name.
        Bitmap opaque = solid(5, 5, Color.BLUE, Bitmap.Config.RGB_565);
        String jpg = BitmapUtils.saveBitmap(App.getInstance(), opaque, dir);
        assertTrue(jpg.endsWith(".jpg"));
        assertEquals("\u00ff\u00d8", header(jpg, 0, 2));

        // A null bitmap gives null instead of a path.
        assertNull(BitmapUtils.saveBitmap(App.getInstance(), null, dir));
        assertNotEquals(FileNameUtil.createFileName(), FileNameUtil.createFileName());
    }

    @Test
    public void mergeDrawsTheSecondScaledOverTheFirst() {
        Bitmap background = solid(20, 10, Color.RED, Bitmap.Config.ARGB_8888);
        // A 2x1 layer: left pixel transparent, right pixel green; stretched to 20x10.
        Bitmap layer = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        layer.setPixel(0, 0, Color.TRANSPARENT);
        layer.setPixel(1, 0, Color.GREEN);
        Bitmap merged = BitmapUtils.mergeBitmap(background, layer);
        assertEquals(20, merged.getWidth());
        assertEquals(10, merged.getHeight());
        // Pixels are sampled near the edges, away from the middle where scaling could blend the
        // two layer pixels.
        assertEquals(Color.RED, merged.getPixel(1, 5));
        assertEquals(Color.GREEN, merged.getPixel(18, 5));
        // The background is unchanged, so the merge draws onto a new bitmap.
        assertEquals(Color.RED, background.getPixel(18, 5));
    }

    @Test
    public void compressBySizeWritesTheAskedSizeAndFormat() throws IOException {
        String source = BitmapUtils.saveBitmap(App.getInstance(),
                solid(40, 30, Color.YELLOW, Bitmap.Config.ARGB_8888), App.getInstance().getTempPath());
        String out = App.getInstance().getSavePath() + "/" + FileNameUtil.createFileName() + ".webp";
        // 40x30 becomes exactly 25x10: both sides are set, so the aspect ratio is not kept.
        assertTrue(BitmapUtils.compressBySize(source, 25f, 10f, Bitmap.CompressFormat.WEBP, out));
        assertEquals("WEBP", header(out, 8, 12));
        Bitmap back = BitmapFactory.decodeFile(out);
        assertEquals(25, back.getWidth());
        assertEquals(10, back.getHeight());

        // A missing source gives false and leaves no output file behind.
        assertFalse(BitmapUtils.compressBySize(source + ".missing", 25f, 10f,
                Bitmap.CompressFormat.JPEG, out + ".jpg"));
        assertFalse(new File(out + ".jpg").exists());
    }

    @Test
    public void compressByScaleScalesBothSidesAtTheQuality() throws IOException {
        Bitmap noisy = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Varied pixels make the JPEG size depend on quality. The channels stay in range: x * 4 is
        // at most 252 and y * 5 at most 235.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                noisy.setPixel(x, y, Color.rgb(x * 4, y * 5, (x * y) % 256));
            }
        }
        String source = BitmapUtils.saveBitmap(App.getInstance(), noisy, App.getInstance().getTempPath());
        String dir = App.getInstance().getSavePath() + "/";
        // A scale of 0.5 halves both sides, so 64x48 gives 32x24.
        assertTrue(BitmapUtils.compressByScale(source, 0.5f, Bitmap.CompressFormat.JPEG, 90, dir + "half.jpeg"));
        Bitmap half = BitmapFactory.decodeFile(dir + "half.jpeg");
        assertEquals(32, half.getWidth());
        assertEquals(24, half.getHeight());
        assertEquals("\u00ff\u00d8", header(dir + "half.jpeg", 0, 2));

        // At scale 1 only the quality differs, so quality 10 must give the smaller file.
        assertTrue(BitmapUtils.compressByScale(source, 1f, Bitmap.CompressFormat.JPEG, 10, dir + "low.jpg"));
        assertTrue(BitmapUtils.compressByScale(source, 1f, Bitmap.CompressFormat.JPEG, 100, dir + "high.jpg"));
        assertEquals(64, BitmapFactory.decodeFile(dir + "low.jpg").getWidth());
        assertTrue(new File(dir + "low.jpg").length() < new File(dir + "high.jpg").length());
    }
}
