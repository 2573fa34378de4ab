/*
 * Lets the user pick a person from a list paged 20 rows at a time, with a search box that switches
 * to a name-filtered query. initData loads page 1. Pull-to-refresh resets to page 1, load-more
 * requests the next page, and every text change restarts at page 1 with the trimmed text. All
 * loads go through getData, which tags each request with a sequence number so that only the newest
 * response reaches onSuccess; there, page 1 replaces the list and later pages append to it.
 * Tapping a row returns its nickname and username to the caller.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.DbPartnerAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class DbPartnerActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, Request.OnSuccessListener, OnRefreshListener,
        OnLoadMoreListener {

    private SmartRefreshLayout refreshLayout;
    private EditText search_edit;
    private ImageView clear_img;
    private ListView listView;
    /**
     * The adapter holds this same instance, so the array is cleared and appended in place and
     * never replaced.
     */
    private JSONArray jsonArray = new JSONArray();
    private DbPartnerAdapter adapter;
    /**
     * The page being requested. It is set before getData runs, so onSuccess can tell a first page
     * from a later one.
     */
    private int mPage = 1;
    private String mUsername;
    /**
     * Every getData call increments this field. A response is applied only while its captured
     * value still equals it.
     */
    private int mRequestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_db_partner);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        search_edit = (EditText) findViewById(R.id.search_edit);
        clear_img = (ImageView) findViewById(R.id.clear_img);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(this);
        search_edit.addTextChangedListener(textWatcher);
        clear_img.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        setTitle("请选择调拨人");
        getData(mPage);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        getData(++mPage);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPage = 1;
        getData(mPage);
    }

    private void getData(int page) {
        // Example: typing "a" and then "ab" starts requests 1 and 2. If response 1 arrives after
        // request 2 has started, 1 != 2 and it is dropped, so stale results cannot overwrite the
        // newer search.
        final int seq = ++mRequestSeq;
        final Request.OnSuccessListener listener = new Request.OnSuccessListener() {
            @Override
            public void onSuccess(Request request) {
                // Only the latest request may change the list.
                if (seq == mRequestSeq) {
                    DbPartnerActivity.this.onSuccess(request);
                }
            }
        };
        // Null or empty search text lists rows by merId. Otherwise the name is URI-encoded into
        // the by-name query, and the progress and tip dialogs are suppressed because this path
        // runs on every keystroke.
        if (mUsername == null || "".equals(mUsername)) {
            new Request(context)
                    .replacedView(refreshLayout)
                    .url(Constants.service_1 + "user.do?action=getZhiTuiForDB&merId=" + merId + "&size=20&page=" + page)
                    .start(listener);
        } else {
            new Request(context)
                    .replacedView(refreshLayout)
                    .url(Constants.service_1 + "user.do?action=getZhiTuiForDBByName&name=" + Uri.encode(mUsername) + "&size=20&page=" + page)
                    .isNoProgress(true)
                    .isNoTipDialog(true)
                    .start(listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_img: {
                search_edit.setText("");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent intent = new Intent();
        // position indexes jsonArray directly, which matches the adapter built from the same
        // array.
        intent.putExtra("name", jsonArray.getJSONObject(position).getString("nickname"));
        intent.putExtra("phone", jsonArray.getJSONObject(position).getString("username"));// 电话
        // Result code 2 carries the chosen "name" and "phone" extras back to the caller.
        setResult(2, intent);

        finish();

    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        // An empty first page marks the view as having no data. An empty later page only shows a
        // toast and leaves the list as it is.
        if (jsonArray.size() == 0) {
            if (mPage == 1) {
                request.setNoData();
            } else {
                ToastUtil.show("没有更多数据了");
            }
        } else {
            if (mPage == 1) {
                this.jsonArray.clear();
            }
            this.jsonArray.addAll(jsonArray);
            // The adapter is created on the first non-empty response and is only notified after
            // that.
            if (adapter == null) {
                adapter = new DbPartnerAdapter(this, this.jsonArray);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including the clear from clear_img, which sets mUsername to ""
            // and reloads the unfiltered list.
            mUsername = s.toString().trim();
            // The assignment resets mPage to 1 and passes 1 as the page.
            getData(mPage = 1);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
