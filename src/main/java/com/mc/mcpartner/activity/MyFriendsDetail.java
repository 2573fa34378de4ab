/*
 * Full, paged partner list for one category, with two server-side sort orders and a local name
 * search. allArray holds every row loaded so far, seeded from cache. jsonArray is the adapter's
 * visible list, and searchArray is scratch space for search matches. Every request, whether first
 * load, sort switch or load-more, ends in onSuccess. onSuccess resets the arrays on page 1,
 * appends the page to allArray, reapplies the current search text to rebuild jsonArray, and caches
 * allArray. pageNum and isOn are shared between the sort buttons and load-more, so later pages
 * follow the last chosen order.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MyFriendsListAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class MyFriendsDetail extends BaseActivity implements TextWatcher, OnLoadMoreListener, Request.OnSuccessListener {

    /**
     * 我的伙伴详细页
     */

    private Integer type;
    private ListView lv_friends;

    private MyFriendsListAdapter myFriendsListAdapter;
    /**
     * jsonArray is the adapter's list and is only changed in place; allArray holds all loaded
     * rows; searchArray holds matches during a search.
     */
    private JSONArray jsonArray, allArray, searchArray;
    private EditText search_edit;
    private ImageView clear_img;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout shuakaOrder_layout, zhuceOrder_layout;
    private String url;
    /**
     * Page to request; the sort buttons reset it to 1 and onLoadMore increments it before building
     * the URL.
     */
    private int pageNum = 1;
    /** The sort order last chosen; load-more keeps it. */
    private String isOn = "&isOn=0";
    private boolean isHaveCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_friends_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        search_edit = (EditText) findViewById(R.id.search_edit);
        clear_img = (ImageView) findViewById(R.id.clear_img);
        lv_friends = (ListView) findViewById(R.id.lv_friends);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        shuakaOrder_layout = (LinearLayout) findViewById(R.id.shuakaOrder_layout);
        zhuceOrder_layout = (LinearLayout) findViewById(R.id.zhuceOrder_layout);
    }

    @Override
    protected void addListener() {
        clear_img.setOnClickListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        shuakaOrder_layout.setOnClickListener(this);
        zhuceOrder_layout.setOnClickListener(this);
        search_edit.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        setTitle("我推荐的伙伴");
        allArray = new JSONArray();
        jsonArray = new JSONArray();
        searchArray = new JSONArray();
        type = getIntent().getIntExtra("type", 0);
        // This key differs from the summary screen's "_partner_three_" key and holds every page
        // saved last time.
        JSONArray data = (JSONArray) CacheUtil.getData(context, merId + "_partner_" + type);
        if (data != null) {
            isHaveCache = true;
            allArray.addAll(data);
            jsonArray.addAll(data);
        }
        // Created once; later changes refill jsonArray and call notifyDataSetChanged rather than
        // building a new adapter.
        myFriendsListAdapter = new MyFriendsListAdapter(activity, jsonArray, type);//listView的适配
        lv_friends.setAdapter(myFriendsListAdapter);
        // The base URL has no sort or page; those are appended to each request.
        if (type == 1) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersPartnerII&size=10&type=D&merId=", merId);
        } else if (type == 0) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersPartnerII&size=10&type=X&merId=", merId);
        } else if (type == 2) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersPartnerII&size=10&type=H&merId=", merId);
        }
        if (url != null && !"".equals(url.trim())) {
            new Request(context)
                    .replacedView(lv_friends)
                    .haveCache(isHaveCache)
                    .isNoProgress(isHaveCache)
                    .isNoTipDialog(isHaveCache)
                    .url(Util.stringAdd(url, "&isOn=0", "&page=", pageNum))
                    .start(this);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // For example, after the first page with the register-time order chosen, the next URL ends
        // "&isOn=1&page=2".
        pageNum++;
        new Request(context).replacedView(lv_friends)
                .haveCache(isHaveCache)
                .isNoProgress(true)
                .url(Util.stringAdd(url, isOn, "&page=", pageNum))
                .start(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_img:
                search_edit.setText("");
                break;
            case R.id.shuakaOrder_layout:
                // Back to page 1 so onSuccess clears the accumulated rows before adding the
                // reordered first page.
                pageNum = 1;
                isOn = "&isOn=0";
                new Request(context).replacedView(lv_friends)
                        .haveCache(isHaveCache)
                        .isNoProgress(isHaveCache)
                        .isNoTipDialog(isHaveCache)
                        .url(Util.stringAdd(url, isOn, "&page=", pageNum))
                        .start(this);
                toastShort("已切换刷卡量排序");
                break;
            case R.id.zhuceOrder_layout:
                pageNum = 1;
                isOn = "&isOn=1";
                new Request(context).replacedView(lv_friends)
                        .haveCache(isHaveCache)
                        .isNoProgress(isHaveCache)
                        .isNoTipDialog(isHaveCache)
                        .url(Util.stringAdd(url, isOn, "&page=", pageNum))
                        .start(this);
                toastShort("已切换注册时间排序");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Spaces are stripped from the query, and the filter reruns on every text change.
        searchFriends(s.toString().replaceAll(" ", ""));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Filters only the rows already in allArray, with no request. An empty query restores all
     * rows, shows the cup and hides the clear button. Otherwise rows whose "name" contains the
     * query are kept, case-sensitively, and the cup is hidden; for example, "Li" keeps "Li Ming"
     * but not "li".
     */
    private void searchFriends(String str) {
        searchArray.clear();
        jsonArray.clear();
        if (str.length() == 0) {
            myFriendsListAdapter.hideCup(false);
            clear_img.setVisibility(View.GONE);
            jsonArray.addAll(allArray);
        } else {
            myFriendsListAdapter.hideCup(true);
            clear_img.setVisibility(View.VISIBLE);
            for (int i = 0; i < allArray.size(); i++) {
                if (allArray.getJSONObject(i).getString("name").contains(str)) {
                    searchArray.add(allArray.getJSONObject(i));
                }
            }
        }
        // In the empty-query branch searchArray was just cleared, so this adds nothing; in the
        // search branch it fills the visible list.
        jsonArray.addAll(searchArray);
        myFriendsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject object = JSONObject.parseObject(request.getResult());
        // Applied on every response, including load-more pages.
        myFriendsListAdapter.showPhone(object.getBoolean("showPhone"));//是否显示电话
        JSONArray data = object.getJSONArray("data");
        if (data.size() == 0) {
            // jsonArray is the filtered list, so an active search with no matches also leads to
            // the no-data view instead of the end-of-list toast.
            if (jsonArray.size() == 0) {
                request.setNoData();
            } else {
                toastShort("没有更多数据了！");
            }
        } else {
            // Page 1 replaces the rows, and any later page is appended after them.
            if (pageNum == 1) {
                allArray.clear();
                jsonArray.clear();
            }
            allArray.addAll(data);
            // Reapplies the current query so newly loaded rows appear only if they match it.
            searchFriends(search_edit.getText().toString().replaceAll(" ", ""));
            // Saves every page loaded so far under the key initData reads, so the next visit
            // starts with all of them.
            CacheUtil.setData(context, allArray, merId + "_partner_" + type);
        }
    }

}
