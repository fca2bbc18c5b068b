/*
 * Settings screen with a back button, entries for feedback and two privacy pages, and a toggle for
 * personalized recommendations. The toggle icon mirrors NoticePrefs when the screen opens and is
 * shown only when the channel string resource equals "vivo". Clicks on the bound views all go to
 * viewClick, which dispatches by view id. The fields are filled by SettingActivity_ViewBinding.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.ad.AdActivity;
import com.bramerel.edit.lthree.ad.NoticePrefs;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SettingActivity extends AdActivity {

    /**
     * Banner container passed to showBannerAd, together with the bannerView2 view looked up by
     * hand.
     */
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    /**
     * Toggle icon; its image tracks the stored personalized-recommendation preference.
     */
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }


    private void onBackClick(View v) {
        finish();
    }


    @Override
    protected void initViews() {
        topBar.setTitle("我的");
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackClick(v));

        // The icon starts from the stored preference, so it matches the last choice made in
        // viewClick.
        if (NoticePrefs.isPersonalizedEnabled()) {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        } else {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
        }

        // Any channel other than "vivo" hides the toggle with GONE, so it cannot be clicked there.
        if ("vivo".equals(getString(R.string.channel))) {
            qib_user_notice.setVisibility(View.VISIBLE);
        } else {
            qib_user_notice.setVisibility(View.GONE);
        }

        showBannerAd(bannerView, findViewById(R.id.bannerView2));
    }

    @OnClick
    public void viewClick(View v) {
        // Only the ids given a listener in the binding class reach this switch; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.feedback: {
                startActivity(new Intent(mContext, FeedbackActivity.class));
            }
            break;
            case R.id.policy: {
                // policy and layoutPrivacy open the same PrivacyActivity, passing 1 and 0
                // respectively.
                PrivacyActivity.start(mContext, 1);
            }
            break;
            case R.id.layoutPrivacy: {
                PrivacyActivity.start(mContext, 0);
            }
            break;
            case R.id.qib_user_notice: {
                // Reads the current value, then flips the icon and the stored preference together
                // so they stay in step.
                if (NoticePrefs.isPersonalizedEnabled()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    NoticePrefs.setPersonalizedEnabled(false);
                    Toast.makeText(mContext, "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    NoticePrefs.setPersonalizedEnabled(true);
                    Toast.makeText(mContext, "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }
}
