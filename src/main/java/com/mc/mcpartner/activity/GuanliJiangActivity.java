/*
 * Shows the monthly figures for one record. The record id and the screen title come from the
 * intent. initData requests the statistics from service_5, and onSuccess fills three text views
 * and a list from the JSON reply. The customer-service link opens KefuCenterActivity.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.GuanliJiangAdapter;
import com.mc.mcpartner.request.RequestUtil;
import com.mc.mcpartner.update.OnSuccessListener;
import com.mc.mcpartner.update.Request;
import com.mc.mcpartner.util.Constants;

public class GuanliJiangActivity extends BaseActivity implements OnSuccessListener {
    private int id;
    private TextView tv_amount;
    private TextView tv_guanliJiang;
    private TextView tv_taxPoint;
    private ListView listView;
    private TextView tv_kefu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guanli_jiang);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_guanliJiang = (TextView) findViewById(R.id.tv_guanliJiang);
        tv_taxPoint = (TextView) findViewById(R.id.tv_taxPoint);
        listView = (ListView) findViewById(R.id.listView);
        tv_kefu = (TextView) findViewById(R.id.tv_kefu);
    }

    @Override
    protected void addListener() {
        tv_kefu.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing "id" extra becomes 0, and that 0 is still sent in the request.
        id=getIntent().getIntExtra("id",0);

        setTitle(getIntent().getStringExtra("title"));
        // The id is appended to the query string; the result comes back through this class's
        // onSuccess.
        RequestUtil.context(context).url(Constants.service_5+"/monthApp/getMonthStatisticsId?id="+id).start(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_kefu:
                startActivity(new Intent(context,KefuCenterActivity.class));
                break;
        }
    }


    @Override
    public void onSuccess(Request request) {
        // The reply text comes from getContent on the update.Request type, not from the
        // request.Request class used elsewhere.
        JSONObject jsonObject = JSONObject.parseObject(request.getContent());
        // Both money fields are shown as returned with "元" (yuan) added; the tax point gets no
        // unit.
        tv_amount.setText(jsonObject.getString("amount")+"元");
        tv_guanliJiang.setText(jsonObject.getString("totalAwardMoney")+"元");
        tv_taxPoint.setText(jsonObject.getString("taxPoint"));
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        // A new adapter is set each time a reply arrives, built from the reply's "data" array.
        listView.setAdapter(new GuanliJiangAdapter(context,jsonArray));
    }
}
