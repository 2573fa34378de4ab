/*
 * Shows an order number and amount from the intent and starts payment through Alipay or WeChat
 * Pay, depending on which radio button is checked. onCheckedChanged keeps two flags mutually
 * exclusive, and onClick reads them when the pay button is tapped.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.alipayapi.Alipay;
import com.mc.mcpartner.view.MyRadioGroup;
import com.mc.mcpartner.wxapi.WXPay;

public class PayActivity extends AppCompatActivity implements View.OnClickListener, MyRadioGroup.OnCheckedChangeListener {

    private LinearLayout ll_back;

    private PayActivity payActivity;
    private TextView tv_title, goods_text, price_text, pay_text;
    private MyRadioGroup radioGroup;

    private String totalAmount, outTradeNo;

    /**
     * Alipay starts out selected, so paying works even if the radio group is never touched.
     */
    private boolean alipay = true, weixin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        payActivity = this;
        init();
    }

    private void init() {
        Intent intent = getIntent();
        outTradeNo = intent.getStringExtra("outTradeNo");
        totalAmount = intent.getStringExtra("totalAmount");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        goods_text = (TextView) findViewById(R.id.goods_text);
        price_text = (TextView) findViewById(R.id.price_text);
        radioGroup = (MyRadioGroup) findViewById(R.id.radioGroup);
        pay_text = (TextView) findViewById(R.id.pay_text);
        ll_back.setOnClickListener(this);
        tv_title.setText("支付");
        goods_text.setText("订单号:"+outTradeNo);
        price_text.setText(totalAmount);
        pay_text.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        // Reads the group's current checked id instead of the checkedId argument. An id other than
        // the two listed leaves both flags as they were.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.alipay_radio:
                alipay = true;
                weixin = false;
                break;
            case R.id.weixin_radio:
                weixin = true;
                alipay = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.pay_text:
                if (alipay) {
                    // Alipay receives totalAmount as the original string, unconverted.
                    new Alipay(payActivity).setAlipay(outTradeNo, totalAmount);
                } else if (weixin) {
                    // amount in cents, rounded to avoid floating point truncation
                    int total = (int) Math.round(Double.parseDouble(totalAmount) * 100);
                    // WXPay receives the amount as cents in a string. For example, "0.29" times
                    // 100 is 28.999999999999996, which rounds to "29". Double.parseDouble throws
                    // if totalAmount is null or not numeric.
                    new WXPay(payActivity).getPrepayId(outTradeNo, "" + total);
                }
                break;
        }
    }
}
