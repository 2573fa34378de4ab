/*
 * Shows a paged list of orders from the "url" argument, with the page number appended to it. A
 * reload from page 1 starts when the fragment becomes visible or when the adapter calls update,
 * and load-more from the refresh layout fetches the next page. Each request gets its own
 * OrderRequest, which captures the page and load counter when it is created so that late responses
 * can be told apart.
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
import com.mc.mcpartner.adapter.JifenOrdersAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class JifenOrdersFragment extends BaseFragment implements OnLoadMoreListener,
        JifenOrdersAdapter.UpdateData {

    private SmartRefreshLayout refresh_layout;
    private ListView listView;
    private JifenOrdersAdapter jifenOrdersAdapter;
    private JSONArray jsonArray;
    private int pageNum;
    /**
     * Incremented on every reload from page 1 but not on load-more, so it identifies the reload
     * that a later page belongs to.
     */
    private int loadId;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_jifen_orders);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        pageNum=1;
        loadId++;
        new Request(context).replacedView(listView)
                .url(url+pageNum)
                .start(new OrderRequest());
    }

    @Override
    protected void initView() {
        refresh_layout=findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        refresh_layout.setOnLoadMoreListener(this);
        jifenOrdersAdapter.setUpdateListener(this);
    }

    @Override
    protected void initData() {
        jsonArray=new JSONArray();
        jifenOrdersAdapter = new JifenOrdersAdapter(getActivity(), jsonArray);
        listView.setAdapter(jifenOrdersAdapter);

        url=getArguments().getString("url");
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Called by the adapter through UpdateData; reloads from page 1 exactly as onUserVisible does.
     */
    @Override
    public void update() {
        pageNum=1;
        loadId++;
        new Request(context).replacedView(listView)
                .url(url+pageNum)
                .start(new OrderRequest());
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The counter is advanced before the request. OrderRequest records pageNum when it is
        // created to decide between replacing and appending.
        pageNum++;
        new Request(context).replacedView(listView)
                .isNoProgress(true)
                .url(url+pageNum)
                .start(new OrderRequest());
    }

    private class OrderRequest implements Request.OnSuccessListener{
        /**
         * Captured when the listener is built, just before start, so they hold the pageNum and
         * loadId this request was made with.
         */
        private final int page=pageNum;
        private final int id=loadId;

        @Override
        public void onSuccess(Request request) {
            LogUtil.json("",request.getResult());
            // Drops a later page that belongs to an older reload: page 2 is requested with id 1,
            // update then sets loadId to 2, and the late page 2 response is ignored because 1
            // differs from 2. Page 1 responses are never dropped here.
            if (page>1 && id!=loadId){
                return;
            }
            JSONArray array=JSONObject.parseObject(request.getResult()).getJSONArray("data");
            if (array.size()==0){
                // An empty first page shows the no-data state and disables load-more; an empty
                // later page only shows a toast.
                if (page==1){
                    request.setNoData();
                    refresh_layout.setEnableLoadMore(false);
                }else {
                    Toast.makeText(getActivity(),"没有更多数据了！",Toast.LENGTH_SHORT).show();
                }
            }else {
                // A non-empty first page replaces the list and re-enables load-more; later pages
                // are appended.
                if (page==1){
                    jsonArray.clear();
                    refresh_layout.setEnableLoadMore(true);
                }
                jsonArray.addAll(array);
                jifenOrdersAdapter.notifyDataSetChanged();
            }
        }
    }
}
