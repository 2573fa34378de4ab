/*
 * Shows the activity_up_amount_request layout with a transparent status bar behind view_status. It
 * registers no listeners and loads no data, so initView, addListener and onClick do nothing.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;

import com.mc.mcpartner.R;

public class UpAmountRequestActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_up_amount_request);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTransparentStatusBar(true,findViewById(R.id.view_status));

    }

    @Override
    public void onClick(View v) {

    }
}
