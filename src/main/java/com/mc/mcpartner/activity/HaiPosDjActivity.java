/*
 * Shows the partner levels V1 to V7 as a swipeable banner, with the user's stored level
 * preselected and marked. initData reads the level from shared preferences into currentPosition
 * and then calls setBanner. setBanner builds nine pages through setView, adding an extra V7 page
 * at the front and an extra V1 page at the end. It hands the pages to DjPagerAdapter together with
 * the indicator. setView compares each page's level index with currentPosition, so currentPosition
 * must be set before setBanner runs.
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

public class HaiPosDjActivity extends BaseActivity {

    /**
     * Pages in pager order; setView appends, so the order of setView calls is the page order.
     */
    private List<View> viewList = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Zero-based level index (V1 = 0); the matching pager index is one higher because of the extra
     * page at the front.
     */
    private int currentPosition;
    private IndicatorView indicatorView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_dj_haipos);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webView);
        viewPager = findViewById(R.id.viewPager);
        indicatorView = findViewById(R.id.indicatorView);
    }

    @Override
    protected void initData() {
        setTitle("伙伴等级");
        // A value that is not an integer goes to the catch; currentPosition then stays at its
        // default 0 and the banner is still built behind the dialog.
        String level = sp.getString("level_HPOS", "0");//根据该标示，跳转相应的页面
        try {
            currentPosition = Integer.parseInt(level);
            // An "identifying" value of "0" forces V1, whatever level is stored.
            if ("0".equals(sp.getString("identifying",""))){
                currentPosition = 0;
            }
        } catch (Exception e) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setMessage("等级数据异常！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);//点击对话框外部不消失
            builder.create().show();
        }

        setBanner();
        ImageUtil.setUrl(context,15,2,webView);
    }

    //设置等级页面的banner，首尾各多加一页用于循环滑动
    private void setBanner() {
        // Extra front page; it reuses index 6, so it is also marked when the user is V7.
        setView(6,R.mipmap.hk_banner_v6,"V7","3亿<=交易量","奖励万8分润");
        setView(0,R.mipmap.hk_banner_v1,"V1","0万<=交易量<501万","奖励万5分润");
        setView(1,R.mipmap.hk_banner_v2,"V2","501万<=交易量<1001万","奖励万5.5分润");
        setView(2,R.mipmap.hk_banner_v3,"V3","1001万<=交易量<3001万","奖励万6分润");
        setView(3,R.mipmap.hk_banner_v4,"V4","3001万<=交易量<7001万","奖励万6.5分润");
        setView(4,R.mipmap.hk_banner_v5,"V5","7001万<=交易量<1亿","奖励万7分润");
        setView(5,R.mipmap.hk_banner_v6,"V6","1亿<=交易量<3亿","奖励万7.5分润");
        setView(6,R.mipmap.hk_banner_v6,"V7","3亿<=交易量","奖励万8分润");
        // Extra end page; it reuses index 0, so it is also marked when the user is V1.
        setView(0,R.mipmap.hk_banner_v1,"V1","0万<=交易量<501万","奖励万5分润");

        viewPager.setAdapter(new DjPagerAdapter(context,viewPager,indicatorView,viewList));
        // Example: level "3" gives currentPosition 3, so item 4 opens, the V4 page (0 is V7, 1 is
        // V1 … 4 is V4).
        viewPager.setCurrentItem(currentPosition + 1);
    }

    /**
     * @param position 该页对应的等级序号，从0开始，与当前等级比较
     * @param resId 背景图资源
     * @param grade 等级名称
     * @param money 交易量范围
     * @param benefit 奖励分润
     */
    private void setView(int position,int resId,String grade,String money,String benefit) {
        View view = LayoutInflater.from(this).inflate(R.layout.dj_banner,null);
        viewList.add(view);

        LinearLayout bgLayout = view.findViewById(R.id.bg_layout);
        CircleImageView headImg = view.findViewById(R.id.head_img);
        TextView nameText = view.findViewById(R.id.name_text);
        TextView moneyText = view.findViewById(R.id.money_text);
        TextView gradeText = view.findViewById(R.id.level_text);
        TextView benefitText = view.findViewById(R.id.benefit_text);
        ImageView currentImg = view.findViewById(R.id.current_img);

        bgLayout.setBackgroundResource(resId);

        // Avatar and nickname come from preferences and are the same on every page.
        headImg.setImageUrl(sp.getString("headImgSrc", ""), R.mipmap.touxiang);
        String name = sp.getString("nickname","");
        // An empty nickname shows the "未实名" placeholder instead.
        nameText.setText("".equals(name)?"未实名":name);
        moneyText.setText(money);
        gradeText.setText(grade);
        benefitText.setText(benefit);
        if (position != currentPosition){ //若当前不是当前等级，则隐藏表示已选中的图标
            currentImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
