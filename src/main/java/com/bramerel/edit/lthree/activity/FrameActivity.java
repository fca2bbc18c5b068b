/*
 * Runs a photo editing screen that keeps a history of image file paths with an undo/redo position,
 * and sends the current image to one of six tool screens picked from a horizontal list. Every tool
 * is launched through turnLauncher. A result either adds a new path to the history or updates the
 * frame settings held in params; those settings are applied to the preview views and passed back
 * to the frame and canvas tools. Saving goes through showAd, then onAdFinished, then a background
 * thread that writes a snapshot of saveContainer and opens the save screen on the UI thread.
 */
package com.bramerel.edit.lthree.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.AppUtils;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.bramerel.edit.lthree.adapter.PsAdapter;
import com.bramerel.edit.lthree.entity.ParamsModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.jvm.internal.Lambda;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.Objects;

public final class FrameActivity extends PsBaseActivity {
    /**
     * Shared entry point; callers use Companion.start to open this screen with a picture path.
     */
    public static final Starter Companion = new Starter();
    /**
     * History of image paths. Entry 0 is the starting picture added in initViews, and later
     * entries come from tool results. Paths after currentPosition are redo records.
     */
    private final ArrayList<String> recordPath = new ArrayList<>();
    /**
     * Current frame settings, changed only through applyParams. openTool passes it to the frame
     * and canvas tools so they start from what is shown.
     */
    private ParamsModel params = new ParamsModel();
    /**
     * Index into recordPath of the image on screen. It stays within the list because the undo and
     * redo buttons are disabled at its two ends.
     */
    private int currentPosition;
    private PsAdapter adapter;
    /**
     * Registered in setupListeners and used for all six tools; its results go to
     * handleActivityResult.
     */
    private ActivityResultLauncher<Intent> turnLauncher;

    /**
     * The list order fixes the tool mapping: position n of this list opens case n in openTool, so
     * adding or reordering icons must match that switch.
     */
    private final ArrayList<Integer> getFrameIcons() {
        return CollectionsKt.arrayListOf(new Integer[]{com.jysap.etqni.gerdzgy.R.mipmap.ic_frame_btn01,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn01,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn02,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn03,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn04,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn05});
    }

    private final void showCurrentImage() {
        String path = this.recordPath.get(this.currentPosition);
        // Using the drawable already on imgCurrent as the placeholder keeps the old image visible
        // while the new path loads, instead of flashing empty.
        Glide.with(this.mContext).load(path).override(AppUtils.originalSize).placeholder(((ImageView)this.findViewById(R.id.imgCurrent)).getDrawable()).into((ImageView)this.findViewById(R.id.imgCurrent));
    }

    private final void showBitmap(final Bitmap bitmap) {
        // Posting to frameContainer's queue defers resizeFrame, so it reads the container's size
        // later rather than inside the load callback.
        this.findViewById(R.id.frameContainer).post(() -> {
            resizeFrame(this, bitmap);
        });
    }

    // Fits the frame container to the bitmap's aspect ratio and shows the bitmap.
    private static final void resizeFrame(FrameActivity activity, Bitmap bitmap) {
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.frameContainer);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Compares aspect ratios to decide which side limits the fit. Example: a 400x200 bitmap
        // (ratio 2.0) in a 300x300 container (ratio 1.0) takes the first branch and becomes
        // 300x150; a 200x400 bitmap (ratio 0.5) takes the second and becomes 150x300.
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        int height;
        if (ratio > (float) container.getWidth() / container.getHeight()) {
            layoutParams.width = container.getWidth();
            height = (int) (container.getWidth() / ratio);
        } else {
            layoutParams.width = (int) (ratio * container.getHeight());
            height = container.getHeight();
        }
        layoutParams.height = height;
        container.setLayoutParams(layoutParams);
        ((ImageView) activity.findViewById(R.id.imgOriginal)).setImageBitmap(bitmap);
        ((ImageView) activity.findViewById(R.id.imgCurrent)).setImageBitmap(bitmap);
    }

    /**
     * Launches the tool for a list position with the currently shown history path; an index
     * outside 0 to 5 launches nothing. Only the frame and canvas tools receive params.
     */
    private final void openTool(int index) {
        final String picture = this.recordPath.get(this.currentPosition);
        switch (index) {
            case 0:
                this.turnLauncher.launch(FramePhotoActivity.Companion.newIntent(this.mContext, picture, this.params));
                break;
            case 1:
                this.turnLauncher.launch(PsFilterActivity.Companion.createIntent(this.mContext, picture));
                break;
            case 2:
                this.turnLauncher.launch(SpaceCanvasActivity.Companion.createIntent(this.mContext, picture, this.params));
                break;
            case 3:
                this.turnLauncher.launch(PsBlurActivity.launcher.createIntent(this.mContext, picture));
                break;
            case 4:
                this.turnLauncher.launch(PsTxtActivity.Companion.createIntent(this.mContext, picture));
                break;
            case 5:
                this.turnLauncher.launch(PsStickerActivity.Companion.createIntent(this.mContext, picture));
        }

    }

    /**
     * Copies only the fields that differ from params and updates the matching views, so an
     * unchanged setting causes no view work or image load. A null model is ignored.
     */
    private final void applyParams(ParamsModel model) {
        if (model == null) {
            return;
        }
        if (this.params.getMaskColor() != model.getMaskColor()) {
            this.params.setMaskColor(model.getMaskColor());
            this.findViewById(R.id.maskView).setBackgroundColor(this.params.getMaskColor());
        }

        if (!Objects.equals(this.params.getBg(), model.getBg())) {
            this.params.setBg(model.getBg());
            // With no background, the blurred image is hidden and the mask is fully opaque.
            // Otherwise the image is loaded, blurred with BitmapUtils.blurBitmap and shown under a
            // mask at 0.3 alpha.
            if (TextUtils.isEmpty(this.params.getBg())) {
                this.findViewById(R.id.imgBackground).setVisibility(View.GONE);
                this.findViewById(R.id.maskView).setAlpha(1.0F);
            } else {
                RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
                builder.load(this.params.getBg());
                // The load is asynchronous, so the views change in onResourceReady after
                // applyParams has returned, while params already holds the new bg.
                builder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        FrameActivity.this.findViewById(R.id.imgBackground).setVisibility(View.VISIBLE);
                        ((ImageView)FrameActivity.this.findViewById(R.id.imgBackground)).setImageBitmap(BitmapUtils.blurBitmap(FrameActivity.this.mContext, resource));
                        FrameActivity.this.findViewById(R.id.maskView).setAlpha(0.3F);
                    }
                });
            }
        }

        // Padding is compared by percentage only. New vertical and horizontal pixel values are
        // taken over just when the percentage changes, and each value is used on both opposite
        // sides.
        if (this.params.getPaddingPercentage() != model.getPaddingPercentage()) {
            this.params.setPaddingPercentage(model.getPaddingPercentage());
            this.params.setPaddingV(model.getPaddingV());
            this.params.setPaddingH(model.getPaddingH());
            ((FrameLayout)this.findViewById(R.id.frameContainer)).setPadding(this.params.getPaddingH(), this.params.getPaddingV(), this.params.getPaddingH(), this.params.getPaddingV());
        }

        // The frame position decides whether anything changes; the frame resource id is copied
        // along with it.
        if (this.params.getFramePosition() != model.getFramePosition()) {
            this.params.setFramePosition(model.getFramePosition());
            this.params.setFrame(model.getFrame());
            // A position of -1 (the frame toggled off) hides imgFrame.
            if (this.params.getFramePosition() != -1) {
                this.findViewById(R.id.imgFrame).setVisibility(View.VISIBLE);
                ((ImageView)this.findViewById(R.id.imgFrame)).setImageResource(this.params.getFrame());
            } else {
                this.findViewById(R.id.imgFrame).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds a history record after a tool result; a null or empty path is ignored. Example: with
     * history [a, b, c] at position 0 after two undos, pushing d clears [b, c] and leaves [a, d]
     * at position 1.
     */
    private final void pushRecord(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Drops the redo records after the current position before adding the new one.
            if (this.currentPosition < this.recordPath.size() - 1) {
                this.recordPath.subList(this.currentPosition + 1, this.recordPath.size()).clear();
            }

            this.recordPath.add(path);
            this.currentPosition = this.recordPath.size() - 1;
            // A new record leaves something to undo and nothing to redo.
            this.findViewById(R.id.btnUndo).setEnabled(true);
            this.findViewById(R.id.btnRedo).setEnabled(false);
            this.showCurrentImage();
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private final void setupListeners() {
        // Both buttons start disabled because the history holds only the starting picture.
        this.findViewById(R.id.btnUndo).setEnabled(false);
        this.findViewById(R.id.btnRedo).setEnabled(false);
        this.findViewById(R.id.btnUndo).setOnClickListener(v -> {
            onPrevClicked(this, v);
        });
        this.findViewById(R.id.btnRedo).setOnClickListener(v -> {
            onNextClicked(this, v);
        });
        // A touch listener is used rather than a click listener, so the compare view follows both
        // the press and the release.
        this.findViewById(R.id.btnCompare).setOnTouchListener((v, event) -> onImageTouch(this, v, event));
        // The activity result API requires registration before the activity reaches the started
        // state, so this call must stay in the setup path and not move into a click handler.
        this.turnLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(this, result));
    }

    private static final void onBackClicked(FrameActivity activity, View it) {
        activity.onBackPressed();
    }

    private static final void onSaveClicked(FrameActivity activity, View it) {
        // Saving does not start here; it continues in onAdFinished, which this class overrides to
        // post saveFrameImage.
        activity.showAd();
    }

    private static final void onToolItemClick(FrameActivity activity, BaseQuickAdapter quickAdapter, View view, int position) {
        activity.openTool(position);
    }

    private static final void saveFrameImage(FrameActivity activity) {
        activity.showLoading("");
        // Starts a non-daemon thread right away. SaveRunnable's constructor first captures
        // saveContainer on this UI thread, and only the file write runs in the background.
        ThreadsKt.thread(true, false, null, null, -1, new SaveRunnable(activity));
    }

    /**
     * Precondition: currentPosition is above 0, which the disabled undo button at position 0
     * ensures. Stepping back always makes redo possible.
     */
    private static final void onPrevClicked(FrameActivity activity, View it) {
        --activity.currentPosition;
        if (activity.currentPosition == 0) {
            activity.findViewById(R.id.btnUndo).setEnabled(false);
        }

        activity.findViewById(R.id.btnRedo).setEnabled(true);
        activity.showCurrentImage();
    }

    /**
     * Precondition: currentPosition is below the last index, kept by disabling redo there.
     * Stepping forward always makes undo possible.
     */
    private static final void onNextClicked(FrameActivity activity, View it) {
        ++activity.currentPosition;
        if (activity.currentPosition == activity.recordPath.size() - 1) {
            activity.findViewById(R.id.btnRedo).setEnabled(false);
        }

        activity.findViewById(R.id.btnUndo).setEnabled(true);
        activity.showCurrentImage();
    }

    // Shows the original image while the compare button is held down.
    private static final boolean onImageTouch(FrameActivity activity, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.findViewById(R.id.imgOriginal).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.imgCurrent).setVisibility(View.GONE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.findViewById(R.id.imgOriginal).setVisibility(View.GONE);
            activity.findViewById(R.id.imgCurrent).setVisibility(View.VISIBLE);
        }

        // Returning false leaves the touch unconsumed, so the button still gets its own handling
        // of the event.
        return false;
    }

    /**
     * Result code RESULT_OK carries a new image path under "Picture" and adds a history
     * record. RESULT_FIRST_USER carries a ParamsModel under "Model" and changes settings without
     * adding a record. Any other code is ignored.
     */
    private static final void handleActivityResult(FrameActivity activity, ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            // A missing intent or extra gives null, which pushRecord ignores.
            activity.pushRecord(data == null ? null : data.getStringExtra("Picture"));
        }

        if (result.getResultCode() == RESULT_FIRST_USER) {
            Intent data = result.getData();
            // A missing intent or extra gives null, which applyParams ignores.
            activity.applyParams(data != null ? (ParamsModel) data.getParcelableExtra("Model") : null);
        }

    }

    @Override
    protected void initViews() {
        // When checkPictureArgument returns true, nothing else is set up, including the launchers
        // and listeners.
        if (this.checkPictureArgument()) {
            return;
        }
        this.registerSaveLauncher();
        ((QMUITopBarLayout)this.findViewById(R.id.topBarLayout)).setTitle("照片边框");
        ((QMUITopBarLayout)this.findViewById(R.id.topBarLayout)).addLeftBackImageButton().setOnClickListener(v -> {
            onBackClicked(this, v);
        });
        ((QMUITopBarLayout)this.findViewById(R.id.topBarLayout))
                .addRightImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_sure, com.jysap.etqni.gerdzgy.R.id.top_bar_right_image)
                .setOnClickListener(v -> {
                    onSaveClicked(this, v);
                });
        // The starting path becomes history entry 0, where undo stops.
        this.recordPath.add(this.getPicturePath());
        // Kotlin function objects for loadBitmap's success and failure callbacks; each invoke
        // forwards the call and returns Unit.INSTANCE.
        final class OnBitmapLoaded extends Lambda implements Function1 {
            OnBitmapLoaded() {
                super(1);
            }

            public final void onLoaded(Bitmap it) {
                showBitmap(it);
            }

            @Override
            public Object invoke(Object value) {
                onLoaded((Bitmap) value);
                return Unit.INSTANCE;
            }
        }
        final class OnLoadFailed extends Lambda implements Function0 {
            OnLoadFailed() {
                super(0);
            }

            public final void onFailed() {
                showTip(findViewById(R.id.topBarLayout), "图片错误");
            }

            @Override
            public Object invoke() {
                onFailed();
                return Unit.INSTANCE;
            }
        }
        this.loadBitmap(new OnBitmapLoaded(), new OnLoadFailed());
        this.adapter = new PsAdapter(this.getFrameIcons());
        // Clicks are registered on each item's qib_item child view, and the item position selects
        // the tool.
        this.adapter.addChildClickViewIds(com.jysap.etqni.gerdzgy.R.id.qib_item);
        this.adapter.setOnItemChildClickListener((quickAdapter, view, position) -> onToolItemClick(this, quickAdapter, view, position));
        ((RecyclerView)this.findViewById(R.id.recyclerTools)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ((RecyclerView)this.findViewById(R.id.recyclerTools)).setAdapter(this.adapter);
        // setupListeners registers turnLauncher, so it must run here before the user can tap a
        // tool.
        this.setupListeners();
        this.showBannerAd((FrameLayout)this.findViewById(R.id.flLeft), (FrameLayout)this.findViewById(R.id.flRight));
    }

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_frame;
    }

    @Override
    protected void onAdFinished() {
        // Posting to topBarLayout's queue runs saveFrameImage, and with it SaveRunnable's view
        // capture, on the UI thread.
        super.onAdFinished();
        this.findViewById(R.id.topBarLayout).post(() -> {
            saveFrameImage(this);
        });
    }

    /**
     * Captures saveContainer when made, on the UI thread, and saves it to a file under the app's
     * save path when run, then opens the save screen with that file.
     */
    private static final class SaveRunnable extends Lambda implements Function0 {
        private final FrameActivity activity;
        /**
         * Snapshot taken in the constructor. The background run only writes it out, so later view
         * changes do not affect the saved image.
         */
        private final Bitmap shot;

        SaveRunnable(FrameActivity activity) {
            super(0);
            this.activity = activity;
            this.shot = BitmapUtils.captureView(activity.findViewById(R.id.saveContainer));
        }

        /**
         * Runs on the UI thread: hides the loading shown by saveFrameImage and opens the save
         * screen with the written file path.
         */
        private static void launchSave(FrameActivity activity, String picture) {
            activity.hideLoading();
            activity.getSaveLauncher().launch(PsSaveActivity.Companion.createIntent(activity.mContext, picture));
        }

        public final void run() {
            // Runs on the background thread. The returned path is handed back to the UI thread
            // because hiding loading and launching an activity touch the UI.
            final String picture = BitmapUtils.saveBitmap(this.activity.mContext, this.shot, App.getInstance().getSavePath());
            this.activity.runOnUiThread(() -> launchSave(this.activity, picture));
        }

        @Override
        public Object invoke() {
            run();
            return Unit.INSTANCE;
        }
    }

    /**
     * Holder for the start method; its private constructor leaves Companion as the only instance.
     */
    public static final class Starter {
        private Starter() {
        }

        public final void start(Context context, String picture) {
            // A null context starts nothing; the picture path travels as the "Picture" extra.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, FrameActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }

        }
    }
}
