/*
 * Builds the main screen: it places the home fragment, then wires each entry view to what it
 * opens. Some entries start a screen at once. Four first open the media picker for one image and
 * send the result on by request code. The rest list saved files, offer a tutorial list or look up
 * a database row. The picker launcher is registered in initViews, and pick uses it later when an
 * entry is tapped. Most next screens get their paths as the Intent extras "Picture", "Paths" and
 * "Position".
 */
package com.bramerel.edit.lthree.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.ad.AdActivity;
import com.bramerel.edit.lthree.entity.Tab1Model;
import com.bramerel.edit.lthree.fragment.HomeFrament;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;

import org.litepal.LitePal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main screen: the home page, and one entry for each screen that nothing else starts.
 */
public class LauncherActivity extends AdActivity {

    /** Picker request codes of the screens that open on one picture. */
    private static final int PICK_SPACE = 1;
    private static final int PICK_MASK = 2;
    private static final int PICK_PS = 3;
    private static final int PICK_PREVIEW = 4;

    /** The tutorial lists of VideoActivity, in the order of its type. */
    private static final String[] VIDEO_TITLES = {"滤镜教学", "拼图教学", "裁剪教学", "抠图教学", "涂鸦教学"};

    private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {
        // After recreation the fragment manager has already restored the home fragment, so this
        // check keeps a second fresh copy from replacing it; commitNow adds the fragment at once
        // rather than later.
        if (getSupportFragmentManager().findFragmentById(R.id.home_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_container, new HomeFrament())
                    .commitNow();
        }
        // Registered here because initViews runs from onCreate, and registerForActivityResult must
        // be called before the activity is started.
        pickerLauncher = registerForActivityResult(new MediaPickerContract(), this::onPickerResult);

        onEntry(R.id.entry_camera, v -> startActivity(new Intent(mContext, CameraActivity.class)));
        onEntry(R.id.entry_compress, v -> startActivity(new Intent(mContext, CompressActivity.class)));
        onEntry(R.id.entry_space, v -> pick(PICK_SPACE));
        onEntry(R.id.entry_mask, v -> pick(PICK_MASK));
        onEntry(R.id.entry_ps, v -> pick(PICK_PS));
        onEntry(R.id.entry_preview, v -> pick(PICK_PREVIEW));
        onEntry(R.id.entry_works, this::openWorks);
        onEntry(R.id.entry_video, v -> chooseVideo());
        onEntry(R.id.entry_type, v -> openShortcut());
        onEntry(R.id.entry_setting, v -> startActivity(new Intent(mContext, SettingActivity.class)));
        onEntry(R.id.entry_about, v -> startActivity(new Intent(mContext, AboutActivity.class)));
    }

    /**
     * Each id must exist in activity_launcher; findViewById returns null otherwise and setting the
     * listener throws.
     */
    private void onEntry(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    private void pick(int requestCode) {
        // The request code travels with the parameter and comes back on the result, so
        // onPickerResult can tell which entry asked.
        pickerLauncher.launch(new MediaPickerParameter().image().requestCode(requestCode));
    }

    private void onPickerResult(MediaPickerResult result) {
        // When the picker returns no pick, nothing opens.
        if (!result.isPicker()) {
            return;
        }
        // Only the first path is used, as each of these screens opens on one picture; a request
        // code outside the four cases opens nothing.
        String path = result.getFirstPath();
        switch (result.getRequestCode()) {
            case PICK_SPACE:
                startWithPicture(SpaceActivity.class, path);
                break;
            case PICK_MASK:
                startWithPicture(MaskActivity.class, path);
                break;
            case PICK_PS:
                PsActivity.companion.launch(mContext, path);
                break;
            case PICK_PREVIEW:
                startWithPicture(PreviewImgActivity.class, path);
                break;
        }
    }

    private void startWithPicture(Class<?> screen, String path) {
        Intent intent = new Intent(mContext, screen);
        // The path travels under the "Picture" key.
        intent.putExtra("Picture", path);
        startActivity(intent);
    }

    /** The saved pictures, newest first, in ImgPreviewActivity; a tip when there are none. */
    private void openWorks(View anchor) {
        // listFiles returns null when the folder cannot be listed; the filter keeps plain files
        // only, so subfolders are not shown.
        File[] files = new File(App.getInstance().getSavePath()).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            showTip(anchor, "暂无作品");
            return;
        }
        // Comparing b to a puts newer times first: files modified at 100 and 200 end up ordered
        // 200, then 100. Long.compare avoids the overflow that subtracting the times could cause.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
        intent.putStringArrayListExtra("Paths", paths);
        // Position 0 opens the gallery on the newest picture.
        intent.putExtra("Position", 0);
        startActivity(intent);
    }

    private void chooseVideo() {
        // The tapped index, 0 to 4 in VIDEO_TITLES order, is passed on as the tutorial type.
        new AlertDialog.Builder(mContext)
                .setTitle("教程")
                .setItems(VIDEO_TITLES, (dialog, which) -> VideoActivity.start(mContext, which))
                .show();
    }

    /** The first shortcut row, saved first when there is none. */
    private void openShortcut() {
        // findFirst returns null on an empty table; the new default row is saved first so that it
        // has a database id to pass.
        Tab1Model model = LitePal.findFirst(Tab1Model.class);
        if (model == null) {
            model = new Tab1Model();
            model.save();
        }
        TypeActivity.companion.start(mContext, model.getId());
    }
}
