/*
 * Shows one month's statistics for the record whose id arrives in the launching Intent. initData
 * requests it, and onSuccess fills four labels and a list adapter from the JSON reply. The
 * customer-service link opens KefuCenterActivity.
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
import com.mc.mcpartner.adapter.BenefitPoorAdapter;
import com.mc.mcpartner.request.RequestUtil;
import com.mc.mcpartner.update.OnSuccessListener;
import com.mc.mcpartner.update.Request;
import com.mc.mcpartner.util.Constants;

public class BenefitPoorActivity extends BaseActivity implements OnSuccessListener {
    private TextView tv_amount,tv_myLevel,tv_monthBenefit,tv_taxPoint,tv_kefu;
    private ListView listView;
    private int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_benefit_poor);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        tv_amount = findViewById(R.id.tv_amount);
        tv_myLevel = findViewById(R.id.tv_myLevel);
        tv_monthBenefit = findViewById(R.id.tv_monthBenefit);
        tv_taxPoint = findViewById(R.id.tv_taxPoint);
        listView = findViewById(R.id.listView);
        tv_kefu = findViewById(R.id.tv_kefu);
    }

    @Override
    protected void addListener() {
        tv_kefu.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, which is still sent as the id.
        id = getIntent().getIntExtra("id",0);

        setTitle(getIntent().getStringExtra("title"));

        // The reply is delivered to onSuccess, since this activity is passed as the listener.
        RequestUtil.context(context)
                .url(Constants.service_5+"/monthApp/getMonthStatisticsId?id="+id)
                .start(this);
    }
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tv_kefu){
            Intent intent = new Intent(context,KefuCenterActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(Request request) {

        JSONObject object = JSONObject.parseObject(request.getContent());
        // A missing key yields null, so the label reads "null元".
        tv_amount.setText(object.getString("totalMoney")+"元");
        tv_myLevel.setText(object.getString("rate"));
        tv_monthBenefit.setText(object.getString("poorFenRun")+"元");
        tv_taxPoint.setText(object.getString("taxPoint"));

        // A new adapter is built on every reply, replacing the list's contents.
        JSONArray array = object.getJSONArray("data");
        BenefitPoorAdapter poorAdapter = new BenefitPoorAdapter(context,array);
        listView.setAdapter(poorAdapter);
    }
}
