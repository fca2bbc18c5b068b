/*
 * Shows one picture and lets the user tune brightness, contrast, exposure, hue, saturation or
 * sharpening with one shared slider, previewing each change on a MagicImageView. The checked
 * option button sets the slider range and the filter type. Every slider move is mapped onto that
 * filter's range by adjustValue, which also records the raw value for each option. Confirming with
 * every value at its start closes the screen at once; otherwise showAd runs first, and
 * onAdFinished saves the filtered bitmap on a worker thread and returns its path as the result.
 * Launcher builds or starts the screen with the picture path under the "Picture" extra.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.filter.base.type.FilterType;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.core.widget.TwoLineSeekBar;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * One screen edits one picture. The six float fields keep the last slider value for each option,
 * so switching away and back restores the slider, and the confirm button compares them with their
 * starting values.
 */
public final class PsAdjustActivity extends PsBaseActivity {

    /**
     * The only instance, since the Launcher constructor is private.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * Filter type sent with each slider change. The option listener sets it together with the
     * slider range, so it matches the checked button that adjustValue reads.
     */
    private FilterType adjustMode = FilterType.BRIGHTNESS;
    private float brightness;
    /**
     * Contrast starts at -50 because that slider position maps to 1.0 and is the contrast slider's
     * starting point. The other fields start at 0, which maps to 0, except saturation, where 0
     * maps to 1.0.
     */
    private float contrast = -50.0f;
    private float exposure;
    private float hue;
    private float saturation;
    private float sharpening;

    // Stores the slider value of the checked option and maps it onto that filter's range.
    private final float adjustValue(float value) {
        // The checked button, not adjustMode, picks the branch. With no button checked the id is
        // -1, so the default returns 0.0 and no field changes.
        switch (((RadioGroup) findViewById(R.id.rg_adjust)).getCheckedRadioButtonId()) {
            case com.jysap.etqni.gerdzgy.R.id.rb_adjust_brightness:
                brightness = value;
                // Slider -100..100 becomes a percentage, then -0.5..0.5. For example, value=50 gives
                // 75, which gives 0.25. Ties round up, so value=1 gives 51 and value=-1 gives 50.
                return mapRange(MathKt.roundToInt((100 + value) / 2), -0.5f, 0.5f);
            case com.jysap.etqni.gerdzgy.R.id.rb_adjust_contrast:
                contrast = value;
                // The starting contrast value=-50 gives 25 and maps to 1.0. value=100 maps to 4.0.
                return mapRange(MathKt.roundToInt((100 + value) / 2), 0.0f, 4.0f);
            // value=-100 gives 0 and maps to -2.0; value=0 gives 50 and maps to 0.0.
            case com.jysap.etqni.gerdzgy.R.id.rb_adjust_exposure:
                exposure = value;
                return mapRange(MathKt.roundToInt((100 + value) / 2), -2.0f, 2.0f);
            case com.jysap.etqni.gerdzgy.R.id.rb_adjust_hue:
                hue = value;
                // Hue uses a different percentage formula because its slider value is in 0..360.
                // For example, value=90 gives 25, which maps back to 90. The result moves in steps of
                // 3.6.
                return mapRange(MathKt.roundToInt((100 * value) / 360.0f), 0.0f, 360.0f);
            case com.jysap.etqni.gerdzgy.R.id.rb_adjust_saturation:
                saturation = value;
                // value=0 gives 50 and maps to 1.0.
                return mapRange(MathKt.roundToInt((100 + value) / 2), 0.0f, 2.0f);
            case com.jysap.etqni.gerdzgy.R.id.rb_adjust_sharpening:
                sharpening = value;
                // value=0 maps to 0. The ends -100 and 100 map to -4.0 and 4.0.
                return mapRange(MathKt.roundToInt((100 + value) / 2), -4.0f, 4.0f);
            default:
                return 0.0f;
        }
    }

    /**
     * Connects the option buttons and the slider: a button change reconfigures the slider for that
     * option, and a slider move sends the mapped value and adjustMode to the image view.
     * Brightness is checked after the option listener is registered, so the listener sets the
     * first mode and range, unless brightness was already checked, in which case RadioGroup skips
     * the callback. The slider listener is attached only after that, so this first setup never
     * reaches onSeekChanged.
     */
    private final void initAdjustViews() {
        ((RadioGroup) findViewById(R.id.rg_adjust))
                .setOnCheckedChangeListener(
                        (group, checkedId) -> {
                            // Each case follows the same order: record the mode, call reset() and setRange()
                            // on the slider, then restore the stored value and its text. Skipping
                            // setValue would leave the previous option's position on the slider.
                            switch (checkedId) {
                                case com.jysap.etqni.gerdzgy.R.id.rb_adjust_brightness:
                                    adjustMode = FilterType.BRIGHTNESS;
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).reset();
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar))
                                            .setRange(-100, 100, 0, 1.0f);
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).setValue(brightness);
                                    ((TextView) findViewById(R.id.tv_value))
                                            .setText(String.valueOf(brightness));
                                    return;
                                // Contrast's range call passes -50 where the others pass 0,
                                // matching the contrast field's starting value.
                                case com.jysap.etqni.gerdzgy.R.id.rb_adjust_contrast:
                                    adjustMode = FilterType.CONTRAST;
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).reset();
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar))
                                            .setRange(-100, 100, -50, 1.0f);
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).setValue(contrast);
                                    ((TextView) findViewById(R.id.tv_value))
                                            .setText(String.valueOf(contrast));
                                    return;
                                case com.jysap.etqni.gerdzgy.R.id.rb_adjust_exposure:
                                    adjustMode = FilterType.EXPOSURE;
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).reset();
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar))
                                            .setRange(-100, 100, 0, 1.0f);
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).setValue(exposure);
                                    ((TextView) findViewById(R.id.tv_value))
                                            .setText(String.valueOf(exposure));
                                    return;
                                // Hue's slider runs 0..360 instead of -100..100, which is why
                                // adjustValue has a separate formula for it.
                                case com.jysap.etqni.gerdzgy.R.id.rb_adjust_hue:
                                    adjustMode = FilterType.HUE;
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).reset();
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).setRange(0, 360, 0, 1.0f);
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).setValue(hue);
                                    ((TextView) findViewById(R.id.tv_value)).setText(String.valueOf(hue));
                                    return;
                                case com.jysap.etqni.gerdzgy.R.id.rb_adjust_saturation:
                                    adjustMode = FilterType.SATURATION;
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).reset();
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar))
                                            .setRange(-100, 100, 0, 1.0f);
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).setValue(saturation);
                                    ((TextView) findViewById(R.id.tv_value))
                                            .setText(String.valueOf(saturation));
                                    return;
                                case com.jysap.etqni.gerdzgy.R.id.rb_adjust_sharpening:
                                    adjustMode = FilterType.SHARPEN;
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).reset();
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar))
                                            .setRange(-100, 100, 0, 1.0f);
                                    ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar)).setValue(sharpening);
                                    ((TextView) findViewById(R.id.tv_value))
                                            .setText(String.valueOf(sharpening));
                                    return;
                                default:
                                    return;
                            }
                        });
        ((RadioGroup) findViewById(R.id.rg_adjust)).check(com.jysap.etqni.gerdzgy.R.id.rb_adjust_brightness);
        ((TwoLineSeekBar) findViewById(R.id.two_line_seek_bar))
                .setOnSeekChangeListener(
                        new TwoLineSeekBar.OnSeekChangeListener() {
                            // adjustValue stores value in the checked option's field and also
                            // returns the mapped amount. The fields that the option switch and the
                            // confirm button read are therefore updated here, before the filter
                            // changes.
                            @Override
                            public void onSeekChanged(float value, float step) {
                                ((MagicImageView) findViewById(R.id.magic_image_view))
                                        .adjustFilter(adjustValue(value), adjustMode);
                            }

                            // Only the displayed number changes here; the fields and the image are
                            // updated in onSeekChanged.
                            @Override
                            public void onValueChanged(float value, float step) {
                                ((TextView) findViewById(R.id.tv_value)).setText(String.valueOf(value));
                            }
                        });
    }

    // Maps a percentage (0..100) linearly onto the range [min, max].
    private final float mapRange(int percent, float min, float max) {
        // For example, percent=25 with -2..2 gives -1.0. Values outside 0..100 are not clamped.
        return (max - min) * percent / 100.0f + min;
    }

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_ps_adjust;
    }

    @Override
    protected void initViews() {
        // A true result means the picture path was empty and finish() has already been called, so
        // none of the screen is set up.
        if (!checkPictureArgument()) {
            ((QMUITopBarLayout) findViewById(R.id.top_bar)).setTitle("调整");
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
                                // These are the fields' starting values. When all match, the
                                // screen finishes with no ad, no save and no result set, so the
                                // caller gets RESULT_CANCELED. Any other value goes through
                                // showAd, whose onAdFinished leads to saveImage.
                                if (contrast == -50.0f
                                        && exposure == 0.0f
                                        && saturation == 0.0f
                                        && sharpening == 0.0f
                                        && brightness == 0.0f
                                        && hue == 0.0f) {
                                    finish();
                                } else {
                                    showAd();
                                }
                            });
            // On success showBitmap sizes and shows the picture. On failure only a tip is shown
            // over the top bar, and the screen stays open.
            loadBitmap(
                    new Function1<Bitmap, Unit>() {
                        @Override
                        public Unit invoke(Bitmap obj) {
                            onBitmapReady(obj);
                            return Unit.INSTANCE;
                        }

                        public final void onBitmapReady(Bitmap bitmap) {
                            PsAdjustActivity.this.showBitmap(bitmap);
                        }
                    },
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            onLoadFailed();
                            return Unit.INSTANCE;
                        }

                        public final void onLoadFailed() {
                            PsAdjustActivity.this.showTip(
                                    findViewById(R.id.top_bar), "图片错误");
                        }
                    });
            showBannerAd((FrameLayout) findViewById(R.id.fl_ad_first), (FrameLayout) findViewById(R.id.fl_ad_second));
            // The slider is wired right away, while the picture may still be loading. The filter
            // type is set on the view only when showBitmap's posted block runs.
            initAdjustViews();
        }
    }

    /**
     * Fits the view to the picture's aspect ratio inside the container, then hands it the bitmap
     * and the adjust filter.
     */
    private final void showBitmap(Bitmap bitmap) {
        ((MagicImageView) findViewById(R.id.magic_image_view)).setZOrderOnTop(false);
        // Posted so the container's width and height are read on a later turn of the UI thread
        // rather than inside the load callback.
        findViewById(R.id.fl_container)
                .post(
                        () -> {
                            ViewGroup.LayoutParams layoutParams =
                                    findViewById(R.id.magic_image_view)
                                            .getLayoutParams();
                            float ratio =
                                    (float) bitmap.getWidth()
                                            / bitmap.getHeight();
                            // A picture that is wider than the container, relative to its height,
                            // fills the width; otherwise it fills the height. Example: a 2000x1000
                            // bitmap (ratio 2) in a 1000x1500 container (ratio 0.67) gets
                            // 1000x500. A 1000x2000 bitmap (ratio 0.5) in the same container gets
                            // 750x1500.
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
                            findViewById(R.id.magic_image_view)
                                    .setLayoutParams(layoutParams);
                            ((MagicImageView) findViewById(R.id.magic_image_view))
                                    .setImageBitmap(bitmap);
                            ((MagicImageView) findViewById(R.id.magic_image_view))
                                    .setFilter(FilterType.IMAGE_ADJUST);
                        });
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        // After the ad, saving is queued on the UI thread through the top bar's message queue,
        // once super.onAdFinished has returned.
        findViewById(R.id.top_bar)
                .post(
                        () -> {
                            saveImage();
                        });
    }

    /**
     * Works in two phases. The loading indicator is shown on the calling thread, then a worker
     * thread renders and writes the picture and switches back to the UI thread to return the path.
     */
    private final void saveImage() {
        showLoading();
        // Kotlin's thread() helper is called with these settings: start at once, not a daemon,
        // default class loader and name, and priority -1, which leaves the thread's priority
        // unchanged.
        ThreadsKt.thread(
                true,
                false,
                null,
                null,
                -1,
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        try {
                            ((MagicImageView) findViewById(R.id.magic_image_view)).prepareBitmap();
                            // The one-second pause between prepareBitmap() and getBitmap() runs on the
                            // background thread, not the UI thread.
                            Thread.sleep(1000L);
                            // saveBitmap returns a String that is sent back as the result path.
                            String picture =
                                    BitmapUtils.saveBitmap(mContext,
                                            ((MagicImageView) findViewById(
                                                            R.id.magic_image_view))
                                                    .getBitmap(),
                                            App.getInstance().getSavePath());
                            // UI work is posted back, so the indicator is hidden and the result is
                            // set only after the file write has returned.
                            runOnUiThread(
                                    () -> {
                                        hideLoading();
                                        // The caller's registerSaveLauncher treats RESULT_OK as a
                                        // signal to finish too.
                                        setResult(RESULT_OK, buildResultIntent(picture));
                                        finish();
                                    });
                        } catch (Throwable th) {
                            // On any failure the throwable leaves the worker's block unchanged,
                            // and the UI-thread step above does not run.
                            throw rethrow(th);
                        }
                        return Unit.INSTANCE;
                    }

                    // Rethrows any throwable unchanged, checked ones included.
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        // The cast to T is erased at run time, so the original throwable is thrown
                        // as it is. The RuntimeException return type only lets callers write throw
                        // rethrow(th).
                        throw (T) thrown;
                    }
                });
    }

    /**
     * Entry points for callers. Both put the picture path under "Picture", the key that
     * checkPictureArgument reads.
     */
    public static final class Launcher {
        private Launcher() {}

        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsAdjustActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }

        public final void start(Context context, String picture) {
            // A null context is ignored and nothing starts. Otherwise Anko builds the intent from
            // the pair, so the extra matches the one createIntent sets.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsAdjustActivity.class,
                        new Pair[] {TuplesKt.to("Picture", picture)});
            }
        }
    }
}
