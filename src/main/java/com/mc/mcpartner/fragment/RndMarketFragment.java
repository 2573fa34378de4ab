/*
 * Market screen with two swipeable tabs: a SlidingTabLayout bound to a ViewPager whose pages come
 * from fragmentList and whose labels come from titles. initData adds two separate SendLoanFragment
 * instances, so both tabs show the same kind of list. It then attaches the adapter and links the
 * tab strip to the pager.
 */
package com.mc.mcpartner.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;

import java.util.ArrayList;
import java.util.List;

public class RndMarketFragment extends BaseFragment {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab labels are looked up by page position, so this array needs at least as many entries as
     * fragmentList or getPageTitle goes out of bounds.
     */
    private String[] titles = {"给人借钱", "向人借钱"};
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_rnd_market);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar( true,findViewById(R.id.status_view));
        fragmentList.add(new SendLoanFragment());
        fragmentList.add(new SendLoanFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The adapter is set before setViewPager, which reads page count and titles from it.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager()));
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void addListener() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Serves pages and titles directly from the outer fragmentList and titles fields, by position,
     * with no copying.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {

        private MyFragmentAdapter(FragmentManager fm) {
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
            return titles[position];
        }
    }
}
