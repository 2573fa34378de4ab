/*
 * Shows a web page and lets the user share it through WxOpen, either as a link or as a screenshot
 * of the whole page. initData checks the URL with a Request and loads it into the WebView. When a
 * page finishes loading, webViewClient pushes name, phone and merId into the page's setData
 * function for two of the three recognised titles. The share icon opens a bottom popup whose items
 * come back to onClick by view id: two items send a title-specific link, and the third opens a
 * second popup that sends createBitmap output as an image. Callers must set title and url through
 * the chained setters before the data is initialised.
 */
package com.mc.mcpartner.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ShareWebViewFragment extends BaseFragment implements View.OnClickListener {

    private ImageView back_img, share_img;
    private WebView webView;
    private WxOpen wxOpen;
    /**
     * title must exactly match one of three strings to get JS injection and link sharing. url must
     * be non-null by initData, which calls url.startsWith on it.
     */
    private String title, isRealName, name, phone, registerSrc, url;
    private MyProgress myProgress;
    /**
     * Both popups are rebuilt on every open, so each field points at the most recently shown
     * popup.
     */
    private PopupWindow sharePopupWindow, choosePopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_share);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        share_img = findViewById(R.id.share_img);
        webView = findViewById(R.id.webView);
        back_img = findViewById(R.id.back_img);
        back_img.setVisibility(View.GONE);
    }

    @Override
    protected void addListener() {
        back_img.setOnClickListener(this);
        share_img.setOnClickListener(this);
    }

    /**
     * The setters return this, so a caller can write new
     * ShareWebViewFragment().setTitle(t).setUrl(u) in one chain.
     */
    public ShareWebViewFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareWebViewFragment setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected void initData() {
        // Base page for the invite link; onClick appends ?phone= and the stored phone to it.
        registerSrc = "http://share.example/page/register0.html";
        wxOpen = new WxOpen(context);
        myProgress = new MyProgress(getActivity());
        // These values are read through sp with empty-string defaults, so a missing entry gives an
        // empty parameter rather than null.
        isRealName = sp.getString("isRealName", "");
        name = sp.getString("nickname", "");
        phone = sp.getString("phoneNum", "");
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript must be on, or the javascript:setData calls made in onPageFinished would do
        // nothing.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);// 可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
        // Only http and https URLs are loaded, and any other scheme leaves the WebView blank. The
        // page is loaded only in onSuccess, after the request configured with checkStatus
        // succeeds, and webView is the view handed to replacedView.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            new Request(context).replacedView(webView).checkStatus().url(url).start(new Request.OnSuccessListener() {
                @Override
                public void onSuccess(Request request) {
                    webView.loadUrl(url);
                }
            });

        }
    }

    /**
     * Draws the current WebView picture into an ARGB bitmap and saves it as a quality-100 JPEG
     * named appshare_share.jpg under an appshare folder on external storage, replacing any earlier
     * file. It then offers the file through the system share chooser. Any failure is printed and
     * swallowed, so the user sees nothing.
     */
    private void setSystemShare() {
        Picture snapShot = webView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(),
                snapShot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        snapShot.draw(canvas);
        File dir = new File(Environment.getExternalStorageDirectory() + "/appshare");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, "appshare_share.jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fout = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "星辰助手"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shouldOverrideUrlLoading and onPageStarted only call the defaults; the real behaviour is in
     * onPageFinished.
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
            // The first title pushes nothing into the page. The other two call setData(name,
            // phone, merId). JSONObject.quote turns each value into a double-quoted, escaped JS
            // string, so a name a"b becomes "a\"b". merId goes through String.valueOf first so
            // that it is quoted as text too.
            super.onPageFinished(view, url);
            // 参数转义后再拼入js
            if ("邀请伙伴".equals(title)) {

            } else if ("信用卡分享".equals(title)) {
                webView.loadUrl("javascript:setData(" + JSONObject.quote(name) + "," + JSONObject.quote(phone) + ","
                        + JSONObject.quote(String.valueOf(merId)) + ")");
            } else if ("代理分享码".equals(title)) {
                webView.loadUrl("javascript:setData(" + JSONObject.quote(name) + "," + JSONObject.quote(phone) + ","
                        + JSONObject.quote(String.valueOf(merId)) + ")");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Handles the share icon and the items inside both popups. The popup ids exist only after
        // setSharePopupWindow or setChoosePopupWindow has inflated them, so the matching popup
        // field is already set whenever those cases run.
        switch (v.getId()) {
            case R.id.share_img:
                setSharePopupWindow();
                break;


            case R.id.cancel_text:
                sharePopupWindow.dismiss();
                break;

            // Closes the link popup and opens the screenshot popup in its place.
            case R.id.erweima_layout:
                sharePopupWindow.dismiss();
                setChoosePopupWindow();
                break;

            case R.id.session_layout:
                sharePopupWindow.dismiss();
                // The title picks the link and the first argument of setWebShare, which is true
                // only for the second title. Invite links carry phone, the other two carry merId,
                // and an unrecognised title sends nothing.
                if ("邀请伙伴".equals(title)) {
                    String url = registerSrc + "?phone=" + phone;
                    wxOpen.setWebShare(false, url, "session");
                } else if ("信用卡分享".equals(title)) {
                    String url = "http://share.example/page/creditcard.html?merId=" + merId;
                    wxOpen.setWebShare(true, url, "session");
                } else if ("代理分享码".equals(title)) {
                    String url = "http://share.example/page/ywyReg1.html?merId=" + merId;
                    wxOpen.setWebShare(false, url, "session");
                }
                break;

            case R.id.timeline_layout:
                sharePopupWindow.dismiss();
                // Same title mapping as the session case, sent to the "timeline" target instead.
                if ("邀请伙伴".equals(title)) {
                    String url = registerSrc + "?phone=" + phone;
                    wxOpen.setWebShare(false, url, "timeline");
                } else if ("信用卡分享".equals(title)) {
                    String url = "http://share.example/page/creditcard.html?merId=" + merId;
                    wxOpen.setWebShare(true, url, "timeline");
                } else if ("代理分享码".equals(title)) {
                    String url = "http://share.example/page/ywyReg1.html?merId=" + merId;
                    wxOpen.setWebShare(false, url, "timeline");
                }
                break;

            case R.id.erweima_cancel_text:
                choosePopupWindow.dismiss();
                break;

            case R.id.erweima_session_layout:
                choosePopupWindow.dismiss();
                // Content height times scale is the full page height in pixels. A zero result
                // means nothing is laid out yet, and sharing is skipped then because
                // Bitmap.createBitmap rejects a zero height.
                if ((int) (webView.getContentHeight() * webView.getScale()) > 0) wxOpen.setImageShare(createBitmap(), "session");
                break;

            case R.id.erweima_timeline_layout:
                choosePopupWindow.dismiss();
                if ((int) (webView.getContentHeight() * webView.getScale()) > 0) wxOpen.setImageShare(createBitmap(), "timeline");
                break;
        }
    }


    /**
     * 全屏WebView截图
     *
     * @return Bitmap 整个WebView内容的截图
     */
    private Bitmap createBitmap() {
        // Captures the whole scrolled page, not only the visible part, by drawing it one viewport
        // at a time from the bottom up. For a 2500 px page in a 1000 px view, slices are drawn at
        // top 1500 and then 500. The next step clamps to 0 because 500 < 1000, so the last slice
        // redraws 500–1000 with the same content. The WebView is left scrolled to the top.
        int webviewWidth = webView.getWidth();
        int webviewHeight = webView.getHeight();
        int bitmapHeight = (int) (webView.getContentHeight() * webView.getScale());
        Bitmap bitmap = Bitmap.createBitmap(webviewWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int top = bitmapHeight;
        while (top > 0) {
            if (top < webviewHeight) {
                top = 0;
            } else {
                top -= webviewHeight;
            }
            // save and restore stop each slice's clip from narrowing the next one. The clip keeps
            // each draw to its band, so the content scrolled to top lands at that y in the bitmap.
            canvas.save();
            canvas.clipRect(0, top, webviewWidth, top + webviewHeight);
            webView.scrollTo(0, top);
            webView.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * Dims the activity window to alpha 0.6 and shows the screenshot popup at the bottom of
     * ll_webview. Alpha goes back to 1 when the popup is dismissed.
     */
    private void setChoosePopupWindow() {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);
        View view = LayoutInflater.from(context).inflate(R.layout.share_choose_layout, null);
        choosePopupWindow = new PopupWindow(context);
        choosePopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        // A background drawable is set so that, together with outside touch and focus, a tap
        // outside or the back key dismisses the popup.
        choosePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        choosePopupWindow.setOutsideTouchable(true);
        choosePopupWindow.setFocusable(true);
        choosePopupWindow.setTouchable(true);
        choosePopupWindow.setContentView(view);
        choosePopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        choosePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        choosePopupWindow.showAtLocation((View) findViewById(R.id.ll_webview), Gravity.BOTTOM, 0, 0);
        choosePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = getActivity().getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        LinearLayout erweima_session_layout = (LinearLayout) view.findViewById(R.id.erweima_session_layout);
        LinearLayout erweima_timeline_layout = (LinearLayout) view.findViewById(R.id.erweima_timeline_layout);
        TextView erweima_cancel_text = (TextView) view.findViewById(R.id.erweima_cancel_text);
        // Its three items report to this fragment's onClick, where they are matched by id.
        erweima_session_layout.setOnClickListener(this);
        erweima_timeline_layout.setOnClickListener(this);
        erweima_cancel_text.setOnClickListener(this);

    }

    /**
     * Same setup as setChoosePopupWindow, for the four-item link popup stored in sharePopupWindow.
     */
    private void setSharePopupWindow() {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);
        View view = LayoutInflater.from(context).inflate(R.layout.share_wx_layout, null);
        sharePopupWindow = new PopupWindow(context);
        sharePopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        sharePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setContentView(view);
        sharePopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        sharePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        sharePopupWindow.showAtLocation((View) findViewById(R.id.ll_webview), Gravity.BOTTOM, 0, 0);
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = getActivity().getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        LinearLayout erweima_layout = (LinearLayout) view.findViewById(R.id.erweima_layout);
        LinearLayout session_layout = (LinearLayout) view.findViewById(R.id.session_layout);
        LinearLayout timeline_layout = (LinearLayout) view.findViewById(R.id.timeline_layout);
        TextView cancel_text = (TextView) view.findViewById(R.id.cancel_text);
        erweima_layout.setOnClickListener(this);
        session_layout.setOnClickListener(this);
        timeline_layout.setOnClickListener(this);
        cancel_text.setOnClickListener(this);
    }

}
