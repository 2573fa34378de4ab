/*
 * Shows earnings records in swipeable tabs, each tab backed by its own TradeRecordFragment.
 * initData reads the stored showpos value to pick the tab set. Value 2 gives five tabs using the
 * getHposAwardRecord action, and any other value gives four tabs using getAwardRecord. Each tab is
 * described by a Trade holding its fragment, state number, tab title, total title and request URL.
 * The adapter passes the URL, state and total title to the fragment as arguments and uses the
 * title as the tab label.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.TradeRecordFragment;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TradeRecordActivity extends BaseActivity implements View.OnClickListener {


    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab descriptions in display order. The adapter indexes this list by page position, so it
     * must be filled before the adapter is installed.
     */
    private List<Trade> list;
    private int posType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trade_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        setTitle("交易单");

        // A missing value falls back to 0, which selects the four-tab set.
        posType = sp.getInt("showpos", 0);
        list = new ArrayList<>();
        // In both sets each state equals the tab's position and is also put into the URL. The
        // wallet-transfer tab is therefore state 4 in this five-tab set and state 3 in the
        // four-tab set.
        if(2 == posType){
            list.add(new Trade(new TradeRecordFragment(), 0, "分润收益",
                    "总分润收益",Util.stringAdd(Constants.service_1,"wallet.do?action=getHposAwardRecord&state=0")));
            list.add(new Trade(new TradeRecordFragment(), 1, "增值收益",
                    "总增值收益",Util.stringAdd(Constants.service_1,"wallet.do?action=getHposAwardRecord&state=1")));
            list.add(new Trade(new TradeRecordFragment(), 2, "激活收益",
                    "总激活收益",Util.stringAdd(Constants.service_1,"wallet.do?action=getHposAwardRecord&state=2")));
            list.add(new Trade(new TradeRecordFragment(), 3, "推荐收益",
                    "总推荐收益",Util.stringAdd(Constants.service_1,"wallet.do?action=getHposAwardRecord&state=3")));
            list.add(new Trade(new TradeRecordFragment(), 4, "转入钱包",
                    "总转入钱包",Util.stringAdd(Constants.service_1,"wallet.do?action=getHposAwardRecord&state=4")));
        }else{
            list.add(new Trade(new TradeRecordFragment(), 0, "分润收益",
                    "总分润收益",Util.stringAdd(Constants.service_1,"wallet.do?action=getAwardRecord&state=0")));
            list.add(new Trade(new TradeRecordFragment(), 1, "增值收益",
                    "总增值收益",Util.stringAdd(Constants.service_1,"wallet.do?action=getAwardRecord&state=1")));
            list.add(new Trade(new TradeRecordFragment(), 2, "激活收益",
                    "总激活收益",Util.stringAdd(Constants.service_1,"wallet.do?action=getAwardRecord&state=2")));
            list.add(new Trade(new TradeRecordFragment(), 3, "转入钱包",
                    "总转入钱包",Util.stringAdd(Constants.service_1,"wallet.do?action=getAwardRecord&state=3")));
        }
        // The adapter goes in first because the tab layout builds its tabs from the pager's
        // adapter, using getCount for the number of tabs and getPageTitle for the labels.
        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager);

    }

    /**
     * Serves pages from list. FragmentPagerAdapter calls getItem only for a position whose
     * fragment the fragment manager does not already hold.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {

        private MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {

            // The fragment was created together with its Trade in initData. Its arguments are set
            // here, before the pager attaches it.
            Fragment fragment = list.get(position).getFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", list.get(position).getUrl());
            bundle.putInt("state", list.get(position).getState());
            bundle.putString("sumtitle", list.get(position).getSumtitle());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return list.get(position).getTitle();
        }
    }

    /**
     * One tab's settings. The constructor accepts only a TradeRecordFragment, so every tab shows
     * that fragment type even though the field is a plain Fragment.
     */
    class Trade {
        Fragment fragment;
        Integer state;
        String title;
        String sumtitle;
        String url;

        public Trade(TradeRecordFragment fragment, Integer state, String title,String sumtitle,String url) {
            this.fragment = fragment;
            this.state = state;
            this.title = title;
            this.sumtitle = sumtitle;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public Integer getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getSumtitle() {
            return sumtitle;
        }
    }
}
