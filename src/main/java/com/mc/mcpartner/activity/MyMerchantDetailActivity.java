/*
 * Shows the "我的商户" detail screen. It inflates its layout, binds a back button, a title and eight
 * text views, sets the title, and closes itself when the back button is tapped. The eight views
 * form two groups of four figures: monthly and total amounts, and monthly and total merchant
 * counts.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;

/**
 * @ClassName: MyMerchantDetailActivity
 * @Description: 我的商户页面
 */

public class MyMerchantDetailActivity extends AppCompatActivity implements View.OnClickListener{
    //返回按钮
    private LinearLayout ll_back;
    //标题
    private TextView tv_title;
    private TextView zftMonthAmount_text;//智付通本月预计收益
    private TextView zftAllAmount_text;//智付通总预计收益
    private TextView zftMonthMerchant_text;//智付通本月新增商户
    private TextView zftAllMerchant_text;//智付通我的商户
    private TextView hkMonthAmount_text;//汇卡本月预计收益
    private TextView hkAllAmount_text;//汇卡总预计收益
    private TextView hkMonthMerchant_text;//汇卡本月新增商户
    private TextView hkAllMerchant_text;//汇卡我的商户
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_merchant_detail);
        init();
    }
    /**
     * Runs once from onCreate after setContentView, because findViewById finds these ids only once
     * the layout is inflated. The eight figure views are bound here, but this class writes no text
     * to them.
     */
    private void init(){
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        zftMonthAmount_text = (TextView)findViewById(R.id.zftMonthAmount_text);
        zftAllAmount_text = (TextView)findViewById(R.id.zftAllAmount_text);
        zftMonthMerchant_text = (TextView)findViewById(R.id.zftMonthMerchant_text);
        zftAllMerchant_text = (TextView)findViewById(R.id.zftAllMerchant_text);
        hkMonthAmount_text = (TextView)findViewById(R.id.hkMonthAmount_text);
        hkAllAmount_text = (TextView)findViewById(R.id.hkAllAmount_text);
        hkMonthMerchant_text = (TextView)findViewById(R.id.hkMonthMerchant_text);
        hkAllMerchant_text = (TextView)findViewById(R.id.hkAllMerchant_text);
        ll_back.setOnClickListener(this);
        tv_title.setText("我的商户");
    }
    /**
     * Only the back button is registered with this listener, so the single case finishes the
     * activity and any other id falls through with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
