/*
 * Summary screen for one partner category chosen by the "type" extra, where 0, 1 and 2 map to
 * server codes X, D and H. It first shows cached data: the top list comes from CacheUtil and five
 * counters come from preferences, both under keys built from merId and type. It then sends a list
 * request handled by FriendRequest and a counts request handled by OtherRequest, and each handler
 * updates the views and its cache. Tapping the detail row or the record item opens the matching
 * screen with the same type.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MyFriendsListAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;

public class MyFriends extends BaseActivity {

    /**
     * 我的伙伴
     */

    private LinearLayout ll_frdetail;
    /**
     * From the "type" extra, defaulting to 0; it picks the server type code and is part of every
     * cache key, so each category caches separately.
     */
    private Integer type;//本页面的类型
    private TextView mCount_text, zhitui_text;
    private TextView count_text;
    private TextView newPartner_text;
    private TextView allPartner_text;
    private JSONArray jsonArray;//定义一个jsonArray
    private ListView lv_friends;
    private LinearLayout ll_huobanyeji;
    /**
     * True when a cached list exists; the list request then runs without a progress or tip dialog,
     * so the cached rows stay visible undisturbed.
     */
    private boolean isHaveCache;//是否有缓存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_friends);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mCount_text = (TextView) findViewById(R.id.mCount_text);
        count_text = (TextView) findViewById(R.id.count_text);
        newPartner_text = (TextView) findViewById(R.id.newPartner_text);
        allPartner_text = (TextView) findViewById(R.id.allPartner_text);
        zhitui_text = (TextView) findViewById(R.id.zhitui_text);
        ll_frdetail = (LinearLayout) findViewById(R.id.ll_frdetail);
        ll_huobanyeji = (LinearLayout) findViewById(R.id.ll_huobanyeji);
        lv_friends = (ListView) findViewById(R.id.lv_friends);
    }

    @Override
    protected void addListener() {
        ll_frdetail.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("我的伙伴", "交易记录");
        type = getIntent().getIntExtra("type", 0);
        // Holds the list that FriendRequest saved on an earlier visit; null on the first one.
        jsonArray = (JSONArray) CacheUtil.getData(context, merId + "_partner_three_" + type);
        if (jsonArray != null) {
            isHaveCache = true;
            MyFriendsListAdapter myFriendsListAdapter = new MyFriendsListAdapter(activity, jsonArray, type);//listView的适配
            lv_friends.setAdapter(myFriendsListAdapter);
        }
        //优先显示缓存的数据
        mCount_text.setText(sp.getString(merId + "_partner_mCount_" + type, "0"));
        count_text.setText(sp.getString(merId + "_partner_count_" + type, "0"));
        newPartner_text.setText(sp.getString(merId + "_partner_newPartner_" + type, "0"));
        allPartner_text.setText(sp.getString(merId + "_partner_allPartner_" + type, "0"));
        zhitui_text.setText(sp.getString(merId + "_partner_zhitui_" + type, "0"));

        // Both URLs stay null for any type other than 0 to 2, so no request is sent.
        String url = null;
        String otherUrl = null;
        if (type == 1) {
            // size=3 fetches only the first three partners on page 1 with isOn=0 for this summary
            // list.
            url = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersPartnerII&page=1&size=3&isOn=0&type=D&merId=", merId);
            otherUrl = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersII&type=D&merId=", merId);
        } else if (type == 0) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersPartnerII&page=1&size=3&isOn=0&type=X&merId=", merId);
            otherUrl = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersII&type=X&merId=", merId);
        } else if (type == 2) {
            url = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersPartnerII&page=1&size=3&isOn=0&type=H&merId=", merId);
            otherUrl = Util.stringAdd(Constants.service_1, "members.do?action=getAllMembersII&type=H&merId=", merId);
        }
        if (url != null && !"".equals(url.trim())) {
            new Request(context)
                    .replacedView(lv_friends)
                    .haveCache(isHaveCache)
                    .url(url)
                    .isNoProgress(isHaveCache)
                    .isNoTipDialog(isHaveCache)
                    .start(new FriendRequest());
        }
        if (otherUrl != null && !"".equals(otherUrl.trim())) {
            // The counts request is always silent, whether or not a cache exists.
            new Request(context)
                    .url(otherUrl)
                    .isNoProgress(true)
                    .isNoTipDialog(true)
                    .start(new OtherRequest());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //跳转到我的伙伴详细页
            case R.id.ll_frdetail:
                // Both targets receive the same type so they show the same partner category.
                Intent intent = new Intent(MyFriends.this, MyFriendsDetail.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case R.id.tv_record:
                Intent intent1 = new Intent(MyFriends.this, PartnerRecordActivity.class);
                intent1.putExtra("type", type);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 统计数量请求成功回调
     */
    private class OtherRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            JSONObject object = JSONObject.parseObject(request.getResult());
            // Counts are stored before the views are set, so the next initData shows these values
            // right away.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(merId + "_partner_mCount_" + type, object.getString("totalMonth"));
            editor.putString(merId + "_partner_count_" + type, object.getString("total"));
            editor.putString(merId + "_partner_newPartner_" + type, object.getString("lowerToday"));
            editor.putString(merId + "_partner_allPartner_" + type, object.getString("lower"));
            editor.putString(merId + "_partner_zhitui_" + type, object.getString("identifying"));
            // apply writes in the background and does not block the UI thread.
            editor.apply();
            mCount_text.setText(object.getString("totalMonth"));
            count_text.setText(object.getString("total"));
            newPartner_text.setText(object.getString("lowerToday"));
            allPartner_text.setText(object.getString("lower"));
            zhitui_text.setText(object.getString("identifying"));
        }
    }

    /**
     * 列表请求成功回调
     */
    private class FriendRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            JSONObject object = JSONObject.parseObject(request.getResult());
            jsonArray = object.getJSONArray("data");
            // An empty result shows the no-data view and leaves any earlier cached list as it was.
            if (jsonArray.size() == 0) {
                //显示空数据图片
                request.setNoData(lv_friends);
            } else {
                // The cache is written only for a non-empty list.
                CacheUtil.setData(context, jsonArray, merId + "_partner_three_" + type);
                MyFriendsListAdapter myFriendsListAdapter = new MyFriendsListAdapter(activity, jsonArray, type);
                // The showPhone flag comes only from a fresh response; the adapter built from
                // cache in initData does not set it.
                myFriendsListAdapter.showPhone(object.getBoolean("showPhone"));
                lv_friends.setAdapter(myFriendsListAdapter);//listView的适配
            }
        }
    }
}
