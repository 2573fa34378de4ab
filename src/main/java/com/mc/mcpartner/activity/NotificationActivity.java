/*
 * Shows the merchant's notification list, fetched again from the server each time the screen
 * resumes. Tapping an item opens NotificationDetailActivity with its id and tid. The fetched
 * JSONArray is shared by the adapter and the click handler. Its size is also saved in shared
 * preferences as the unread count for this merId.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.NotificationAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

/**
 * 通知列表
 */
public class NotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener, Request.OnSuccessListener {
    private ListView listView;
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notification);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate reloads the list whenever the user returns,
        // for example from a detail screen.
        new Request(context)
                .replacedView(listView)
                .url(Constants.service_2 + "informApi/inform?miUId=" + merId)
                .start(this);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("通知");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String ids = jsonArray.getJSONObject(position).getString("id");
        // An item whose "id" is null or empty opens nothing.
        if (!"".equals(ids) && ids != null) {
            Intent intent = new Intent(this, NotificationDetailActivity.class);
            intent.putExtra("id", jsonArray.getJSONObject(position).getString("id"));
            intent.putExtra("tid", jsonArray.getJSONObject(position).getString("tid"));
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(Request request) {
        String json = request.getResult();

        JSONObject object = JSONObject.parseObject(json);
        jsonArray = object.getJSONArray("data");
        // An empty array lets the Request show its no-data state instead of setting an adapter.
        if (jsonArray.size() == 0) {
            request.setNoData();

        } else {

            listView.setAdapter(new NotificationAdapter(context, jsonArray));
        }
        //更新未读数量
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(merId + "_unReadNumber", jsonArray.size());
        editor.apply();
    }


}
