/*
 * Shows a screen with a transparent status bar behind view_status and one tappable view. Tapping
 * tv_upAmount opens UpAmountRequestActivity; addListener registers this activity as that view's
 * click listener.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mc.mcpartner.R;

public class UpAmountActivity extends BaseActivity{

    private TextView tv_upAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_up_amount);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_upAmount = (TextView) findViewById(R.id.tv_upAmount);
    }

    @Override
    protected void addListener() {
        tv_upAmount.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar(true,findViewById(R.id.view_status));
    }

    @Override
    public void onClick(View v) {
        // Only tv_upAmount is registered, so any other id passes through without action.
        switch (v.getId())
        {
            case R.id.tv_upAmount:
                startActivity(new Intent(context,UpAmountRequestActivity.class));
                break;
        }
    }
}
