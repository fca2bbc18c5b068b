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

    @BindView
    EditText etContent;
    @BindView
    QMUITopBarLayout topBar;
    @BindView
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
        topBar.p("建议反馈");
        // The top bar's right-hand image closes the screen, the same as going back.
        topBar.j(R.mipmap.feed_back, R.id.top_bar_right_image1).setOnClickListener(v -> onBackClick(v));
    }

    @OnClick({R.id.btnSubmit})
    public void onViewClick(View v) {
        // Switching on the id lets more buttons share this handler. Only btnSubmit is wired, by
        // FeedbackActivity_ViewBinding.
        switch (v.getId()) {
            case R.id.btnSubmit:
                showMessage(etContent, "提交成功");
                etContent.setText("");
                finish();
                break;
        }

    }
}
