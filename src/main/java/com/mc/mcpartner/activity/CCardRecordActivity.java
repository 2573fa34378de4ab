/*
 * Shows the credit-card income balance and the card application history, and lets the user move
 * that balance out. On start it fires two independent requests: one fills the balance TextView and
 * one fills the list. The transfer button reads the amount back from the balance TextView, so the
 * displayed text is the state shared between loading and transferring. A successful transfer
 * reloads the balance only, not the history.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.CCardRecordAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.MyDialog;

import java.math.BigDecimal;

public class CCardRecordActivity extends BaseActivity {

    private ListView listView;
    private TextView balance;
    private Button btn_tobalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ccard_record);
        super.onCreate(savedInstanceState);//内含有调用一堆方法
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        balance = (TextView) findViewById(R.id.balance);
        btn_tobalance = (Button) findViewById(R.id.btn_tobalance);
        // The click listener is wired here rather than in addListener; onClick below handles it.
        btn_tobalance.setOnClickListener(this);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTitle("办理记录");
        getBalanceData();
        getApplyHistory();
    }

    /**
     * 获取余额
     */
    public void getBalanceData() {
        new Request(context).replacedView(listView)
                .url(Util.stringAdd(Constants.service_6, "/wallet/getWalletOfCreditCard"))
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                        int code = jsonObject.getIntValue("code");
                        // Any non-200 code leaves the old balance text in place and toasts the
                        // server's msg. commonIncome is shown with BigDecimal.toString, which
                        // keeps the server's scale, so 12.50 stays 12.50.
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            BigDecimal commonIncome = data.getBigDecimal("commonIncome");
                            balance.setText(commonIncome.toString());
                        } else {
                            toastShort(jsonObject.getString("msg"));
                        }
                    }
                });
    }

    /**
     * 获取记录
     */
    public void getApplyHistory() {
        new Request(context).replacedView(listView)
                .url(Util.stringAdd(Constants.service_6, "/creditcard/getApplyHistory"))
                .start(new RecoreRequest());
    }

    /**
     * Fills the history list. An empty data array marks the request as having no data, and a
     * non-empty one becomes a new CCardRecordAdapter; any other code is ignored without a message.
     */
    private class RecoreRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            int code = jsonObject.getIntValue("code");
            if (code == 200) {
                JSONArray array = jsonObject.getJSONArray("data");
                if (array.size() == 0) {
                    request.setNoData();
                } else {
                    listView.setAdapter(new CCardRecordAdapter(CCardRecordActivity.this, array));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tobalance://转入余额
                // Parses whatever the balance TextView currently holds, so the value sent is the
                // last loaded balance.
                BigDecimal balanceValue = new BigDecimal(balance.getText().toString());
                // compareTo ignores scale, so "0.00" counts as zero, where equals would not.
                if (BigDecimal.ZERO.compareTo(balanceValue) == 0) {
                    toastShort("余额为0无法转入余额");
                    return;
                }

                // The amount is appended to the query string; the other parameters are fixed.
                new Request(context).replacedView(listView)
                        .url(Util.stringAdd(Constants.service_1, "wallet.do?action=hPosWalletOutMoney&state=6&brand=8&money=", balanceValue.toString()))
                        .start(new Request.OnSuccessListener() {
                            @Override
                            public void onSuccess(Request request) {
                                JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                                int code = jsonObject.getIntValue("code");
                                String msg = jsonObject.getString("msg");

                                // Success refreshes the balance. The dialog with the server msg is
                                // shown on success and on failure alike, and its button only
                                // dismisses it.
                                if (200 == code) {
                                    getBalanceData();
                                }
                                MyDialog.Builder builder = new MyDialog.Builder(context);
                                builder.setMessage(msg);
                                builder.setPositiveButton("确定", null);
                                builder.create().show();
                            }
                        });
                break;
        }
    }

}
