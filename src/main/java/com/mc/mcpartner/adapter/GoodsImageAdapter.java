/*
 * Pages through a fixed list of prebuilt SmartImageViews. Each page object is the image view
 * itself. It is added to the container when instantiated and removed when destroyed, and
 * isViewFromObject compares by identity.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.image.SmartImageView;

import java.util.List;

public class GoodsImageAdapter extends PagerAdapter {
    private Context context;
    private List<SmartImageView> imageList;
    public GoodsImageAdapter(Context context, List<SmartImageView> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SmartImageView smartImageView=imageList.get(position);
        container.addView(smartImageView);
        return smartImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the list entry at this position, which is the same view instantiateItem returned
        // as the page object.
        container.removeView(imageList.get(position));
    }
}
