/*
 * Shows one goods item's coin trade records in pages of 10. Tab 0 shows "apply" records with a
 * button that opens ApplyForActivity, and the other tabs show "accept" records. Becoming visible
 * and pull-to-refresh restart at page 1, load-more increments pageNum first, and getData sends the
 * request with this fragment as the listener. onSuccess reads the shared pageNum to decide whether
 * to replace or append rows in jsonArray, which the lazily created adapter shows.
 */
package com.mc.mcpartner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.ApplyForActivity;
import com.mc.mcpartner.adapter.MicoinTradeAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 米币申请页
 */
public class MicoinTradeFragment extends BaseFragment implements OnLoadMoreListener, Request.OnSuccessListener, OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout ll_applyFor;
    private TextView tv_applyFor;
    /**
     * Page of the latest request; onSuccess reads it, so each reply is handled against the page
     * requested last.
     */
    private int pageNum = 1;
    private String goodsName;
    private String goodsId;
    private int position;
    private MicoinTradeAdapter micoinTradeAdapter;
    private JSONArray jsonArray = new JSONArray();
    /**
     * Query value for the record type: "apply" on tab 0 and "accept" on the other tabs.
     */
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_micoin_trade);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        ll_applyFor = (LinearLayout) findViewById(R.id.ll_applyFor);
        tv_applyFor = (TextView) findViewById(R.id.tv_applyFor);
    }

    @Override
    protected void addListener() {
        tv_applyFor.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void onUserVisible() {
        pageNum = 1;
        getData(pageNum);
    }

    @Override
    protected void initData() {
        goodsName = getArguments().getString("goodsName");
        goodsId = getArguments().getString("goodsId");
        position = getArguments().getInt("position");

        if (position == 0) {
            type = "apply";
            ll_applyFor.setVisibility(View.VISIBLE);
        } else {
            type = "accept";
            ll_applyFor.setVisibility(View.GONE);
        }
    }


    public void getData(int page) {
        pageNum = page;
        // Builds the record query from merId, goodsId, a fixed page size of 10 and the page, then
        // adds the type.
        String url = Constants.service_1 + "mibiApply.do?action=getTradeRecord&merId=" + merId + "&goodsId=" + goodsId + "&size=" + 10 + "&page=" + pageNum;
        url = url + "&type=" + type;
        new Request(context)
                .url(url)
                .replacedView(listView)
                .start(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_applyFor:
                Intent intent = new Intent(context, ApplyForActivity.class);
                intent.putExtra("goodsName", goodsName);
                intent.putExtra("goodsId", goodsId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageNum = 1;
        getData(pageNum);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Advanced before the request, so it stays advanced even when the reply turns out to be
        // empty.
        pageNum++;
        getData(pageNum);
    }

    @Override
    public void onSuccess(Request result) {
        JSONObject obj = JSONObject.parseObject(result.getResult());
        JSONArray dataArr = obj.getJSONArray("data");
        // An empty page 1, or an empty reply with nothing shown yet, means no data at all. If rows
        // are already shown, it means the last page has been passed.
        if (dataArr.size() == 0) {
            // An empty page 1 drops the earlier rows, so the no-data state below applies.
            if (pageNum == 1) {
                jsonArray.clear();
                if (micoinTradeAdapter != null) {
                    micoinTradeAdapter.notifyDataSetChanged();
                }
            }
            if (jsonArray.size() == 0) {
                result.setNoData();
            } else {
                ToastUtil.show("没有更多数据了！");
            }
            return;

        }
        // Page 1 replaces the rows and later pages append them; for example, page 2 with 10
        // records grows 10 shown rows to 20.
        if (pageNum == 1) {
            jsonArray.clear();
        }
        jsonArray.addAll(dataArr);
        if (micoinTradeAdapter == null) {
            // The third argument tells the adapter whether this is the apply tab.
            micoinTradeAdapter = new MicoinTradeAdapter(MicoinTradeFragment.this, jsonArray, position == 0);
            listView.setAdapter(micoinTradeAdapter);
        } else {
            micoinTradeAdapter.notifyDataSetChanged();
        }
    }
}
