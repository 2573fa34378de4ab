/*
 * Shows a paged list of orders loaded from a URL passed in the arguments, and appends further
 * pages as the user scrolls. The page number is appended directly to that URL, so the URL must end
 * where the page value goes. onUserVisible and update (the adapter's callback) both restart at
 * page 1, and onLoadMore asks for the next page. OrderRequest fills the shared jsonArray that the
 * adapter displays.
 */
package com.mc.mcpartner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MibiOrdersAdapter;
import com.mc.mcpartner.request.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class MibiOrdersFragment extends BaseFragment implements OnLoadMoreListener, MibiOrdersAdapter.UpdateData {

    private SmartRefreshLayout refresh_layout;
    private ListView listView;

    private MibiOrdersAdapter mibiOrdersAdapter;
    private JSONArray jsonArray;
    /**
     * Last page loaded with data; only OrderRequest advances it.
     */
    private int pageNum;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_jifen_orders);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        pageNum = 1;
        new Request(context)
                .replacedView(listView)
                .url(url + pageNum)
                .start(new OrderRequest(1));
    }

    @Override
    protected void initView() {
        refresh_layout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        refresh_layout.setOnLoadMoreListener(this);
        // Uses the adapter created in initData, so initData must have run before this.
        mibiOrdersAdapter.setUpdateListener(this);
    }

    @Override
    protected void initData() {
        jsonArray = new JSONArray();
        mibiOrdersAdapter = new MibiOrdersAdapter(getActivity(), jsonArray);
        listView.setAdapter(mibiOrdersAdapter);

        url = getArguments().getString("url");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void update() {
        pageNum = 1;
        new Request(context)
                .replacedView(listView)
                .url(url + pageNum)
                .start(new OrderRequest(1));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for pageNum + 1 without changing pageNum, so an empty or failed reply leaves the
        // next attempt on the same page.
        new Request(context)
                .replacedView(listView)
                .isNoProgress(true)
                .url(url + (pageNum + 1))
                .start(new OrderRequest(pageNum + 1));
    }

    /**
     * Carries the page it asked for, so the reply is handled against that page rather than the
     * current pageNum.
     */
    private class OrderRequest implements Request.OnSuccessListener {

        private final int page;

        OrderRequest(int page) {
            this.page = page;
        }

        @Override
        public void onSuccess(Request result) {
            JSONObject obj = JSONObject.parseObject(result.getResult());
            JSONArray array = obj.getJSONArray("data");
            // An empty page 1 means there are no orders: the no-data view shows and load-more is
            // turned off. An empty later page only shows a toast.
            if (array.size() == 0) {
                if (page == 1) {
                    result.setNoData();
                    refresh_layout.setEnableLoadMore(false);
                } else {
                    Toast.makeText(getActivity(), "没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A page 1 with data replaces the old rows and turns load-more back on.
                if (page == 1) {
                    jsonArray.clear();
                    refresh_layout.setEnableLoadMore(true);
                }
                pageNum = page;
                jsonArray.addAll(array);
                mibiOrdersAdapter.notifyDataSetChanged();
            }
        }
    }
}
