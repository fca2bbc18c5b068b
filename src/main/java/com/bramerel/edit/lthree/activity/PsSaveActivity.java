/*
 * Shows a finished picture and lets the user save a copy to the save folder or share it. path
 * stays null until a background copy succeeds, so both save and share copy the file first when
 * needed and reuse it afterwards. targetView records which button started the copy. Once the copy
 * is done, the UI-thread callback posts a RefreshMainEvent and then either confirms and finishes
 * (save button) or shares the new file (any other button). The Companion launch either hands the
 * picture back as an activity result or opens this screen with it.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.doris.media.picker.utils.MediaStoreUtils;
import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.entity.RefreshMainEvent;
import com.bramerel.edit.lthree.util.AppUtils;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.bramerel.edit.lthree.util.FileUtils;
import com.bramerel.edit.lthree.util.MediaScanHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.jvm.internal.Lambda;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;
import java.util.Objects;

public final class PsSaveActivity extends PsBaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * Set only by doSave. When non-empty it marks the picture as already copied, so later clicks
     * skip the copy.
     */
    private String path;
    /**
     * The button whose click started the pending save; onSaved compares it with the save button to
     * choose between finishing and sharing.
     */
    private View targetView;

    private final void onCancelClick(View view) {
        finish();
    }

    private final void onConfirmClick(View view) {
        // Returns RESULT_OK without copying anything.
        setResult(RESULT_OK);
        finish();
    }

    private final void onSaveClick(View view) {
        this.targetView = view;
        // Once a copy exists, another save click just finishes with RESULT_OK and writes no second
        // file.
        if (path != null && !path.isEmpty()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        saveImage();
    }

    private final void onShareClick(View view) {
        this.targetView = view;
        // A share with no copy yet goes through saveImage; onSaved then shares, because targetView
        // is not the save button.
        if (path != null && !path.isEmpty()) {
            MediaScanHelper.shareImage(this.mContext, this.path);
        } else {
            saveImage();
        }
    }

    private final void saveImage() {
        showLoading();
        // Copies the picture into the save folder on a background thread, then saves or shares it
        final class SaveTask extends Lambda implements Function0 {
            SaveTask() {
                super(0);
            }

            private void onSaved(PsSaveActivity activity) {
                activity.hideLoading();
                // Posted on each successful copy, whichever button started it, so subscribers can
                // refresh.
                EventBus.getDefault().post(new RefreshMainEvent());
                // Identity comparison against the save button's view; any other trigger, such as
                // the share button, falls through to sharing.
                if (activity.targetView == activity.findViewById(R.id.z0)) {
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    MediaScanHelper.shareImage(activity.mContext, activity.path);
                }
                // Cleared so a stale view cannot steer the next save.
                activity.targetView = null;
            }

            public final void doSave() {
                // Each save gets a new file name under the save folder. path is set before the
                // copy and cleared again if the copy fails, so the click handlers treat the
                // picture as saved only once the copy exists.
                path = App.getInstance().getSavePath() + "/" + BitmapUtils.getFileName();
                // On a failed copy, path goes back to null, so the next click tries again. Loading
                // is hidden and a toast is shown, but no event is posted and the screen stays
                // open.
                if (!FileUtils.copyFile(getPicturePath(), path)) {
                    path = null;
                    runOnUiThread(() -> {
                        hideLoading();
                        Toast.makeText(PsSaveActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }
                // Passes the new file to MediaStoreUtils.scanFile before the UI-thread step runs.
                MediaStoreUtils.scanFile(mContext, path);
                PsSaveActivity activity = PsSaveActivity.this;
                activity.runOnUiThread(() -> onSaved(activity));
            }

            @Override
            public Object invoke() {
                doSave();
                return Unit.INSTANCE;
            }
        }
        // Starts the copy at once on a new non-daemon thread with default name and priority.
        ThreadsKt.thread(true, false, null, null, -1, new SaveTask());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_save;
    }

    @Override
    protected void initViews() {
        if (!checkPictureArgument()) {
            ((QMUITopBarLayout) findViewById(R.id.l1)).setTitle("保存");
            ((QMUITopBarLayout) findViewById(R.id.l1)).addLeftBackImageButton().setOnClickListener(view -> onCancelClick(view));
            ((QMUITopBarLayout) findViewById(R.id.l1)).addRightImageButton(R.mipmap.ic_save_home, R.id.top_bar_right_image).setOnClickListener(view -> onConfirmClick(view));
            // Glide loads the source picture at AppUtils.originalSize into the preview ImageView.
            Glide.with(this.mContext).load(getPicturePath()).override(AppUtils.originalSize).into((ImageView) findViewById(R.id.z));
            findViewById(R.id.z0).setOnClickListener(view -> onSaveClick(view));
            findViewById(R.id.A0).setOnClickListener(view -> onShareClick(view));
            showBannerAd((FrameLayout) findViewById(R.id.a), (FrameLayout) findViewById(R.id.b));
        }
    }

    /** Kotlin callers name the launcher members on the class itself. */
    public static void launch(Context context, String picture) {
        // Delegates to the Companion, which either sets a result or starts this screen.
        Companion.launch(context, picture);
    }

    public static Intent createIntent(Context context, String picture) {
        // Delegates to Companion.createIntent, which rejects a null picture.
        return Companion.createIntent(context, picture);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Does nothing when context is null. A tool that an editor started for a result hands the
         * picture back as its result instead.
         */
        public final void launch(Context context, String picture) {
            Objects.requireNonNull(picture, "picture");
            // getCallingActivity is non-null only when the activity was started for a result.
            // setResult does not close it, so the caller still has to finish it.
            if (context instanceof PsBaseActivity && ((PsBaseActivity) context).getCallingActivity() != null) {
                ((PsBaseActivity) context).setResult(RESULT_OK, ((PsBaseActivity) context).buildResultIntent(picture));
            } else if (context != null) {
                // Anko starts PsSaveActivity with the path under the "Picture" extra.
                AnkoInternals.internalStartActivity(context, PsSaveActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }

        public final Intent createIntent(Context context, String picture) {
            Objects.requireNonNull(picture, "picture");
            Intent intent = new Intent(context, PsSaveActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
