/*
 * Shows one merchant's details, taken from a JSON string passed in the launching intent under the
 * extra "json". initView binds fifteen text views, and initData parses the string with fastjson
 * and fills each view from one key; no listeners are added.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;

/**
 * 商户详情
 *
 */
public class MerchantDetailActivity extends BaseActivity {

    private TextView tv_merchantName, tv_storeName, tv_registerTime, tv_activeTime, tv_machineNumber, tv_monthAmount,
            tv_allAmount, tv_monthT0Amount, tv_monthT0Count, tv_monthT1Amount, tv_monthT1Count,
            tv_lastMonthT0Amount, tv_lastMonthT0Count, tv_lastMonthT1Amount, tv_lastMonthT1Count;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, as in MainActivity, so the views exist once the
        // base class's creation code runs.
        setContentView(R.layout.activity_merchant_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_merchantName = (TextView) findViewById(R.id.tv_merchantName);
        tv_storeName = (TextView) findViewById(R.id.tv_storeName);
        tv_registerTime = (TextView) findViewById(R.id.tv_registerTime);
        tv_activeTime = (TextView) findViewById(R.id.tv_activeTime);
        tv_machineNumber = (TextView) findViewById(R.id.tv_machineNumber);
        tv_monthAmount = (TextView) findViewById(R.id.tv_monthAmount);
        tv_allAmount = (TextView) findViewById(R.id.tv_allAmount);
        tv_monthT0Amount = (TextView) findViewById(R.id.tv_monthT0Amount);
        tv_monthT0Count = (TextView) findViewById(R.id.tv_monthT0Count);
        tv_monthT1Amount = (TextView) findViewById(R.id.tv_monthT1Amount);
        tv_monthT1Count = (TextView) findViewById(R.id.tv_monthT1Count);
        tv_lastMonthT0Amount = (TextView) findViewById(R.id.tv_lastMonthT0Amount);
        tv_lastMonthT0Count = (TextView) findViewById(R.id.tv_lastMonthT0Count);
        tv_lastMonthT1Amount = (TextView) findViewById(R.id.tv_lastMonthT1Amount);
        tv_lastMonthT1Count = (TextView) findViewById(R.id.tv_lastMonthT1Count);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTitle("我的商户详情");
        // The whole record arrives as one string extra and is parsed here; the caller must put a
        // JSON object under "json".
        JSONObject json = JSONObject.parseObject(getIntent().getStringExtra("json"));
        tv_merchantName.setText(json.getString("merchant"));
        // Labels are concatenated with the raw value, so a missing key prints the text "null"
        // after the label, for example "店铺：null".
        tv_storeName.setText("店铺：" + json.getString("mercName"));
        tv_registerTime.setText("注册时间：" + json.getString("bindMercTime"));
        tv_activeTime.setText("激活时间：" + json.getString("binding"));
        tv_machineNumber.setText("机具编码：" + json.getString("deviceId"));
        tv_monthAmount.setText("￥" + json.getString("amounts"));
        tv_allAmount.setText("总交易额：￥" + json.getString("allamounts"));
        // Keys with the b prefix hold last month's figures and the plain t0/t1 keys hold this
        // month's; amounts get a ￥ prefix and counts get none.
        tv_monthT0Amount.setText("本月T0交易额：￥" + json.getString("t0_money"));
        tv_monthT0Count.setText("本月T0交易笔数：" + json.getString("t0_num"));
        tv_monthT1Amount.setText("本月T1交易额：￥" + json.getString("t1_money"));
        tv_monthT1Count.setText("本月T1交易笔数：" + json.getString("t1_num"));
        tv_lastMonthT0Amount.setText("上月T0交易额：￥" + json.getString("bt0_money"));
        tv_lastMonthT0Count.setText("上月T0交易笔数：" + json.getString("bt0_num"));
        tv_lastMonthT1Amount.setText("上月T1交易额：￥" + json.getString("bt1_money"));
        tv_lastMonthT1Count.setText("上月T1交易笔数：" + json.getString("bt1_num"));
    }
}
