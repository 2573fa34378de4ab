/*
 * Shows the points mall exchange records for merId with a single request, passing listView as the
 * view the request works on. An empty "data" array sets the no-data state; otherwise a
 * JifenTradeRecordAdapter is attached.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.JifenTradeRecordAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

/**
 * 积分商城兑换记录
 */
public class JifenTradeRecordActivity extends BaseActivity implements Request.OnSuccessListener {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jifen_trade_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTitle("积分兑换记录");
        new Request(context).replacedView(listView)
                .url(Constants.service_1 + "corder.do?action=getExchangeApi&merId=" + merId)
                .start(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Request request) {
        // This Request type returns the body through getResult, and the body must have a "data"
        // array.
        JSONArray jsonArray = JSONObject.parseObject(request.getResult()).getJSONArray("data");
        if (jsonArray.size() == 0) {
            request.setNoData();
            return;
        }
        listView.setAdapter(new JifenTradeRecordAdapter(context, jsonArray));
    }
}
