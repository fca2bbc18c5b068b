/*
 * Shows the picture in a BlurView and lets a seek bar set the blur strength, applying it only when
 * the user releases the bar. Confirm always goes through showAd, and onAdFinished then saves the
 * view's image on a worker thread and returns its path as the result. Cancel just finishes. The
 * launcher only builds intents that carry the path under the "Picture" extra.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.BlurView;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PsBlurActivity extends PsBaseActivity {

    public static final Launcher launcher = new Launcher();

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_ps_blur;
    }

    @Override
    protected void initViews() {
        // True means the path was empty and finish() has already run, so no view is set up.
        if (checkPictureArgument()) {
            return;
        }
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).setTitle("虚化");
        ((QMUITopBarLayout) findViewById(R.id.top_bar))
                .addLeftImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_cancel,
                        com.jysap.etqni.gerdzgy.R.id.top_bar_left_image)
                .setOnClickListener(
                        view -> {
                            finish();
                        });
        ((QMUITopBarLayout) findViewById(R.id.top_bar))
                .addRightImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_sure,
                        com.jysap.etqni.gerdzgy.R.id.top_bar_right_image)
                .setOnClickListener(
                        view -> {
                            // Every confirm goes through the ad. There is no check for an
                            // unchanged blur, so even an untouched picture is saved.
                            showAd();
                        });
        // A failed load only shows a tip over the top bar. The seek bar is still wired below, and
        // the screen stays open.
        loadBitmap(
                new Function1<Bitmap, Unit>() {
                    @Override
                    public Unit invoke(Bitmap obj) {
                        onBitmapReady(obj);
                        return Unit.INSTANCE;
                    }

                    public final void onBitmapReady(Bitmap bitmap) {
                        PsBlurActivity.this.showBitmap(bitmap);
                    }
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        onLoadFailed();
                        return Unit.INSTANCE;
                    }

                    public final void onLoadFailed() {
                        PsBlurActivity.this.showTip(
                                findViewById(R.id.top_bar), "图片错误");
                    }
                });
        ((SeekBar) findViewById(R.id.seek_bar_blur))
                .setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            // Blur is applied only when the finger lifts, not while dragging.
                            // Progress is divided by 100, so progress 35 gives 0.35, and with a
                            // max of 100 the blur runs from 0.0 to 1.0.
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                ((BlurView) findViewById(R.id.blur_view))
                                        .setBlur(((SeekBar) findViewById(R.id.seek_bar_blur))
                                                        .getProgress() / 100.0f);
                            }
                        });
        showBannerAd((FrameLayout) findViewById(R.id.fl_ad_first), (FrameLayout) findViewById(R.id.fl_ad_second));
    }

    /**
     * Fits the BlurView to the picture's aspect ratio inside the container and hands it the
     * bitmap. No filter type is set here.
     */
    private final void showBitmap(Bitmap bitmap) {
        // Posted so the container size is read on a later turn of the UI thread, not inside the
        // load callback.
        findViewById(R.id.fl_container)
                .post(
                        () -> {
                            ViewGroup.LayoutParams layoutParams =
                                    findViewById(R.id.blur_view)
                                            .getLayoutParams();
                            float ratio =
                                    (float) bitmap.getWidth()
                                            / bitmap.getHeight();
                            // Example: a 1200x1600 bitmap (ratio 0.75) in a 1080x1200 container
                            // (ratio 0.9) takes the height branch and gets 900x1200. A 1600x900
                            // bitmap (ratio 1.78) in the same container fills the width and gets
                            // 1080x607, because the int cast drops the fraction.
                            if (ratio > ((float) findViewById(R.id.fl_container).getWidth())
                                            / findViewById(R.id.fl_container).getHeight()) {
                                layoutParams.width =
                                        findViewById(R.id.fl_container)
                                                .getWidth();
                                layoutParams.height =
                                        (int)
                                                (findViewById(R.id.fl_container)
                                                                .getWidth()
                                                        / ratio);
                            } else {
                                layoutParams.width =
                                        (int)
                                                (findViewById(R.id.fl_container).getHeight()
                                                        * ratio);
                                layoutParams.height =
                                        findViewById(R.id.fl_container).getHeight();
                            }
                            findViewById(R.id.blur_view)
                                    .setLayoutParams(layoutParams);
                            ((BlurView) findViewById(R.id.blur_view)).setImageBitmap(bitmap);
                        });
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        // Saving is queued on the UI thread through the top bar's message queue after
        // super.onAdFinished returns.
        findViewById(R.id.top_bar)
                .post(
                        () -> {
                            saveImage();
                        });
    }

    /**
     * The bitmap written is whatever BlurView.getImageBitmap returns, read from the worker thread.
     */
    private void saveImage() {
        showLoading();
        // Same thread() arguments as the adjust screen: started at once, not a daemon, default
        // loader and name, and priority left as it is.
        ThreadsKt.thread(
                true,
                false,
                null,
                null,
                -1,
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        String picture =
                                BitmapUtils.saveBitmap(mContext,
                                        ((BlurView) PsBlurActivity.this.findViewById(R.id.blur_view))
                                                .getImageBitmap(),
                                        App.getInstance().getSavePath());
                        // Back on the UI thread the indicator is hidden, the path is returned with
                        // RESULT_OK, and the screen closes.
                        PsBlurActivity.this.runOnUiThread(
                                () -> {
                                    hideLoading();
                                    // The caller's registerSaveLauncher treats RESULT_OK as a
                                    // signal to finish too.
                                    setResult(RESULT_OK, buildResultIntent(picture));
                                    finish();
                                });
                        return Unit.INSTANCE;
                    }
                });
    }

    /**
     * Unlike the adjust screen's launcher, this one offers no start method. Callers launch the
     * intent themselves, for example through a result launcher.
     */
    public static final class Launcher {

        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsBlurActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }

        /**
         * Private, so the static launcher field is the only instance.
         */
        private Launcher() {}
    }
}
