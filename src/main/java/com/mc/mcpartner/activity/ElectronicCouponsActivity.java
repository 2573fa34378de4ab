/*
 * Lists coupons page by page in one of two modes, chosen by the "orderId" extra. Without it, the
 * screen shows the member's own coupons; with it, the screen shows the coupons usable for that
 * order, and tapping one applies it. initData builds the base URL once and loads page 1. Refresh
 * and load-more call getData with a page number, and onSuccess merges each page into mJSONArray,
 * which the adapter displays. A successful apply returns the new total and the coupon amount to
 * the caller.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.ElectronicCouponsAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.MyDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ElectronicCouponsActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener,
        Request.OnSuccessListener, ElectronicCouponsAdapter.OnItemClickListener {

    private SmartRefreshLayout mSrlElectronicCoupons;
    private RecyclerView mRvElectronicCoupons;
    /**
     * Shared with the adapter, so it is changed in place and the adapter is then notified.
     */
    private JSONArray mJSONArray = new JSONArray();
    private ElectronicCouponsAdapter mElectronicCouponsAdapter;
    private int mPage = 1;
    private String mOrderId;
    /**
     * The base query is chosen once in initData; getData only appends the page.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_electronic_coupons);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mSrlElectronicCoupons = (SmartRefreshLayout) findViewById(R.id.srl_electronicCoupons);
        mRvElectronicCoupons = (RecyclerView) findViewById(R.id.rv_electronicCoupons);
    }

    @Override
    protected void initData() {
        setTitle("电子券");
        mSrlElectronicCoupons.setOnRefreshListener(this);
        mSrlElectronicCoupons.setOnLoadMoreListener(this);
        mRvElectronicCoupons.setLayoutManager(new LinearLayoutManager(this));
        mElectronicCouponsAdapter = new ElectronicCouponsAdapter(mJSONArray);
        mRvElectronicCoupons.setAdapter(mElectronicCouponsAdapter);
        mElectronicCouponsAdapter.setOnItemClickListener(this);

        mOrderId = getIntent().getStringExtra("orderId");

        if (mOrderId == null) {
            mUrl = Constants.service_1 + "members.do?action=getMembersTicket";
        } else {
            mUrl = Constants.service_1 + "corder.do?action=getUseTicket&orderNumber=" + mOrderId;
        }

        getData(mPage);
    }

    private void getData(int page) {
        // The progress indicator shows only while the list is still empty, so later pages and
        // refreshes load without it.
        new Request(this)
                .url(mUrl + "&page=" + page)
                .isNoProgress(mJSONArray.size() > 0)
                .replacedView(mRvElectronicCoupons)
                .start(this);
    }

    @Override
    public void onItemClick(final JSONObject jsonObject, int position) {
        // Taps do nothing in the plain listing mode.
        if (mOrderId != null) {
            String ticketId = jsonObject.getString("id");
            new Request(this)
                    .url(Constants.service_1 + "corder.do?action=useTicket&orderNumber=" + mOrderId + "&ticketId=" + ticketId)
                    .start(new Request.OnSuccessListener() {
                        @Override
                        public void onSuccess(Request request) {
                            JSONObject result = JSONObject.parseObject(request.getResult());
                            // Status 200 means the coupon was applied: result code 1 returns the
                            // server's "total" as "amount" and the coupon's "ticket_amount". Any
                            // other status shows the server's "result" text in a dialog and keeps
                            // the screen open.
                            if (result.getIntValue("status") == 200) {
                                Intent intent = new Intent();
                                intent.putExtra("amount", result.getString("total"));
                                intent.putExtra("electronicCouponsAmount", jsonObject.getString("ticket_amount"));
                                setResult(1, intent);
                                finish();
                            } else {
                                new MyDialog.Builder(context).setMessage(result.getString("result"))
                                        .setPositiveButton("确定", null)
                                        .create()
                                        .show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page advances before the request is sent, and onSuccess relies on mPage to decide
        // whether to clear the list.
        getData(++mPage);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mPage = 1;
        getData(1);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        // Emptiness is judged by the rows already held, not by the page number. With no rows held
        // it shows the no-data state, otherwise a toast. The current rows are kept in both cases.
        if (jsonArray.size() == 0) {
            if (mJSONArray.size() == 0) {
                request.setNoData();
            } else {
                ToastUtil.show("没有更多数据了");
            }
        } else {
            // Only a page-1 response clears the list, so a refresh replaces the rows while
            // load-more appends to them.
            if (mPage == 1) {
                mJSONArray.clear();
            }
            mJSONArray.addAll(jsonArray);
            mElectronicCouponsAdapter.notifyDataSetChanged();
        }
    }
}
