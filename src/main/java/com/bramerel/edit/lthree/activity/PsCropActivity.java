/*
 * Runs a crop screen on top of PsBaseActivity. initViews wires the top bar and asks loadBitmap for
 * the picture, then sizes the CropImageView to the picture's aspect ratio once its container has
 * been laid out. Radio buttons switch the crop frame between a free shape and fixed ratios. The
 * confirm button shows a loading state and writes getCroppedImage() to the app save path on a
 * background thread; back on the UI thread it opens PsSaveActivity with the returned path and
 * finishes.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.crop.CropImageView;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Crop screen: loads the picture passed under "Picture", lets the user pick free or fixed-ratio
 * cropping, and hands the saved crop to the save screen, or back to the editor that opened it.
 */
public final class PsCropActivity extends PsBaseActivity {

    /**
     * Shared entry point for starting this screen; Launcher's constructor is private, so this
     * field holds its only instance.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * Called from the confirm button on the UI thread. showLoading runs here, and the matching
     * hideLoading runs only inside finishWith, after the file has been written.
     */
    private final void saveCroppedImage() {
        showLoading();

        // Writes the cropped bitmap on a worker thread, then hands it to
        // PsSaveActivity.Companion.launch on the UI thread.
        final class SaveCropTask extends Lambda implements Function0 {

            SaveCropTask() {
                super(0);
            }

            /**
             * Static, so the activity is passed in when it is posted back from the worker thread.
             * The order is: hide the loading state, open the save screen with the saved path, then
             * finish so this screen leaves the back stack.
             */
            private static final void finishWith(PsCropActivity owner, String picture) {
                owner.hideLoading();
                PsSaveActivity.Companion.launch(owner.mContext, picture);
                owner.finish();
            }

            /**
             * Runs on the worker thread. It reads the current crop from the CropImageView and
             * writes it under App's save path with BitmapUtils.saveBitmap. It then posts the
             * returned path back with runOnUiThread, because the calls in finishWith touch the UI
             * and must run on the main thread.
             */
            public final void runSave() {
                Bitmap cropped = ((CropImageView) findViewById(R.id.crop_image_view)).getCroppedImage();
                String picture = BitmapUtils.saveBitmap(mContext, cropped, App.getInstance().getSavePath());
                runOnUiThread(() -> finishWith(PsCropActivity.this, picture));
            }

            /**
             * Function0 entry point that the thread calls; it returns Unit as the Kotlin signature
             * expects.
             */
            @Override
            public Object invoke() {
                runSave();
                return Unit.INSTANCE;
            }
        }

        // Kotlin's thread(): starts at once, is not a daemon, uses the default class loader and
        // name, and priority -1 keeps the default priority.
        ThreadsKt.thread(true, false, null, null, -1, new SaveCropTask());
    }

    private static final void onCancelClick(PsCropActivity owner, View view) {
        owner.finish();
    }

    private static final void onSureClick(PsCropActivity owner, View view) {
        owner.saveCroppedImage();
    }

    /**
     * Maps the checked radio button to crop-frame behaviour. The first button leaves the ratio
     * free, and the others fix it at 10:10 (square), 4:3, 4:5, 3:2 or 2:1, width to height. A
     * checked id not listed here leaves the frame unchanged.
     */
    private static final void onRatioChanged(PsCropActivity owner, RadioGroup group, int checkedId) {
        switch (checkedId) {
            case com.jysap.etqni.gerdzgy.R.id.rb_crop1:
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setFixedAspectRatio(false);
                break;
            case com.jysap.etqni.gerdzgy.R.id.rb_crop2:
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setFixedAspectRatio(true);
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setAspectRatio(10, 10);
                break;
            case com.jysap.etqni.gerdzgy.R.id.rb_crop3:
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setFixedAspectRatio(true);
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setAspectRatio(4, 3);
                break;
            case com.jysap.etqni.gerdzgy.R.id.rb_crop4:
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setFixedAspectRatio(true);
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setAspectRatio(4, 5);
                break;
            case com.jysap.etqni.gerdzgy.R.id.rb_crop5:
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setFixedAspectRatio(true);
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setAspectRatio(3, 2);
                break;
            case com.jysap.etqni.gerdzgy.R.id.rb_crop6:
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setFixedAspectRatio(true);
                ((CropImageView) owner.findViewById(R.id.crop_image_view)).setAspectRatio(2, 1);
                break;
        }
    }

    /**
     * Posting to the container defers sizing until after layout. That way getWidth()/getHeight()
     * in fitImageToFrame report measured sizes instead of 0.
     */
    private final void showBitmapAfterLayout(Bitmap bitmap) {
        findViewById(R.id.image_container).post(() -> fitImageToFrame(PsCropActivity.this, bitmap));
    }

    /**
     * Fits the picture inside the container by comparing width/height ratios and filling the
     * limiting side. With a 1000x800 container (1.25) and a 2000x1000 bitmap (2.0), width wins,
     * giving 1000x500. A 600x900 bitmap (0.667) fits by height, giving 533x800 after the int cast
     * truncates.
     */
    private static final void fitImageToFrame(PsCropActivity owner, Bitmap bitmap) {
        ViewGroup.LayoutParams layoutParams = owner.findViewById(R.id.crop_image_view).getLayoutParams();
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        if (bitmapRatio > (float) owner.findViewById(R.id.image_container).getWidth() / owner.findViewById(R.id.image_container).getHeight()) {
            layoutParams.width = owner.findViewById(R.id.image_container).getWidth();
            layoutParams.height = (int) (owner.findViewById(R.id.image_container).getWidth() / bitmapRatio);
        } else {
            layoutParams.width = (int) (owner.findViewById(R.id.image_container).getHeight() * bitmapRatio);
            layoutParams.height = owner.findViewById(R.id.image_container).getHeight();
        }
        // The layout params are applied before the bitmap, so the view already has the picture's
        // ratio when it receives the image.
        owner.findViewById(R.id.crop_image_view).setLayoutParams(layoutParams);
        ((CropImageView) owner.findViewById(R.id.crop_image_view)).setImageBitmap(bitmap);
    }

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_ps_crop;
    }

    @Override
    protected void initViews() {
        // When checkPictureArgument() returns true, none of the buttons, the bitmap load, the
        // ratio listener or the banner are set up.
        if (checkPictureArgument()) {
            return;
        }

        ((QMUITopBarLayout) findViewById(R.id.top_bar)).setTitle("\u88c1\u526a");
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).addLeftImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_cancel, com.jysap.etqni.gerdzgy.R.id.top_bar_left_image).setOnClickListener((view) -> onCancelClick(PsCropActivity.this, view));
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).addRightImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_sure, com.jysap.etqni.gerdzgy.R.id.top_bar_right_image).setOnClickListener((view) -> onSureClick(PsCropActivity.this, view));

        // Success callback for loadBitmap; it hands the loaded bitmap to showBitmapAfterLayout.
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

        // Failure callback for loadBitmap; it shows a tip anchored to the top bar and sets no
        // bitmap on the crop view.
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
        ((RadioGroup) findViewById(R.id.rg_crop)).setOnCheckedChangeListener((group, checkedId) -> onRatioChanged(PsCropActivity.this, group, checkedId));
        showBannerAd((FrameLayout) findViewById(R.id.extra_frame1), (FrameLayout) findViewById(R.id.extra_frame2));
    }

    /**
     * Offers two ways in. start launches the screen directly and does nothing for a null context,
     * while newIntent returns an Intent for callers that start it themselves. Both put the path
     * under the same "Picture" key that this screen reads.
     */
    public static final class Launcher {

        private Launcher() {
        }

        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsCropActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }

        public final Intent newIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsCropActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
