/*
 * Starts an app payment through the Alipay SDK and reports the outcome on the main thread.
 * setAlipay builds the order string from the order id and amount, then runs PayTask.payV2 on a new
 * thread because it blocks until the payment screen returns. The result map is then posted to a
 * handler on the main looper, where a toast is shown.
 */
package com.mc.mcpartner.alipayapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.mc.mcpartner.util.ToastUtil;

import java.util.Map;

/**
 * 支付宝支付：把订单交给支付宝SDK，在主线程提示支付结果
 */
public class Alipay {

    private Activity activity;
    private Handler handler = new Handler(Looper.getMainLooper());

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param orderId 订单号
     * @param amount  金额（元）
     */
    public void setAlipay(String orderId, String amount) {
        // Passing true keeps keys in insertion order, so biz_content lists out_trade_no,
        // total_amount, subject and product_code in that order.
        JSONObject bizContent = new JSONObject(true);
        bizContent.put("out_trade_no", orderId);
        bizContent.put("total_amount", amount);
        bizContent.put("subject", "米仓伙伴订单");
        bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        final String orderInfo = "method=alipay.trade.app.pay&charset=utf-8&biz_content=" + bizContent.toJSONString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String resultStatus = result.get("resultStatus");
                        // Only status 9000 closes the activity; 8000, 6001 and anything else,
                        // including a missing status, only show a toast and leave the screen open.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.show("支付成功");
                            activity.finish();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.show("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.show("支付已取消");
                        } else {
                            ToastUtil.show("支付失败");
                        }
                    }
                });
            }
        }).start();
    }
}
