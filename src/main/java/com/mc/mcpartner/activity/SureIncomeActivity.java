/*
 * Paged list of the merchant's income statistics, with a title button that opens the monthly
 * report page in a WebView. initData requests page 1, and each load-more increments pageNum and
 * asks for the next 10 rows. onSuccess appends each non-empty page to jsonArray, creates the
 * adapter on the first such page and only notifies it after that.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.SureIncomeAdapter;
import com.mc.mcpartner.request.RequestUtil;
import com.mc.mcpartner.update.OnSuccessListener;
import com.mc.mcpartner.update.Request;
import com.mc.mcpartner.util.Constants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/*
  * 收益详情界面
  */
public class SureIncomeActivity extends BaseActivity implements OnLoadMoreListener, OnSuccessListener {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private SureIncomeAdapter sureIncomeAdapter;

    private JSONArray jsonArray = new JSONArray();
    /**
     * Number of the last page requested, starting at 1; the load-more handler increments it before
     * each request.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sure_income);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);

    }

    @Override
    protected void addListener() {
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        setTitle("收益详情", "月报表");

        getData(pageNum);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record:
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", Constants.service_1 + "page/monthly_report.html?merId=" + merId);
                intent.putExtra("title", "月报表");
                startActivity(intent);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Pre-increment, so the first load-more asks for page 2.
        getData(++pageNum);
    }

    private void getData(int pageNum) {
        // The parameter shadows the field. isNoProgress is true from page 2 on, so only the first
        // request is flagged to show progress.
        RequestUtil.context(context)
                .url(Constants.service_5 + "/monthApp/getMonthStatistics?merId=" + merId + "&size=10&page=" + pageNum)
                .isNoProgress(pageNum > 1)
                .contentView(listView)
                .start(this);
    }

    @Override
    public void onSuccess(Request request) {
        JSONArray array = JSONArray.parseArray(request.getContent());
        // An empty first page marks the list as having no data; on later pages an empty result
        // only means the end has been reached.
        if (array.size() == 0) {
            if (this.pageNum == 1) {
                request.setNoData();
            } else {
                toastShort("没有更多数据了！");
            }
            return;
        }
        jsonArray.addAll(array);

        // The adapter is built once, from jsonArray, on the first non-empty page; later pages are
        // added to jsonArray and the adapter is told to redraw.
        if (sureIncomeAdapter == null) {
            sureIncomeAdapter = new SureIncomeAdapter(context, jsonArray);
            listView.setAdapter(sureIncomeAdapter);
        } else {
            sureIncomeAdapter.notifyDataSetChanged();
        }

    }
}
