/*
 * Serves a fixed list of prebuilt views as ViewPager pages, adding a page's view when the pager
 * instantiates it and removing it when the page is destroyed; the view itself serves as the page
 * key.
 */
package com.mc.mcpartner.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * @desc   : ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> lsView;

    public ViewPagerAdapter(List<View> lsView) {
        this.lsView = lsView;
    }
    @Override
    public int getCount() {
        return lsView.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Adds the view at child index 0 and returns that same view as its key, which is why
     * isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(lsView.get(position), 0);
        return lsView.get(position);
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    /**
     * Removes the view by its list position rather than through the object key; both refer to the
     * same view.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(lsView.get(position));
    }
}
