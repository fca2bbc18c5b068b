/*
 * Lets the user rotate and mirror a picture, then hands the edited image back to the screen that
 * started it. initViews asks loadBitmap for the picture, keeps it in originalBitmap and shows a
 * working image held in bitmap. Each edit button replaces bitmap with the transformed result and
 * shows it again, and reset points bitmap back at originalBitmap. Confirm saves bitmap to the temp
 * folder on a background thread, then sets RESULT_OK with an intent built from the saved path and
 * finishes on the UI thread. Pressing an edit or confirm button before the load callback has run
 * throws an uninitialized-property exception.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import java.util.Objects;

public final class PsRotateActivity extends PsBaseActivity {
    /**
     * Holds createIntent, the way callers build the launch intent for this screen.
     */
    public static final Companion Companion = new Companion();
    /**
     * The picture as loaded. It is the target of reset, and the flip methods do not change it
     * because they return new bitmaps.
     */
    private Bitmap originalBitmap;
    /**
     * The working image. Every edit replaces this reference, so successive rotations and flips
     * stack on top of each other.
     */
    private Bitmap bitmap;

    /**
     * A scale of -1 on x mirrors left to right: for a 100-pixel-wide image, column 0 ends up at
     * column 99. createBitmap applies the matrix with filtering and returns a new bitmap of the
     * same size.
     */
    private final Bitmap flipHorizontal(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * The same as flipHorizontal, but the -1 scale is on y, so the top row swaps with the bottom
     * row.
     */
    private final Bitmap flipVertical(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, -1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private final void onCancelClick(View view) {
        finish();
    }

    private final void onConfirmClick(View view) {
        saveImage();
    }

    private final void onFlipHorizontalClick(View view) {
        // bitmap stays null until the OnBitmapLoaded callback has run; the Kotlin helper then
        // throws, naming the property "mBitmap".
        if (bitmap != null) {
            bitmap = flipHorizontal(bitmap);
            ((PhotoView) findViewById(R.id.B)).setImageBitmap(bitmap);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
        // The helper call above always throws, so this line only closes the path for the compiler.
        throw null;
    }

    private final void onFlipVerticalClick(View view) {
        if (bitmap != null) {
            bitmap = flipVertical(bitmap);
            ((PhotoView) findViewById(R.id.B)).setImageBitmap(bitmap);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
        throw null;
    }

    private final void onResetClick(View view) {
        if (originalBitmap != null) {
            // bitmap now refers to the same object as originalBitmap, not a copy; the next edit
            // still produces a new bitmap from it.
            bitmap = originalBitmap;
            ((PhotoView) findViewById(R.id.B)).setImageBitmap(bitmap);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mOriginalBitmap");
            throw null;
        }
    }

    private final void onRotateClick(View view) {
        if (bitmap != null) {
            // Turns the working image by -90 degrees through BitmapUtils; the result replaces
            // bitmap, so repeated clicks add up.
            bitmap = BitmapUtils.rotateBitmap(bitmap, -90);
            ((PhotoView) findViewById(R.id.B)).setImageBitmap(bitmap);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
        throw null;
    }

    private final void saveImage() {
        // The matching hideLoading runs in onSaved, after the file is written.
        showLoading();
        // Saves the edited bitmap on a background thread, then returns its path as the result
        final class SaveTask extends Lambda implements Function0 {
            SaveTask() {
                super(0);
            }

            /**
             * Runs on the UI thread. It ends the screen with the saved path as its result.
             */
            private void onSaved(PsRotateActivity activity, String picture) {
                activity.hideLoading();
                // The intent carries the saved file path back to the caller.
                activity.setResult(RESULT_OK, activity.buildResultIntent(picture));
                activity.finish();
            }

            public final void doSave() {
                if (bitmap == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                    throw null;
                }
                // Runs on the background thread, so writing the file does not block the UI. The
                // path that comes back is the one put into the result intent.
                String picture = BitmapUtils.saveBitmap(mContext, bitmap, App.getInstance().getTempPath());
                PsRotateActivity activity = PsRotateActivity.this;
                // Dialog and activity calls must happen on the main thread, so the finish step is
                // posted there.
                activity.runOnUiThread(() -> onSaved(activity, picture));
            }

            @Override
            public Object invoke() {
                doSave();
                return Unit.INSTANCE;
            }
        }
        // Kotlin's thread(start, isDaemon, contextClassLoader, name, priority, block): the thread
        // starts at once, is not a daemon, and keeps the default loader, name and priority (-1
        // leaves the priority unset).
        ThreadsKt.thread(true, false, null, null, -1, new SaveTask());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_rotate;
    }

    @Override
    protected void initViews() {
        // Setup runs only when checkPictureArgument returns false; otherwise the screen stays with
        // no handlers attached.
        if (!checkPictureArgument()) {
            ((QMUITopBarLayout) findViewById(R.id.l1)).setTitle("旋转");
            ((QMUITopBarLayout) findViewById(R.id.l1)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(view -> onCancelClick(view));
            ((QMUITopBarLayout) findViewById(R.id.l1)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(view -> onConfirmClick(view));
            // Callback that receives the loaded bitmap from loadBitmap and sets up both image
            // fields.
            final class OnBitmapLoaded extends Lambda implements Function1 {
                OnBitmapLoaded() {
                    super(1);
                }

                public final void onLoaded(Bitmap it) {
                    originalBitmap = it;
                    if (originalBitmap == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mOriginalBitmap");
                        throw null;
                    }
                    // The working image starts from Bitmap.createBitmap of the original, and that
                    // image is what the PhotoView shows.
                    bitmap = Bitmap.createBitmap(originalBitmap);
                    ((PhotoView) findViewById(R.id.B)).setImageBitmap(bitmap);
                }

                @Override
                public Object invoke(Object value) {
                    onLoaded((Bitmap) value);
                    return Unit.INSTANCE;
                }
            }
            // Callback that loadBitmap runs when the picture cannot be loaded; it shows a tip
            // anchored on the top bar.
            final class OnLoadError extends Lambda implements Function0 {
                OnLoadError() {
                    super(0);
                }

                public final void onError() {
                    showTip(findViewById(R.id.l1), "图片错误");
                }

                @Override
                public Object invoke() {
                    onError();
                    return Unit.INSTANCE;
                }
            }
            // The edit buttons are wired right after this call, so they can be pressed before the
            // OnBitmapLoaded callback fills the fields.
            loadBitmap(new OnBitmapLoaded(), new OnLoadError());
            findViewById(R.id.j0).setOnClickListener(view -> onResetClick(view));
            findViewById(R.id.k0).setOnClickListener(view -> onRotateClick(view));
            findViewById(R.id.c0).setOnClickListener(view -> onFlipHorizontalClick(view));
            findViewById(R.id.d0).setOnClickListener(view -> onFlipVerticalClick(view));
            showBannerAd((FrameLayout) findViewById(R.id.a), (FrameLayout) findViewById(R.id.b));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null picture fails here with a NullPointerException. Otherwise the path goes under the
         * "Picture" extra, the same key PsSaveActivity's launchers use.
         */
        public final Intent createIntent(Context context, String picture) {
            Objects.requireNonNull(picture, "picture");
            Intent intent = new Intent(context, PsRotateActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }
}
