/*
 * Shows a loan agreement in a WebView with JavaScript on. The page address and the loan details as
 * JSON both come from the launching intent, and the JSON is URL-encoded and appended as the json
 * query parameter.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mc.mcpartner.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 任你贷借款协议：协议页面按借款信息（json）生成。
 */
public class XieyiActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_xieyi);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTitle("任你贷借款协议");
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        String json = getIntent().getStringExtra("json");
        // Encoding keeps characters such as & and = inside the JSON from splitting the query; for
        // example {"a":1} becomes %7B%22a%22%3A1%7D.
        try {
            webView.loadUrl(url + "?json=" + URLEncoder.encode(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
