/*
 * Lists every notification returned by the server. Request is given the ListView as its replaced
 * view, calls onSuccess with the response, and onSuccess either fills an adapter or marks the
 * request as having no data.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.NotifyAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

import butterknife.BindView;

public class NotifyActivity extends BaseActivity implements Request.OnSuccessListener {

    @BindView(R.id.listView)
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_notify);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initData() {
        setTitle("通知");
        new Request(context)
                .url(Constants.service_1 + "app.do?action=getAllNotify")
                .replacedView(listView)
                .start(this);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray array = jsonObject.getJSONArray("data");
        // An empty "data" array leaves the list without an adapter and calls setNoData instead.
        if (array.size() == 0) {
            request.setNoData();
        } else {
            listView.setAdapter(new NotifyAdapter(this, array));
        }
    }
}
