/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the "type" extra.
 * The page URL is fetched from api/getPolicyInfo and appended to Url.getBaseUrl(). A bundled asset
 * page is loaded when the response code is not 200 or the request fails. After every finished page
 * load, two JavaScript functions in the page are called with string resources. Views come from
 * PrivacyActivity_ViewBinding.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.base.BaseActivity;
import com.bramerel.edit.lthree.entity.ChannelIdConfig;
import com.bramerel.edit.lthree.entity.PolicyInfoModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.bramerel.edit.lthree.util.Url;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpNoBodyParam;

public class PrivacyActivity extends BaseActivity {

    /**
     * Injected by the binding class, so these fields cannot be private.
     */
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    /**
     * Type 0 opens the privacy policy. Any other value opens the user agreement.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_ui;
    }


    @Override
    protected void initViews() {
        // A missing extra defaults to 0, which means the privacy policy.
        int type = getIntent().getIntExtra("type", 0);

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the setCompany and textModify calls made after each load.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // This runs after every finished load, including the asset fallbacks. The return values of
        // both script calls are ignored.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });

                webView.evaluateJavascript("textModify('" + getString(org.litepal.R.string.app_name) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
        if (type == 0) {
            topBar.setTitle("隐私政策");
            loadPrivacyPolicy();
        } else {
            topBar.setTitle("用户协议");
            loadUserAgreement();
        }
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackClicked(v));
    }

    private void loadPrivacyPolicy() {

        showLoading("加载中...");

        // The two loaders differ only in the umengid value, which has a ".UserRule" suffix here
        // for the agreement, and in the fallback asset. channelId comes from ChannelIdConfig.
        RxHttpNoBodyParam policyRequest = RxHttp.get("api/getPolicyInfo");
        policyRequest.add("umengid", "com.jysap.etqni.gerdzgy");
        policyRequest.add("channelId", ChannelIdConfig.getValue());
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so WebView calls in the observer run on the UI thread.
        ObservableLife<PolicyInfoModel> policyInfoLife = policyRequest.asClass(PolicyInfoModel.class)
                .to(RxLife.toMain(this));
        policyInfoLife.subscribe(new DefaultObserver<PolicyInfoModel>() {
            @Override
            public void onNext(PolicyInfoModel policyInfoModel) {
                System.out.println("onNext: " + policyInfoModel);
                // Code 200 loads the server page under the base URL. Any other code falls back to
                // the bundled privacy page.
                if (policyInfoModel.getCode() == 200) {
                    webView.loadUrl(Url.getBaseUrl() + policyInfoModel.getObj().getPageUrl());
                } else {
                    webView.loadUrl("file:///android_asset/privacy_policy.html");
                }
            }

            @Override
            public void onComplete() {
                System.out.println("onComplete");
                hideLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                System.out.println("onError: " + throwable.getMessage());
                // RxJava sends no onComplete after onError, so the loading view must also be
                // hidden here.
                webView.loadUrl("file:///android_asset/privacy_policy.html");
                hideLoading();
            }
        });
    }

    /**
     * Same flow as loadPrivacyPolicy, but for the user agreement.
     */
    private void loadUserAgreement() {

        showLoading("加载中...");

        RxHttpNoBodyParam policyRequest = RxHttp.get("api/getPolicyInfo");
        policyRequest.add("umengid", "com.jysap.etqni.gerdzgy.UserRule");
        policyRequest.add("channelId", ChannelIdConfig.getValue());

        ObservableLife<PolicyInfoModel> policyInfoLife = policyRequest.asClass(PolicyInfoModel.class)
                .to(RxLife.toMain(this));
        policyInfoLife.subscribe(new DefaultObserver<PolicyInfoModel>() {
            @Override
            public void onNext(PolicyInfoModel policyInfoModel) {
                System.out.println("onNext: " + policyInfoModel);
                // Code 200 loads the server page. Any other code falls back to the bundled
                // agreement page.
                if (policyInfoModel.getCode() == 200) {
                    webView.loadUrl(Url.getBaseUrl() + policyInfoModel.getObj().getPageUrl());
                } else {
                    webView.loadUrl("file:///android_asset/user_agreement.html");
                }
            }

            @Override
            public void onComplete() {
                System.out.println("onComplete");
                hideLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                System.out.println("onError: " + throwable.getMessage());
                webView.loadUrl("file:///android_asset/user_agreement.html");
                hideLoading();
            }
        });
    }

    //返回按钮
    private void onBackClicked(View view) {
        finish();
    }

}
