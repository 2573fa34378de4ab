/*
 * Invite-partner screen with two share entries and an optional promotional image. The "type"
 * intent extra chooses the banner image and which share page URL the QR-code button opens. The
 * "showpos" preference chooses the goods id used to fetch the promotional image. That fetch runs
 * quietly; when it returns code 200 with data, the first image is shown. Only then does tapping it
 * open WebViewActivity with "withdrawImg", and only if that value is non-empty.
 */
package com.mc.mcpartner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ImageUtil;
import com.mc.mcpartner.util.Util;

public class InviteFriends extends AppCompatActivity implements View.OnClickListener{

    private ImageView fx_ewm_layout,fx_zc_layout,iv_activity;
    private LinearLayout ll_back;
    private TextView tv_title;
    private ImageView iv_inviteBanner;
    /**
     * Filled from getIntExtra, so it is never null; it is 0 when the extra is absent.
     */
    private Integer type;
    private SharedPreferences sp;
    /**
     * Values 0, 1 and 2 each pick a goods id; any other value keeps the default id.
     */
    private int posType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        init();
    }

    private void init() {
        // Private preferences file "mchb"; nickname, phone and showpos are read from it.
        sp = getSharedPreferences("mchb", Context.MODE_PRIVATE);
        posType = sp.getInt("showpos",0);
        iv_inviteBanner = (ImageView) findViewById(R.id.iv_inviteBanner);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_activity = findViewById(R.id.iv_activity);
        ll_back.setOnClickListener(this);
        tv_title.setText("邀请伙伴");

        //分享页面
        fx_ewm_layout = (ImageView) findViewById(R.id.fx_ewm_layout);
        fx_zc_layout = (ImageView) findViewById(R.id.fx_zc_layout);
        fx_ewm_layout.setOnClickListener(this);
        fx_zc_layout.setOnClickListener(this);
        type = getIntent().getIntExtra("type",0);
        ImageUtil.setUrl(this,6,type,iv_inviteBanner);
        // Called after the views are found, because the callback writes into iv_activity.
        loadActivity(this);
    }

    private void loadActivity(Context context) {
        // The initial value is also the fallback when posType is outside 0 to 2.
        String goodId = "G1805221004581004";
        if (posType == 0) {
            goodId = "G1805221004581004";
        }else if (1 == posType){
            goodId = "G1810171704361001";
        }else if (2 == posType){
            goodId = "G2004130951451001";
        }
        // Asks for one image (page 1, size 1) with no progress dialog and no tip dialog, so a
        // failure leaves the screen unchanged.
        new Request(context)
                .url(Util.stringAdd(Constants.service_1,"appShare.do?action=getImgList&page=1&size=1&typeId=18&goodId=",goodId))
                .isNoProgress(true)
                .isNoTipDialog(true)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                        // With a code other than 200 or an empty data array, iv_activity gets no
                        // image and no click listener.
                        if (jsonObject.getIntValue("code") == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.size() > 0) {
                                // Only the first returned URL is used.
                                Glide.with(context).load(jsonArray.getString(0)).into(iv_activity);
                                iv_activity.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Read at tap time from the top-level response object
                                        // captured here, not from the data entry.
                                        String withdrawImg = jsonObject.getString("withdrawImg");
                                        if (withdrawImg != null && !"".equals(withdrawImg)) {
                                            Intent intent = new Intent(context, WebViewActivity.class);
                                            intent.putExtra("url",jsonObject.getString("withdrawImg"));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }

                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.fx_ewm_layout:

                // The nickname is URL-encoded because it goes into a query string; the phone is
                // added as stored.
                String nickName = Uri.encode(sp.getString("nickname",""));
                String phone = sp.getString("phoneNum","");
                Intent intent = new Intent(InviteFriends.this,ShareWebViewActivity.class);
                // Type 0, and any type other than 1 or 2, uses partner_share.html; 1 uses the
                // "big" page and 2 the "hai" page.
                if (type == 0){
                    intent.putExtra("url",Util.stringAdd(Constants.service_1,"page/partner_share.html?name=",nickName,"&phone=",phone));
                }else if (type == 1){
                    intent.putExtra("url",Util.stringAdd(Constants.service_1,"page/partner_share_big.html?name=",nickName,"&phone=",phone));
                }else if (type == 2){
                    intent.putExtra("url",Util.stringAdd(Constants.service_1,"page/partner_share_hai.html?name=",nickName,"&phone=",phone));
                }else {
                    intent.putExtra("url",Util.stringAdd(Constants.service_1,"page/partner_share.html?name=",nickName,"&phone=",phone));
                }
                intent.putExtra("title","邀请伙伴");
                startActivity(intent);
                break;
            case R.id.fx_zc_layout:

                Intent intent1 = new Intent(InviteFriends.this,FxActivity.class);
                // The same type is passed on to FxActivity.
                intent1.putExtra("type",type);
                intent1.putExtra("title","注册页分享");
                intent1.putExtra("fx","zc");
                startActivity(intent1);

                break;
        }
    }

}
