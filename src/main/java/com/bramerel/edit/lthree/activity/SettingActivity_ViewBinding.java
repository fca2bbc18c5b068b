package com.bramerel.edit.lthree.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.jysap.etqni.gerdzgy.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds the fields and routes four views' clicks to viewClick. Each id here must match a case in
 * viewClick, or the click is ignored.
 */
public class SettingActivity_ViewBinding implements Unbinder {

    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {

        target.topBar = c.c(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        // qib_user_notice is both a field and a click source, so its view is looked up once and
        // used for both.
        View view = c.b(source, R.id.qib_user_notice, "field 'qib_user_notice' and method 'viewClick'");
        target.qib_user_notice = c.a(view, R.id.qib_user_notice, "field 'qib_user_notice'", ImageView.class);
        view.setOnClickListener(new b() {
            @Override
            public void a(View p0) {
                target.viewClick(p0);
            }
        });
        target.bannerView = c.c(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);


        // Feedback, policy and privacy are bound for clicks only, not kept as fields.
        View backHomeView = c.b(source, R.id.feedback, "method 'viewClick'");
        backHomeView.setOnClickListener(new b() {
            @Override
            public void a(View p0) {
                target.viewClick(p0);
            }
        });
        View clearView = c.b(source, R.id.policy, "method 'viewClick'");
        clearView.setOnClickListener(new b() {
            @Override
            public void a(View p0) {
                target.viewClick(p0);
            }
        });

        View privacyLayout = c.b(source, R.id.layoutPrivacy, "method 'viewClick'");
        privacyLayout.setOnClickListener(new b() {
            @Override
            public void a(View p0) {
                target.viewClick(p0);
            }
        });
    }

}
