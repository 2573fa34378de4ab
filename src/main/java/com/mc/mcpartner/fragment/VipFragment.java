/*
 * Shows a per-merchant list of VIP entries, first from a cached copy and then from the server.
 * onResume reads the cache keyed by merId plus "_vipFragment", fills the shared jsonArray and
 * starts a request. The request's reply reaches onSuccess, which rewrites the list and saves the
 * reply under the same key. The same jsonArray backs VipAdapter and is indexed by onItemClick to
 * open VipDetailActivity for the tapped row.
 */
package com.mc.mcpartner.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.VipDetailActivity;
import com.mc.mcpartner.adapter.VipAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;

public class VipFragment extends BaseFragment implements Request.OnSuccessListener,
        AdapterView.OnItemClickListener {

    private View status_view;
    private ListView listView;
    private VipAdapter vipAdapter;
    /**
     * Rows shown by the list. It is refilled in place with clear and addAll and never reassigned,
     * so it stays the instance given to VipAdapter and the one onItemClick indexes.
     */
    private JSONArray jsonArray = new JSONArray();
    /**
     * Set to true once a cached reply was found, then passed to the request through haveCache.
     * Nothing in this class sets it back to false.
     */
    private boolean isHaveCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_vip);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is keyed per merchant, so another merId never shows this list.
        JSONObject jsonObject = (JSONObject) CacheUtil.getData(context, merId + "_vipFragment");
        if (jsonObject != null) {
            isHaveCache = true;
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            this.jsonArray.clear();
            this.jsonArray.addAll(jsonArray);
            if (vipAdapter == null) {
                vipAdapter = new VipAdapter(context, this.jsonArray);
                listView.setAdapter(vipAdapter);
            }
            vipAdapter.notifyDataSetChanged();
        }
        // The request runs on every resume, whether or not cached rows were shown, so the server's
        // reply replaces them.
        new Request(context)
                .url(Constants.service_1 + "members.do?action=getVipCanPay2&merId=" + merId)
                .replacedView(listView)
                .isNoProgress(true)
                .haveCache(isHaveCache)
                .start(this);
    }

    @Override
    protected void initView() {
        status_view = findViewById(R.id.status_view);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // 设置状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = status_view.getLayoutParams();
            layoutParams.height = AppUtil.getStatusBarHeight();
            status_view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, VipDetailActivity.class);
        intent.putExtra("jsonString", jsonArray.getJSONObject(position).toJSONString());
        startActivity(intent);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        // An empty data array marks the request as having no data and returns early, keeping the
        // current rows and the cache.
        if (jsonArray.size() == 0) {
            request.setNoData();
            return;
        }
        // Clears type on each row whose type equals the previous row's, so only the first row of a
        // run keeps it. lastType takes the original value, not the cleared one, so A, A, A, B
        // becomes A, null, null, B.
        String lastType = "";
        for (int i = 0; i < jsonArray.size(); i++) {
            String type = jsonArray.getJSONObject(i).getString("type");
            if (lastType.equals(type)) {
                jsonArray.getJSONObject(i).put("type", null);
            }
            lastType = type;
        }
        this.jsonArray.clear();
        this.jsonArray.addAll(jsonArray);

        if (vipAdapter == null) {
            vipAdapter = new VipAdapter(context, this.jsonArray);
            listView.setAdapter(vipAdapter);
        } else {
            vipAdapter.notifyDataSetChanged();
        }
        // The array edited above belongs to jsonObject, so the cache stores the cleared types and
        // onResume shows them as they are.
        CacheUtil.setData(context, jsonObject, merId + "_vipFragment");
    }
}
