/*
 * Shows the partner levels as pages in a ViewPager, with the user's current level marked and a
 * WebView below filled by ImageUtil. initData reads the level from sp and may force it to 0.
 * setBanner then builds eleven pages through setView and opens the pager on the card for the
 * current level. The pager adapter receives the pager, the indicator and the page list together.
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

public class PartnerDjActivity extends BaseActivity {

    private List<View> viewList = new ArrayList<>();

    /**
     * Zero-based level index: 0 means V1 and 8 means V9. It stays at its default of 0 when the
     * stored level can't be parsed.
     */
    private int currentPosition;

    private WebView webView;
    private ViewPager viewPager;
    private IndicatorView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_partner_dj);
        super.onCreate(savedInstanceState);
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
        // The stored level defaults to "0". When "identifying" is "0", the level is forced to 0
        // whatever value is stored.
        String levelStr = sp.getString("level", "0");
        try {
            currentPosition = Integer.parseInt(levelStr);
            if ("0".equals(sp.getString("identifying", ""))) {
                currentPosition = 0;
            }
        } catch (Exception e) {
            MyDialog.Builder exceptionDialog = new MyDialog.Builder(this);
            exceptionDialog.setMessage("等级数据异常！");
            exceptionDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            exceptionDialog.setCancelable(false);
            exceptionDialog.create().show();
        }
        setBanner();
        ImageUtil.setUrl(context, 14, 0, webView);
    }

    @Override
    public void onClick(View v) {
    }

    private void setBanner() {
        // The first page is a copy of V9 and the last is a copy of V1, so the real level i sits at
        // page index i+1, with eleven pages in all.
        setView(8, R.mipmap.dj_banner_v9, "V9", "1亿<=交易量", "额外奖励1元/笔(T+0)");
        setView(0, R.mipmap.dj_banner_v1, "V1", "0万<=交易量<50万", "奖励万8分润");
        setView(1, R.mipmap.dj_banner_v2, "V2", "50万<=交易量<100万", "奖励万9分润");
        setView(2, R.mipmap.dj_banner_v3, "V3", "100万<=交易量<300万", "奖励万10分润");
        setView(3, R.mipmap.dj_banner_v4, "V4", "300万<=交易量<600万", "奖励万11分润");
        setView(4, R.mipmap.dj_banner_v5, "V5", "600万<=交易量<1000万", "奖励万12分润");
        setView(5, R.mipmap.dj_banner_v6, "V6", "交易量>=1000万", "奖励万13分润");
        setView(6, R.mipmap.dj_banner_v7, "V7", "2个1000万<=交易量", "额外奖励万1分润(只计算达到1000万伙伴)");
        setView(7, R.mipmap.dj_banner_v8, "V8", "5000万<=交易量", "额外奖励0.5元/笔(T+0)");
        setView(8, R.mipmap.dj_banner_v9, "V9", "1亿<=交易量", "额外奖励1元/笔(T+0)");
        setView(0, R.mipmap.dj_banner_v1, "V1", "0万<=交易量<50万", "奖励万8分润");
        viewPager.setAdapter(new DjPagerAdapter(context, viewPager, indicatorView, viewList));
        // Because of the leading copy, level 3 (V4) opens at page index 4.
        viewPager.setCurrentItem(currentPosition + 1);
    }

    /**
     * Each call inflates a fresh page, appends it to viewList in call order, fills it from sp and
     * the given texts, and treats i as the level index to compare against currentPosition.
     */
    private void setView(int i, int resId, String level, String money, String benefit) {
        View view = LayoutInflater.from(this).inflate(R.layout.dj_banner, null);
        viewList.add(view);
        LinearLayout bgLayout = (LinearLayout) view.findViewById(R.id.bg_layout);
        CircleImageView headImg = (CircleImageView) view.findViewById(R.id.head_img);
        TextView nameText = (TextView) view.findViewById(R.id.name_text);
        TextView moneyText = (TextView) view.findViewById(R.id.money_text);
        TextView levelText = (TextView) view.findViewById(R.id.level_text);
        TextView benefitText = (TextView) view.findViewById(R.id.benefit_text);
        ImageView currentImg = (ImageView) view.findViewById(R.id.current_img);
        bgLayout.setBackgroundResource(resId);
        headImg.setImageUrl(sp.getString("headImgSrc", ""), R.mipmap.touxiang);
        String name = sp.getString("nickname", "");
        // An empty stored nickname shows the placeholder text instead.
        nameText.setText("".equals(name) ? "未实名" : name);
        moneyText.setText(money);
        levelText.setText(level);
        benefitText.setText(benefit);
        // The current-level marker is hidden on every page whose i differs. The copy pages share i
        // with their originals, so at level 0 both V1 pages show the marker.
        if (i != currentPosition) {
            currentImg.setVisibility(View.GONE);
        }
    }
}
