/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served here). Alipay is a payment
 * service: this stand-in takes no payment and always answers unpaid, as when the user leaves
 * the cashier (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
