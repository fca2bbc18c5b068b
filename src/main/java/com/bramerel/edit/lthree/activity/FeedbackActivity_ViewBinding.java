/*
 * Connects FeedbackActivity to its layout: it looks up three views by id and assigns them to the
 * target's fields, then attaches a click handler to btnSubmit that forwards to onViewClick.
 */
package com.bramerel.edit.lthree.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jysap.etqni.gerdzgy.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity_ViewBinding implements Unbinder {
    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View view) {
        target.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.etContent = Utils.findRequiredViewAsType(view, R.id.etContent, "field 'etContent'", EditText.class);
        target.addimg = Utils.findRequiredViewAsType(view, R.id.addimg, "field 'addimg'", ImageView.class);
        // DebouncingOnClickListener drops further clicks until the main thread has handled the
        // first, so a fast double tap submits only once. A missing btnSubmit makes
        // findRequiredView throw.
        Utils.findRequiredView(view, R.id.btnSubmit, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
