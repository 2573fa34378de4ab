/*
 * Shows a checkout popup for one order and starts payment through the method chosen in a second
 * popup. setPayPopupWindow stores the order id and amount and shows the order; the method popup
 * writes its choice into payWays_text, and pay() reads that label back to branch into Alipay,
 * WXPay or a balance payment confirmed through PayPassword. Each branch of pay() stores
 * "order_type" = "jiju" in the shared "mchb" preferences. For balance payments YueRequest closes
 * both popups, saves the returned balance when the code is 200, and opens MyOrdersActivity with a
 * status extra.
 */
package com.mc.mcpartner.mcpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.MyOrdersActivity;
import com.mc.mcpartner.alipayapi.Alipay;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MD5Util;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.wxapi.WXPay;

import okhttp3.FormBody;

public class PosMallPay implements View.OnClickListener{
    private Activity activity;
    private BasePopupWindow payPopupWindow;
    private BasePopupWindow payWaysPopupWindow;
    /**
     * Its text is the selected method: onClick sets it and pay() compares it; text matching no
     * branch makes pay() do nothing.
     */
    private TextView payWays_text;
    /**
     * Held as a field so YueRequest can close the password popup after the server answers.
     */
    private PayPassword payPassword;
    private String orderId;
    private String amount;
    /**
     * Created once and reused by every pay() call.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    public PosMallPay(Activity activity) {
        this.activity = activity;
        sp = activity.getSharedPreferences("mchb", Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.apply();
    }

    /**
     *
     * @param orderId 订单号
     * @param amount 支付总金额
     */
    public void setPayPopupWindow(String orderId, String amount){
        this.orderId = orderId;
        this.amount = amount;

        // When the popup is already showing, only orderId and amount are replaced; the shown price
        // and id keep the old text while the next pay() uses the new values.
        if(null!=payPopupWindow && payPopupWindow.isShowing()) return;

        View view = LayoutInflater.from(activity).inflate(R.layout.pay_popupwindow, null);
        payPopupWindow = new BasePopupWindow(activity, activity);
        payPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        payPopupWindow.setContentView(view);
        payPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The anchor view must exist in the hosting activity's layout.
        View linearLayout = activity.findViewById(R.id.linearLayout);
        payPopupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);

        ImageView payClose_img = (ImageView) view.findViewById(R.id.payClose_img);
        TextView price_text = (TextView) view.findViewById(R.id.price_text);
        TextView orderId_text = (TextView) view.findViewById(R.id.orderId_text);
        LinearLayout payWays_layout = (LinearLayout) view.findViewById(R.id.payWays_layout);
        payWays_text = (TextView) view.findViewById(R.id.payWays_text);
        TextView pay_text = (TextView) view.findViewById(R.id.pay_text);

        payClose_img.setOnClickListener(this);
        payWays_layout.setOnClickListener(this);
        pay_text.setOnClickListener(this);
        // The amount string is shown as given, prefixed with the currency sign.
        price_text.setText("￥"+amount);
        orderId_text.setText(orderId);
    }

    private void setPayWaysPopupWindow(){

        // Same guard as the order popup: a second tap while the list is open opens nothing new.
        if(null!=payWaysPopupWindow && payWaysPopupWindow.isShowing()) return;

        View view = LayoutInflater.from(activity).inflate(R.layout.ways_popupwindow, null);
        payWaysPopupWindow = new BasePopupWindow(activity, activity);
        payWaysPopupWindow.cancelTransParent();
        payWaysPopupWindow.setAnimationStyle(R.style.RightDownWindowAnimation);
        payWaysPopupWindow.setContentView(view);
        payWaysPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payWaysPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View linearLayout = activity.findViewById(R.id.linearLayout);
        payWaysPopupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);

        ImageView waysClose_img = (ImageView) view.findViewById(R.id.waysClose_img);
        LinearLayout z_layout = (LinearLayout) view.findViewById(R.id.z_layout);
        LinearLayout w_layout = (LinearLayout) view.findViewById(R.id.w_layout);
        LinearLayout yue_layout = (LinearLayout) view.findViewById(R.id.yue_layout);
        LinearLayout y_layout = (LinearLayout) view.findViewById(R.id.y_layout);

        waysClose_img.setOnClickListener(this);
        z_layout.setOnClickListener(this);
        w_layout.setOnClickListener(this);
        yue_layout.setOnClickListener(this);
        y_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both popups register this object, so one switch serves the order popup and the method
        // list.
        switch (view.getId()){
            case R.id.payClose_img:
                payPopupWindow.dismiss();
                break;
            case R.id.payWays_layout:
                setPayWaysPopupWindow();
                break;
            case R.id.pay_text:
                pay();
                break;
            case R.id.waysClose_img:
                payWaysPopupWindow.dismiss();
                break;
            case R.id.z_layout:
                payWays_text.setText("支付宝");
                payWaysPopupWindow.dismiss();
                break;
            case R.id.w_layout:
                payWays_text.setText("微信");
                payWaysPopupWindow.dismiss();
                break;
            case R.id.yue_layout:
                // When isSalesman is "1" the balance choice is refused and the label keeps its
                // previous value.
                String isSalesman = sp.getString("isSalesman", "");
                if("1".equals(isSalesman)){
                    Toast.makeText(activity, "不支持的用户类型！", Toast.LENGTH_SHORT).show();
                    return;
                }
                payWays_text.setText("余额");
                payWaysPopupWindow.dismiss();
                break;
            case R.id.y_layout:
                // This option only toasts; the label stays unchanged and the list stays open.
                Toast.makeText(activity, "暂不可用！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void pay(){
        String payWays = payWays_text.getText().toString();

        if("支付宝".equals(payWays)){
            new Alipay(activity).setAlipay(orderId, amount);
            payPopupWindow.dismiss();
            editor.putString("order_type", "jiju");
            editor.apply();

        }else if("微信".equals(payWays)){
            // Double.parseDouble throws on a non-numeric amount, so amount must be a plain decimal
            // string.
            double dbDouble = Double.parseDouble(amount) * 100;
            // Amount in fen; rounded to avoid losing a fen to floating-point error
            int total_fee = (int) Math.round(dbDouble);
            new WXPay(activity).getPrepayId(orderId, total_fee+"");
            payPopupWindow.dismiss();
            editor.putString("order_type", "jiju");
            editor.apply();

        }else if("余额".equals(payWays)){
            // A new PayPassword per payment; its constructor may start the server check for an
            // existing password.
            payPassword = new PayPassword(activity);
            // Set before setPayPasswordListener, which shows the password popup.
            payPassword.setAnimationStyle(R.style.RightDownWindowAnimation);
            payPassword.setPayPasswordListener(new PayPassword.PayPasswordListener() {
                @Override
                public void payPassword(String payPassword) {
                    // The order number travels in the query, while only the MD5 hash of the digits
                    // goes in the form body.
                    String arg = Constants.service_1+"order.do?action=balancePaymentApi&orderNumber="+orderId;
                    FormBody body = new FormBody.Builder().add("pwd", MD5Util.MD5Encode(payPassword, "utf-8")).build();
                    Request request = new Request(activity);
                    request.post(body).url(arg).start(new YueRequest());
                }
            });
            // Written when the password popup opens, before any payment result.
            editor.putString("order_type", "jiju");
            editor.apply();
        }
    }

    private class YueRequest implements Request.OnSuccessListener{

        @Override
        public void onSuccess(Request request) {
            // Both popups close before parsing, so they close whatever the reply contains.
            payPopupWindow.dismiss();
            payPassword.dismissPopupWindow();

            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            // The toast shows the "state" field as the message text.
            String message = jsonObject.getString("state");
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

            // fastjson's getIntValue yields 0 for a missing code, which falls into the failure
            // branch.
            int code = jsonObject.getIntValue("code");

            if(code == 200){
                Intent intent = new Intent(activity, MyOrdersActivity.class);
                // "F" marks a successful payment and "X" any other reply; setIntent also replaces
                // the current activity's intent.
                intent.putExtra("stat", "F");
                activity.setIntent(intent);
                activity.startActivity(intent);

                SharedPreferences sp = activity.getSharedPreferences("mchb", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Caches the server's new balance in the same "mchb" preferences.
                editor.putString("balance", jsonObject.getString("balance"));
                editor.apply();
            }else {
                Intent intent = new Intent(activity, MyOrdersActivity.class);
                intent.putExtra("stat", "X");
                activity.setIntent(intent);
                activity.startActivity(intent);
            }
        }
    }
}
