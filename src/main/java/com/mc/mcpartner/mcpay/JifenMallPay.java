/*
 * Runs a two-popup checkout for an order that deducts jifen and may also charge money.
 * setPayPopupWindow must be called first: it stores the order values and builds the main popup
 * whose views the other methods use. The payment-method popup writes a label into payWays_text.
 * Tapping pay sends the deduction request, which SubmitRequest handles. SubmitRequest stores the
 * returned credit and, unless money is zero, starts Alipay, WXPay or a password entry whose POST
 * is handled by YueRequest. Results go to the mchb shared preferences through one shared editor.
 */
package com.mc.mcpartner.mcpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.ElectronicCouponsActivity;
import com.mc.mcpartner.activity.MyOrdersActivity;
import com.mc.mcpartner.alipayapi.Alipay;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MD5Util;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.wxapi.WXPay;

import okhttp3.FormBody;

public class JifenMallPay implements View.OnClickListener {

    private Activity activity;
    private BasePopupWindow payPopupWindow, payWaysPopupWindow;
    private TextView payWays_text,electronicCoupons_text;
    private TextView money_text;
    private String jifen, money, orderId;
    /**
     * Availability flags from setPayPopupWindow. They only gate which method label can be picked
     * in onClick.
     */
    private boolean canAlipay, canWxPay, canYue;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Kept as a field so YueRequest can close the password popup once the balance reply arrives.
     */
    private PayPassword payPassword;

    public JifenMallPay(Activity activity) {
        this.activity = activity;
        sp = activity.getSharedPreferences("mchb", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payClose_img:
                //支付弹框关闭
                payPopupWindow.dismiss();
                break;

            case R.id.payWays_layout:
                //生成支付方式弹框
                setPayWaysPopupWindow();
                break;

            case R.id.pay_text:
                //提交订单
                String submitUrl = Constants.service_1 + "corder.do?action=deductCommodity&orderId=" +
                                orderId + "&deductIntegral=" + jifen;
                new Request(activity).url(submitUrl).start(new SubmitRequest());
                break;

            case R.id.waysClose_img:
                //支付方式选择关闭
                payWaysPopupWindow.dismiss();
                break;

            case R.id.z_layout:
                //支付宝选取
                if (!canAlipay) {
                    ToastUtil.show("暂不可用！");
                    return;
                }
                // The label text is the only record of the chosen method, and SubmitRequest
                // matches these exact strings.
                payWays_text.setText("支付宝");
                payWaysPopupWindow.dismiss();
                break;

            case R.id.w_layout:
                //微信选取
                if (!canWxPay) {
                    ToastUtil.show("暂不可用！");
                    return;
                }
                payWays_text.setText("微信");
                payWaysPopupWindow.dismiss();
                break;

            // This option is unavailable whatever the flags say.
            case R.id.y_layout:
                Toast.makeText(activity, "暂不可用！", Toast.LENGTH_SHORT).show();
                break;

            case R.id.yue_layout:
                // Balance is refused for isSalesman "1" before canYue is checked.
                if ("1".equals(sp.getString("isSalesman", ""))) {
                    Toast.makeText(activity, "不支持的用户类型！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //余额选取
                if (!canYue) {
                    ToastUtil.show("暂不可用！");
                    return;
                }
                payWays_text.setText("余额");
                payWaysPopupWindow.dismiss();
                break;

            case R.id.electronicCoupons_layout:
                //选择优惠券
                Intent intent = new Intent(activity, ElectronicCouponsActivity.class);
                intent.putExtra("orderId", orderId);
                // The coupon screen is opened for this order with request code 2, so its result
                // goes to the host activity; this class has no result handler of its own.
                activity.startActivityForResult(intent, 2);
                break;
        }
    }

    public void setElectronicCoupons(String coupons, String text) {
        // Replaces the money to be charged, so a later pay uses the coupon amount. money_text and
        // electronicCoupons_text exist only after setPayPopupWindow has built the popup.
        money = coupons;
        money_text.setText(coupons);
        electronicCoupons_text.setText(text);
    }

    public void setPayPopupWindow(String jifen, String money, String orderId, boolean isSupportAlipay,
                                  boolean isSupportWx, boolean isSupportYue, String popwindowAnimationType) {
        this.jifen = jifen;
        this.money = money;
        this.orderId = orderId;
        this.canAlipay = isSupportAlipay;
        this.canWxPay = isSupportWx;
        this.canYue = isSupportYue;
        // If the popup is already open, only the fields above change and the shown views keep
        // their old text.
        if (payPopupWindow != null && payPopupWindow.isShowing()) return;
        View payView = LayoutInflater.from(activity).inflate(R.layout.jifen_pay_popupwindow, null);
        payPopupWindow = new BasePopupWindow(activity, activity);
        if ("RightDown".equals(popwindowAnimationType)) {
            payPopupWindow.setAnimationStyle(R.style.RightDownWindowAnimation);
        } else {
            payPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        }
        payPopupWindow.setContentView(payView);
        payPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        payPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup is placed at the bottom over the activity's view with id linearLayout, so any
        // host activity needs that view.
        payPopupWindow.showAtLocation((View) activity.findViewById(R.id.linearLayout), Gravity.BOTTOM,0,0);
        ImageView payClose_img = payView.findViewById(R.id.payClose_img);
        LinearLayout jifen_layout = payView.findViewById(R.id.jifen_layout);
        TextView jifen_text = payView.findViewById(R.id.jifen_text);
        LinearLayout money_layout = payView.findViewById(R.id.money_layout);
        money_text = payView.findViewById(R.id.money_text);
        TextView orderId_text = payView.findViewById(R.id.orderId_text);
        LinearLayout payWays_layout = payView.findViewById(R.id.payWays_layout);
        payWays_text = payView.findViewById(R.id.payWays_text);
        TextView pay_text = payView.findViewById(R.id.pay_text);
        LinearLayout electronicCoupons_layout = payView.findViewById(R.id.electronicCoupons_layout);
        electronicCoupons_text = payView.findViewById(R.id.electronicCoupons_text);
        payClose_img.setOnClickListener(this);
        payWays_layout.setOnClickListener(this);
        pay_text.setOnClickListener(this);
        electronicCoupons_layout.setOnClickListener(this);

        orderId_text.setText(orderId);
        // A value that parses to 0 hides its row. A zero money also hides the method row, because
        // there is nothing left to pay. jifen is parsed first, so a bad jifen leaves both rows
        // visible with no text set.
        try {
            Double jifenDou = Double.parseDouble(jifen);
            Double moneyDou = Double.parseDouble(money);
            if (jifenDou == 0) {
                jifen_layout.setVisibility(View.GONE);
            } else {
                jifen_text.setText(jifen);
            }

            if (moneyDou == 0) {
                money_layout.setVisibility(View.GONE);
                payWays_layout.setVisibility(View.GONE);
            } else {
                money_text.setText(money);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(activity, "金额数据异常！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setPayWaysPopupWindow() {
        // A tap while the method popup is already open is ignored, so popups do not stack.
        if (payWaysPopupWindow!=null && payWaysPopupWindow.isShowing()) return;
        View waysView = LayoutInflater.from(activity).inflate(R.layout.jifen_ways_popupwindow, null);
        payWaysPopupWindow = new BasePopupWindow(activity, activity);
        payWaysPopupWindow.cancelTransParent();
        payWaysPopupWindow.setAnimationStyle(R.style.RightDownWindowAnimation);
        payWaysPopupWindow.setContentView(waysView);
        payWaysPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        payWaysPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        payWaysPopupWindow.showAtLocation((View) activity.findViewById(R.id.linearLayout), Gravity.BOTTOM,0,0);
        ImageView waysClose_img = waysView.findViewById(R.id.waysClose_img);
        LinearLayout z_layout = waysView.findViewById(R.id.z_layout);
        LinearLayout w_layout = waysView.findViewById(R.id.w_layout);
        LinearLayout yue_layout = waysView.findViewById(R.id.yue_layout);
        LinearLayout y_layout = waysView.findViewById(R.id.y_layout);
        waysClose_img.setOnClickListener(this);
        z_layout.setOnClickListener(this);
        w_layout.setOnClickListener(this);
        yue_layout.setOnClickListener(this);
        y_layout.setOnClickListener(this);
    }

    /**
     * 提交积分兑换订单网络请求
     */
    private class SubmitRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            String state = jsonObject.getString("state");
            // Only state "Y" counts as a successful deduction, and the returned data replaces the
            // stored credit value.
            if ("Y".equals(state)) {
                editor.putString("credit", jsonObject.getString("data"));
                editor.apply();
                try {
                    // A zero money finishes the order here. If money fails to parse, the toast is
                    // shown and the flow falls through to the method check below.
                    double moneyDou = Double.parseDouble(money);
                    if (moneyDou == 0) {
                        //如果需要支付的现金为0，积分兑换直接完成，跳转到已完成订单页面
                        payPopupWindow.dismiss();
                        Intent intent = new Intent(activity, MyOrdersActivity.class);
                        intent.putExtra("stat", "F");
                        // setIntent replaces the current activity's intent with this order-list
                        // intent, and then the same intent is started.
                        activity.setIntent(intent);
                        activity.startActivity(intent);
                        editor.putString("order_type", "jifen");
                        editor.apply();
                        return;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "金额数据异常！", Toast.LENGTH_SHORT).show();
                }
                // The method label is read only after the deduction has succeeded. A label that
                // matches none of the three methods only asks the user to choose.
                String payWays = payWays_text.getText().toString();
                if ("支付宝".equals(payWays)) {
                    //生成支付宝支付订单
                    new Alipay(activity).setAlipay(orderId, money);
                    payPopupWindow.dismiss();
                    editor.putString("order_type", "jifen");
                    editor.apply();
                } else if ("微信".equals(payWays)) {
                    //生成微信支付订单
                    int a = 100;
                    Double money_dou = Double.valueOf(Double.parseDouble(money));
                    // WXPay receives whole cents. Math.round corrects double error: "4.35" times
                    // 100 is 434.99999999999994, which rounds to 435, while a plain cast would
                    // give 434.
                    int moneyNum = (int) Math.round(a * money_dou);//参加实际交易金额是以分为单位的
                    new WXPay(activity).getPrepayId(orderId, moneyNum + "");
                    payPopupWindow.dismiss();
                    editor.putString("order_type", "jifen");
                    editor.apply();
                } else if ("余额".equals(payWays)) {
                    //弹出输入密码页面
                    payPassword = new PayPassword(activity);
                    payPassword.setAnimationStyle(R.style.RightDownWindowAnimation);
                    payPassword.setPayPasswordListener(new PayPassword.PayPasswordListener() {
                        @Override
                        public void payPassword(final String password) {
                            //余额支付网络请求
                            String payYueUrl = Constants.service_1 + "corder.do?action=balancePaymentApi&orderNumber=" + orderId;
                            // The password is sent only as MD5Util.MD5Encode output in the pwd
                            // form field; the order number goes in the URL.
                            FormBody body = new FormBody.Builder().add("pwd", MD5Util.MD5Encode(password, "utf-8")).build();
                            new Request(activity).post(body).url(payYueUrl).start(new YueRequest());
                        }

                    });
                    // order_type "jifen" is stored on each path that hands off to a payment, the
                    // same as on the zero-money path.
                    editor.putString("order_type", "jifen");
                    editor.apply();
                } else {
                    Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }
            } else {
                // On failure the reply's return field is shown and no payment starts.
                Toast.makeText(activity, jsonObject.getString("return"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 余额支付网络请求
     */
    private class YueRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            // Both popups are closed before the reply is read, so they close on success and
            // failure alike.
            payPopupWindow.dismiss();
            payPassword.dismissPopupWindow();
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            String state = jsonObject.getString("state");
            // The raw state text is shown to the user, and only the exact completion message
            // counts as paid. A paid order stores the returned balance and opens the order list
            // with stat F. Any other state opens it with stat X.
            Toast.makeText(activity, state, Toast.LENGTH_SHORT).show();
            if ("支付完成".equals(state)) {
                //支付完成，显示已完成界面,更新用户余额
                editor.putString("balance", jsonObject.getString("balance"));
                editor.apply();
                Intent intent = new Intent(activity, MyOrdersActivity.class);
                intent.putExtra("stat", "F");
                activity.setIntent(intent);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, MyOrdersActivity.class);
                intent.putExtra("stat", "X");
                activity.setIntent(intent);
                activity.startActivity(intent);
            }
        }
    }
}
