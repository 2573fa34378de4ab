/*
 * Shows one partner's detail page. The JSON string from the intent fills the header: name, avatar,
 * verification label, monthly figures and level badge. A cached summary for this partner and type
 * is drawn at once, and a server request for the same type then refreshes it. onSuccess stores
 * each response under the same cache key and redraws through setData, so cached and fresh data
 * share one rendering path. Two header rows toggle their detail panels and rotate an arrow image,
 * and initData reads views bound in initView, so initView must have run first.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.PartnerRecordAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.CircleImageView;

public class MyFriendsDetailActivity extends BaseActivity implements Request.OnSuccessListener{

    private CircleImageView head_img;
    private ImageView level_img;
    private TextView name_text;
    private TextView noAuthen_text;
    private TextView newMerchant_text;
    private TextView merchantMoney_text;
    private TextView newPartner_text;
    private TextView otherPartner_text;
    private TextView time_text;

    private TextView zftAllMoney_text;
    private TextView zftAllMerchant_text;

    private LinearLayout zftAllMoney_layout;
    private LinearLayout zftMoneyDetail_layout;

    private LinearLayout zftAllMerchant_layout;
    private LinearLayout zftMerchantDetail_layout;
    private TextView dayNewMerchant_text;

    private ListView zftListView;
    private ListView zftMerchantListView;

    private ImageView zftNoData_img;
    private ImageView zftMerchantNoData_img;
    private ImageView moneyRight_img;
    private ImageView merchantRight_img;

    /**
     * Partner JSON parsed from the "jsonString" extra. Its "merId" builds both the cache key and
     * the request URL, and onSuccess reads it again when caching the response.
     */
    private JSONObject jsonObject;
    /**
     * Intent extra "type", 0 when absent. It picks the server type letter (0 gives X, 1 gives D, 2
     * gives H) and is also the last part of the cache key.
     */
    private Integer type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_friends_detail2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        head_img= (CircleImageView) findViewById(R.id.head_img);
        level_img= (ImageView) findViewById(R.id.level_img);
        name_text= (TextView) findViewById(R.id.name_text);
        noAuthen_text= (TextView) findViewById(R.id.noAuthen_text);
        newMerchant_text= (TextView) findViewById(R.id.newMerchant_text);
        merchantMoney_text= (TextView) findViewById(R.id.merchantMoney_text);
        newPartner_text= (TextView) findViewById(R.id.newPartner_text);
        otherPartner_text= (TextView) findViewById(R.id.otherPartner_text);
        time_text= (TextView) findViewById(R.id.time_text);
        zftAllMoney_text= (TextView) findViewById(R.id.zftAllMoney_text);
        zftAllMerchant_text= (TextView) findViewById(R.id.zftAllMerchant_text);
        zftAllMoney_layout= (LinearLayout) findViewById(R.id.zftAllMoney_layout);
        zftMoneyDetail_layout= (LinearLayout) findViewById(R.id.zftMoneyDetail_layout);
        zftListView= (ListView) findViewById(R.id.zftListView);
        zftAllMerchant_layout= (LinearLayout) findViewById(R.id.zftAllMerchant_layout);
        zftMerchantDetail_layout= (LinearLayout) findViewById(R.id.zftMerchantDetail_layout);
        zftMerchantListView= (ListView) findViewById(R.id.zftMerchantListView);
        dayNewMerchant_text= (TextView) findViewById(R.id.dayNewMerchant_text);
        zftNoData_img= (ImageView) findViewById(R.id.zftNoData_img);
        zftMerchantNoData_img= (ImageView) findViewById(R.id.zftMerchantNoData_img);
        moneyRight_img= (ImageView) findViewById(R.id.moneyRight_img);
        merchantRight_img= (ImageView) findViewById(R.id.merchantRight_img);
    }

    @Override
    protected void addListener() {
        // The activity itself is the listener for both rows; onClick tells them apart by view id.
        zftAllMoney_layout.setOnClickListener(this);
        zftAllMerchant_layout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        Intent intent=getIntent();
        String jsonString=intent.getStringExtra("jsonString");
        type=intent.getIntExtra("type",0);
        jsonObject= JSONObject.parseObject(jsonString);
        String name=jsonObject.getString("name");
        // A null or empty name is replaced by a fixed placeholder, which is used both as the page
        // title and in name_text.
        if(name==null||"".equals(name)){
            name="未实名";
        }
        setTitle(name);
        head_img.setImageUrl(jsonObject.getString("img"));
        name_text.setText(name);
        // The unverified label is hidden only when "shiming" is exactly "T"; any other value,
        // including null, leaves it as the layout shows it.
        if("T".equals(jsonObject.getString("shiming"))){
            noAuthen_text.setVisibility(View.GONE);
        }
        newMerchant_text.setText("本月新增商户："+jsonObject.getString("hbmonthSun"));
        merchantMoney_text.setText(jsonObject.getString("hbmonthMoney")+"元");
        setLevel();

        // The cache key is merId, a fixed infix and type, so merId "123" with type 1 reads
        // "123_partner_detail_1". A hit is drawn right away, before the request below returns.
        JSONObject cacheObj= (JSONObject) CacheUtil.getData(context,jsonObject.getString("merId")+"_partner_detail_"+type);
        if(cacheObj!=null){
            setData(cacheObj);
        }

        // Only types 0, 1 and 2 map to a URL. Any other type leaves url null, no request is sent,
        // and only cached data, if any, is shown.
        String url=null;
        if(type==1){
            url= Util.stringAdd(Constants.service_1,"members.do?action=getAllMembersDetails&type=D&merId=",jsonObject.getString("merId"));
        }else if(type==0){
            url= Util.stringAdd(Constants.service_1,"members.do?action=getAllMembersDetails&type=X&merId=",jsonObject.getString("merId"));
        }else if(type==2){
            url= Util.stringAdd(Constants.service_1,"members.do?action=getAllMembersDetails&type=H&merId=",jsonObject.getString("merId"));
        }

        if(url!=null&&!"".equals(url.trim()))
        new Request(context).url(url).haveCache(cacheObj!=null).start(this);
    }

    /**
     * Shows badge v1 to v9 for a "grade" of "1" to "9". It hides the badge when "identifying" is
     * "0" or when grade is any other string.
     */
    private void setLevel(){
        if("0".equals(jsonObject.getString("identifying"))){
            level_img.setVisibility(View.GONE);
        }else {
            switch (jsonObject.getString("grade")){
                case "1":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v1);
                    break;
                case "2":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v2);
                    break;
                case "3":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v3);
                    break;
                case "4":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v4);
                    break;
                case "5":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v5);
                    break;
                case "6":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v6);
                    break;
                case "7":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v7);
                    break;
                case "8":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v8);
                    break;
                case "9":
                    level_img.setVisibility(View.VISIBLE);
                    level_img.setImageResource(R.mipmap.v9);
                    break;
                default:
                    level_img.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each header toggles its own detail panel. The panel's current visibility, not a separate
        // flag, decides whether this tap opens or closes it.
        switch (v.getId()){
            case R.id.zftAllMoney_layout:
                if(zftMoneyDetail_layout.getVisibility()==View.GONE){
                    // Opening turns the arrow from 0 to 90 degrees about its centre in 150 ms.
                    // setFillAfter keeps the 90-degree end state drawn after the animation stops.
                    RotateAnimation rotateAnimation=new RotateAnimation(0f,90f, RotateAnimation.RELATIVE_TO_SELF,0.5f,
                            RotateAnimation.RELATIVE_TO_SELF,0.5f);
                    rotateAnimation.setDuration(150);
                    rotateAnimation.setFillAfter(true);
                    moneyRight_img.startAnimation(rotateAnimation);
                    zftMoneyDetail_layout.setVisibility(View.VISIBLE);
                }else{
                    // Closing runs the reverse turn, from 90 back to 0, so the arrow ends where it
                    // started before the panel was opened.
                    RotateAnimation rotateAnimation=new RotateAnimation(90f,0f, RotateAnimation.RELATIVE_TO_SELF,0.5f,
                            RotateAnimation.RELATIVE_TO_SELF,0.5f);
                    rotateAnimation.setDuration(150);
                    rotateAnimation.setFillAfter(true);
                    moneyRight_img.startAnimation(rotateAnimation);
                    zftMoneyDetail_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.zftAllMerchant_layout:
                // The merchant panel uses the same toggle and timing, with its own arrow image.
                if(zftMerchantDetail_layout.getVisibility()==View.GONE){
                    RotateAnimation rotateAnimation=new RotateAnimation(0f,90f, RotateAnimation.RELATIVE_TO_SELF,0.5f,
                            RotateAnimation.RELATIVE_TO_SELF,0.5f);
                    rotateAnimation.setDuration(150);
                    rotateAnimation.setFillAfter(true);
                    merchantRight_img.startAnimation(rotateAnimation);
                    zftMerchantDetail_layout.setVisibility(View.VISIBLE);
                }else{
                    RotateAnimation rotateAnimation=new RotateAnimation(90f,0f, RotateAnimation.RELATIVE_TO_SELF,0.5f,
                            RotateAnimation.RELATIVE_TO_SELF,0.5f);
                    rotateAnimation.setDuration(150);
                    rotateAnimation.setFillAfter(true);
                    merchantRight_img.startAnimation(rotateAnimation);
                    zftMerchantDetail_layout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onSuccess(Request request) {
        // The local jsonObject hides the field of the same name, so the partner's merId is read
        // through this.jsonObject.
        JSONObject jsonObject=JSONObject.parseObject(request.getResult());
        // The response is cached under the same key that initData reads, so the next visit can
        // draw it before its own request returns.
        CacheUtil.setData(context,jsonObject,this.jsonObject.getString("merId")+"_partner_detail_"+type);
        setData(jsonObject);
    }

    private void setData(JSONObject jsonObj){
        // This method is called for both cached and fresh data, so any change here affects both
        // paths. The unit suffixes are appended to the raw strings as they arrive.
        newPartner_text.setText(jsonObj.getString("today_hb")+"人");
        dayNewMerchant_text.setText(jsonObj.getString("today_sh")+"户");
        otherPartner_text.setText(jsonObj.getString("accumulative_hb")+"人");
        time_text.setText(jsonObj.getString("date_zc"));
        zftAllMoney_text.setText(jsonObj.getString("accumulative_sk")+"元");
        zftAllMerchant_text.setText(jsonObj.getString("merchant")+"人");

        // Both lists come from the same "history" array. An empty array hides both lists and shows
        // both no-data images. Otherwise each list gets its own adapter, told apart by the "money"
        // or "merchant" mode string.
        JSONArray jsonArray=jsonObj.getJSONArray("history");
        if(jsonArray.size()==0){
            zftNoData_img.setVisibility(View.VISIBLE);
            zftListView.setVisibility(View.GONE);
            zftMerchantNoData_img.setVisibility(View.VISIBLE);
            zftMerchantListView.setVisibility(View.GONE);
        }else{
            zftNoData_img.setVisibility(View.GONE);
            zftListView.setVisibility(View.VISIBLE);
            zftMerchantNoData_img.setVisibility(View.GONE);
            zftMerchantListView.setVisibility(View.VISIBLE);
            // New adapters are built on every call, so a fresh response replaces whatever the
            // cached data put there.
            zftListView.setAdapter(new PartnerRecordAdapter(this,jsonArray,"money"));
            zftMerchantListView.setAdapter(new PartnerRecordAdapter(this,jsonArray,"merchant"));
        }

    }

}
