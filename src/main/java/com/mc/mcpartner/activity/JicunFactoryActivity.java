/*
 * Shows three deposit-warehouse tabs in a ViewPager linked to a TabLayout. titleList, fragmentList
 * and urlList are parallel by index: the adapter pairs the fragment at a position with the URL in
 * the same slot, passed as the "url" argument, and the tab titles come from titleList. The
 * merchant id read from the "mchb" preferences is built into each URL. Tab 0 uses
 * JicunFactoryFragment; tabs 1 and 2 use separate MyOrdersFragment instances whose URLs differ
 * only in stat F or X.
 */
package com.mc.mcpartner.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.JicunFactoryFragment;
import com.mc.mcpartner.fragment.MyOrdersFragment;
import com.mc.mcpartner.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄存仓库
 */
public class JicunFactoryActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout ll_back;//返回
    private TextView tv_title;//标题
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    private List<String> urlList;

    private String merId;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jicun_factory);
        init();
    }

    private void init() {
        sp = getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = sp.getString("merId", "");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        ll_back.setOnClickListener(this);
        tv_title.setText("寄存仓库");

        // The order here must match fragmentList and urlList below, since all three are read by
        // the same position.
        titleList = new ArrayList<>();
        titleList.add("我的寄存");
        titleList.add("已完成");
        titleList.add("未完成");
        
        fragmentList = new ArrayList<>();
        fragmentList.add(new JicunFactoryFragment());
        fragmentList.add(new MyOrdersFragment());
        fragmentList.add(new MyOrdersFragment());

        // Built after merId is read, so each URL carries the id loaded from preferences above.
        urlList = new ArrayList<>();
        urlList.add(Constants.service_1 + "device.do?action=getDeviceTrade&merId=" + merId);
        urlList.add(Constants.service_1 + "order.do?action=getDepositByStat&merId=" + merId + "&stat=F&index=");
        urlList.add(Constants.service_1 + "order.do?action=getDepositByStat&merId=" + merId + "&stat=X&index=");


        viewPager.setAdapter(new JicunFragmentAdatper(getSupportFragmentManager()));

        //将ViewPager与TabLayout关联
        tabLayout.setupWithViewPager(viewPager);



    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ll_back: //返回
                this.finish();
                break;
        }
    }

    private class JicunFragmentAdatper extends FragmentPagerAdapter{

        public JicunFragmentAdatper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows titleList, so fragmentList and urlList must hold at least as many
            // entries.
            return titleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in init rather than a new one, attaching its URL as the
            // "url" argument each time it is asked for.
            Fragment fragment = fragmentList.get(position);

            Bundle bundle = new Bundle();
            bundle.putString("url", urlList.get(position));
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range, e.g. position 4 with three titles gives "已完成".
            return titleList.get(position % titleList.size());
        }
    }
}
