/*
 * Runs a picture-editing screen that keeps a linear undo/redo history of image file paths. The
 * first entry is the picture path handed to the screen. Each of eleven tool buttons opens a
 * separate editing activity with the currently shown path, and a successful result appends the
 * returned path after dropping any redo entries past the current index. Undo and redo move one
 * index through the history and reload the preview, while a press-and-hold button shows the
 * untouched original instead. Saving passes the current entry on, and the nested companion starts
 * this screen with the picture path as an extra.
 */
package com.bramerel.edit.lthree.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.AppUtils;
import com.bramerel.edit.lthree.adapter.PsAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;

public final class PsActivity extends PsBaseActivity {

    /**
     * 伴生对象
     */
    public static final Companion companion = new Companion();

    /**
     * Built in initViews from the icon list; its item positions are the tool indices that openTool
     * switches on.
     */
    private PsAdapter mPsAdapter;
    /**
     * Edit history of image paths in order: index 0 is the starting picture and later entries come
     * from tool results.
     */
    private final ArrayList<String> mRecordPath = new ArrayList<>();
    /**
     * Index into mRecordPath of the image being shown, used by the preview, save and tools; it
     * stays 0 until undo, redo or a tool result moves it.
     */
    private int mCurrentPosition;
    /**
     * One launcher shared by every tool activity, so all of them report through the single result
     * callback that extends the history.
     */
    private ActivityResultLauncher<Intent> mTurnFun;

    /**
     * 获得按钮图片
     *
     * @return 按钮图片资源列表
     */
    private ArrayList<Integer> getButtonIcons() {
        // Order matters: the icon at index n is the button whose click reaches openTool as
        // position n, so the eleven icons line up with cases 0 to 10.
        return CollectionsKt.arrayListOf(
                com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn01, com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn02, com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn03,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn04, com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn05, com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn06,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn07, com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn08, com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn09,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn10, com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_btn11);
    }

    /**
     * 初始化
     */
    @Override
    protected void initViews() {
        // 检查图片参数是否传入正确
        if (checkPictureArgument()) return;

        // 绑定结果
        registerSaveLauncher();

        // 初始化顶部栏
        ((QMUITopBarLayout) findViewById(R.id.topBar)).setTitle("图片美化");
        ((QMUITopBarLayout) findViewById(R.id.topBar)).addLeftBackImageButton().setOnClickListener(v -> PsActivity.this.onBackPressed());
        ((QMUITopBarLayout) findViewById(R.id.topBar)).addRightImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_save, com.jysap.etqni.gerdzgy.R.id.top_bar_right_image)
                .setOnClickListener(v -> getSaveLauncher().launch(PsSaveActivity.Companion.createIntent(PsActivity.this.mContext, mRecordPath.get(mCurrentPosition))));

        // Seeds the history before anything reads mRecordPath.get(mCurrentPosition), which the
        // save button and tools do with the default index 0.
        mRecordPath.add(getPicturePath());
        // Both views get the same decoded bitmap: the hidden ImageView keeps it as the original
        // for comparison, while refreshPreview later replaces what the PhotoView shows.
        loadBitmap(it -> {
            ((ImageView) PsActivity.this.findViewById(R.id.iv_original)).setImageBitmap(it);
            ((PhotoView) PsActivity.this.findViewById(R.id.pv_picture)).setImageBitmap(it);
            return Unit.INSTANCE;
        }, () -> {
            // On a load failure only a tip is shown; the path stays in the history.
            PsActivity.this.showTip(PsActivity.this.findViewById(R.id.topBar), "图片错误");
            return Unit.INSTANCE;
        });

        // 初始化按钮栏
        mPsAdapter = new PsAdapter(getButtonIcons());
        // Only taps on each item's qib_item child are forwarded, with the adapter position used as
        // the tool index.
        mPsAdapter.addChildClickViewIds(com.jysap.etqni.gerdzgy.R.id.qib_item);
        mPsAdapter.setOnItemChildClickListener((adapter, view, position) -> PsActivity.this.openTool(position));
        ((RecyclerView) findViewById(R.id.recycler_tools)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ((RecyclerView) findViewById(R.id.recycler_tools)).setAdapter(mPsAdapter);
        // Runs after the history is seeded; it also registers the tool result launcher, which has
        // to happen during initialisation before any tool can be opened.
        initButtonListeners();

        // Hands the two frame layouts to the base class's banner display.
        showBannerAd((FrameLayout) findViewById(R.id.fl_primary), (FrameLayout) findViewById(R.id.fl_secondary));
    }

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_ps;
    }

    /**
     * 初始化按钮监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initButtonListeners() {
        // 撤销
        findViewById(R.id.qib_undo).setEnabled(false);
        // 恢复
        findViewById(R.id.qib_redo).setEnabled(false);
        // 点击监听
        findViewById(R.id.qib_undo).setOnClickListener(v -> {
            // Pre-decrement, then compare: from index 2 of three entries, undo moves to 1 and
            // keeps undo enabled; a second undo reaches 0 and disables the button, which keeps the
            // index from going negative.
            if (--mCurrentPosition == 0)
                PsActivity.this.findViewById(R.id.qib_undo).setEnabled(false);
            // After stepping back there is always a later entry, so redo becomes available.
            PsActivity.this.findViewById(R.id.qib_redo).setEnabled(true);
            PsActivity.this.refreshPreview();
        });
        findViewById(R.id.qib_redo).setOnClickListener(v -> {
            // Mirror of undo: with three entries at index 0, redo goes to 1, then to 2, which
            // equals size minus one and disables redo.
            if (++mCurrentPosition == mRecordPath.size() - 1)
                PsActivity.this.findViewById(R.id.qib_redo).setEnabled(false);
            PsActivity.this.findViewById(R.id.qib_undo).setEnabled(true);
            PsActivity.this.refreshPreview();
        });
        // 预览原图
        findViewById(R.id.qib_original).setOnTouchListener((v, event) -> {
            // While the finger is down the original bitmap replaces the edited preview; lifting it
            // restores the preview.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((PhotoView) PsActivity.this.findViewById(R.id.pv_picture)).getAttacher().update();
                PsActivity.this.findViewById(R.id.iv_original).setVisibility(View.VISIBLE);
                PsActivity.this.findViewById(R.id.pv_picture).setVisibility(View.GONE);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                PsActivity.this.findViewById(R.id.iv_original).setVisibility(View.GONE);
                PsActivity.this.findViewById(R.id.pv_picture).setVisibility(View.VISIBLE);
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        });
        // 注册结果
        mTurnFun = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Cancelled tools, or results without a non-empty "Picture" extra, leave the history
            // and buttons untouched.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                String path = (data == null ? null : data.getStringExtra("Picture"));
                if (!TextUtils.isEmpty(path)) {
                    // Branching after an undo: with [a, b, c] at index 0 and a new result d,
                    // entries b and c are cleared, giving [a, d] at index 1.
                    if (mCurrentPosition < mRecordPath.size() - 1) {
                        mRecordPath.subList(mCurrentPosition + 1, mRecordPath.size()).clear();
                    }
                    mRecordPath.add(path);
                    mCurrentPosition = mRecordPath.size() - 1;
                    // The history now holds at least two entries and the index sits at its end, so
                    // undo is possible and redo is not.
                    PsActivity.this.findViewById(R.id.qib_undo).setEnabled(true);
                    PsActivity.this.findViewById(R.id.qib_redo).setEnabled(false);
                    PsActivity.this.refreshPreview();
                }
            }
        });
    }

    /**
     * 刷新预览
     */
    private void refreshPreview() {
        // Shows the current entry at AppUtils.originalSize; the PhotoView's present drawable is
        // the placeholder, so the previous image stays visible until the new one is ready.
        Glide.with(this.mContext).load(mRecordPath.get(mCurrentPosition))
                .override(AppUtils.originalSize)
                .placeholder(((PhotoView) findViewById(R.id.pv_picture)).getDrawable())
                .into(((PhotoView) findViewById(R.id.pv_picture)));
    }

    /**
     * 按钮打开
     *
     * @param position int 位置
     */
    private void openTool(int position) {
        // Tools always work on the entry being shown, not necessarily the newest one, so editing
        // after an undo starts from the earlier picture.
        String oldPath = mRecordPath.get(mCurrentPosition);
        switch (position) {
            case 0:
                mTurnFun.launch(PsCropActivity.launcher.newIntent(this.mContext, oldPath));
                break;
            case 1:
                mTurnFun.launch(PsRotateActivity.Companion.createIntent(this.mContext, oldPath));
                break;
            case 2:
                mTurnFun.launch(PsFilterActivity.Companion.createIntent(this.mContext, oldPath));
                break;
            case 3:
                mTurnFun.launch(PsLightActivity.Companion.createIntent(this.mContext, oldPath));
                break;
            case 4:
                mTurnFun.launch(PsTxtActivity.Companion.createIntent(this.mContext, oldPath));
                break;
            case 5:
                mTurnFun.launch(PsStickerActivity.Companion.createIntent(this.mContext, oldPath));
                break;
            case 6:
                mTurnFun.launch(PsMosaicActivity.launcher.newIntent(this.mContext, oldPath));
                break;
            case 7:
                mTurnFun.launch(PsGraffitiActivity.Companion.createIntent(this.mContext, oldPath));
                break;
            case 8:
                mTurnFun.launch(PsAdjustActivity.launcher.createIntent(this.mContext, oldPath));
                break;
            case 9:
                mTurnFun.launch(PsBlurActivity.launcher.createIntent(this.mContext, oldPath));
                break;
            case 10:
                mTurnFun.launch(PsVignetteActivity.Companion.createIntent(this.mContext, oldPath));
                break;
            // Positions outside 0 to 10 open nothing.
            default:
                break;
        }
    }

    /**
     * 静态内部类
     */
    public static final class Companion {
        /**
         * Private constructor: the static companion field is the only instance.
         */
        private Companion() {
        }

        /**
         * 启动本活动
         *
         * @param context Context 上下文
         * @param picture String 图片路径
         */
        public final void launch(Context context, String picture) {
            // A null context silently does nothing; otherwise the path goes under the "Picture"
            // extra key, the same key the tool results are read with.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }
}
