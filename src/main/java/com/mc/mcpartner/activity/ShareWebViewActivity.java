/*
 * Shows a sharing page in a WebView and lets the user pass it on to the session or timeline
 * targets handled by WxOpen, either as a link or as a full-page image. initData reads the url and
 * title extras and the name and phone from preferences, then loads the page only after a Request
 * to the same url succeeds. When a page finishes loading, the title decides whether those values
 * are pushed into the page's setData function. The share button opens a bottom popup of choices,
 * and its code option opens a second popup. Every tap on either popup comes back to onClick, which
 * either picks a link by title or renders the page to a bitmap with createBitmap.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.view.MyProgress;
import com.mc.mcpartner.wxapi.WxOpen;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * context, sp and merId are used but not declared in this class, so they come from BaseActivity;
 * this class also supplies the onClick that every button and popup row is wired to.
 */
public class ShareWebViewActivity extends BaseActivity{ 

    private WebView webView;
    private WxOpen wxOpen;
    private ImageView share_img;
    private ImageView back_img;
    private PopupWindow sharePopupWindow;
    private PopupWindow choosePopupWindow;
    private MyProgress myProgress;
    private String url;
    /**
     * Chooses the flow: the three titles compared below decide what the page receives and which
     * link is shared, and any other title makes the share rows do nothing but close the popup.
     */
    private String title;
    /**
     * Base address of the invite link, to which the user's phone is appended as a query parameter.
     */
    private String registerSrc;
    private String isRealName;
    /**
     * Filled from the nickname preference and passed to the page's setData.
     */
    private String name;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because initView looks its views up with findViewById, which
        // returns null until this content view exists.
        setContentView(R.layout.activity_web_share);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        share_img = (ImageView) findViewById(R.id.share_img);
        webView = (WebView) findViewById(R.id.webView);
        back_img = (ImageView) findViewById(R.id.back_img);
    }

    @Override
    protected void addListener() {
        back_img.setOnClickListener(this);
        share_img.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        registerSrc = "http://web.share.example/page/register0.html";
        wxOpen = new WxOpen(context);
        myProgress = new MyProgress(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        isRealName = sp.getString("isRealName", "");
        name = sp.getString("nickname", "");
        phone = sp.getString("phoneNum", "");
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for the javascript:setData calls made in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // No cache, so each open fetches the page fresh from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Wide viewport together with overview mode makes the page fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
        // Only http and https urls are loaded; anything else returns here and leaves the WebView
        // blank.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        // The page is loaded only from the success callback, so if this request does not succeed
        // the WebView shows nothing.
        new Request(context)
                .replacedView(webView)
                .checkStatus()
                .url(url)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        webView.loadUrl(url);
                    }
                });
    }
    /**
     * Setting a client keeps link navigation inside this WebView instead of handing it to another
     * app; the overrides that only call super change nothing.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, including pages reached by going back, so setData is
            // sent again on each one; the invite title sends nothing.
            super.onPageFinished(view, url);
            // 参数以转义后的 JS 字符串字面量传入页面
            if ("邀请伙伴".equals(title)) {
            } else if ("信用卡分享".equals(title)) {
                // Arguments go in the order name, phone, merId, matching the credit-card branch
                // below.
                ShareWebViewActivity.this.webView.loadUrl("javascript:setData(" + JSONObject.quote(name) + "," + JSONObject.quote(phone) + "," + JSONObject.quote(merId) + ")");
            } else if ("代理分享码".equals(title)) {
                ShareWebViewActivity.this.webView.loadUrl("javascript:setData(" + JSONObject.quote(name) + "," + JSONObject.quote(phone) + "," + JSONObject.quote(merId) + ")");
            }
        }
    };

    /*
    * 调用系统截屏分享功能
    * */
    private void setSystemShare() {
        // capturePicture records the whole page, so the bitmap is the full content size; at
        // ARGB_8888 that is 4 bytes per pixel.
        Picture picture = webView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        picture.draw(c);

        // 将Bitmap存到可存取的文件里
        File dir = new File(Environment.getExternalStorageDirectory() + "/mcpartner");
        // mkdir creates only this last folder level under external storage.
        if (!dir.exists()) dir.mkdir();
        File file = new File(dir, "mcpartner_share.jpg");
        // Deleting the old image first means every share overwrites one fixed file name instead of
        // adding new files.
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The image is handed over as a file Uri in EXTRA_STREAM, so the receiving app reads
            // it from external storage.
            Uri imageUri = Uri.fromFile(file);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, "星桥"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the toolbar buttons and every row of both popups, since each popup
        // registers this activity as its listener. A popup row can only be tapped after that popup
        // has been built, so its field is set when dismiss is called.
        int id = v.getId();
        switch (id) {
            case R.id.back_img:
                this.finish();
                break;
            case R.id.share_img:
                setSharePopupWindow();
                break;
            case R.id.erweima_cancel_text:
                choosePopupWindow.dismiss();
                break;
            case R.id.cancel_text:
                sharePopupWindow.dismiss();
                break;
            // The code option swaps popups: the choice popup closes and the image-target popup
            // opens.
            case R.id.erweima_layout:
                sharePopupWindow.dismiss();
                setChoosePopupWindow();
                break;
            // The link depends on title: the invite flow uses registerSrc plus phone, and the
            // other two append merId. The first argument to setWebShare is true only for the
            // credit-card flow.
            case R.id.session_layout:
                sharePopupWindow.dismiss();
                if ("邀请伙伴".equals(title)) {
                    String urlString = registerSrc + "?phone=" + phone;
                    wxOpen.setWebShare(false, urlString, "session");
                } else if ("信用卡分享".equals(title)) {
                    // Credit-card sharing uses card_list for session but a different page,
                    // creditcard, for timeline.
                    String urlString = "http://app.share.example/ws/card_list.html?merId=" + merId;
                    wxOpen.setWebShare(true, urlString, "session");
                } else if ("代理分享码".equals(title)) {
                    String urlString = "http://web.share.example/page/ywyReg1.html?merId=" + merId;
                    wxOpen.setWebShare(false, urlString, "session");
                }
                break;
            case R.id.timeline_layout:
                sharePopupWindow.dismiss();
                if ("邀请伙伴".equals(title)) {
                    String urlString = registerSrc + "?phone=" + phone;
                    wxOpen.setWebShare(false, urlString, "timeline");
                } else if ("信用卡分享".equals(title)) {
                    String urlString = "http://web.share.example/page/creditcard.html?merId=" + merId;
                    wxOpen.setWebShare(true, urlString, "timeline");
                } else if ("代理分享码".equals(title)) {
                    String urlString = "http://web.share.example/page/ywyReg1.html?merId=" + merId;
                    wxOpen.setWebShare(false, urlString, "timeline");
                }
                break;
            case R.id.erweima_session_layout:
                choosePopupWindow.dismiss();
                // The image is shared only when content height times scale is above zero, because
                // Bitmap.createBitmap throws IllegalArgumentException for a zero height.
                if ((int) (webView.getContentHeight() * webView.getScale()) > 0) wxOpen.setImageShare(createBitmap(), "session");
                break;
            case R.id.erweima_timeline_layout:
                choosePopupWindow.dismiss();
                if ((int) (webView.getContentHeight() * webView.getScale()) > 0) wxOpen.setImageShare(createBitmap(), "timeline");
                break;
        }
    }

    /**
     * Renders the whole page at its current zoom by scrolling the WebView one viewport at a time
     * from the bottom up and drawing each band into one tall bitmap. Example: content height 1000
     * at scale 1.5 gives 1500 px. With an 800 px viewport, the first pass uses top 700 (band 700
     * to 1500) and the second uses top 0 (band 0 to 800). scrollY then drops to -100 and the loop
     * stops. Bands can overlap, as 700 to 800 does here.
     */
    private Bitmap createBitmap() {
        float scale = webView.getScale();//webview的缩放比例
        int webViewHeight = (int) (webView.getContentHeight() * scale);//webview内容的高度
        // The width is the view's width, so content wider than the view is cut off on the right.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webViewHeight, Bitmap
                .Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int scrollY = webViewHeight;//待绘制的高度
        int webViewWidth = webView.getWidth();//webview的宽度
        int height = webView.getHeight();
        while (scrollY > 0) {
            int top;
            if (scrollY < height)
                top = 0;
            else
                top = scrollY - height;
            canvas.save();
            // The clip limits each draw to the rows that match the current scroll position, so a
            // pass cannot paint over bands drawn earlier.
            canvas.clipRect(0, top, webViewWidth, top + height);//设置裁剪区域
            webView.scrollTo(0, top);
            webView.draw(canvas);
            canvas.restore();
            // The last pass always has top 0, so the WebView ends scrolled back to the top.
            scrollY -= height;
        }
        return bitmap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and leaves the activity only when there
        // is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
    * 扫码分享选择弹窗
    * */
    private void setChoosePopupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the whole activity window to 0.6 alpha while the popup is shown; the dismiss
        // listener sets it back to 1 however the popup closes.
        params.alpha = 0.6f;
        window.setAttributes(params);
        View chooseLayout = LayoutInflater.from(context).inflate(R.layout.share_choose_layout, null);
        // Each call builds a new PopupWindow and replaces the field, so onClick always dismisses
        // the latest one.
        choosePopupWindow = new PopupWindow(context);
        choosePopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        // A transparent background is set so that, with outside touch enabled, tapping outside the
        // popup closes it.
        choosePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        choosePopupWindow.setOutsideTouchable(true);
        choosePopupWindow.setFocusable(true);
        choosePopupWindow.setTouchable(true);
        choosePopupWindow.setContentView(chooseLayout);
        choosePopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        choosePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Shown full width at the bottom of the ll_webview container.
        choosePopupWindow.showAtLocation((View) findViewById(R.id.ll_webview), Gravity.BOTTOM, 0, 0);
        choosePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window1 = getWindow();
                WindowManager.LayoutParams params1 = window1.getAttributes();
                params1.alpha = 1f;
                window1.setAttributes(params1);
            }
        });
        LinearLayout erweima_session_layout = (LinearLayout) chooseLayout.findViewById(R.id.erweima_session_layout);
        LinearLayout erweima_timeline_layout = (LinearLayout) chooseLayout.findViewById(R.id.erweima_timeline_layout);
        TextView erweima_cancel_text = (TextView) chooseLayout.findViewById(R.id.erweima_cancel_text);

        // These rows send taps to onClick, which shares the rendered page image to the session or
        // timeline target.
        erweima_session_layout.setOnClickListener(this);
        erweima_timeline_layout.setOnClickListener(this);
        erweima_cancel_text.setOnClickListener(this);

    }

    /*
    * 分享方式弹窗
    * */
    private void setSharePopupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Uses the same dim-and-restore scheme as setChoosePopupWindow.
        params.alpha = 0.6f;
        window.setAttributes(params);
        View shareLayout = LayoutInflater.from(context).inflate(R.layout.share_wx_layout, null);
        sharePopupWindow = new PopupWindow(context);
        sharePopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        sharePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setContentView(shareLayout);
        sharePopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        sharePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        sharePopupWindow.showAtLocation((View) findViewById(R.id.ll_webview), Gravity.BOTTOM, 0, 0);
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window1 = getWindow();
                WindowManager.LayoutParams params1 = window1.getAttributes();
                params1.alpha = 1f;
                window1.setAttributes(params1);
            }
        });
        LinearLayout erweima_layout = (LinearLayout) shareLayout.findViewById(R.id.erweima_layout);
        LinearLayout session_layout = (LinearLayout) shareLayout.findViewById(R.id.session_layout);
        LinearLayout timeline_layout = (LinearLayout) shareLayout.findViewById(R.id.timeline_layout);
        TextView cancel_text = (TextView) shareLayout.findViewById(R.id.cancel_text);

        // The code row leads to the image popup; the session and timeline rows share a link chosen
        // by title.
        erweima_layout.setOnClickListener(this);
        session_layout.setOnClickListener(this);
        timeline_layout.setOnClickListener(this);
        cancel_text.setOnClickListener(this);
    }
}
