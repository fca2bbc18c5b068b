package com.bramerel.edit.lthree.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen: sets the layout, binds the views, calls the set-up method, and offers
 * loading, tips and back handling.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** How long a tip stays before it closes itself. */
    protected static final long TIP_DURATION = 1500L;

    /** The activity as context. */
    protected BaseActivity mContext;

    private Unbinder unbinder;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermissions();
    }

    /** Hook run each time the screen resumes. */
    protected void checkPermissions() {
    }

    protected void showLoading() {
        showLoading(null);
    }

    /** Shows a loading dialog, with the text when it is not empty; replaces one already shown. */
    protected void showLoading(String text) {
        hideLoading();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        if (text != null && !text.isEmpty()) {
            builder.setTipWord(text);
        }
        loadingDialog = builder.create(false);
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /** Shows a tip dialog with the message; it closes itself after TIP_DURATION. */
    public void showTip(View anchor, String message) {
        if (isFinishing()) {
            return;
        }
        QMUITipDialog tip = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(message)
                .create();
        tip.show();
        Runnable close = () -> {
            if (tip.isShowing()) {
                tip.dismiss();
            }
        };
        View host = anchor != null ? anchor : getWindow().getDecorView();
        host.postDelayed(close, TIP_DURATION);
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /** Back handling; by default the screen closes as back would. */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
