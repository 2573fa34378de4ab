/*
 * Shows a web page whose title and address come from intent extras, a Web enum entry, or both,
 * with an optional record line beside the title. initView applies the WebView settings, initData
 * picks and loads the page, and back steps through page history first.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mc.mcpartner.R;
import com.mc.mcpartner.enums.Web;

/**
 * 网页
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_view);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        Web web = (Web) getIntent().getSerializableExtra("enum");
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        if (web != null) {
            // Extras win over the enum: with an enum and only a "title" extra, the custom title
            // shows the enum's page.
            title = title == null ? web.getTitle() : title;
            url = url == null ? web.getUrl() : url;
        }
        String record = getIntent().getStringExtra("record");
        // With a record the two-argument setTitle shows it; otherwise the record view is hidden
        // and a missing title becomes empty text.
        if (record != null) {
            setTitle(title, record);
        } else {
            setTitle(title == null ? "" : title);
            findViewById(R.id.tv_record).setVisibility(View.GONE);
        }
        // Without a URL from either source nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
