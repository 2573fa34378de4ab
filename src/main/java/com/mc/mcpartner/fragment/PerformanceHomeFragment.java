/*
 * Hosts two performance tabs in a ViewPager bound to a sliding tab strip, and opens the benefit
 * screen from a text link. initData sizes the status-bar spacer, then builds two
 * PerformanceFragment instances and the pager adapter. The adapter's getItem gives each fragment
 * its position argument, so the first shows daily data and the second monthly.
 */
package com.mc.mcpartner.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.BenefitActivity;
import com.mc.mcpartner.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class PerformanceHomeFragment extends BaseFragment {

    private View mStatusView;
    private SlidingTabLayout mTlPerformance;
    private ViewPager mVpPerformance;
    private TextView mTvBenefit;

    /**
     * getPageTitle reads these titles by index, so they must keep the same order and count as
     * mFragmentList.
     */
    private String[] mTitles = {"日业绩", "月业绩"};
    private List<PerformanceFragment> mFragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_performance_home);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        mStatusView = findViewById(R.id.status_view);
        mTlPerformance = (SlidingTabLayout) findViewById(R.id.tl_performance);
        mVpPerformance = (ViewPager) findViewById(R.id.vp_performance);
        mTvBenefit = (TextView) findViewById(R.id.tv_benefit);
    }

    @Override
    protected void addListener() {
        mTvBenefit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = mStatusView.getLayoutParams();
            // On API 21 and above the spacer takes its height from AppUtil's status bar height;
            // older versions keep the layout's height.
            layoutParams.height = AppUtil.getStatusBarHeight();
            mStatusView.setLayoutParams(layoutParams);
        }
        mFragmentList.add(new PerformanceFragment());
        mFragmentList.add(new PerformanceFragment());
        mVpPerformance.setAdapter(new FragmentAdapter(getChildFragmentManager()));
        mTlPerformance.setViewPager(mVpPerformance);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_benefit) {
            startActivity(new Intent(context, BenefitActivity.class));
        }
    }


    private class FragmentAdapter extends FragmentPagerAdapter {

        private FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Takes the fragment from the list instead of building one here, and sets its position
            // argument before the pager adds it; PerformanceFragment.initData reads that argument
            // to pick its endpoint and cache key. FragmentPagerAdapter calls getItem only when no
            // fragment for that position already exists in the FragmentManager.
            Fragment fragment = mFragmentList.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
