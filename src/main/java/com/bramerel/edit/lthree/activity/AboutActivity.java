/*
 * Shows the about screen. initViews sets the top bar title, adds a left image button that finishes
 * the activity, and writes a fixed version label into the version field bound from the layout that
 * getLayoutId names.
 */
package com.bramerel.edit.lthree.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.version)
    TextView version;

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_ui;
    }
    @Override
    protected void initViews() {
        topBar.setTitle("关于我们");
        topBar.addLeftImageButton(R.mipmap.back_icon, R.id.top_bar_right_text).setOnClickListener(v -> onBackClick(v));
        version.setText("V1.3");

    }
}
