/*
 * Loan home screen: each time it comes to the front it asks the server for the credit facility of
 * the current merId and shows the stored balance, and its buttons open the other loan screens.
 * Views are looked up in initView, wired in addListener and filled in initData. The query result
 * arrives through the SendRequest callback, which reveals the loan panel only when the server
 * returns at least one record. A one-time walkthrough over five of the views runs after the first
 * layout and is tracked by a preference flag.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.LoanGuide;

import java.util.ArrayList;
import java.util.List;

public class RenNiDai extends BaseActivity {
    private View status_view;
    private TextView tv_title,tv_rightBtn,tv_maxMoney,tv_addMoney,tv_kedaijine,tv_yuelilv,tv_days,tv_lijidaikuan;
    private LinearLayout ll_back,ll_jieru,ll_huankuan,ll_liaojie,loan_layout,max_layout;
    /**
     * Views highlighted by the first-run guide, in the order they are added in initData.
     */
    private List<View> viewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any findViewById done inside the base
        // class's onCreate can already find these views.
        setContentView(R.layout.activity_rennidai);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query is repeated on every resume, not only at creation, so changes made on the
        // screens opened from here show up on return.
        Request request = new Request(context);
        //查询额度信息
        request.url(Constants.service_2 + "loansApi/seleteFacilityLetter?miUId=" + merId)
            .start(new SendRequest());
        // Filled at once from the stored balance, independent of the request; with no stored
        // balance it shows only the currency sign.
        tv_maxMoney.setText("￥"+sp.getString("balance",""));
    }

    @Override
    protected void initView() {
        status_view = findViewById(R.id.status_view);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_rightBtn = (TextView) findViewById(R.id.tv_rightBtn);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_maxMoney = (TextView) findViewById(R.id.tv_maxMoney);
        tv_addMoney = (TextView) findViewById(R.id.tv_addMoney);
        ll_jieru = (LinearLayout) findViewById(R.id.ll_jieru);
        ll_huankuan = (LinearLayout) findViewById(R.id.ll_huankuan);
        ll_liaojie = (LinearLayout) findViewById(R.id.ll_liaojie);
        tv_kedaijine = (TextView) findViewById(R.id.tv_kedaijine);
        tv_yuelilv = (TextView) findViewById(R.id.tv_yuelilv);
        tv_days = (TextView) findViewById(R.id.tv_days);
        tv_lijidaikuan = (TextView) findViewById(R.id.tv_lijidaikuan);
        loan_layout = (LinearLayout) findViewById(R.id.loan_layout);
        max_layout = (LinearLayout) findViewById(R.id.max_layout);
    }

    @Override
    protected void addListener() {
        tv_addMoney.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        tv_rightBtn.setOnClickListener(this);
        ll_jieru.setOnClickListener(this);
        ll_huankuan.setOnClickListener(this);
        ll_liaojie.setOnClickListener(this);
        tv_lijidaikuan.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar(true, status_view);

        String isRealName = sp.getString("isRealName", "");
        tv_title.setText("任你贷");
        tv_rightBtn.setText("借出");

        // Stays hidden until SendRequest receives a non-empty data array.
        loan_layout.setVisibility(View.INVISIBLE);
        // Only the exact value "T" hides the raise-limit link; a missing key gives "" and leaves
        // it visible.
        if("T".equals(isRealName)){//已认证
            tv_addMoney.setVisibility(View.INVISIBLE);
        }

        viewList = new ArrayList<>();
        // Posting to the decor view delays the guide until after the current layout pass, when the
        // highlighted views have their sizes and positions.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                boolean loanGuide = sp.getBoolean("LoanGuide", false);
                if(!loanGuide){
                    // The flag is saved before the guide is built, so the guide appears at most
                    // once even if the user leaves partway through it.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("LoanGuide",true);
                    edit.apply();
                    viewList.add(tv_rightBtn);
                    viewList.add(ll_jieru);
                    viewList.add(ll_huankuan);
                    viewList.add(max_layout);
                    viewList.add(ll_liaojie);
                    LoanGuide loanGuide1 = new LoanGuide(RenNiDai.this);
                    loanGuide1.setGuide(viewList);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_addMoney://提额
                startActivity(new Intent(this,AuthenActivity.class));
                break;
            case R.id.tv_rightBtn://借出
                // Only a stored isSalesman of "1" is stopped with a toast; any other value,
                // including a missing one, reaches SendLoanActivity.
                if("1".equals(sp.getString("isSalesman",""))){
                    Toast.makeText(this, "不支持的用户类型！", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(this,SendLoanActivity.class));
                break;
            // The borrow row and the borrow-now text both open the same screen.
            case R.id.ll_jieru:
            case R.id.tv_lijidaikuan:
                startActivity(new Intent(this,JieRuActivity.class));
                break;
            case R.id.ll_huankuan:
                startActivity(new Intent(this,HuanKuanActivity.class));
                break;
            case R.id.ll_liaojie:
                startActivity(new Intent(this,NewbieGuide.class));
                break;
        }
    }

    //查询额度接口回调
    private class SendRequest implements Request.OnSuccessListener{

        @Override
        public void onSuccess(Request request) {
            // Only the first element of data is used: for example [{"flimit":"5000","frate":…}]
            // shows "￥5000". An empty array leaves the panel as it was, which is hidden on first
            // load.
            String result = request.getResult();
            JSONObject jsonObject = JSONObject.parseObject(result);
            JSONArray data = jsonObject.getJSONArray("data");
            if(data.size() > 0){
                loan_layout.setVisibility(View.VISIBLE);
                tv_kedaijine.setText("￥" + data.getJSONObject(0).getString("flimit"));
                tv_yuelilv.setText(data.getJSONObject(0).getString("frate"));
            }
        }
    }
}
