/*
 * Shows the user's merchants for one terminal kind, ten per page, and opens MerchantDetailActivity
 * for a tapped row. initData picks a base URL from the type extra, and getData adds pageNum to it.
 * Each load-more raises pageNum and fetches the next page, whose rows onSuccess appends to
 * jsonArray. The adapter is built on the first non-empty page and is only notified after that,
 * since it holds the same array. The "更新数据" button calls unAutoMyMerchants and, on status 200,
 * reloads from page 1.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.AllMerchantAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.util.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class AllMerchantActivity extends BaseActivity implements Request.OnSuccessListener, OnLoadMoreListener, AdapterView.OnItemClickListener {
    private SmartRefreshLayout refreshLayout;
    private EditText et_search;
    private ListView listView;
    private TextView tv_record;
    private AllMerchantAdapter allMerchantAdapter;
    private String url;
    /**
     * Next page to request; it starts at 1 and only moves forward until a successful tv_record
     * call resets it.
     */
    private int pageNum = 1;
    /**
     * Every page loaded so far, in order; list positions index into it directly.
     */
    private JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_all_merchant);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        et_search = findViewById(R.id.et_search);
        listView = findViewById(R.id.listView);
        tv_record = findViewById(R.id.tv_record);
        // tv_record is relabelled and wired here rather than in addListener.
        tv_record.setText("更新数据");
        tv_record.setOnClickListener(this);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("全部商户");
        refreshLayout.setOnLoadMoreListener(this);
        // The extra defaults to 0, so a missing type lists QPOS merchants; 1 gives POS, 2 gives
        // HPOS, and any other value leaves url null.
        Integer type = getIntent().getIntExtra("type", 0);
        url = null;
        if (type == 1) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getMyMerchants&size=10&postype=POS&page=");
        } else if (type == 0) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getMyMerchants&size=10&postype=QPOS&page=");
        } else if (type == 2) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getMyMerchants&size=10&postype=HPOS&page=");
        }
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, MerchantDetailActivity.class);
        // The whole row is passed as a JSON string under "json".
        intent.putExtra("json", jsonArray.getJSONObject(position).toJSONString());
        startActivity(intent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Example: after pages 1 and 2 are shown, a pull raises pageNum to 3 and requests page=3.
        pageNum++;
        getData();
    }

    private void getData() {
        // A null or blank url, which comes from an unknown type, never reaches the network and
        // only shows the no-more-data toast.
        if (url == null || "".equals(url.trim())) {
            ToastUtil.show("没有更多数据了");
        } else {
            new Request(context)
                    .url(Util.stringAdd(url, pageNum))
                    .replacedView(listView)
                    .start(this);
        }
    }

    @Override
    public void onSuccess(Request request) {
        JSONArray array = JSONObject.parseObject(request.getResult()).getJSONArray("data");
        // An empty page shows the no-data view if nothing was loaded yet, or just a toast if
        // earlier pages exist; in both cases jsonArray is left as is.
        if (array.size() == 0) {
            if (jsonArray.size() == 0) {
                request.setNoData();
            } else {
                ToastUtil.show("没有更多数据了");
            }
            return;
        }
        jsonArray.addAll(array);
        if (allMerchantAdapter == null) {
            allMerchantAdapter = new AllMerchantAdapter(jsonArray);
            listView.setAdapter(allMerchantAdapter);
        } else {
            allMerchantAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record:
                new Request(context).url(Util.stringAdd(Constants.service_1, "members.do?action=unAutoMyMerchants"))
                        .replacedView(listView)
                        .start(new Request.OnSuccessListener() {
                            @Override
                            public void onSuccess(Request request) {
                                JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                                // A null reply, or any status other than 200 or 500, is ignored
                                // without feedback.
                                if (jsonObject != null && "200".equals(jsonObject.getString("status"))) {
                                    pageNum = 1;
                                    // reload from the first page, so drop the rows already shown
                                    jsonArray.clear();
                                    if (allMerchantAdapter != null) {
                                        allMerchantAdapter.notifyDataSetChanged();
                                    }
                                    getData();
                                    ToastUtil.show(jsonObject.getString("result"));
                                } else if (jsonObject != null && "500".equals(jsonObject.getString("status"))) {
                                    ToastUtil.show(jsonObject.getString("result"));
                                }
                            }
                        });
                break;
        }

    }
}
