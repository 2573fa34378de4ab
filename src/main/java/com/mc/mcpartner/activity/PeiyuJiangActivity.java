/*
 * Shows one month's statistics screen. initData reads the "id" and "title" extras and requests the
 * statistics for that id from the server. The activity is its own OnSuccessListener, so the reply
 * comes back to onSuccess. onSuccess fills four summary labels and the list. The only click
 * handled opens the customer-service screen.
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
import com.mc.mcpartner.adapter.PeiyuJiangAdapter;
import com.mc.mcpartner.request.RequestUtil;
import com.mc.mcpartner.update.OnSuccessListener;
import com.mc.mcpartner.update.Request;
import com.mc.mcpartner.util.Constants;

public class PeiyuJiangActivity extends BaseActivity implements OnSuccessListener {
    private TextView tv_count;
    private TextView tv_amount;
    private TextView tv_peiyuJiang;
    private TextView tv_taxPoint;
    private ListView listView;
    private TextView tv_kefu;

    private int id; //月度数据id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_peiyu_jiang);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_peiyuJiang = (TextView) findViewById(R.id.tv_peiyuJiang);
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
        // If the "id" extra is missing this is 0, and the request is still sent with id=0.
        id = getIntent().getIntExtra("id", 0);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        // Passing this routes the reply to onSuccess below; there is no failure handling here.
        RequestUtil.context(context)
                .url(Constants.service_5 + "/monthApp/getMonthStatisticsId?id=" + id)
                .start(this);
    }

    /**
     * Only tv_kefu is given this listener (in addListener), so this is the only case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_kefu:
                Intent intent = new Intent(context, KefuCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(Request request) {
        // Values are shown as the server sends them, with units appended: "人" after count and "元"
        // after total and bounty. A missing key gives null from getString, which string
        // concatenation prints as "null".
        JSONObject jsonObject = JSONObject.parseObject(request.getContent());
        tv_count.setText(jsonObject.getString("count") + "人");
        tv_amount.setText(jsonObject.getString("total") + "元");
        tv_peiyuJiang.setText(jsonObject.getString("bounty") + "元"); //培育奖
        tv_taxPoint.setText(jsonObject.getString("taxPoint"));
        // The "data" array is handed straight to the adapter. Each reply builds a new adapter that
        // replaces the previous one.
        JSONArray list = jsonObject.getJSONArray("data");
        PeiyuJiangAdapter adapter = new PeiyuJiangAdapter(context, list);
        listView.setAdapter(adapter);
    }
}
