/*
 * Shows the partner level tiers V1 to V6 as a swipeable banner of inflated pages and opens it on
 * the user's own tier. initData first settles currentPosition from the stored level. setBanner
 * then builds the pages through setView, which fills each page with the saved avatar and nickname
 * and hides the current-tier marker on every page except the matching one. The page list goes to
 * DjPagerAdapter together with the indicator, and ImageUtil.setUrl fills the WebView.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.DjPagerAdapter;
import com.mc.mcpartner.util.ImageUtil;
import com.mc.mcpartner.view.CircleImageView;
import com.mc.mcpartner.view.IndicatorView;
import com.mc.mcpartner.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 大POS等级说明界面
 */
public class BigPosDjActivity extends BaseActivity {

    /**
     * Zero-based tier index (0 = V1 up to 5 = V6); it picks the opening page and decides which
     * pages keep the current-tier marker.
     */
    private int currentPosition;
    private WebView webView;
    private ViewPager viewPager;//轮播的页面
    private IndicatorView indicatorView;//小圆点
    /**
     * Pages in display order, filled by setView and handed to the pager adapter; it holds eight
     * entries once setBanner finishes.
     */
    private List<View> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dj_bigpos);
        super.onCreate(savedInstanceState);//内含有调用一堆方法
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorView = (IndicatorView) findViewById(R.id.indicatorView);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTitle("伙伴等级");

        //判断等级异常
        String level_POS = sp.getString("level_POS", "0");
        // A non-numeric level leaves currentPosition at its default 0 and shows a non-cancelable
        // dialog whose button closes the screen; the banner below is still built.
        try {
            currentPosition = Integer.parseInt(level_POS);
            //v0等级（未成为会员）时，默认显示v1
            if ("0".equals(sp.getString("identifying", ""))) {
                currentPosition = 0;
            }
        } catch (Exception e) {
            MyDialog.Builder builder = new MyDialog.Builder(BigPosDjActivity.this);
            builder.setMessage("等级数据异常！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }

        // Must run after currentPosition is settled, because setView reads it to decide which
        // markers to hide.
        setBanner();

        ImageUtil.setUrl(context, 15, 1, webView);
    }

    //设置轮播图，首尾各多加一页用于循环
    private void setBanner() {
        // A leading copy of V6 sits at page 0 and a trailing copy of V1 at page 7, wrapping the
        // real V1..V6 on pages 1..6. Each copy passes the same index as its real page, so both
        // show the marker when that tier is current.
        setView(5, R.mipmap.hk_banner_v6, "V6", "交易量>=1亿", "奖励万10分润");
        setView(0, R.mipmap.hk_banner_v1, "V1", "0万<=交易量<500万", "奖励万5分润");
        setView(1, R.mipmap.hk_banner_v2, "V2", "500万<=交易量<1000万", "奖励万6分润");
        setView(2, R.mipmap.hk_banner_v3, "V3", "1000万<=交易量<3000万", "奖励万7分润");
        setView(3, R.mipmap.hk_banner_v4, "V4", "3000万<=交易量<6000万", "奖励万8分润");
        setView(4, R.mipmap.hk_banner_v5, "V5", "6000万<=交易量<1亿", "奖励万9分润");

        setView(5, R.mipmap.hk_banner_v6, "V6", "交易量>=1亿", "奖励万10分润");
        setView(0, R.mipmap.hk_banner_v1, "V1", "0万<=交易量<500万", "奖励万5分润");
        DjPagerAdapter pagerAdapter = new DjPagerAdapter(context, viewPager, indicatorView, viewList);
        viewPager.setAdapter(pagerAdapter);
        // Shift by one for the leading copy: level 3 opens page 4, the real V4 page.
        viewPager.setCurrentItem(currentPosition + 1);
    }

    private void setView(int i, int bg, String level, String jylName, String sl) {
        View v = LayoutInflater.from(this).inflate(R.layout.dj_banner, null);
        viewList.add(v);

        LinearLayout bg_layout = (LinearLayout) v.findViewById(R.id.bg_layout);//根

        CircleImageView headImg = (CircleImageView) v.findViewById(R.id.head_img);//圈圈头像
        TextView name_text = (TextView) v.findViewById(R.id.name_text);//昵称
        TextView money_text = (TextView) v.findViewById(R.id.money_text);//金额
        TextView level_text = (TextView) v.findViewById(R.id.level_text);//等级
        TextView benefit_text = (TextView) v.findViewById(R.id.benefit_text);//分润多少
        ImageView current_img = (ImageView) v.findViewById(R.id.current_img);//当前vip信息

        bg_layout.setBackgroundResource(bg);

        headImg.setImageUrl(sp.getString("headImgSrc", ""), R.mipmap.touxiang);
        String nickName = sp.getString("nickname", "");
        // An empty stored nickname is shown as 未实名.
        name_text.setText("".equals(nickName) ? "未实名" : nickName);
        money_text.setText(jylName);
        level_text.setText(level);
        benefit_text.setText(sl);

        // Only pages whose index equals currentPosition keep current_img; a stored level above 5
        // hides it on every page.
        if (i != currentPosition) {//显示当前等级的会员信息，隐藏其他的
            current_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

    }

}
