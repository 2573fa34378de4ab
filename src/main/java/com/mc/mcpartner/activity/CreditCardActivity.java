/*
 * Shows the credit-card screen: a banner image and a WebView that loads a card-list page for the
 * current merchant, with back, share and record buttons in the title bar. onCreate runs init once.
 * init reads stored user fields, configures the WebView and routes button clicks to onClick. The
 * webViewClient keeps web links inside the WebView and hands other URL schemes to the OS as
 * intents. The webChromeClient only defers to the default handling.
 */
package com.mc.mcpartner.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ImageUtil;
import com.mc.mcpartner.util.Util;

import java.net.URISyntaxException;

public class CreditCardActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_creditCardBanner;
    private LinearLayout ll_back;
    private TextView tv_title;
    private ImageView share_img;
    private ImageView record_img;
    private WebView creditcardhtml;

    private SharedPreferences sp;
    private String merId, nickname = "", phoneNum = "", idcard = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);

        init();
    }

    private void init() {

        // Each value falls back to the empty string when its key is missing from the "mchb"
        // preferences.
        sp = getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = sp.getString("merId", "");
        nickname = sp.getString("nickname", "");
        phoneNum = sp.getString("phoneNum", "");
        idcard = sp.getString("idCard", "");

        iv_creditCardBanner = (ImageView) findViewById(R.id.iv_creditCardBanner);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        share_img = (ImageView) findViewById(R.id.share_img);
        record_img = (ImageView) findViewById(R.id.record_img);
        creditcardhtml = (WebView) findViewById(R.id.creditcardhtml);

        creditcardhtml.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for the page's scripts to run, and automatic window opening lets
        // window.open calls go ahead without a user gesture.
        creditcardhtml.getSettings().setJavaScriptEnabled(true);
        creditcardhtml.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //设置webview缓存
        creditcardhtml.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // DOM storage lets the page use localStorage. Together with LOAD_NO_CACHE above, the page
        // is fetched from the network on every load.
        creditcardhtml.getSettings().setDomStorageEnabled(true);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            creditcardhtml.getSettings().setMixedContentMode(0);
        }

        creditcardhtml.setWebViewClient(webViewClient);
        creditcardhtml.setWebChromeClient(webChromeClient);

        // The merchant id in this URL comes from App.getString, not from the merId preference read
        // above.
        creditcardhtml.loadUrl(Util.stringAdd(Constants.service_6, "/ws/card_list.html?merId=", App.getString("merId")));

        ll_back.setOnClickListener(this);
        share_img.setOnClickListener(this);
        record_img.setOnClickListener(this);
        tv_title.setText("信用卡");

        // The banner image is fetched through ImageUtil into iv_creditCardBanner.
        ImageUtil.setUrl(this, 13, 0, iv_creditCardBanner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back: {
                finish();
                break;
            }

            // Share opens ShareWebViewActivity and passes its title and page address as the
            // "title" and "url" extras.
            case R.id.share_img: {
                Intent intent = new Intent(this, ShareWebViewActivity.class);
                intent.putExtra("title", "信用卡分享");
                intent.putExtra("url", Constants.service_1 + "page/credit_card_share.html");
                startActivity(intent);
                break;
            }

            case R.id.record_img: {
                Intent intent = new Intent(this, CCardRecordActivity.class);
                startActivity(intent);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Decides for each navigation whether the WebView loads the URL itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // Returning false lets the WebView load http, https and ftp links in place.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")) {
                return false;
            }
            // Otherwise allow the OS to handle things like tel, mailto, etc.
            try {
                // Any other scheme, such as tel: or an intent: URI, is parsed into an Intent.
                // BROWSABLE is added and the explicit component and selector are cleared, so the
                // intent only reaches activities whose filters accept browsable links.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                // setSelector is only available from API 15.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                startActivity(intent);
            } catch (URISyntaxException e) {

            } catch (ActivityNotFoundException e) {
            }
            // Returns true even when parsing fails or no activity can handle the intent, because
            // both exceptions are ignored. So the WebView never tries to load a non-web scheme
            // itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    };
    /**
     * Every override here calls its super method, so alerts, confirms, prompts, console messages
     * and progress keep the default WebChromeClient behavior.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    };
}
