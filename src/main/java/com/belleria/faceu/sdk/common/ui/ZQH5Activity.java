/*
 * Loads the agreement or privacy page for one order into a WebView, titled to match, with a back
 * button that closes the screen.
 */
package com.belleria.faceu.sdk.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;
import com.mc.mcpartner.util.Constants;

/** Shows the vendor's user agreement ("license") or privacy policy ("privacy") page. */
public class ZQH5Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_zq_h5);
        String type = getIntent().getStringExtra("licence_type");
        String orderId = getIntent().getStringExtra("zqOrderId");
        ((TextView) findViewById(R.id.tv_title)).setText("privacy".equals(type) ? "隐私政策" : "用户使用及授权协议");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_licence);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // The order id extra is appended as order_id in the query string.
        webView.loadUrl(Constants.host + "/sdk/faceid/3.0/h5/" + ("privacy".equals(type) ? "privacy" : "license") + ".html?order_id=" + orderId);
    }
}
