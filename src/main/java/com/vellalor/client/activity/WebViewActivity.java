/*
 * Shows the page whose address arrives in the "url" intent extra, with JavaScript enabled, and
 * releases the WebView when the screen is destroyed.
 */
package com.vellalor.client.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.vellalor.client.R;
import com.vellalor.client.presenter.BaseActivity;

/**
 * 网页：加载 url
 */
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.webview_web)
    WebView webviewWeb;

    @Override
    protected int bindLayout() {
        return R.layout.webview_activity;
    }

    @Override
    protected void initDatas(Bundle savedInstanceState) {
        webviewWeb.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开
        webviewWeb.setWebViewClient(new WebViewClient());
        // Expects the caller to put a "url" string extra.
        webviewWeb.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.webview_back)
    public void onViewClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity is gone.
        webviewWeb.destroy();
    }
}
