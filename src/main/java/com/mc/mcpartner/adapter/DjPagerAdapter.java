/*
 * Drives a looping banner ViewPager. The view list holds the real pages plus one extra page at
 * each end. The constructor sets the page margin, the page transformer, this class as the
 * page-change listener and the indicator's size and dot count, and only then installs itself as
 * the adapter. When a swipe settles on either end page, onPageScrollStateChanged jumps without
 * animation to the matching real page. onPageSelected maps every pager index to a dot index, so
 * the ends light up the same dot as the page they stand in for.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.ScalePageTransformer;
import com.mc.mcpartner.view.IndicatorView;

import java.util.List;

public class DjPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private List<View> viewList;
    /**
     * Pager index of the last selected page, starting at 1, the first real page. Only
     * onPageSelected changes it, and the idle handler reads it.
     */
    private int currentPosition=1;
    public DjPagerAdapter(Context context,ViewPager viewPager, IndicatorView indicatorView, List<View> viewList) {
        this.viewPager = viewPager;
        this.indicatorView = indicatorView;
        this.viewList = viewList;
        viewPager.setPageMargin(setBannerMargin(context,10));
        viewPager.setPageTransformer(true,new ScalePageTransformer(context,56));
        viewPager.addOnPageChangeListener(this);
        indicatorView.setSize(AppUtil.dp2px(6));
        // The two end pages get no dot, e.g. five views give three dots.
        indicatorView.setCount(viewList.size()-2);
        viewPager.setAdapter(this);
    }
    /*设置分页间隔*/
    private int setBannerMargin(Context context,int value){
        // The page width is the screen width minus 56 dp on each side. Half of 15% of that width
        // is subtracted from the requested gap. For example, if the screen is 1080 px wide,
        // dp2px(56) is 168 and dp2px(10) is 30: width 744, margin (int)55.8 = 55, result -25 px.
        double pageWidth=(AppUtil.getScreenWidth()-AppUtil.dp2px(56)*2);
        double smallScale=0.15;
        int margin=(int)(pageWidth*smallScale/2);
        return AppUtil.dp2px(value)-margin;
    }
    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view=viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition=position;
        // With five views, index 4 (the trailing extra) maps to dot 0, index 0 (the leading extra)
        // to dot 2 (size-3), and index 2 to dot 1.
        if(position==viewList.size()-1){
            indicatorView.setCurrentPosition(0);
        }else if(position==0){
            indicatorView.setCurrentPosition(viewList.size()-3);
        }else{
            indicatorView.setCurrentPosition(position-1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The jump waits for the idle state so the swipe's own animation finishes first. With five
        // views, settling on 4 jumps to 1 and settling on 0 jumps to 3. Because setCurrentItem is
        // called with smooth scroll off, the jump is not visible.
        if(state== ViewPager.SCROLL_STATE_IDLE){
            if(currentPosition==viewList.size()-1){
                viewPager.setCurrentItem(1,false);
            }else if(currentPosition==0){
                viewPager.setCurrentItem(viewList.size()-2,false);
            }
        }
    }
}
