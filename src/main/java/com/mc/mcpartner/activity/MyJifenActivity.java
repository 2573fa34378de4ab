/*
 * Points page that shows the stored credit balance and sends each tap to another screen or a web
 * page. The help popup is built once from initData. Showing it dims the window to alpha 0.6, and
 * its dismiss listener sets alpha back to 1.0. Both the close image and a tap outside go through
 * dismiss, so the window brightness is restored either way.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;

public class MyJifenActivity extends BaseActivity{

    private TextView sign_text;
    private TextView share_text;
    private TextView buy_text;
    private TextView jifen_text;
    private TextView shenqing_text;
    private TextView tv_yyh;
    private LinearLayout wenhao_layout;
    private PopupWindow popupWindow;
    /**
     * Balance string read from the shared preferences under "credit"; it is "0" when the key is
     * absent.
     */
    private String credit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_jifen);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        sign_text= (TextView) findViewById(R.id.sign_text);
        share_text= (TextView) findViewById(R.id.share_text);
        buy_text= (TextView) findViewById(R.id.buy_text);
        jifen_text= (TextView) findViewById(R.id.jifen_text);
        shenqing_text= (TextView) findViewById(R.id.shenqing_text);
        wenhao_layout= (LinearLayout) findViewById(R.id.wenhao_layout);
        tv_yyh= (TextView) findViewById(R.id.tv_yyh);
    }

    @Override
    protected void addListener() {
        sign_text.setOnClickListener(this);
        share_text.setOnClickListener(this);
        buy_text.setOnClickListener(this);
        shenqing_text.setOnClickListener(this);
        wenhao_layout.setOnClickListener(this);
        tv_yyh.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("我的积分","积分记录");
        credit = sp.getString("credit","0");
        jifen_text.setText(credit);
        setKnowPopupWindow();
    }


    @Override
    public void onClick(View v) {
        // Handles taps on this layout's views and also on close_img inside the popup, because
        // setKnowPopupWindow registers the activity as that image's listener as well.
        switch (v.getId()){
            case R.id.sign_text:
                startActivity(new Intent(this,SignDetailActivity.class));
                break;
            case R.id.share_text:
                String nickname = sp.getString("nickname","");
                String phoneNum = sp.getString("phoneNum","");
                Intent intent=new Intent(this,ShareWebViewActivity.class);
                // The nickname goes through Uri.encode so spaces or non-ASCII characters keep the
                // query string intact; the phone number is appended as stored.
                intent.putExtra("url",Constants.service_1+"page/partner_share.html?name="+Uri.encode(nickname)+"&phone="+phoneNum);
                intent.putExtra("title","邀请伙伴");
                startActivity(intent);
                break;
            case R.id.buy_text:
                startActivity(new Intent(this,MachineTradeActivity.class));
                break;
            case R.id.tv_record:
                startActivity(new Intent(this,JifenRecordActivity.class));
                break;
            case R.id.shenqing_text:
                startActivity(new Intent(this,JifenMallActivity.class));
                break;
            case R.id.wenhao_layout:
                // The popup is centred over the view with id linearLayout. The dimming that
                // follows is undone by the dismiss listener, not here.
                popupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.CENTER,0,0);
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 0.6f; //设置透明度。0.0为完全透明，1.0为完全不透明。
                window.setAttributes(layoutParams);
                break;
            case R.id.close_img:
                // dismiss fires onDismiss, which puts the window alpha back to fully opaque.
                popupWindow.dismiss();
                break;

            case R.id.tv_yyh:
                // 月月红
                Intent hongbaointent = new Intent(this,WebViewActivity.class);
                hongbaointent.putExtra("url", Constants.service_1+"page/monthmonthred.html");
                hongbaointent.putExtra("title","月月红");
                startActivity(hongbaointent);
                break;
        }
    }

    /**
     * Builds the popup once and keeps it in the field. It must exist before wenhao_layout or
     * close_img can be tapped, which is why initData calls this.
     */
    private void setKnowPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.know_jifen_layout,
                null);
        popupWindow = new PopupWindow(this);
        // A transparent background drawable together with outside-touchable and focusable lets a
        // tap outside the popup, or the back key, close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0)); //设置PopupWindow背景色
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 1.0f; //设置透明度。0.0为完全透明，1.0为完全不透明。
                window.setAttributes(layoutParams);
            }
        });
        // close_img lives in the inflated content view, so it is looked up there rather than
        // through the activity's own findViewById.
        ImageView close_img= (ImageView) contentView.findViewById(R.id.close_img);
        close_img.setOnClickListener(this);
    }

}
