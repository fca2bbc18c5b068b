/*
 * Runs a mosaic screen on top of PsBaseActivity. initViews wires the top bar, the undo and redo
 * buttons and a size slider, and loads the picture into a MosaicView sized to its aspect ratio
 * after layout. Confirming does not save directly: it calls showAd(), and onAdFinished later posts
 * saveIfEdited to the top bar. saveIfEdited writes the edited bitmap on a background thread and
 * opens PsSaveActivity with the path, or just finishes when no mosaic was painted.
 */
package com.bramerel.edit.lthree.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.MosaicView;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Mosaic screen: loads the picture passed under "Picture", lets the user adjust the mosaic size
 * and undo or redo, and hands the edited bitmap to the save screen, or back to the editor that
 * opened it.
 */
public final class PsMosaicActivity extends PsBaseActivity {

    /**
     * Shared entry point for starting this screen; Launcher's constructor is private, so this
     * field holds its only instance.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * The image is saved only when mosaicView.hasMosaic() returns true. Otherwise the screen closes
     * without writing a file or opening the save screen.
     */
    private final void saveIfEdited() {
        MosaicView mosaicView = findViewById(R.id.mosaic_view);
        if (mosaicView.hasMosaic()) {
            // showLoading is paired with the hideLoading in finishWith on the saving path; the
            // else branch never shows it.
            showLoading();

            // Writes the edited bitmap on a worker thread, then hands it to
            // PsSaveActivity.Companion.launch on the UI thread.
            final class SaveMosaicTask extends Lambda implements Function0 {

                SaveMosaicTask() {
                    super(0);
                }

                /**
                 * Static, so the activity is passed in when it is posted from the worker thread.
                 * It hides the loading state, opens the save screen with the saved path, then
                 * finishes this screen.
                 */
                private static final void finishWith(PsMosaicActivity owner, String picture) {
                    owner.hideLoading();
                    PsSaveActivity.Companion.launch(owner.mContext, picture);
                    owner.finish();
                }

                /**
                 * Runs off the main thread. It re-finds the MosaicView, takes its current bitmap
                 * with the painted mosaic, and saves it with BitmapUtils.saveBitmap under App's
                 * save path. It then posts back to the UI thread for finishWith.
                 */
                public final void runSave() {
                    MosaicView mosaicView = findViewById(R.id.mosaic_view);
                    Bitmap edited = mosaicView.getImageBitmap();
                    String picture = BitmapUtils.saveBitmap(mContext, edited, App.getInstance().getSavePath());
                    runOnUiThread(() -> finishWith(PsMosaicActivity.this, picture));
                }

                @Override
                public Object invoke() {
                    runSave();
                    return Unit.INSTANCE;
                }
            }

            // Kotlin's thread(): starts at once, is not a daemon, uses the default class loader
            // and name, and priority -1 keeps the default priority.
            ThreadsKt.thread(true, false, null, null, -1, new SaveMosaicTask());
        } else {
            finish();
        }
    }

    /**
     * Deferred with post so the container has been laid out and reports real sizes, not 0, when
     * fitMosaicToFrame reads them.
     */
    private void showBitmapAfterLayout(Bitmap resource) {
        findViewById(R.id.image_container).post(() -> fitMosaicToFrame(PsMosaicActivity.this, resource));
    }

    /**
     * Fills the limiting side of the container while keeping the picture's ratio. With a 1080x1200
     * container (0.9) and a 1200x900 bitmap (1.333), width wins, giving 1080x810. A 900x1600
     * bitmap (0.5625) fits by height, giving 675x1200.
     */
    private static final void fitMosaicToFrame(PsMosaicActivity owner, Bitmap bitmap) {
        ViewGroup.LayoutParams layoutParams = owner.findViewById(R.id.mosaic_view).getLayoutParams();
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        if (ratio > (float) owner.findViewById(R.id.image_container).getWidth() / owner.findViewById(R.id.image_container).getHeight()) {
            layoutParams.width = owner.findViewById(R.id.image_container).getWidth();
            layoutParams.height = (int) (owner.findViewById(R.id.image_container).getWidth() / ratio);
        } else {
            layoutParams.width = (int) (owner.findViewById(R.id.image_container).getHeight() * ratio);
            layoutParams.height = owner.findViewById(R.id.image_container).getHeight();
        }

        owner.findViewById(R.id.mosaic_view).setLayoutParams(layoutParams);
        ((MosaicView) owner.findViewById(R.id.mosaic_view)).setImageBitmap(bitmap);
    }

    /**
     * Reached through post from onAdFinished, so the save step runs on the main thread only after
     * the ad flow reports it is done.
     */
    private static final void onTopBarReady(PsMosaicActivity owner) {
        owner.saveIfEdited();
    }

    private static final void onCancelClick(PsMosaicActivity owner, View view) {
        owner.finish();
    }

    /**
     * Confirm only starts the ad; saving is driven from onAdFinished, not from here.
     */
    private static final void onSureClick(PsMosaicActivity owner, View view) {
        owner.showAd();
    }

    /**
     * Undo and redo are handled inside MosaicView; this screen keeps no edit history of its own.
     */
    private static final void onUndoClick(PsMosaicActivity owner, View view) {
        ((MosaicView) owner.findViewById(R.id.mosaic_view)).undo();
    }

    private static final void onRedoClick(PsMosaicActivity owner, View view) {
        ((MosaicView) owner.findViewById(R.id.mosaic_view)).redo();
    }

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_ps_mosaic;
    }

    @Override
    protected void initViews() {
        // When checkPictureArgument() returns true, no listeners, bitmap load or banner are set
        // up.
        if (checkPictureArgument()) {
            return;
        }

        ((QMUITopBarLayout) findViewById(R.id.top_bar)).setTitle("\u9a6c\u8d5b\u514b");
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).addLeftImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_cancel, com.jysap.etqni.gerdzgy.R.id.top_bar_left_image).setOnClickListener((view) -> onCancelClick(PsMosaicActivity.this, view));
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).addRightImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_sure, com.jysap.etqni.gerdzgy.R.id.top_bar_right_image).setOnClickListener((view) -> onSureClick(PsMosaicActivity.this, view));

        final class BitmapCallback extends Lambda implements Function1 {

            BitmapCallback() {
                super(1);
            }

            public final void onBitmap(Bitmap it) {
                showBitmapAfterLayout(it);
            }

            @Override
            public Object invoke(Object obj) {
                onBitmap((Bitmap) obj);
                return Unit.INSTANCE;
            }
        }

        final class ErrorCallback extends Lambda implements Function0 {

            ErrorCallback() {
                super(0);
            }

            public final void run() {
                showTip(findViewById(R.id.top_bar), "\u56fe\u7247\u9519\u8bef");
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }

        loadBitmap(new BitmapCallback(), new ErrorCallback());

        ((SeekBar) findViewById(R.id.sb_mosaic_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The label shows progress plus 10, so the bar at 0 reads 10 and at 40 reads 50. This
            // matches the size later passed to setMosaicSize.
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((TextView) findViewById(R.id.tv_mosaic_size)).setText(String.valueOf(progress + 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The MosaicView size changes only when the touch ends, not on every progress step.
            // For example, progress 40 sets a size of 50.0f.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((MosaicView) findViewById(R.id.mosaic_view)).setMosaicSize(((SeekBar) findViewById(R.id.sb_mosaic_size)).getProgress() + 10.0f);
            }
        });

        findViewById(R.id.btn_undo).setOnClickListener((view) -> onUndoClick(PsMosaicActivity.this, view));
        findViewById(R.id.btn_redo).setOnClickListener((view) -> onRedoClick(PsMosaicActivity.this, view));
        showBannerAd((FrameLayout) findViewById(R.id.extra_frame1), (FrameLayout) findViewById(R.id.extra_frame2));
    }

    /**
     * Calls the base class first, then posts onTopBarReady through the top bar so that
     * saveIfEdited runs on the main thread in a later message.
     */
    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        findViewById(R.id.top_bar).post(() -> onTopBarReady(PsMosaicActivity.this));
    }

    /**
     * start launches the screen directly and does nothing for a null context, while newIntent
     * returns an Intent for callers that start it themselves. Both store the path under the
     * "Picture" key.
     */
    public static final class Launcher {

        private Launcher() {
        }

        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsMosaicActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }

        public final Intent newIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsMosaicActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
