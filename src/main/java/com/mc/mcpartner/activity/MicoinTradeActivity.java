/*
 * Shows two tabs, titled my applications and my approvals, each holding an instance of
 * MicoinTradeFragment inside a ViewPager tied to a SlidingTabLayout. The goods name and id from
 * the launching intent are passed to both fragments, along with the tab position that tells them
 * apart.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.MicoinTradeFragment;

import java.util.ArrayList;
import java.util.List;

public class MicoinTradeActivity extends BaseActivity {

    private SlidingTabLayout tl_micoinTrade;
    private ViewPager vp_micoinTrade;
    /**
     * Titles are indexed by the same position as fragmentList, so both must keep the same length
     * and order.
     */
    private String[] titles = {"我的申请", "我的审批"};
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Read in initData before the adapter is set, so getItem can pass them on.
     */
    private String goodsName,goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_micoin_trade);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tl_micoinTrade = (SlidingTabLayout) findViewById(R.id.tl_micoinTrade);
        vp_micoinTrade = (ViewPager) findViewById(R.id.vp_micoinTrade);
    }

    @Override
    protected void initData() {
        setTitle("米币交易");
        goodsName = getIntent().getStringExtra("goodsName");
        goodsId = getIntent().getStringExtra("goodsId");
        fragmentList.add(new MicoinTradeFragment());
        fragmentList.add(new MicoinTradeFragment());

        vp_micoinTrade.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        tl_micoinTrade.setViewPager(vp_micoinTrade);
    }

    private class FragmentAdapter extends FragmentPagerAdapter {

        private FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the prebuilt fragment and replaces its arguments; position 0 or 1 is the only
            // thing that distinguishes the two otherwise identical fragments.
            Fragment fragment = fragmentList.get(position);
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("goodsName",goodsName);
            args.putString("goodsId",goodsId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
