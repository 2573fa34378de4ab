/*
 * Shows a "新手必读" screen with a back button and three swipeable tabs. Each tab is a
 * NewbieGuideFragment told its position through setIndex 1 to 3. A ViewPager and a sliding tab
 * strip show the pages.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.ZxPagerAdapter;
import com.mc.mcpartner.fragment.NewbieGuideFragment;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_title;
    private ViewPager viewPager;
    private SlidingTabLayout tab;
    private List<Fragment> fragmentList = new ArrayList<>();
    private ZxPagerAdapter adapter;
    private NewbieGuideFragment f1;
    private NewbieGuideFragment f2;
    private NewbieGuideFragment f3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie);
        init();
    }

    private void  init(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("新手必读");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tab = (SlidingTabLayout) findViewById(R.id.tab);

        f1 = new NewbieGuideFragment();
        f1.setIndex(1);
        f2 = new NewbieGuideFragment();
        f2.setIndex(2);
        f3 = new NewbieGuideFragment();
        f3.setIndex(3);

        // fragmentList and tabTitles are parallel by position and both go to ZxPagerAdapter.
        // Adding a fragment therefore needs a matching title.
        fragmentList.add(f1);
        fragmentList.add(f2);
        fragmentList.add(f3);
        String[] tabTitles = new String[]{"任你贷详情","贷款办理流程","逾期条款"};
        adapter = new ZxPagerAdapter(getSupportFragmentManager(),fragmentList,tabTitles);
        viewPager.setAdapter(adapter);
        // The tab layout is linked only after the adapter is set, because it reads the pages and
        // titles from the pager's adapter.
        tab.setViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back row simply closes the activity. No other view registers this listener.
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
