package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.util.BitmapUtils2;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Rotation editor. originalBitmap holds the loaded picture and is never edited here. Each rotate
 * or flip replaces the working copy in bitmap, and Confirm saves that copy as the result.
 */
public final class PsRotateActivity extends PsBaseActivity {
    public static final Companion Companion = new Companion(null);
    private Bitmap originalBitmap;
    private Bitmap bitmap;

    /**
     * Mirrors left to right by scaling x by -1 over the whole bitmap. createBitmap with a matrix
     * shifts the mapped bounds back to the origin, so no translate is needed. It returns a new
     * bitmap and leaves the input as it was.
     */
    private final Bitmap flipHorizontal(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int i = width;
        int height = bitmap.getHeight();
        int i2 = height;
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0f, 1.0f);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, i, i2, matrix, true);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(bmp, 0, 0, w, h, matrix, true)");
        return createBitmap;
    }

    /**
     * Same as flipHorizontal but scales y by -1, mirroring top to bottom.
     */
    private final Bitmap flipVertical(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int i = width;
        int height = bitmap.getHeight();
        int i2 = height;
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, -1.0f);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, i, i2, matrix, true);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(bmp, 0, 0, w, h, matrix, true)");
        return createBitmap;
    }

    private final void onCancelClick(View view) {
        finish();
    }

    private final void onConfirmClick(View view) {
        saveImage();
    }

    /**
     * Each flip swaps in a new bitmap and redraws it, so two flips in a row restore the image. If
     * no picture has loaded, bitmap is null and the click ends in a thrown exception.
     */
    private final void onFlipHorizontalClick(View view) {
        Bitmap bitmap2 = bitmap;
        if (bitmap2 != null) {
            bitmap = flipHorizontal(bitmap2);
            AppCompatImageView appCompatImageView = (PhotoView) findViewById(R.id.B);
            Bitmap bitmap3 = bitmap;
            if (bitmap3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                throw null;
            }
            appCompatImageView.setImageBitmap(bitmap3);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
        throw null;
    }

    private final void onFlipVerticalClick(View view) {
        Bitmap bitmap2 = bitmap;
        if (bitmap2 != null) {
            bitmap = flipVertical(bitmap2);
            AppCompatImageView appCompatImageView = (PhotoView) findViewById(R.id.B);
            Bitmap bitmap3 = bitmap;
            if (bitmap3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                throw null;
            }
            appCompatImageView.setImageBitmap(bitmap3);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
        throw null;
    }

    /**
     * Reset shares the original object rather than copying it. Later edits must keep producing new
     * bitmaps so originalBitmap stays unchanged for the next reset.
     */
    private final void onResetClick(View view) {
        Bitmap bitmap2 = originalBitmap;
        if (bitmap2 != null) {
            bitmap = bitmap2;
            AppCompatImageView appCompatImageView = (PhotoView) findViewById(R.id.B);
            Bitmap bitmap3 = bitmap;
            if (bitmap3 != null) {
                appCompatImageView.setImageBitmap(bitmap3);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mOriginalBitmap");
            throw null;
        }
    }

    /**
     * Turns by -90 degrees per click, so four clicks return to the starting orientation. A null
     * bitmap ends in a thrown exception, as with the flips.
     */
    private final void onRotateClick(View view) {
        Bitmap bitmap2 = bitmap;
        if (bitmap2 != null) {
            Bitmap rotated = BitmapUtils2.rotateBitmap(bitmap2, -90);
            Intrinsics.checkNotNullExpressionValue(rotated, "rotateBitmap(mBitmap, -90)");
            bitmap = rotated;
            AppCompatImageView appCompatImageView = (PhotoView) findViewById(R.id.B);
            Bitmap bitmap3 = bitmap;
            if (bitmap3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                throw null;
            }
            appCompatImageView.setImageBitmap(bitmap3);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
        throw null;
    }

    /**
     * Loading is shown here and hidden only in onSaved, after the file is written.
     */
    private final void saveImage() {
        showLoading();
        // Saves the edited bitmap on a background thread, then returns its path as the result
        final class SaveTask extends Lambda implements Function0 {
            SaveTask() {
                super(0);
            }

            private void onSaved(PsRotateActivity activity, String picture) {
                PsRotateActivity.access$hideLoading(activity);
                // -1 is RESULT_OK; the intent carries the saved file path back to the caller.
                activity.setResult(-1, activity.buildResultIntent(picture));
                activity.finish();
            }

            public final void doSave() {
                Context context = PsRotateActivity.access$getContext$p(PsRotateActivity.this);
                Bitmap current = PsRotateActivity.access$getBitmap$p(PsRotateActivity.this);
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                    throw null;
                }
                String picture = BitmapUtils2.saveBitmap(context, current, App.getInstance().getTempPath());
                PsRotateActivity activity = PsRotateActivity.this;
                // hideLoading, setResult and finish touch the activity, so they are posted to the
                // UI thread.
                activity.runOnUiThread(() -> onSaved(activity, picture));
            }

            @Override
            public Object invoke() {
                doSave();
                return Unit.INSTANCE;
            }
        }
        ThreadsKt.thread(true, false, null, null, -1, new SaveTask());
    }

    public static final Bitmap access$getBitmap$p(PsRotateActivity psRotateActivity) {
        return psRotateActivity.bitmap;
    }

    public static final Context access$getContext$p(PsRotateActivity psRotateActivity) {
        return psRotateActivity.mContext;
    }

    public static final Bitmap access$getOriginalBitmap$p(PsRotateActivity psRotateActivity) {
        return psRotateActivity.originalBitmap;
    }

    public static final void access$hideLoading(PsRotateActivity psRotateActivity) {
        psRotateActivity.hideLoading();
    }

    public static final void access$setBitmap$p(PsRotateActivity psRotateActivity, Bitmap bitmap2) {
        psRotateActivity.bitmap = bitmap2;
    }

    public static final void access$setOriginalBitmap$p(PsRotateActivity psRotateActivity, Bitmap bitmap2) {
        psRotateActivity.originalBitmap = bitmap2;
    }

    public static final void access$showErrorTip(PsRotateActivity psRotateActivity, View view, String message) {
        psRotateActivity.showTip(view, message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_rotate;
    }

    @Override
    protected void initViews() {
        // The screen is wired up only when checkPictureArgument returns false. Otherwise no
        // listeners are set and nothing loads.
        if (!checkPictureArgument()) {
            ((QMUITopBarLayout) findViewById(R.id.l1)).setTitle("旋转");
            ((QMUITopBarLayout) findViewById(R.id.l1)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(view -> onCancelClick(view));
            ((QMUITopBarLayout) findViewById(R.id.l1)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(view -> onConfirmClick(view));
            final class OnBitmapLoaded extends Lambda implements Function1 {
                OnBitmapLoaded() {
                    super(1);
                }

                public final void onLoaded(Bitmap it) {
                    PsRotateActivity.access$setOriginalBitmap$p(PsRotateActivity.this, it);
                    PsRotateActivity activity = PsRotateActivity.this;
                    Bitmap original = PsRotateActivity.access$getOriginalBitmap$p(activity);
                    if (original == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mOriginalBitmap");
                        throw null;
                    }
                    // createBitmap(original) can return the same object when the source is
                    // immutable, so bitmap and originalBitmap may start as one instance.
                    Bitmap copy = Bitmap.createBitmap(original);
                    PsRotateActivity.access$setBitmap$p(activity, copy);
                    AppCompatImageView imageView = (PhotoView) PsRotateActivity.this.findViewById(R.id.B);
                    Bitmap current = PsRotateActivity.access$getBitmap$p(PsRotateActivity.this);
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                        throw null;
                    }
                    imageView.setImageBitmap(current);
                }

                @Override
                public Object invoke(Object value) {
                    onLoaded((Bitmap) value);
                    return Unit.INSTANCE;
                }
            }
            // On a load failure only a tip is shown. Both bitmaps stay null, so the edit buttons
            // hit their null paths.
            final class OnLoadError extends Lambda implements Function0 {
                OnLoadError() {
                    super(0);
                }

                public final void onError() {
                    PsRotateActivity activity = PsRotateActivity.this;
                    PsRotateActivity.access$showErrorTip(activity, (QMUITopBarLayout) activity.findViewById(R.id.l1),
                            "图片错误");
                }

                @Override
                public Object invoke() {
                    onError();
                    return Unit.INSTANCE;
                }
            }
            loadBitmap(new OnBitmapLoaded(), new OnLoadError());
            ((QMUIAlphaImageButton) findViewById(R.id.j0)).setOnClickListener(view -> onResetClick(view));
            ((QMUIAlphaImageButton) findViewById(R.id.k0)).setOnClickListener(view -> onRotateClick(view));
            ((QMUIAlphaImageButton) findViewById(R.id.c0)).setOnClickListener(view -> onFlipHorizontalClick(view));
            ((QMUIAlphaImageButton) findViewById(R.id.d0)).setOnClickListener(view -> onFlipVerticalClick(view));
            showBannerAd((FrameLayout) findViewById(R.id.a), (FrameLayout) findViewById(R.id.b));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The picture path goes under the extra key "Picture", the same key PsSaveActivity uses.
         */
        public final Intent createIntent(Context context, String str) {
            Intrinsics.checkNotNullParameter(str, "picture");
            Intent intent = new Intent(context, PsRotateActivity.class);
            intent.putExtra("Picture", str);
            return intent;
        }
    }
}
