/*
 * Drives a looping image carousel on a ViewPager that advances on its own. setData pads the entry
 * list with a copy of the last entry in front and a copy of the first entry at the back, prebuilds
 * one card per padded entry and selects the first real page. Each selected page loads a blurred
 * copy of its image into out_img and maps its padded position to a dot on indicatorView. When
 * scrolling stops on a padding copy, the pager jumps without animation to the matching real page.
 * A handler message every 2000 ms moves the pager to autoPosition, and taps open a web page or an
 * in-app screen for the selected entry.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.activity.CreditCardActivity;
import com.mc.mcpartner.activity.JifenMallActivity;
import com.mc.mcpartner.activity.MachineTradeActivity;
import com.mc.mcpartner.activity.MyFriends;
import com.mc.mcpartner.activity.MyJifenActivity;
import com.mc.mcpartner.activity.MyMerchantActivity;
import com.mc.mcpartner.activity.RenNiDai;
import com.mc.mcpartner.activity.ShareWebViewActivity;
import com.mc.mcpartner.activity.WalletActivity;
import com.mc.mcpartner.activity.WebViewActivity;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ScalePageTransformer;
import com.mc.mcpartner.view.IndicatorView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Index in the padded list of the page on screen. onPageSelected updates it; click handling
     * and the idle-state wraparound read it. It starts at 1, which is the first real page once
     * padding is added.
     */
    private int currentPosition = 1;

    private Context context;

    /**
     * Entries, plus two padding copies once there are at least two. getCount and every position in
     * this class index this padded list. Only pimages, pinfo and plink are read from each entry.
     */
    private JSONArray jsonArray = new JSONArray();

    /**
     * Background image view that receives the blurred copy of the selected banner.
     */
    private ImageView out_img;

    private ViewPager viewPager;

    /**
     * Page the next auto-play tick moves to. It is set each time scrolling goes idle; the default
     * 2 is the page after the first real one.
     */
    private int autoPosition = 2;

    /**
     * One prebuilt card per padded entry. The cards are kept across instantiateItem and
     * destroyItem, so pages are reused rather than rebuilt.
     */
    private List<View> viewList = new ArrayList<>();

    private IndicatorView indicatorView;

    /**
     * Attaches this adapter to the pager at once, with an empty list. Auto-play runs only while
     * the pager is attached to a window and has at least two entries, so leaving the screen stops
     * the timer and returning restarts it. The handler field is already set here, because field
     * initializers run before the constructor body.
     */
    public BannerAdapter(Context context, ImageView out_img, ViewPager viewPager, IndicatorView indicatorView) {
        this.context = context;
        this.out_img = out_img;
        this.viewPager = viewPager;
        this.indicatorView = indicatorView;
        viewPager.setPageMargin(setBannerMargin(14));
        viewPager.setPageTransformer(true, new ScalePageTransformer(context, 30));
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (BannerAdapter.this.jsonArray.size() >= 2) {
                    startAutoPlay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopAutoPlay();
            }
        });
        viewPager.setAdapter(this);
    }

    //设置viewPager左右边距占用
    private int setBannerMargin(int right_left) {
        // Returns the page margin in pixels: the wanted gap minus half of 15% of the screen width
        // less 60dp. The result can be negative, which makes neighbouring pages overlap. Example
        // at a density where 30dp is 90px and 14dp is 42px, on a 1080px screen: (1080 - 180) *
        // 0.15 / 2 = 67.5, truncated to 67, so the margin is 42 - 67 = -25.
        double sg = AppUtil.getScreenWidth() - AppUtil.dp2px(30) * 2;
        double sc = 0.15;
        double scale = sg * sc / 2;
        return AppUtil.dp2px(right_left) - (int) scale;
    }

    /**
     * Replaces all entries. The dot count comes from the unpadded size, so the dots match the real
     * banners. Example: [A, B, C] becomes [C, A, B, C, A]. After the insert at 0, the original
     * first entry sits at index 1, which is why index 1 is appended. An empty list leaves the
     * pager empty with no auto-play.
     */
    public void setData(JSONArray jsonArray) {
        this.jsonArray.clear();
        this.jsonArray.addAll(jsonArray);

        indicatorView.setSize(AppUtil.dp2px(6));
        indicatorView.setCount(this.jsonArray.size());

        if (this.jsonArray.size() >= 2) {
            this.jsonArray.add(0, this.jsonArray.getJSONObject(this.jsonArray.size() - 1));
            this.jsonArray.add(this.jsonArray.getJSONObject(1));
        }

        // Views are rebuilt for the padded list, and the adapter is set again so the pager drops
        // pages built from the previous data.
        viewList.clear();
        for (int i = 0; i < this.jsonArray.size(); i++) {
            viewList.add(getBannerView(i));
        }
        viewPager.setAdapter(this);

        // Page 1 is the first real entry. Selecting it lets onPageSelected load the blurred
        // background and set the dot.
        if (this.jsonArray.size() >= 2) {
            currentPosition = 1;
            viewPager.setCurrentItem(1);
        }
        // A single entry gets no padding and never loops, so its blurred background is loaded here
        // directly.
        if (this.jsonArray.size() == 1) {
            currentPosition = 0;
            viewPager.setCurrentItem(0);

            try {
                Glide.with(context).load(this.jsonArray.getJSONObject(0).getString("pimages")).
                        bitmapTransform(new BlurTransformation(context, 15, 1)).into(out_img);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
        if (this.jsonArray.size() >= 2) {
            startAutoPlay();
        }

    }

    /**
     * Builds a rounded, raised card that holds a stretched image loaded from the entry's pimages
     * URL.
     */
    private View getBannerView(int position) {
        String url = jsonArray.getJSONObject(position).getString("pimages");

        CardView cardView = new CardView(context);
        cardView.setRadius(AppUtil.dp2px(10));
        cardView.setCardElevation(AppUtil.dp2px(10));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        cardView.addView(imageView);

        Glide.with(context).load(url).into(imageView);

        return cardView;
    }

    /**
     * Removing any pending tick first keeps at most one timer message queued, so repeated calls
     * cannot speed up the rotation.
     */
    private void startAutoPlay() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    private void stopAutoPlay() {
        handler.removeMessages(1);

    }

    /**
     * Runs on the looper of the thread that creates the adapter. Each tick only moves the pager.
     * onPageScrollStateChanged queues the next tick once that move settles, which keeps the
     * rotation going.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                viewPager.setCurrentItem(autoPosition);
            }
        }
    };

    @Override
    public int getCount() {
        // Counts the padding copies too, so two real banners give 4 pages.
        return jsonArray.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Returns the prebuilt view for this position, so viewList must already hold a view for
        // every position that getCount reports.
        View view = viewList.get(position);

        // The click reads the entry at currentPosition, the selected page, not the position this
        // view was built for. A blank pinfo does nothing. An http or https plink opens in
        // WebViewActivity. Any other link falls back to matching pinfo against the known screen
        // titles.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = jsonArray.getJSONObject(currentPosition).getString("pinfo");
                String link  = jsonArray.getJSONObject(currentPosition).getString("plink");

                if (title!=null && !"".equals(title.trim())){

                    if (link!=null && (link.trim().startsWith("http://") || link.trim().startsWith("https://"))){

                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", title.trim());
                        intent.putExtra("url", link.trim());
                        context.startActivity(intent);
                    } else {
                        //功能判断
                        toActivity(title.trim());
                    }

                }


            }
        });

        container.addView(view);
        return view;

    }

    /**
     * Maps a banner title to the screen it opens; a title that is not listed does nothing.
     */
    private void toActivity(String title) {
        switch (title){
            case "信用卡":
                Intent creditCardActivity = new Intent(context, CreditCardActivity.class);
                context.startActivity(creditCardActivity);
                break;
            case "机具兑换":
                Intent machineTradeActivity = new Intent(context, MachineTradeActivity.class);
                context.startActivity(machineTradeActivity);
                break;
            case "我的伙伴":
                Intent myFriends =  new Intent(context, MyFriends.class);
                context.startActivity(myFriends);
                break;
            case "任你贷":
                Intent rennidai =  new Intent(context, RenNiDai.class);
                context.startActivity(rennidai);
                break;
            case "钱包":
                Intent walletActivity =  new Intent(context, WalletActivity.class);
                context.startActivity(walletActivity);
                break;
            case "邀请伙伴":
                // The invite URL carries the stored nickname and phone number. Each is passed
                // through Uri.encode so spaces or symbols cannot break the query string. Missing
                // values become empty parameters.
                SharedPreferences sharedPreferencesmchb = context.getSharedPreferences("mchb", Context.MODE_PRIVATE);
                String mchbname =  sharedPreferencesmchb.getString("nickname","");
                String phoneNum =  sharedPreferencesmchb.getString("phoneNum","");
                Intent sharewvactivity =  new Intent(context, ShareWebViewActivity.class);
                String url = Constants.service_1+"page/partner_share.html?name="+Uri.encode(mchbname)+"&phone="+Uri.encode(phoneNum);
                sharewvactivity.putExtra("url", url);
                sharewvactivity.putExtra("title", "邀请伙伴");
                context.startActivity(sharewvactivity);
                break;
            case "我的商户":
                Intent myMerchant = new Intent(context, MyMerchantActivity.class);
                context.startActivity(myMerchant);
                break;
            case "积分商城":
                Intent jifenMall = new Intent(context, JifenMallActivity.class);
                context.startActivity(jifenMall);
                break;
            case "我的积分":
                Intent myJifen = new Intent(context, MyJifenActivity.class);
                context.startActivity(myJifen);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, since instantiateItem returns the view it adds.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in viewList for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;

        // Any exception while loading the blurred image returns before the dot is updated.
        try {
            Glide.with(context).load(jsonArray.getJSONObject(position).getString("pimages")).
                    bitmapTransform(new BlurTransformation(context, 15, 1)).into(out_img);
        } catch (Exception e){
            return ;
        }

        // Maps padded positions to dots. Example with [C, A, B, C, A] (size 5): position 4, the
        // copy of A, shows dot 0; position 0, the copy of C, shows dot 5 - 3 = 2; position 2, B,
        // shows dot 1.
        if (jsonArray.size() < 2) return;
        if (position == jsonArray.size() - 1) {
            indicatorView.setCurrentPosition(0);
            return;
        }
        if (position == 0) {
            indicatorView.setCurrentPosition(jsonArray.size() - 3);
            return;
        }
        indicatorView.setCurrentPosition(position - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A single entry or an empty list never loops, so scroll states are ignored. State 1 is
        // the user starting to drag, and state 0 is the pager coming to rest.
        if (jsonArray.size() < 2) return;

        //滚动的时候停止自动切换
        if (state == 1) {
            stopAutoPlay();
        }

        //下一次切换Banner停留的自动位置
        else if (state == 0) {

            // On a real page the next tick advances by one. Example with size 5: resting on 2 sets
            // autoPosition 3, and resting on 3 sets 4, the trailing copy, from which the pager
            // then wraps.
            if (currentPosition != jsonArray.size() - 1 && currentPosition != 0) {

                autoPosition = currentPosition + 1;
            } else if (currentPosition == jsonArray.size() - 1) {

                // Resting on the trailing copy of the first entry jumps without animation to the
                // real first entry at 1, so the next tick goes to 2.
                viewPager.setCurrentItem(1, false);
                autoPosition = 2;
            } else if (currentPosition == 0) {

                // Resting on the leading copy of the last entry jumps to the real last entry at
                // size - 2. The next tick goes to size - 1, the trailing copy, which in turn wraps
                // to 1.
                viewPager.setCurrentItem(jsonArray.size() - 2, false);
                autoPosition = jsonArray.size() - 1;
            }
            // Restarting the timer here keeps the rotation going, including after a user drag
            // ends.
            startAutoPlay();
        }
    }
}
