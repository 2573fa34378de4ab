/*
 * Shows the user's membership tier as a looping carousel of six level banners (V1–V6), with the
 * current level marked and the pager opened on it. It fills in hooks of BaseFragment, whose sp,
 * context and findViewById it uses. initData sizes the status-bar spacer, parses the stored
 * "level" and only then builds the pages, because setView needs currentPosition to decide which
 * banner shows the marker. The two entry rows open the merchant and friends screens.
 */
package com.mc.mcpartner.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.MyFriends;
import com.mc.mcpartner.activity.MyMerchantActivity;
import com.mc.mcpartner.adapter.DjPagerAdapter;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.ScalePageTransformer;
import com.mc.mcpartner.view.CircleImageView;
import com.mc.mcpartner.view.IndicatorView;
import com.mc.mcpartner.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class HkFragment extends BaseFragment {


    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private List<View> viewList;
    private View status_view;
    private LinearLayout merchant_layout, partner_layout;
    /**
     * Zero-based tier index parsed from the "level" preference; setView compares each page's tier
     * index against it.
     */
    private int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is handed over before delegating to super.onCreateView.
        setContentView(R.layout.fragment_hk);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorView = (IndicatorView) findViewById(R.id.indicatorView);
        status_view = findViewById(R.id.status_view);
        merchant_layout = (LinearLayout) findViewById(R.id.merchant_layout);
        partner_layout = (LinearLayout) findViewById(R.id.partner_layout);
    }


    @Override
    protected void addListener() {
        merchant_layout.setOnClickListener(this);
        partner_layout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // On Lollipop and later the spacer view is given the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = status_view.getLayoutParams();
            params.height = AppUtil.getStatusBarHeight();
            status_view.setLayoutParams(params);
        }
        // Example: level "2" gives currentPosition 2, and setCurrentItem(3) opens the V3 page. The
        // +1 skips the V6 copy at index 0.
        String level = sp.getString("level", "0");
        try {
            currentPosition = Integer.parseInt(level);
            setAdapter();
            viewPager.setCurrentItem(currentPosition + 1);
        } catch (Exception e) {
            MyDialog.Builder builder = new MyDialog.Builder(getActivity());
            builder.setMessage("等级数据异常！");
            builder.setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    private void setAdapter() {
        // Eight pages in order: index 0 is a V6 copy, 1–6 are V1–V6 and 7 is a V1 copy, so tier n
        // sits at page n+1.
        viewList = new ArrayList<>();
        // first and last pages repeat the opposite ends for looping
        setView(5, R.mipmap.hk_banner_v6, "V6", "交易量>=1亿", "奖励万分10");
        setView(0, R.mipmap.hk_banner_v1, "V1", "0万<=交易量<500万", "奖励万分5");
        setView(1, R.mipmap.hk_banner_v2, "V2", "500万<=交易量<1000万", "奖励万分6");
        setView(2, R.mipmap.hk_banner_v3, "V3", "1000万<=交易量<3000万", "奖励万分7");
        setView(3, R.mipmap.hk_banner_v4, "V4", "3000万<=交易量<6000万", "奖励万分8");
        setView(4, R.mipmap.hk_banner_v5, "V5", "6000万<=交易量<1亿", "奖励万分9");
        setView(5, R.mipmap.hk_banner_v6, "V6", "交易量>=1亿", "奖励万分10");
        setView(0, R.mipmap.hk_banner_v1, "V1", "0万<=交易量<500万", "奖励万分5");
        // Margin is 15dp minus half of 15% of 245dp. If dp2px returned 15 and 245, this is 15 −
        // 18.375 = −3.375, truncated to −3, so neighbouring pages overlap slightly.
        viewPager.setPageMargin((int) (AppUtil.dp2px(15) - AppUtil.dp2px(245) * 0.15 / 2.0));
        viewPager.setPageTransformer(true, new ScalePageTransformer(context, 60));
        // The adapter gets the pager and indicator together with the finished page list.
        viewPager.setAdapter(new DjPagerAdapter(getActivity(), viewPager, indicatorView, viewList));
    }

    /**
     * Inflates one banner, appends it to viewList and fills it from the arguments and the stored
     * avatar and nickname. The call order therefore fixes the page order.
     */
    private void setView(final int position, int bgId, String title, String msg, String content) {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.dj_banner, null);
        viewList.add(headView);
        LinearLayout bg_layout;
        CircleImageView head_img;
        TextView name_text, money_text, level_text, benefit_text;
        ImageView current_img;
        bg_layout = (LinearLayout) headView.findViewById(R.id.bg_layout);
        head_img = (CircleImageView) headView.findViewById(R.id.head_img);
        name_text = (TextView) headView.findViewById(R.id.name_text);
        money_text = (TextView) headView.findViewById(R.id.money_text);
        level_text = (TextView) headView.findViewById(R.id.level_text);
        benefit_text = (TextView) headView.findViewById(R.id.benefit_text);
        current_img = (ImageView) headView.findViewById(R.id.current_img);
        bg_layout.setBackgroundResource(bgId);
        head_img.setImageUrl(sp.getString("headImgSrc", ""), R.mipmap.touxiang);
        String nickname = sp.getString("nickname", "");
        nickname = "".equals(nickname) ? "未实名" : nickname;
        name_text.setText(nickname);
        money_text.setText(msg);
        level_text.setText(title);
        benefit_text.setText(content);
        // An "identifying" value of "0" hides the current-level marker on every page.
        if ("0".equals(sp.getString("identifying", ""))) {
            current_img.setVisibility(View.GONE);
        }
        // Otherwise only pages whose tier equals currentPosition keep the marker, which means both
        // copies of an end tier show it.
        if (position != currentPosition) {
            current_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both entries pass type 1 (big POS) to their target activity.
            case R.id.merchant_layout:
                Intent intent1 = new Intent(getActivity(), MyMerchantActivity.class);
                intent1.putExtra("type", 1);
                startActivity(intent1);
                break;
            case R.id.partner_layout:
                Intent intent2 = new Intent(getActivity(), MyFriends.class);
                intent2.putExtra("type", 1);
                startActivity(intent2);
                break;
        }
    }
}
