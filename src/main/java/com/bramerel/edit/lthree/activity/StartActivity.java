/*
 * Entry screen that shows the privacy dialog and then moves on to VerifyActivity. When showPrivacy
 * returns false, VerifyActivity opens at once and this screen finishes. Otherwise the dialog's
 * listener decides: accepting opens VerifyActivity, and declining only finishes.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Intent;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.base.BaseActivity;
import com.bramerel.edit.lthree.view.PrivacyDialog;

public class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_ui;
    }


    @Override
    protected void initViews() {
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                startActivity(new Intent(mContext, VerifyActivity.class));
                finish();
            }

            @Override
            public void onNegtiveClick() {
                // Finishes without starting VerifyActivity.
                finish();
            }
        })) {
            startActivity(new Intent(this, VerifyActivity.class));
            finish();
        }
    }
}
