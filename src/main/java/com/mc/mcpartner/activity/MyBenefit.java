/*
 * Lists payment terminal brands for the partner's benefit. Only the 乐刷 row opens a detail screen,
 * every other brand row shows a "coming soon" toast, and the back row closes the activity. init
 * reads the stored phone number from the mchb preferences, sets the title, looks up the rows and
 * registers this activity as the click listener for each. For 乐刷 it builds a paged benefit URL
 * ending in currentPage= and hands it, with the title, to MyBenefitDeatail, which appends the page
 * number.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;

/**
 * 我的分润
 */
public class MyBenefit extends AppCompatActivity implements View.OnClickListener{

    /**
     * This activity, used as the Context for toasts and intents. It is assigned in onCreate before
     * init, so it is set before any click can use it.
     */
    private MyBenefit myBenefit;
    private TextView tv_title;
    private LinearLayout ll_back;
    private SharedPreferences sp;
    /**
     * Phone number from the mchb preferences key phoneNum. It is an empty string when nothing is
     * stored and is still placed in the 乐刷 URL.
     */
    private String phone;
    private LinearLayout ll_woshua;
    private LinearLayout ll_lakala;
    private LinearLayout ll_leshua;
    private LinearLayout ll_zhifutong;
    private LinearLayout ll_shengdijia;
    private LinearLayout ll_suixingfu;
    private LinearLayout ll_zhongfu;
    private LinearLayout ll_xinzhongfu;
    private LinearLayout ll_morePos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_benefit);
        myBenefit = this;
        init();
    }

    private void init(){
        sp = this.getSharedPreferences("mchb",MODE_PRIVATE);
        phone = sp.getString("phoneNum","");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的分润");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_woshua = (LinearLayout) findViewById(R.id.ll_woshua);
        ll_woshua.setOnClickListener(this);
        ll_lakala = (LinearLayout) findViewById(R.id.ll_lakala);
        ll_lakala.setOnClickListener(this);
        ll_zhifutong = (LinearLayout) findViewById(R.id.ll_zhifutong);
        ll_zhifutong.setOnClickListener(this);
        ll_leshua = (LinearLayout) findViewById(R.id.ll_leshua);
        ll_leshua.setOnClickListener(this);
        // The last five rows are looked up first and given listeners afterwards. Each row needs
        // both steps, or its clicks never reach onClick.
        ll_shengdijia = (LinearLayout) findViewById(R.id.ll_shengdijia);
        ll_suixingfu = (LinearLayout) findViewById(R.id.ll_suixingfu);
        ll_zhongfu = (LinearLayout) findViewById(R.id.ll_zhongfu);
        ll_xinzhongfu = (LinearLayout) findViewById(R.id.ll_xinzhongfu);
        ll_morePos = (LinearLayout) findViewById(R.id.ll_morePos);
        ll_shengdijia.setOnClickListener(this);
        ll_suixingfu.setOnClickListener(this);
        ll_zhongfu.setOnClickListener(this);
        ll_xinzhongfu.setOnClickListener(this);
        ll_morePos.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Eight brand rows share the same 敬请期待 toast. Only ll_leshua starts a new activity, and
        // ll_back closes this one.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_woshua:
                Toast.makeText(myBenefit,"敬请期待...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_lakala:
                Toast.makeText(myBenefit,"敬请期待...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_zhifutong:
                Toast.makeText(myBenefit,"敬请期待...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_shengdijia:
                Toast.makeText(myBenefit,"敬请期待...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_suixingfu:
                Toast.makeText(myBenefit,"敬请期待...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_zhongfu:
                Toast.makeText(myBenefit,"敬请期待...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_xinzhongfu:
                Toast.makeText(myBenefit,"敬请期待...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_morePos:
                Toast.makeText(myBenefit,"敬请期待...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_leshua:
                Intent intent3 = new Intent(myBenefit,MyBenefitDeatail.class);
                intent3.putExtra("title","乐刷");
                // The URL ends with currentPage= and no number, because MyBenefitDeatail appends
                // the page. The first load therefore asks for ...&currentPage=1 and the next
                // pull-up for ...&currentPage=2.
                String url3 = Constants.service_1 + "businesstran.do?action=benefit&phone=" + phone + "&currentPage=";
                intent3.putExtra("url",url3);
                startActivity(intent3);
                break;

        }
    }
}
