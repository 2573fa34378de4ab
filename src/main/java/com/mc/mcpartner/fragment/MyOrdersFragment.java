/*
 * Shows a paged list of orders fetched from a URL passed in the fragment arguments, with the page
 * number appended to the end of that string. Page 1 is reloaded whenever the fragment becomes
 * visible or the adapter calls update, and pull-up loading asks for the next page. Each response
 * goes to an OrdersRequest, which drops stale pages and appends rows into the single JSONArray the
 * adapter reads.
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
import com.mc.mcpartner.adapter.OrdersAdapter;
import com.mc.mcpartner.request.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class MyOrdersFragment extends BaseFragment implements OnLoadMoreListener, OrdersAdapter.UpdateData {

    private int pageNum = 1;
    private ListView listView;
    private String url;
    private OrdersAdapter ordersAdapter;
    private JSONArray jsonArray;
    private SmartRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_my_orders);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        pageNum = 1;
        Request request = new Request(context);
        request.replacedView(listView)
                .url(url + pageNum)
                .start(new OrdersRequest());
    }

    @Override
    protected void initView() {
        listView = ((ListView) findViewById(R.id.listView));
        refreshLayout = ((SmartRefreshLayout) findViewById(R.id.refreshLayout));
    }

    @Override
    protected void addListener() {
        refreshLayout.setOnLoadMoreListener(this);
        // ordersAdapter is only created in initData, so this must run after it.
        ordersAdapter.setUpdateListener(this);
    }

    @Override
    protected void initData() {
        jsonArray = new JSONArray();
        url = getArguments().getString("url");
        ordersAdapter = new OrdersAdapter(getActivity(), jsonArray);
        listView.setAdapter(ordersAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void update() {
        pageNum = 1;
        Request request = new Request(context);
        request.replacedView(listView)
                .url(url + pageNum)
                .start(new OrdersRequest());
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Load-more requests skip the progress indicator. The page count is advanced before the
        // request and stepped back if that page comes back empty.
        pageNum++;
        Request request = new Request(context);
        request.replacedView(listView)
                .isNoProgress(true)
                .url(url + pageNum)
                .start(new OrdersRequest());
    }

    private class OrdersRequest implements Request.OnSuccessListener {

        /**
         * Remembers pageNum at creation. If a reset to page 1 happens while page 3 is loading,
         * pageNum is 1 when the result arrives, so the page-3 result is dropped instead of being
         * appended to fresh page-1 rows.
         */
        private final int page = pageNum;

        @Override
        public void onSuccess(Request request) {
            if (page != pageNum) {
                return;
            }
            JSONArray array = JSONObject.parseObject(request.getResult()).getJSONArray("data");
            // An empty first page shows the no-data view and turns off load-more. An empty later
            // page steps pageNum back, so the next pull asks for the same page again.
            if (array.size() == 0) {
                if (page == 1) {
                    request.setNoData();
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    pageNum--;
                    Toast.makeText(getActivity(), "没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (page == 1) {
                // A first page replaces the rows and turns load-more back on, since an earlier
                // empty first page may have turned it off.
                jsonArray.clear();
                refreshLayout.setEnableLoadMore(true);
            }
            jsonArray.addAll(array);
            ordersAdapter.notifyDataSetChanged();
        }
    }
}
