/*
 * Runs the points mall screen. It loads a banner image and then asks the server for the commodity
 * categories. Each category becomes one tab page: a JifenMallFragment that receives the category
 * id in its arguments. The tabs are bound to the ViewPager only after every page exists. A tap on
 * tv_record opens the exchange record screen.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.JifenMallFragment;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城
 */
public class JifenMallActivity extends BaseActivity implements Request.OnSuccessListener {


    private ImageView iv_jifenMallBanner;
    private CoordinatorLayout cl_jifenMall;
    private SlidingTabLayout tl_jifenMall;
    private ViewPager vp_jifenMall;
    private List<String> titleList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jifen_mall);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        iv_jifenMallBanner = (ImageView) findViewById(R.id.iv_jifenMallBanner);
        cl_jifenMall = (CoordinatorLayout) findViewById(R.id.cl_jifenMall);
        tl_jifenMall = (SlidingTabLayout) findViewById(R.id.tl_jifenMall);
        vp_jifenMall = (ViewPager) findViewById(R.id.vp_jifenMall);
    }

    @Override
    protected void initData() {
        setTitle("积分商城", "积分兑换记录");
        ImageUtil.setUrl(context,7,0,iv_jifenMallBanner);
        // The coordinator layout is handed to the request, with no progress display. onSuccess
        // calls setNoData on this same request when no categories come back.
        new Request(context).url(Constants.service_1 + "commod.do?action=getCommodityClass")
                .replacedView(cl_jifenMall).isNoProgress(true).start(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record:
                startActivity(new Intent(context,JifenTradeRecordActivity.class));
                break;
        }
    }

    @Override
    public void onSuccess(Request request) {
        JSONArray jsonArray = JSONObject.parseObject(request.getResult()).getJSONArray("data");
        // With no categories, the no-data state is set and no adapter is attached.
        if (jsonArray.size() == 0) {
            request.setNoData();
            return;
        }
        // Titles and fragments are added in the same order, so index i means the same category in
        // both lists. For example, data [{id:3,name:"A"}] gives tab 0 the title "A" and a fragment
        // with id 3. Neither list is cleared first.
        for (int i = 0; i < jsonArray.size(); i++) {
            titleList.add(jsonArray.getJSONObject(i).getString("name"));
            JifenMallFragment fragment = new JifenMallFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", jsonArray.getJSONObject(i).getIntValue("id"));
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        // The adapter is set before setViewPager so the tab layout can read the page titles from
        // it.
        vp_jifenMall.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        tl_jifenMall.setViewPager(vp_jifenMall);
    }

    /**
     * Reads the activity's titleList and fragmentList directly. Count, title and page all come
     * from the same position index.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        private FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }
}
