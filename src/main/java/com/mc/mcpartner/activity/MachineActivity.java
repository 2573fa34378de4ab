/*
 * Shows the machine-allocation screen: a title taken from the launching intent, three
 * MachineFragment pages under a sliding tab bar, and three count labels. initData builds the
 * fragment list, and the pager adapter gives each fragment its value from ints and the title as
 * arguments. The count labels change only through the public setMachineNumber method. The record
 * link opens MachineRecordActivity.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.MachineFragment;

import java.util.ArrayList;
import java.util.List;

/*
  机具调拨
 */
public class MachineActivity extends BaseActivity {

    private View status_view;
    private ImageView back_img;
    private TextView title_text;
    private TextView record_text;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView allMachine_text;
    private TextView active_text;
    private TextView noActive_text;

    private String title;
    private List<Fragment> fragmentList;
    /**
     * Gives the "position" argument for each page index. It must have at least as many entries as
     * fragmentList, or getItem throws for any extra page.
     */
    private int[] ints = new int[]{0, 1, 2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the superclass's
        // creation step runs.
        setContentView(R.layout.activity_machine);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        status_view = findViewById(R.id.status_view);
        back_img = findViewById(R.id.back_img);
        title_text = findViewById(R.id.title_text);
        record_text = findViewById(R.id.record_text);

        allMachine_text = findViewById(R.id.allMachine_text);
        active_text = findViewById(R.id.active_text);
        noActive_text = findViewById(R.id.noActive_text);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void addListener() {
        back_img.setOnClickListener(this);
        record_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //透明状态栏
        setTransparentStatusBar(true, status_view);

        title = getIntent().getStringExtra("title");
        title_text.setText(title);

        //设置Tab与滑动页面
        fragmentList = new ArrayList<>();
        fragmentList.add(new MachineFragment());
        fragmentList.add(new MachineFragment());
        fragmentList.add(new MachineFragment());

        //设置ViewPager的适配器
        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 2 keeps every page alive on both sides of the current one,
        // so no page's fragment is torn down while swiping.
        viewPager.setOffscreenPageLimit(2);
        //将ViewPage绑定到TabLayout
        tabLayout.setViewPager(viewPager);
    }

    //设置机具数量
    public void setMachineNumber(int allMachine, int active, int noActive) {
        // Joining with "" turns the count into a String. Passing the int straight to setText would
        // be read as a string resource id.
        allMachine_text.setText(allMachine + "");
        active_text.setText(active + "");
        noActive_text.setText(noActive + "");
    }


    private class MyFragmentAdapter extends FragmentPagerAdapter {

        private MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Arguments are set before the fragment is returned, because they must be in place
            // before it is attached. For example, page 1 gets position 1 and the activity title as
            // posName.
            Fragment fragment = fragmentList.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("position", ints[position]);
            bundle.putString("posName", title);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every tab label is empty, so the tab bar shows no page titles.
            return "";
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img://返回
                finish();
                break;
            case R.id.record_text://机具调拨记录
                startActivity(new Intent(MachineActivity.this, MachineRecordActivity.class));
                break;
        }
    }

}
