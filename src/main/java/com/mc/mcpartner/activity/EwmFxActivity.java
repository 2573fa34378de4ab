/*
 * Shows a share page for one image in a WebView and lets the user send a capture of that page to
 * WeChat or save it to the phone. initData builds a page URL from the "Images" extra and the
 * stored phone number, and loads it only after a Request to that same URL succeeds. The share
 * button opens a bottom popup, and its two entries call createBitmap and hand the result to WxOpen
 * as "session" or "timeline". The save button writes the same capture as a JPEG and adds it to the
 * gallery. The popup field is set by setChoosePopupWindow, and the popup's entries only get this
 * activity as their click listener there, so the dismiss cases never run before it exists.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.wxapi.WxOpen;

import java.io.File;
import java.io.FileOutputStream;

public class EwmFxActivity extends BaseActivity {
    /**
     * Created in initData and used only by the two share cases in onClick.
     */
    private WxOpen wxOpen;
    private TextView fx_text;
    private TextView bc_text;
    private WebView webView;
    /**
     * Null until the share button is first pressed; each press replaces it with a new popup.
     */
    private BasePopupWindow choosePopupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view already exists when the
        // base class's onCreate runs.
        setContentView(R.layout.activity_ewm_fx);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        fx_text = (TextView) findViewById(R.id.fx_text);
        bc_text = (TextView) findViewById(R.id.bc_text);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void addListener() {
        fx_text.setOnClickListener(this);
        bc_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("二维码分享");
        wxOpen=new WxOpen(context);
        Intent intent = getIntent();
        String ewmdz=intent.getStringExtra("Images");
        // Falls back to an empty string, so the URL then ends with "&phone=".
        String phone=sp.getString("phoneNum","");
        webView.getSettings().setJavaScriptEnabled(true);
        // Skipping the cache makes each visit fetch the page again rather than show an earlier
        // copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A WebViewClient that returns the default keeps link navigation inside this WebView
        // instead of handing it to a browser app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        final String url=Constants.service_1+"appShare.do?action=getDesktop&Images="+ewmdz+"&phone="+phone;
        // The page is loaded only from the success callback, so a failed request leaves the
        // WebView without the page.
        new Request(context).replacedView(webView).checkStatus().url(url).start(new Request.OnSuccessListener() {
            @Override
            public void onSuccess(Request request) {
                webView.loadUrl(url);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.erweima_cancel_text:
                choosePopupWindow.dismiss();
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.fx_text:
                setChoosePopupWindow();
                break;
            case R.id.erweima_session_layout:
                //发送web页面分享微信好友
                if ((int) (webView.getContentHeight() * webView.getScale()) > 0) {
                    wxOpen.setImageShare(createBitmap(), "session");
                }
                // Dismissing in every case also runs the popup's OnDismissListener, which restores
                // full window opacity.
                choosePopupWindow.dismiss();
                break;
            case R.id.erweima_timeline_layout:
                //发送web页面分享到朋友圈
                if ((int) (webView.getContentHeight() * webView.getScale()) > 0) {
                    wxOpen.setImageShare(createBitmap(), "timeline");
                }
                choosePopupWindow.dismiss();
                break;
            case R.id.bc_text:
                //获取文件根路径
                File file = new File(Environment.getExternalStorageDirectory()+"/mcpartner");
                if (!file.exists()) {
                    file.mkdir();
                }
                //创建文件
                String filename=System.currentTimeMillis() + ".jpg";
                File mPath = new File(file, filename);
                //截取View并保存到文件
                try {
                    //把webview转换成bitmap
                    Bitmap bitmap = createBitmap();
                    FileOutputStream fos = new FileOutputStream(mPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    //把文件插入到系统图库
                    MediaStore.Images.Media.insertImage(this.getContentResolver(),mPath.getAbsolutePath(), filename, null);
                    Toast.makeText(this, "图片保存成功"+" /mcpartner/"+filename, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "图片保存失败！", Toast.LENGTH_SHORT).show();
                }
                //发送广播通知系统重新扫描
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mPath.getAbsolutePath())));
                break;
        }
    }

    /***
     *  把webview转换成bitmap的时候需要特殊处理 有些网页非常长  bitmap需要为渲染界面的长度 而不是呈显的控件的长度
     */
    private Bitmap createBitmap(){
        // Captures the whole page, not just the visible part, by drawing it one view-height slice
        // at a time from the bottom up into a single bitmap.
        Bitmap outBitmap = null;
        /**
         * 设置bitmap长宽
         */
        int mHeight = (int) (webView.getContentHeight() * webView.getScale());//注意，此处很关键。
        int mWidth = webView.getWidth();
        int viewHeight = webView.getHeight();
        outBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        // Trace with mHeight 3000 and viewHeight 1000: top goes 2000, 1000, 0, and each pass fills
        // one band. With mHeight 2500, top goes 1500, 500, then 0, because 500 < 1000, so the last
        // band overlaps the one before it.
        int top = mHeight;
        //循环按控件高度逐段绘制并拼接到bitmap
        while(top>0){
            if (top < viewHeight) {
                top = 0;
            }else {
                top = top-viewHeight;
            }
            canvas.save();
            // 关键是利用这个clipRect切取好位置。
            canvas.clipRect(0, top, mWidth, top+viewHeight);
            // Scrolling to top makes the WebView draw the part of the page at that offset into the
            // clipped band; the WebView stays scrolled to 0 afterwards.
            webView.scrollTo(0, top);
            webView.draw(canvas);
            canvas.restore();
        }
        return outBitmap;
    }

    /***
     *  设置选择框
     */
    private void setChoosePopupWindow() {
        Window weixin_window=getWindow();
        WindowManager.LayoutParams lp = weixin_window.getAttributes();
        // The activity is dimmed to 0.6 opacity while the popup shows, and the dismiss listener
        // puts it back to 1.
        lp.alpha = 0.6f;
        weixin_window.setAttributes(lp);
        View menuView_weichat;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        menuView_weichat=layoutInflater.inflate(R.layout.share_choose_layout,null);
        choosePopupWindow=new BasePopupWindow(context,activity);
        choosePopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        choosePopupWindow.setContentView(menuView_weichat);
        choosePopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        choosePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored at the bottom of the view with id linearLayout, stretched to full width.
        choosePopupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);

        choosePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { //关闭时恢复窗口透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        LinearLayout chat_friend_layout = (LinearLayout) menuView_weichat.findViewById(R.id.erweima_session_layout);
        LinearLayout circle_friend_layout = (LinearLayout) menuView_weichat.findViewById(R.id.erweima_timeline_layout);
        TextView cancel_btm = (TextView) menuView_weichat.findViewById(R.id.erweima_cancel_text);
        // All three popup views send their clicks to this activity's onClick, which tells them
        // apart by id.
        chat_friend_layout.setOnClickListener(this);
        circle_friend_layout.setOnClickListener(this);
        cancel_btm.setOnClickListener(this);
    }
}
