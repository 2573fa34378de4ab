/*
 * Shows the "我的米币" menu, whose two entries each open another screen. It fills in its base class's
 * hook methods: initView looks up the views, addListener registers this activity as their click
 * listener and initData sets the title. onClick then starts MibiOptionActivity or
 * MicoinTradeActivity, depending on the id of the view that was tapped.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mc.mcpartner.R;

/**
 * @ClassName: MyMicoinActivity
 * @Description: 我的米币界面
 */
public class MyMicoinActivity extends BaseActivity {
    private TextView tv_micoinExchange;//米币兑换
    private TextView tv_micoinTrade;//米币交易

    /**
     * The layout is set before super.onCreate runs, so the content view is already in place when
     * the base class's creation logic starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_micoin);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_micoinExchange = (TextView)findViewById(R.id.tv_micoinExchange);
        tv_micoinTrade = (TextView)findViewById(R.id.tv_micoinTrade);
    }

    @Override
    protected void addListener() {
        tv_micoinExchange.setOnClickListener(this);
        tv_micoinTrade.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("我的米币");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_micoinExchange:
                startActivity(new Intent(context, MibiOptionActivity.class));
                break;
            case R.id.tv_micoinTrade:
                startActivity(new Intent(context, MicoinTradeActivity.class));
                break;
            default:
                break;
        }
    }
}
