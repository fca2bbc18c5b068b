/*
 * Shows a picture under a shape mask, sends it through a set of sub-editors, and keeps every
 * result as an undo/redo history. The history is the path list and its current index. Pictures
 * returned by sub-editors are added by pushRecord, and mask settings returned by sub-editors are
 * merged by applyParams. initViews must run first: it seeds the history with the original path
 * and, through initListeners, registers the result launcher that every tool button uses. Saving
 * starts in onAdFinished. It captures the content frame on the main thread, writes the file on a
 * worker thread, then opens the save screen.
 */
package com.bramerel.edit.lthree.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.util.AppUtils;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.bramerel.edit.lthree.adapter.PsAdapter;
import com.bramerel.edit.lthree.entity.ParamsModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.MaskShapeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;

/**
 * @des 图形蒙版页面
 */
public final class MaskActivity extends PsBaseActivity {
    private PsAdapter adapter;
    /**
     * Edit history of picture paths. Index 0 is the original from getPicturePath. Later entries
     * are paths that sub-editors return in the "Picture" extra.
     */
    private final ArrayList<String> recordPath = new ArrayList<>();
    /**
     * Index of the history entry shown now. It starts at 0, undo and redo move it, and pushRecord
     * moves it to the last entry.
     */
    private int currentPosition;
    /**
     * Current mask settings. They are passed to the shape and space-canvas editors, and
     * applyParams updates only the fields that differ from a returned model.
     */
    private ParamsModel params = new ParamsModel();
    private ActivityResultLauncher<Intent> turnLauncher;

    /**
     * A new result after some undos drops every entry past currentPosition, so the redo branch is
     * lost. For example, with [a,b,c] at position 0, adding d gives [a,d] at position 1.
     */
    private void pushRecord(String path){
        // A missing or empty path, such as a result with no data, leaves the history and buttons
        // untouched.
        if(TextUtils.isEmpty(path)) return;
        if(currentPosition < recordPath.size() - 1){
            recordPath.subList(currentPosition+1 , recordPath.size()).clear();
        }
        recordPath.add(path);
        currentPosition = recordPath.size()-1;
        findViewById(R.id.qib_undo).setEnabled(true);
        findViewById(R.id.qib_redo).setEnabled(false);
        //刷新
        refreshMaskImage();
    }
    /**
     * Loads the current history entry into the mask view at AppUtils.originalSize. The view's
     * current drawable is the placeholder, so the old picture stays visible until the new one is
     * ready.
     */
    private void refreshMaskImage(){
        Glide.with(mContext).load(recordPath.get(currentPosition)).override(AppUtils.originalSize).placeholder(((MaskShapeView)findViewById(R.id.mask_shape_view)).getDrawable()).into(((MaskShapeView)findViewById(R.id.mask_shape_view)));
    }

    @Override
    protected int getLayoutId() {
        return com.jysap.etqni.gerdzgy.R.layout.activity_mask;
    }

    @Override
    protected void initViews() {
        // When checkPictureArgument returns true, setup stops before any listener or launcher is
        // created.
        if (checkPictureArgument()) {
            return;
        }
        registerSaveLauncher();
        ((QMUITopBarLayout)findViewById(R.id.top_bar)).setTitle("图形遮罩");
        ((QMUITopBarLayout)findViewById(R.id.top_bar)).addLeftBackImageButton().setOnClickListener(v ->{
            onBackPressed();
        });//默认返回处理
        ((QMUITopBarLayout)findViewById(R.id.top_bar)).addRightImageButton(com.jysap.etqni.gerdzgy.R.mipmap.ic_ps_save, com.jysap.etqni.gerdzgy.R.id.top_bar_right_image).setOnClickListener(v ->{
            showAd();
        });
        // The original becomes entry 0, so undo can return to it and tool launches have a source
        // path at position 0.
        recordPath.add(getPicturePath());

        loadBitmap(resource -> {
            setPreviewBitmap(resource);
            return Unit.INSTANCE;
        }, ()->{
            showTip(findViewById(R.id.top_bar), "图片错误");
            return Unit.INSTANCE;
        });

        // Six icons. Their adapter positions 0 to 5 are the ids that openTool switches on, so the
        // list order and the switch cases must stay in step.
        adapter = new PsAdapter(getMaskIcons());
        adapter.addChildClickViewIds(com.jysap.etqni.gerdzgy.R.id.qib_item);
        adapter.setOnItemChildClickListener((quickAdapter, view, position) -> {
            openTool(position);
        });
        ((RecyclerView)findViewById(R.id.rv_tools)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ((RecyclerView)findViewById(R.id.rv_tools)).setAdapter(adapter);

        // This registers turnLauncher, so it must run before any tool click can reach openTool.
        initListeners();
        showBannerAd(findViewById(R.id.fl_ad_first),findViewById(R.id.fl_ad_second));
    }

    /**
     * The original bitmap goes into the compare view. The mask view is resized to fit inside
     * fl_content with the bitmap's aspect ratio. This is posted so that fl_content has its
     * measured size.
     */
    private void setPreviewBitmap(Bitmap resource){
        ((ImageView)findViewById(R.id.iv_origin)).setImageBitmap(resource);
        findViewById(R.id.fl_content).post(() -> {
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.mask_shape_view).getLayoutParams();
            float ratio = (float)resource.getWidth()/resource.getHeight();
            // If the bitmap is wider than the container, fit the width. Example: a 2000x1000
            // bitmap has ratio 2.0, and a 1080x1440 container has ratio 0.75, so the view becomes
            // 1080x540. Otherwise fit the height.
            if (ratio > (float)findViewById(R.id.fl_content).getWidth()/findViewById(R.id.fl_content).getHeight()){
                layoutParams.width = findViewById(R.id.fl_content).getWidth();
                layoutParams.height = (int)(findViewById(R.id.fl_content).getWidth() / ratio);
            }else {
                layoutParams.width =(int)(findViewById(R.id.fl_content).getHeight() * ratio);
                layoutParams.height = findViewById(R.id.fl_content).getHeight();
            }
            findViewById(R.id.mask_shape_view).setLayoutParams(layoutParams);
            ((MaskShapeView)findViewById(R.id.mask_shape_view)).setImageBitmap(resource);
        });
    }

    /**
     * 打开二级目录
     *
     * @param id
     */
    private void openTool(int id) {
        // Every tool starts from the entry shown now, so after an undo it edits the earlier
        // picture. Ids outside 0 to 5 launch nothing.
        final String tempPath = recordPath.get(currentPosition);
        switch (id) {
            case 0:
                // Only cases 0 and 2 also receive the current params.
                turnLauncher.launch(MaskShapeActivity.Companion.createIntent(mContext, tempPath, params));
                break;
            case 1:
                turnLauncher.launch(PsFilterActivity.Companion.createIntent(mContext, tempPath));
                break;
            case 2:
                turnLauncher.launch(SpaceCanvasActivity.Companion.createIntent(mContext, tempPath, params));
                break;
            case 3:
                turnLauncher.launch(PsBlurActivity.launcher.createIntent(mContext, tempPath));
                break;
            case 4:
                turnLauncher.launch(PsTxtActivity.Companion.createIntent(mContext, tempPath));
                break;
            case 5:
                turnLauncher.launch(PsStickerActivity.Companion.createIntent(mContext, tempPath));
                break;
        }
    }

    /**
     * 获取二级目录ICON
     *
     * @return
     */
    private ArrayList<Integer> getMaskIcons() {
        return new ArrayList<Integer>(Arrays.asList(
                com.jysap.etqni.gerdzgy.R.mipmap.ic_mask_btn01,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn01,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn02,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn03,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn04,
                com.jysap.etqni.gerdzgy.R.mipmap.ic_space_btn05
        ));
    }

    /**
     * @see QMUIAlphaImageButton
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        // Both buttons start disabled because the history holds only the original.
        findViewById(R.id.qib_undo).setEnabled(false);
        findViewById(R.id.qib_redo).setEnabled(false);
        findViewById(R.id.qib_undo).setOnClickListener(view -> {
            // Undo steps back one entry and disables itself on reaching index 0. Redo becomes
            // available because a later entry now exists.
            currentPosition--;
            if (currentPosition == 0) {
                findViewById(R.id.qib_undo).setEnabled(false);
            }
            findViewById(R.id.qib_redo).setEnabled(true);
            refreshMaskImage();
        });
        findViewById(R.id.qib_redo).setOnClickListener(view -> {
            // Redo steps forward and disables itself on reaching the last entry.
            currentPosition++;
            if (currentPosition == recordPath.size() - 1) {
                findViewById(R.id.qib_redo).setEnabled(false);
            }
            findViewById(R.id.qib_undo).setEnabled(true);
            refreshMaskImage();
        });
        findViewById(R.id.qib_compare).setOnTouchListener((view, motionEvent) -> {
            // While the compare button is held, the unmasked original replaces the mask view.
            // Release restores it. Returning false lets the button's own touch handling still run.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                findViewById(R.id.iv_origin).setVisibility(View.VISIBLE);
                findViewById(R.id.mask_shape_view).setVisibility(View.GONE);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                findViewById(R.id.iv_origin).setVisibility(View.GONE);
                findViewById(R.id.mask_shape_view).setVisibility(View.VISIBLE);
            }
            return false;
        });
        // RESULT_OK adds the returned "Picture" path to the history. RESULT_FIRST_USER merges the
        // returned "Model" settings. Any other result code is ignored.
        turnLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult() ,result -> {
            if(Activity.RESULT_OK == result.getResultCode()){
                pushRecord(result.getData()!=null ? result.getData().getStringExtra("Picture") : null);
            }else if(RESULT_FIRST_USER == result.getResultCode()){
                applyParams(result.getData()!=null ? result.getData().getParcelableExtra("Model"): null);
            }
        });
    }

    private void applyParams(ParamsModel model){
        // A result without data gives a null model, which changes nothing.
        if(model == null){
            return;
        }
        //遮罩颜色
        if(params.getMaskColor() != model.getMaskColor()) {
            // The color layer behind the mask takes the new color.
            params.setMaskColor(model.getMaskColor());
            findViewById(R.id.v_mask_bg).setBackgroundColor(params.getMaskColor());
        }
        //空间背景
        if(!Objects.equals(params.getBg(), model.getBg())){
            // Objects.equals lets null and empty backgrounds compare without a null check.
            params.setBg(model.getBg());
            // With no background, the space image is hidden and the color layer is fully opaque.
            // Otherwise the background is loaded, blurred with BitmapUtils.blurBitmap and shown,
            // and the color layer drops to 0.3 alpha so it tints the blurred image.
            if(TextUtils.isEmpty(params.getBg())) {
                findViewById(R.id.iv_space_bg).setVisibility(View.GONE);
                findViewById(R.id.v_mask_bg).setAlpha(1.0f);
            }else {
                Glide.with(this).asBitmap().load(params.getBg()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        findViewById(R.id.iv_space_bg).setVisibility(View.VISIBLE);
                        ((ImageView)findViewById(R.id.iv_space_bg)).setImageBitmap(BitmapUtils.blurBitmap(mContext, resource));
                        findViewById(R.id.v_mask_bg).setAlpha(0.3f);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) { }
                });
            }
        }
        if(params.getMaskPosition() != model.getMaskPosition()) {
            params.setMaskPosition(model.getMaskPosition());
            // A mask position of -1 clears the shape by passing null. Any other position decodes
            // the drawable resource id held in getMask.
            params.setMask(model.getMask());
            ((MaskShapeView)findViewById(R.id.mask_shape_view)).setMaskShape(params.getMaskPosition() != -1 ? BitmapFactory.decodeResource(getResources(), params.getMask()) : null);

        }
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        // Posting on the top bar runs the save on the main thread after the current callback
        // returns.
        findViewById(R.id.top_bar).post(() -> saveImageAsync());
    }

    private void saveImageAsync() {
        showLoading();
        // 主线程截图，后台线程保存，完成后回到主线程打开保存页
        Bitmap shot = BitmapUtils.captureView(findViewById(R.id.fl_content));
        // Kotlin's thread helper with start=true, a non-daemon thread, no class loader, no name,
        // and priority -1, which keeps the default priority.
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            // The path returned by saveBitmap is handed to the save screen.
            String pic = BitmapUtils.saveBitmap(mContext, shot,App.getInstance().getSavePath());
            // Hiding the loading view and launching the save screen must happen on the UI thread.
            runOnUiThread(() -> {
                hideLoading();
                getSaveLauncher().launch(PsSaveActivity.Companion.createIntent(mContext, pic));
            });
            return Unit.INSTANCE;
        });
    }
}
