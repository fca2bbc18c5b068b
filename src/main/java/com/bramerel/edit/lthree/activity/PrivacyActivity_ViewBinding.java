package com.bramerel.edit.lthree.activity;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jysap.etqni.gerdzgy.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * ButterKnife-style binder. It finds the web view and top bar inside the source view and assigns
 * them to the activity's fields. findRequiredViewAsType throws if a view is missing or has another
 * type.
 */
public class PrivacyActivity_ViewBinding implements Unbinder {
  @UiThread
  public PrivacyActivity_ViewBinding(PrivacyActivity target, View source) {
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
  }

  /**
   * unbind does nothing, so the activity's fields keep their views afterwards.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
