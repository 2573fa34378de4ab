/*
 * Shows a parcel's courier and tracking number taken from the launching intent, then fetches its
 * tracking history and lists it. initData reads the extras company, companyCode and expressId,
 * fills the two header texts, and starts a request whose reply comes back to onSuccess. That
 * method either binds the array under data to a WuliuAdapter, or shows the server's message and
 * marks the request as having no data.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.WuliuAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

/**
 * 物流详情：快递公司、单号和物流轨迹
 */
public class WuliuActivity extends BaseActivity implements Request.OnSuccessListener {

    private TextView tv_company;
    private TextView tv_expressId;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist if the base class
        // looks them up during its own onCreate.
        setContentView(R.layout.activity_wuliu);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_expressId = (TextView) findViewById(R.id.tv_expressId);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTitle("物流详情");
        // All three extras may be absent, in which case getStringExtra gives null and the header
        // shows the label followed by the text null.
        String company = getIntent().getStringExtra("company");
        String companyCode = getIntent().getStringExtra("companyCode");
        String expressId = getIntent().getStringExtra("expressId");
        tv_company.setText("快递公司：" + company);
        tv_expressId.setText("快递单号：" + expressId);
        //快递100查询接口：type为快递公司编码，postid为快递单号
        new Request(context)
                .url(Constants.host + "/query?type=" + companyCode + "&postid=" + expressId)
                .replacedView(listView)
                .start(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray data = jsonObject.getJSONArray("data");
        // Any of three cases counts as empty: a status other than the string 200, a missing data
        // array, or an empty one; each shows the server message and calls setNoData instead of
        // setting an adapter.
        if (!"200".equals(jsonObject.getString("status")) || data == null || data.size() == 0) {
            toastShort(jsonObject.getString("message"));
            request.setNoData();
            return;
        }
        listView.setAdapter(new WuliuAdapter(context, data));
    }
}
