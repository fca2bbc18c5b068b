/*
 * Builds a photo collage screen. The launcher packs a layout type, piece size, theme id and picked
 * media into intent extras. initViews reads them back, finishes if any is missing, builds a
 * PuzzleLayout and loads each image with Glide into the SquarePuzzleView. A toolbar of text views
 * edits the selected piece (replace, rotate, mirror, flip) or the whole collage (border width,
 * corner radius, background colour); border and corner share one DegreeSeekBar, and the views'
 * selected flags record which of them it drives. Saving runs from the save button to showAd, then
 * from onAdFinished through a storage permission request to saveAndShare, which draws the view
 * into a bitmap, writes it on a worker thread and opens the save screen with the file path.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.bramerel.edit.lthree.util.PermissionHelper;
import com.bramerel.edit.lthree.view.ColorPickerView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiaopo.flying.puzzle.DegreeSeekBar;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleUtils;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @className: JigsawActivity
 * @package: com.bramerel.edit.lthree.activity
 * @describe: 拼图的主要类
 */
public final class JigsawActivity extends PsBaseActivity implements View.OnClickListener {

    /**
     * Single shared launcher; starting this screen through Companion.start keeps the extra keys in
     * step with the ones initViews reads.
     */
    public static final JigsawLauncher Companion = new JigsawLauncher();

    /**
     * Set once in initViews and read by every load callback, which compares its arrival count
     * against this layout's area count.
     */
    private PuzzleLayout puzzleLayout;
    private final int defaultBackgroundColor = Color.rgb(0, 255, 255);
    /**
     * Registered in initViews; the replace action launches it and onPickerResult handles what
     * comes back.
     */
    private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_jigsaw;
    }

    @Override
    protected void initViews() {

        ((QMUITopBarLayout) findViewById(R.id.top_bar)).setTitle("拼图");
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).addLeftBackImageButton().setOnClickListener(v -> onBackClicked(this, v));
        ((QMUITopBarLayout) findViewById(R.id.top_bar)).addRightImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_save, com.jysap.etqni.gerdzgy.R.id.top_bar_right_image).setOnClickListener(v -> onSaveClicked(this, v));

        // -1 marks a missing extra. Any missing extra, or a null or empty media list, makes the
        // screen finish at once, before any listener, launcher or banner is set up.
        int type = getIntent().getIntExtra("Type", -1);
        int pieceSize = getIntent().getIntExtra("PieceSize", -1);
        int themeId = getIntent().getIntExtra("ThemeId", -1);
        ArrayList<MediaModel> mediaModels = getIntent().getParcelableArrayListExtra("MediaModel");
        if (mediaModels == null || mediaModels.isEmpty() || type == -1 || pieceSize == -1 || themeId == -1) {
            finish();
            return;
        }
        showBannerAd(findViewById(R.id.banner_view), findViewById(R.id.banner_view_second));

        // Result launchers must be registered before the activity reaches STARTED, so this and
        // registerSaveLauncher stay in initViews rather than in a click handler.
        pickerLauncher = registerForActivityResult(new MediaPickerContract(), result -> onPickerResult(this, result));

        puzzleLayout = PuzzleUtils.getPuzzleLayout(type, pieceSize, themeId);
        ((SquarePuzzleView) findViewById(R.id.puzzle_view)).setPuzzleLayout(puzzleLayout);
        // Posting queues the Glide loads on the main thread to run after the current
        // initialisation finishes, once the layout has been handed to the view.
        findViewById(R.id.puzzle_view).post(() -> loadPieces(this,mediaModels));

        ((DegreeSeekBar) findViewById(R.id.degree_seek_bar)).setCurrentDegrees(((SquarePuzzleView) findViewById(R.id.puzzle_view)).getLineSize());
        ((DegreeSeekBar) findViewById(R.id.degree_seek_bar)).setDegreeRange(0, 30);
        ((DegreeSeekBar) findViewById(R.id.degree_seek_bar)).setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override
            public void onScroll(int degrees) {
                // Values below zero are clamped, so a scroll reported as -5 applies as 0.
                if (degrees < 0) {
                    degrees = 0;
                }
                // In border mode the value is the line width for both inner and outer lines; at 0
                // both lines are switched off instead of drawn at zero width.
                if (findViewById(R.id.tv_border).isSelected()) {
                    boolean needDraw = true;
                    if (degrees <= 0) {
                        needDraw = false;
                    }
                    ((SquarePuzzleView) findViewById(R.id.puzzle_view)).setNeedDrawLine(needDraw);
                    ((SquarePuzzleView) findViewById(R.id.puzzle_view)).setNeedDrawOuterLine(needDraw);
                    ((SquarePuzzleView) findViewById(R.id.puzzle_view)).setLineSize(degrees);
                }
                // In corner mode the value becomes the piece radian. Both flags are checked here,
                // but onClick keeps at most one of them selected.
                if (findViewById(R.id.tv_corner).isSelected()) {
                    ((SquarePuzzleView) findViewById(R.id.puzzle_view)).setPieceRadian(degrees);
                }
            }

            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {

            }
        });

        registerSaveLauncher();

        bindListeners();
    }

    /**
     * After the base hook runs, posting to the top bar queues the permission request on the main
     * thread instead of running it inside the ad callback.
     */
    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        findViewById(R.id.top_bar).post(() -> requestStoragePermission(this));
    }

    private static final void requestStoragePermission(JigsawActivity activity) {
        // Saving starts only from the callback handed to PermissionHelper; the string is passed as
        // the reason for the request.
        PermissionHelper.requestPermissions(activity, "存储权限，用于保存文件", () -> startSaving(activity), "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    private static final void startSaving(JigsawActivity activity) {
        activity.saveAndShare();
    }

    @Override
    public void onClick(View view) {
        // Each toolbar view is matched by identity against a fresh findViewById lookup. The first
        // four actions need a handled piece and otherwise only show a tip and return.
        if (view == findViewById(R.id.tv_replace)) {
            if (((SquarePuzzleView) findViewById(R.id.puzzle_view)).getHandlingPiece() == null) {
                showTip(findViewById(R.id.top_bar), "请先选中要替换的图片");
                return;
            } else {
                // The picked image arrives in onPickerResult, which applies it to whatever piece
                // is handled at that moment.
                pickerLauncher.launch(new MediaPickerParameter());
                return;
            }
        }
        if (view == findViewById(R.id.tv_rotate)) {
            if (((SquarePuzzleView) findViewById(R.id.puzzle_view)).getHandlingPiece() == null) {
                showTip(findViewById(R.id.top_bar), "请先选中要旋转的图片");
                return;
            } else {
                ((SquarePuzzleView) findViewById(R.id.puzzle_view)).rotate(90);
                return;
            }
        }
        if (view == findViewById(R.id.tv_mirror)) {
            if (((SquarePuzzleView) findViewById(R.id.puzzle_view)).getHandlingPiece() == null) {
                showTip(findViewById(R.id.top_bar), "请先选中要镜像的图片");
                return;
            } else {
                ((SquarePuzzleView) findViewById(R.id.puzzle_view)).flipHorizontally();
                return;
            }
        }
        if (view == findViewById(R.id.tv_flip)) {
            if (((SquarePuzzleView) findViewById(R.id.puzzle_view)).getHandlingPiece() == null) {
                showTip(findViewById(R.id.top_bar), "请先选中要翻转的图片");
                return;
            } else {
                ((SquarePuzzleView) findViewById(R.id.puzzle_view)).flipVertically();
                return;
            }
        }
        // Border, corner and background act as mutually exclusive modes: choosing one clears the
        // other flags and hides the background panel.
        if (view == findViewById(R.id.tv_border)) {
            findViewById(R.id.tv_corner).setSelected(false);

            if (findViewById(R.id.tv_background).isSelected()) {
                findViewById(R.id.layout_background).setVisibility(View.GONE);
                findViewById(R.id.tv_background).setSelected(false);
            }

            // A second tap on an active border hides the bar with INVISIBLE, which keeps its space
            // in the layout. Otherwise the bar is reseeded with the current line width and a 0 to
            // 30 range, including when it was showing for corner mode.
            if (findViewById(R.id.tv_border).isSelected() && findViewById(R.id.degree_seek_bar).getVisibility() == View.VISIBLE) {
                findViewById(R.id.degree_seek_bar).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_border).setSelected(false);
            } else {
                findViewById(R.id.degree_seek_bar).setVisibility(View.VISIBLE);
                ((DegreeSeekBar) findViewById(R.id.degree_seek_bar)).setCurrentDegrees(((SquarePuzzleView) findViewById(R.id.puzzle_view)).getLineSize());
                ((DegreeSeekBar) findViewById(R.id.degree_seek_bar)).setDegreeRange(0, 30);
                findViewById(R.id.tv_border).setSelected(true);
            }
            return;
        }
        if (view == findViewById(R.id.tv_corner)) {
            findViewById(R.id.tv_border).setSelected(false);

            if (findViewById(R.id.tv_background).isSelected()) {
                findViewById(R.id.layout_background).setVisibility(View.GONE);
                findViewById(R.id.tv_background).setSelected(false);
            }

            // Corner mode uses a 0 to 100 range seeded from getPieceRadian. The int cast
            // truncates, so a radian of 12.7 shows as 12.
            if (findViewById(R.id.tv_corner).isSelected() && findViewById(R.id.degree_seek_bar).getVisibility() == View.VISIBLE) {
                findViewById(R.id.degree_seek_bar).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_corner).setSelected(false);
            } else {
                ((DegreeSeekBar) findViewById(R.id.degree_seek_bar)).setCurrentDegrees((int) ((SquarePuzzleView) findViewById(R.id.puzzle_view)).getPieceRadian());
                findViewById(R.id.degree_seek_bar).setVisibility(View.VISIBLE);
                ((DegreeSeekBar) findViewById(R.id.degree_seek_bar)).setDegreeRange(0, 100);
                findViewById(R.id.tv_corner).setSelected(true);
            }
            return;
        }
        if (view == findViewById(R.id.tv_background)) {
            // Opening or closing the background panel hides the bar with GONE, which frees its
            // space, and drops both bar modes.
            if (findViewById(R.id.degree_seek_bar).getVisibility() == View.VISIBLE) {
                findViewById(R.id.degree_seek_bar).setVisibility(View.GONE);
                findViewById(R.id.tv_border).setSelected(false);
                findViewById(R.id.tv_corner).setSelected(false);
            }

            // The flag is toggled first and the panel visibility is derived from it, so the two
            // cannot drift apart.
            findViewById(R.id.tv_background).setSelected(!findViewById(R.id.tv_background).isSelected());
            findViewById(R.id.layout_background).setVisibility(findViewById(R.id.tv_background).isSelected() ? View.VISIBLE : View.GONE);
            return;
        }
    }

    private static final void onBackClicked(JigsawActivity activity, View v) {
        activity.finish();
    }

    private static final void onSaveClicked(JigsawActivity activity, View v) {
        // Saving does not start here; it continues from onAdFinished.
        activity.showAd();
    }

    private final void bindListeners() {
        findViewById(R.id.tv_replace).setOnClickListener(this);
        findViewById(R.id.tv_rotate).setOnClickListener(this);
        findViewById(R.id.tv_mirror).setOnClickListener(this);
        findViewById(R.id.tv_flip).setOnClickListener(this);
        findViewById(R.id.tv_border).setOnClickListener(this);
        findViewById(R.id.tv_corner).setOnClickListener(this);
        findViewById(R.id.tv_background).setOnClickListener(this);

        ((ColorPickerView) findViewById(R.id.color_picker)).setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            // The main picker supplies a hue. The shade bar is rebuilt as a black to hue to white
            // gradient, and the collage background then takes the shade bar's getColor after that
            // rebuild.
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                ((ColorPickerView) findViewById(R.id.color_picker_shade)).setColors(0xFF000000, color, 0xFFFFFFFF);
                findViewById(R.id.puzzle_view).setBackgroundColor(((ColorPickerView) findViewById(R.id.color_picker_shade)).getColor());
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {

            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {

            }
        });
        // The view and the shade bar start from the same cyan default, so shade drags work from
        // that hue until the main picker is touched.
        findViewById(R.id.puzzle_view).setBackgroundColor(defaultBackgroundColor);
        ((ColorPickerView) findViewById(R.id.color_picker_shade)).setColors(0xFF000000, defaultBackgroundColor, 0xFFFFFFFF);
        ((ColorPickerView) findViewById(R.id.color_picker_shade)).setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // Shade changes go straight to the background without touching the main picker.
                findViewById(R.id.puzzle_view).setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {

            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {

            }
        });
    }

    private static final void onPickerResult(JigsawActivity activity, MediaPickerResult result) {
        // When isPicker is false nothing is loaded. Only the first picked path is used, even if
        // more came back.
        if (result.isPicker()) {
            RequestBuilder<Bitmap> builder = Glide.with(activity).asBitmap();
            builder.load(result.getFirstPath());
            builder.into(new CustomTarget<Bitmap>() {
                // Hands the loaded bitmap to the puzzle view's replace with an empty second
                // argument.
                @Override
                public void onResourceReady(Bitmap resource,
                              Transition<? super Bitmap> transition) {
                    ((SquarePuzzleView) activity.findViewById(R.id.puzzle_view)).replace(resource, "");
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }
    }

    /**
     * Static bridge used by the post in initViews; the raw ArrayList is passed straight to
     * loadMediaPieces.
     */
    private static final void loadPieces(JigsawActivity activity, ArrayList mediaModels) {
        activity.loadMediaPieces(mediaModels);
    }

    /**
     * Starts one Glide load per media item into the slot of its pick position in a shared list;
     * every callback runs on the main thread, so the list needs no locking.
     */
    private final void loadMediaPieces(ArrayList<MediaModel> mediaModels) {
        showLoading("正在加载图片...");
        // The list is prefilled with nulls so set(slot) works for any arrival order. Calling set
        // on an empty ArrayList would throw IndexOutOfBoundsException.
        final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(Collections.nCopies(mediaModels.size(), (Bitmap) null));
        // A one-element array serves as a counter the anonymous targets can change, since captured
        // locals must be effectively final. With three images and three areas, arrivals count 1,
        // 2, 3, and only the third callback adds the pieces.
        final int[] arrived = {0};
        for (int i = 0; i < mediaModels.size(); i++) {
            final int slot = i;
            final MediaModel media = mediaModels.get(i);
            RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
            builder.load(media.getPath());
            builder.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource,
                              Transition<? super Bitmap> transition) {
                    // Each bitmap takes its pick position, whatever order the loads finish in.
                    bitmaps.set(slot, resource);
                    // Pieces are added only once, when the count of arrivals equals the layout's
                    // area count. If the list holds fewer images than areas this never fires and
                    // the loading indicator stays up; the picker hands over one image per area,
                    // so by then every slot is filled.
                    if (++arrived[0] == puzzleLayout.getAreaCount()) {
                        hideLoading();
                        ((SquarePuzzleView) findViewById(R.id.puzzle_view)).addPieces(bitmaps);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // A failed load still puts an error image in its slot so the count can reach
                    // the area count and the loading state ends.
                    bitmaps.set(slot, BitmapFactory.decodeResource(
                            getResources(),
                            com.jysap.etqni.gerdzgy.R.mipmap.ic_picture_error));
                    if (++arrived[0] == puzzleLayout.getAreaCount()) {
                        hideLoading();
                        ((SquarePuzzleView) findViewById(R.id.puzzle_view)).addPieces(bitmaps);
                    }
                }
            });
        }
    }

    private final void saveAndShare() {
        ((SquarePuzzleView) findViewById(R.id.puzzle_view)).clearHandling();
        // clearHandling and invalidate run first, so the capture is drawn with no piece handled.
        findViewById(R.id.puzzle_view).invalidate();
        // The bitmap matches the view's current size at four bytes per pixel, so a 1080 by 1080
        // view takes about 4.7 MB. A view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(
                findViewById(R.id.puzzle_view).getWidth(),
                findViewById(R.id.puzzle_view).getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders synchronously into the canvas on the main thread before the worker starts,
        // so the worker only sees a finished bitmap.
        findViewById(R.id.puzzle_view).draw(canvas);
        // The loader covers the disk write. Kotlin's thread call starts the thread at once as
        // non-daemon, with the default class loader and name; priority -1 leaves the priority
        // unset.
        showLoading();
        // 在后台线程保存图片，完成后回到主线程打开保存页
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            private final void saveInBackground() {
                // Runs on the worker thread; only the bitmap and the returned path cross between
                // threads.
                String picture = BitmapUtils.saveBitmap(mContext, bitmap, App.getInstance().getSavePath());
                // The follow-up is posted with runOnUiThread because hiding the loader and
                // launching an activity must happen on the main thread.
                runOnUiThread(() -> openSaveScreen(JigsawActivity.this, picture));
            }

            private final void openSaveScreen(JigsawActivity activity, String path) {
                activity.hideLoading();
                // The launcher comes from registerSaveLauncher in initViews, and the save screen
                // receives the written file's path.
                activity.getSaveLauncher().launch(PsSaveActivity.Companion.createIntent(activity.mContext, path));
            }

            @Override
            public Unit invoke() {
                saveInBackground();
                return Unit.INSTANCE;
            }
        });
    }

    public static final class JigsawLauncher {

        /**
         * Private, so Companion stays the only instance.
         */
        private JigsawLauncher() {

        }

        /**
         * A null context does nothing. The four keys must match the extras initViews reads, or the
         * screen finishes as soon as it opens.
         */
        public final void start(Context context, int type, int pieceSize, int themeId, ArrayList<MediaModel> mediaModels) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, JigsawActivity.class, new Pair[]{TuplesKt.to("Type", type),
                        TuplesKt.to("PieceSize", pieceSize),
                        TuplesKt.to("ThemeId", themeId),
                        TuplesKt.to("MediaModel", mediaModels)});
            }
        }

    }
}
