/*
 * Sets up its WebView through the initView and initData overrides, with JavaScript and DOM storage
 * on; back steps through page history before leaving the screen.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mc.mcpartner.R;

/**
 * 网页展示（标题和链接由"title"、"url"传入）
 */
public class BannerActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // creation steps run.
        setContentView(R.layout.activity_banner);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        setTitle(getIntent().getStringExtra("title"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one, and closes the screen only from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
