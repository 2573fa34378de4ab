/*
 * Shows one monthly statistics entry, chosen by the "id" extra in the intent. initData sends the
 * request, and onSuccess fills the total amount, the person count and a list built from the
 * response's "data" array. A tap on tv_kefu opens KefuCenterActivity.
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
import com.mc.mcpartner.adapter.JieduanJiangAdapter;
import com.mc.mcpartner.request.RequestUtil;
import com.mc.mcpartner.update.OnSuccessListener;
import com.mc.mcpartner.update.Request;
import com.mc.mcpartner.util.Constants;

public class JieduanJiangActivity extends BaseActivity implements OnSuccessListener {
    private TextView tv_kefu;
    private ListView listView;
    private TextView tv_amount;
    private TextView tv_number;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jieduan_jiang);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_number = (TextView) findViewById(R.id.tv_number);
        listView = (ListView) findViewById(R.id.listView);
        tv_kefu = (TextView) findViewById(R.id.tv_kefu);
    }

    @Override
    protected void addListener() {

        tv_kefu.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the extra is missing the id is 0, and that value is still put into the query. The
        // "title" extra becomes the screen title.
        id=getIntent().getIntExtra("id",0);
        setTitle(getIntent().getStringExtra("title"));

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
        // The response must be a JSON object with "acquire", "count" and a "data" array. A missing
        // field gives null from getString, so the text would read "null元" or "null人".
        JSONObject jsonObject =JSONObject.parseObject(request.getContent());
        tv_amount.setText(jsonObject.getString("acquire")+"元");
        tv_number.setText(jsonObject.getString("count")+"人");
        JSONArray jsonArray =jsonObject.getJSONArray("data");
        listView.setAdapter(new JieduanJiangAdapter(context,jsonArray));
    }
}
