/*
 * Shows the points balance and a paged points history with load-more. initData asks for page 1,
 * and each load-more raises pageNum and asks for the next page. onSuccess writes the balance and
 * appends each page's rows to one shared jsonArray. The adapter is created on the first non-empty
 * page and only notified after that.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.JifenRecordAdapter;
import com.mc.mcpartner.request.RequestUtil;
import com.mc.mcpartner.update.OnSuccessListener;
import com.mc.mcpartner.update.Request;
import com.mc.mcpartner.util.Constants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * 积分记录
 */
public class JifenRecordActivity extends BaseActivity implements OnLoadMoreListener, OnSuccessListener {


    private TextView tv_jifen;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Starts at 1 and only grows. onSuccess reads it to tell the first page apart from later ones.
     */
    private int pageNum = 1;
    private JifenRecordAdapter jifenRecordAdapter;
    /**
     * Holds the rows of every page loaded so far. The adapter is given this same array instance.
     */
    private JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jifen_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    }

    @Override
    protected void addListener() {
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        setTitle("积分记录");
        getData(pageNum);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The pre-increment means the first load-more asks for page 2.
        getData(++pageNum);
    }

    /**
     * The parameter hides the field. The progress indicator shows only for page 1, because
     * isNoProgress is true when pageNum is greater than 1.
     */
    private void getData(int pageNum) {
        RequestUtil.context(context).url(Constants.service_1 + "user.do?action=getUserCreditNote&merId="
                + merId + "&index=" + pageNum).contentView(listView).isNoProgress(pageNum > 1).start(this);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getContent());
        tv_jifen.setText(jsonObject.getString("credit"));
        JSONArray json = jsonObject.getJSONArray("data");
        // An empty first page sets the no-data state and turns off load-more. An empty later page
        // only shows a toast, and pageNum stays raised, so the next load-more asks for the page
        // after it.
        if (json.size() == 0) {
            if (pageNum == 1) {
                request.setNoData();
                refreshLayout.setEnableLoadMore(false);
            } else {
                toastShort("没有更多数据了！");
            }
            return;
        }
        // New rows are appended to the shared array. Since the adapter holds that array,
        // notifyDataSetChanged is enough to show them.
        jsonArray.addAll(json);
        if (jifenRecordAdapter == null) {
            jifenRecordAdapter = new JifenRecordAdapter(jsonArray);
            listView.setAdapter(jifenRecordAdapter);
        } else {
            jifenRecordAdapter.notifyDataSetChanged();
        }
    }
}
