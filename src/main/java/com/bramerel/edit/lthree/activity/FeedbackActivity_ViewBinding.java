package com.bramerel.edit.lthree.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.jysap.etqni.gerdzgy.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity_ViewBinding implements Unbinder {
    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View view) {
        // Each id must exist in activity_feedback with the matching view type.
        target.topBar = c.c(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.etContent = c.c(view, R.id.etContent, "field 'etContent'", EditText.class);
        target.addimg = c.c(view, R.id.addimg, "field 'addimg'", ImageView.class);
        // btnSubmit has no field. Its clicks are forwarded to onViewClick, which must stay
        // reachable from this class.
        c.b(view, R.id.btnSubmit, "method 'onViewClick'").setOnClickListener(new b() {
            @Override
            public void a(View v) {
                target.onViewClick(v);
            }
        });
    }
}
