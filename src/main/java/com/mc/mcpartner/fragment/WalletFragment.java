/*
 * Lets the user move an amount out of a wallet, limited by the yue value that the hosting
 * WalletActivity supplies through setAmount. One button copies yue into the input. The other runs
 * turnOutAmount, which validates the input and posts one of two form bodies to wallet.do, chosen
 * by posType. onSuccess reads the reply in the matching format and shows its message in a dialog.
 * On success it clears the input and casts the host to WalletActivity to reload, so this fragment
 * only works inside that activity.
 */
package com.mc.mcpartner.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.WalletActivity;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;

import okhttp3.FormBody;

public class WalletFragment extends BaseFragment implements Request.OnSuccessListener {

    /**
     * posType is read once in initData from the showpos preference. The value 2 selects the second
     * request and reply format in both turnOutAmount and onSuccess. state and yue are set only by
     * setAmount.
     */
    private int posType, position, state;
    private String yue;
    private EditText et_tixianyue;
    private TextView tv_yue2, tv_allout, tv_out;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_wallet);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // The typed amount is cleared each time the fragment becomes visible again, so an old
        // entry is not submitted.
        et_tixianyue.setText("");
    }

    @Override
    protected void initView() {
        et_tixianyue = (EditText) findViewById(R.id.et_tixianyue);
        tv_yue2 = (TextView) findViewById(R.id.tv_yue2);
        tv_allout = (TextView) findViewById(R.id.tv_allout);
        tv_out = (TextView) findViewById(R.id.tv_out);
    }

    @Override
    protected void addListener() {
        tv_allout.setOnClickListener(this);
        tv_out.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        posType = sp.getInt("showpos", 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_allout://全部转出
                // Copies yue into the input unchanged; turnOutAmount still validates it when
                // submitted.
                et_tixianyue.setText(yue);
                break;

            case R.id.tv_out://确认转出
                turnOutAmount();
                break;
        }
    }

    /** 刷新金额等信息 */
    public void setAmount(int position, int state, String yue){
        // yue is kept as the raw string for display, for the all-out button and for the limit
        // message. It is parsed only in turnOutAmount.
        this.position = position;
        this.state = state;
        this.yue = yue;
        tv_yue2.setText(yue);
    }

    /** 转出金额 */
    private void turnOutAmount() {
        // Accounts whose isSalesman preference is "1" are stopped with a dialog before any input
        // is read.
        if ("1".equals(sp.getString("isSalesman",""))) {
            MyDialog.Builder dialog = new MyDialog.Builder(context);
            dialog.setMessage("不支持的用户类型！");
            dialog.setPositiveButton("确定", null);
            dialog.create().show();
            return;
        }
        String amount = et_tixianyue.getText().toString().trim();
        if ("".equals(amount)) {
            toastShort("请输入金额！");
            return;
        } else if (amount.contains(".") && amount.substring(amount.indexOf(".")).length()>3) {
            toastShort("金额小数位数不能超过两位！");
            return;
        } else {
            try {
                double amount2 = Double.parseDouble(amount); //转出金额
                double yue2 = Double.parseDouble(yue); //可转出金额
                // The zero-balance check runs before the zero-amount check, so with yue "0" the
                // balance message appears even when 0 is typed.
                if (yue2 == 0) {
                    toastShort("当前余额为0！");
                    return;
                } else if (amount2 == 0) {
                    toastShort("转出金额不能为0！");
                    return;
                }

                // The amounts are compared as doubles, and the message repeats yue exactly as
                // given.
                if (amount2 > yue2) {
                    toastShort("请输入" + yue + "元以内的金额！");
                    return;
                }
            } catch (NumberFormatException e) {
                toastShort("输入金额不合法，请重新输入！");
                return;
            }
        }
        // Both branches send the validated amount string as typed, not the parsed double, together
        // with the state from setAmount.
        if (2 == posType) {
            FormBody formBody = new FormBody.Builder()
                    .add("action","hPosWalletOutMoney")
                    .add("money",amount)
                    .add("brand","5")
                    .add("state",String.valueOf(state))
                    .build();
            new Request(context).post(formBody).url(Constants.service_1+ "wallet.do?").start(this);
        } else {
            FormBody body = new FormBody.Builder()
                    .add("action","outMoney")
                    .add("money",amount)
                    .add("state", String.valueOf(state))
                    .build();
            new Request(context).post(body).url(Constants.service_1 + "wallet.do?").start(this);
        }
    }

    @Override
    public void onSuccess(Request request) {
        // The reply is read in the format of the request that posType selected: code and msg for
        // type 2, state and data otherwise. The dialog is shown for every reply, success or not.
        if (2 == posType) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            final int state = jsonObject.getIntValue("code");
            String msg = jsonObject.getString("msg");
            MyDialog.Builder dialog = new MyDialog.Builder(context);
            dialog.setMessage(msg);
            dialog.setPositiveButton("确定", null);
            dialog.create().show();

            // Only code 200 counts as success; any other code only shows msg.
            if (200 == state) {
                et_tixianyue.setText("");
                //更新金额
                ((WalletActivity)getActivity()).getData(true);
            }
        }else {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            final String state = jsonObject.getString("state");
            String data = jsonObject.getString("data");
            MyDialog.Builder dialog = new MyDialog.Builder(context);
            dialog.setMessage(data);
            dialog.setPositiveButton("确定",null);
            dialog.create().show();
            // 转账成功后，更新所有数据
            if (state!=null && data!=null && state.equals("1") &&
                    data.equals("转出成功")) {
                et_tixianyue.setText("");
                //更新金额
                ((WalletActivity)getActivity()).getData(true);
                // 更新 sp balance
                String balance = jsonObject.getString("balance");
                // The balance from the reply is saved under the balance preference key.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("balance",balance);
                editor.apply();
            }
        }
    }
}
