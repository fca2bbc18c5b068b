/*
 * Collects feedback text on a screen whose views are injected into the @BindView fields and whose
 * submit button calls onViewClick. The top bar gets a title and a left button that finishes the
 * activity. Submitting shows a tip, empties the text field and closes the screen.
 */
package com.bramerel.edit.lthree.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.addimg)
    ImageView addimg;

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        topBar.setTitle("建议反馈");
        // The top bar's image button closes the screen, the same as going back.
        topBar.addLeftImageButton(R.mipmap.feed_back, R.id.top_bar_right_image1).setOnClickListener(v -> onBackClick(v));
    }

    @OnClick({R.id.btnSubmit})
    public void onViewClick(View v) {
        // Only btnSubmit is wired to this method, so the switch has one case and ignores any other
        // id.
        switch (v.getId()) {
            case R.id.btnSubmit:
                showTip(etContent, "提交成功");
                etContent.setText("");
                finish();
                break;
        }

    }
}
