/*
 * Paged grid of share images for registration. The "type" extra picks a product id for the list
 * URL, which ends in "page=" so the current page number can be appended. initData loads page 1,
 * and each load-more gesture asks for the next page without a progress indicator. onSuccess
 * appends each non-empty page to one shared array that backs the adapter. Tapping an item opens
 * EwmFxActivity with that item's value as "Images".
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.FxAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class FxActivity extends BaseActivity implements AdapterView.OnItemClickListener, Request.OnSuccessListener, OnLoadMoreListener {
    private SmartRefreshLayout refreshLayout;
    private GridView gridView;
    /**
     * Holds items from every page loaded so far; grid positions index straight into it.
     */
    private JSONArray jsonArray=new JSONArray();
    private FxAdapter fxAdapter;
    /**
     * Pages start at 1, and the first page decides between the no-data state and the "no more
     * data" toast.
     */
    private int pageNum=1;
    /**
     * Ends with "page=", so appending pageNum finishes the query.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fx);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    protected void addListener() {
        gridView.setOnItemClickListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        setTitle("注册分享");
        Intent intent = getIntent();
        // A missing extra gives 0. Any value other than 1 or 2 uses the same product id as 0.
        Integer type=intent.getIntExtra("type",0);
        if(1==type){
            url=Util.stringAdd(
                    Constants.service_1,
                    "appShare.do?action=getImgList&goodId=","G1810171704361001",
                    "&typeId=1&size=10&page=");
        }else if(2==type){
            url=Util.stringAdd(
                    Constants.service_1,
                    "appShare.do?action=getImgList&goodId=","G2004130951451001",
                    "&typeId=1&size=10&page=");

        }
        else if (type==0){
            url=Util.stringAdd(
                    Constants.service_1,
                    "appShare.do?action=getImgList&goodId=","G1805221004581004",
                    "&typeId=1&size=10&page=");
        }else {
            url=Util.stringAdd(
                    Constants.service_1,
                    "appShare.do?action=getImgList&goodId=","G1805221004581004",
                    "&typeId=1&size=10&page=");
        }

        // With pageNum 1 the URL ends "&size=10&page=1".
        new Request(context).replacedView(gridView).url(url+pageNum).start(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page number goes up before the request, so successive pulls ask for pages 2, 3 and
        // so on.
        pageNum++;
        new Request(context).replacedView(gridView).isNoProgress(true).url(url+pageNum).start(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, EwmFxActivity.class);
        // Each "data" element is cast to a String and passed on unchanged as the "Images" extra.
        intent.putExtra("Images", (String)jsonArray.get(position));
        startActivity(intent);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray jsonArray1 = jsonObject.getJSONArray("data");
        // An empty first page switches the request to its no-data state; an empty later page only
        // shows a toast.
        if(jsonArray1.size()==0){
            if(pageNum==1){
                request.setNoData();
            }else {
                toastShort("没有更多数据了！");
            }
            return;
        }
        jsonArray.addAll(jsonArray1);
        // The adapter is built once, around the same jsonArray instance, so after later addAll
        // calls notifyDataSetChanged is enough to show the new items.
        if(fxAdapter==null){
            fxAdapter=new FxAdapter(this,jsonArray);
            gridView.setAdapter(fxAdapter);
        }else {
            fxAdapter.notifyDataSetChanged();
        }
    }
}
