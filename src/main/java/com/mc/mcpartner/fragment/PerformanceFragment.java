/*
 * Lists daily or monthly performance records, chosen by the position argument, ten per page, with
 * pull-to-refresh and load-more. initData shows the rows cached for this position and merchant at
 * once, then requests page 1. onSuccess replaces both the rows and the cache for page 1 and
 * appends later pages. All paging goes through mPage, which getData's flags also read.
 */
package com.mc.mcpartner.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.PerformanceAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class PerformanceFragment extends BaseFragment implements Request.OnSuccessListener, OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout mSrlPerformance;
    private RecyclerView mRvPerformance;
    private PerformanceAdapter mPerformanceAdapter;
    private JSONArray mJSONArray = new JSONArray();
    /**
     * Current page. Refresh resets it to 1 and load-more adds 1 before the request; it is not
     * stepped back when a later page comes back empty.
     */
    private int mPage = 1;
    private int mPosition;
    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_performance);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        mSrlPerformance = (SmartRefreshLayout) findViewById(R.id.srl_performance);
        mRvPerformance = (RecyclerView) findViewById(R.id.rv_performance);
    }

    @Override
    protected void initData() {
        mSrlPerformance.setOnRefreshListener(this);
        mSrlPerformance.setOnLoadMoreListener(this);
        mRvPerformance.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Position 0 selects the daily endpoint; any other value selects the monthly one.
        mPosition = getArguments().getInt("position");
        if (mPosition == 0) {
            mUrl = Constants.service_1 + "jongo.do?action=getDailyPerformance&size=10";
        } else {
            mUrl = Constants.service_1 + "jongo.do?action=getMonthPerformance&size=10";
        }
        // The cache key joins position and merchant id, for example "performance_1_" plus merId
        // for the monthly list, so each tab and each merchant keep a separate first page.
        JSONArray data = (JSONArray) CacheUtil.getData(getActivity(), "performance_" + mPosition + "_" + merId);
        if (data != null) {
            mJSONArray.addAll(data);
        }
        mPerformanceAdapter = new PerformanceAdapter(mJSONArray, mPosition);
        mRvPerformance.setAdapter(mPerformanceAdapter);
        getData(mPage);
    }

    /**
     * The flags read mPage and the current rows, not the page argument. With cached rows on
     * screen, page 1 runs without the progress indicator and is marked as having a cache; page 2
     * onward never shows progress.
     */
    private void getData(int page) {
        new Request(getActivity())
                .url(mUrl + "&page=" + page)
                .isNoProgress(mPage > 1 || mJSONArray.size() > 0)
                .haveCache(mPage == 1 && mJSONArray.size() > 0)
                .replacedView(mRvPerformance)
                .start(this);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        mPage++;
        getData(mPage);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mPage = 1;
        getData(mPage);
    }

    @Override
    public void onSuccess(Request request) {
        JSONArray jsonArray = JSONObject.parseObject(request.getResult()).getJSONArray("data");
        if (jsonArray.size() == 0) {
            // An empty first page clears the shown rows and the cache. An empty response shows the
            // no-data view only when nothing is displayed. Otherwise it just reports that there is
            // no more data.
            if (mPage == 1 && mJSONArray.size() > 0) {
                mJSONArray.clear();
                CacheUtil.setData(getActivity(), jsonArray, "performance_" + mPosition + "_" + merId);
                mPerformanceAdapter.notifyDataSetChanged();
            }
            if (mJSONArray.size() == 0) {
                request.setNoData();
            } else {
                ToastUtil.show("没有更多数据了");
            }
        } else {
            // Only page 1 is written to the cache, so the next start shows just the first page's
            // rows until the fresh request returns.
            if (mPage == 1) {
                mJSONArray.clear();
                CacheUtil.setData(getActivity(), jsonArray, "performance_" + mPosition + "_" + merId);
            }
            mJSONArray.addAll(jsonArray);
            mPerformanceAdapter.notifyDataSetChanged();
        }
    }
}
