/*
 * Drives an endlessly looping image banner on a ViewPager. The list has one extra page at each end
 * that mirrors a real page, and a radio-button row marks the real page. The constructor attaches
 * itself as the pager's adapter and page listener, starts on page 1 and schedules an auto-advance
 * every 2000 ms. The Handler moves to autoPosition. When scrolling settles on an end copy, the
 * pager jumps without animation to the matching real page. Dragging stops the timer, and settling
 * restarts it, so auto-advance and manual swipes share autoPosition.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.activity.LoanActivity;
import com.mc.mcpartner.activity.MachineTradeActivity;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
    private List<SmartImageView> imageList;
    private JSONArray dataArray;
    private Context c;
    private ViewPager viewPager;
    /**
     * currentPosition mirrors the last selected page. autoPosition is the next page the timer will
     * show, starting at 2 because the carousel opens on page 1.
     */
    private int currentPosition = 0;
    private int autoPosition = 2;
    private Runnable r;
    private RadioGroup radioGroup;
    public MyPagerAdapter(final Context c, List<SmartImageView> imageList, JSONArray dataArray, final ViewPager viewPager, RadioGroup radioGroup) {
        this.dataArray = dataArray;
        this.c = c;
        this.imageList = imageList;
        this.viewPager = viewPager;
        this.radioGroup = radioGroup;
        // The handler field is already set at this point, because Java runs field initializers
        // before the constructor body, even though the field is declared further down.
        this.viewPager.setAdapter(this);
        this.viewPager.addOnPageChangeListener(this);
        // Reattaching the pager resets the timer to a fresh 2000 ms delay. Detaching removes every
        // pending callback and message, so the banner stops advancing while it is off screen.
        this.viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.removeCallbacks(r);
                handler.postDelayed(r,2000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
        // Page 0 is the leading copy, so the first real image is page 1 and it maps to radio
        // button 0.
        this.viewPager.setCurrentItem(1);
        RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
        rb.setChecked(true);
        setAuto();
    }
    /**
     * The Runnable only sends message 1, and the Handler's callback performs the page change. The
     * same r is reposted after each settle, so it repeats without being created again.
     */
    private void setAuto(){
        r = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        handler.postDelayed(r,2000);
    }
    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        container.addView(imageList.get(position));
        if(dataArray!=null){
            imageList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click targets are tied to fixed page indexes: page 1 opens the machine trade
                    // screen, page 2 opens the loan screen, and any other page does nothing.
                    if(position==1){
                        Intent intent = new Intent(c,MachineTradeActivity.class);
                        c.startActivity(intent);
                    }else if(position==2){
                        Intent intent = new Intent(c,LoanActivity.class);
                        c.startActivity(intent);
                    }
                }
            });
        }
        return imageList.get(position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageList.get(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Real page p checks radio p-1, and each copy checks the radio of the page it mirrors. For
        // example, with 5 pages, page 4 checks radio 0, page 0 checks radio 2, and page 2 checks
        // radio 1.
        currentPosition = position;
        if(currentPosition==imageList.size()-1){
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
            radioButton.setChecked(true);
        }else if(currentPosition==0){
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(imageList.size()-3);
            radioButton.setChecked(true);
        }else {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(currentPosition-1);
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ViewPager state 1 is dragging and state 0 is idle. A drag cancels the pending advance,
        // and reaching idle reschedules it, so the banner never moves under the user's finger.
        if(state==1){
            handler.removeCallbacks(r);
        }else if(state==0){
            // The first and last pages are duplicates; jump back to the real page to loop endlessly
            if(currentPosition==imageList.size()-1){
                // The jump has no animation, so moving off a copy looks seamless. With 5 pages,
                // idle on page 4 jumps to 1 with autoPosition 2, and idle on page 0 jumps to 3
                // with autoPosition 4.
                viewPager.setCurrentItem(1,false);
                autoPosition = 2;
            }else if(currentPosition==0){
                viewPager.setCurrentItem(imageList.size()-2,false);
                autoPosition = imageList.size()-1;
            }else {
                autoPosition = currentPosition + 1;
            }
            handler.postDelayed(r,2000);
        }
    }
    /**
     * This callback runs on the thread that created the adapter. Message 1 scrolls to autoPosition
     * with animation, and the resulting idle state schedules the next step.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1){
                viewPager.setCurrentItem(autoPosition);
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

}
