/*
 * Shows the merchant's transaction statistics, with the intent's "type" choosing which statistic
 * is queried. A cached array for this merchant and type is shown at once, and Request is told
 * whether one exists. onSuccess saves a non-empty result under the same cache key and shows it.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.PartnerRecordAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;

public class PartnerRecordActivity extends BaseActivity implements Request.OnSuccessListener {

    private ListView listView;

    /**
     * Autoboxed from getIntExtra, so it defaults to 0 when no extra is present.
     */
    private Integer type;
    private boolean isHaveCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_partner_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        setTitle("交易记录");
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // The cache key combines the merchant and the type. For example, merId "M1" with type 1
        // gives "M1_partner_record_1".
        JSONArray cache = (JSONArray) CacheUtil.getData(context, merId + "_partner_record_" + type);
        if (cache != null) {
            isHaveCache = true;
            listView.setAdapter(new PartnerRecordAdapter(activity, cache, "money"));
        }
        String url = null;
        // Type 1 queries D, type 0 queries X and type 2 queries H. Any other type leaves url null,
        // so no request is made.
        if (type == 1) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getStatistics&type=D&merId=", merId);
        } else if (type == 0) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getStatistics&type=X&merId=", merId);
        } else if (type == 2) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getStatistics&type=H&merId=", merId);
        }
        if (url != null && !"".equals(url.trim())) {
            new Request(context)
                    .replacedView(listView)
                    .haveCache(isHaveCache)
                    .url(url)
                    .start(this);
        }
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray array = jsonObject.getJSONArray("data");
        // An empty result is not written to the cache, so an earlier cached list survives for the
        // next visit.
        if (array.size() == 0) {
            request.setNoData(listView);
        } else {
            CacheUtil.setData(context, array, merId + "_partner_record_" + type);
            listView.setAdapter(new PartnerRecordAdapter(activity, array, "money"));
        }
    }
}
