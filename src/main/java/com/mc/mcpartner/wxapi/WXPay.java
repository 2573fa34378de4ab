/*
 * Starts an in-app payment. getPrepayId first checks that the client app is installed, so no
 * server call is made without it. It then asks the app server for a signed prepaid order, copies
 * its fields into a PayReq and sends that through the SDK handle that WxOpen registered.
 */
package com.mc.mcpartner.wxapi;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 微信支付：向服务器取预支付单，再调起微信
 */
public class WXPay {

    private Activity activity;
    private WxOpen wxOpen;

    public WXPay(Activity activity) {
        this.activity = activity;
        this.wxOpen = new WxOpen(activity);
    }

    /**
     * @param orderId  订单号
     * @param totalFee 金额（分）
     */
    public void getPrepayId(String orderId, String totalFee) {
        if (!wxOpen.hasWXApp()) {
            ToastUtil.show("您还未安装微信客户端");
            return;
        }
        // totalFee is in fen, so a value of 100 means one yuan.
        new Request(activity)
                .url(Constants.service_1 + "wxpay.do?action=getPrepayId&orderId=" + orderId + "&totalFee=" + totalFee)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        // The server's JSON uses lower-case keys such as prepayid and noncestr,
                        // each copied into the matching PayReq field; a missing key leaves that
                        // field null.
                        JSONObject json = JSONObject.parseObject(request.getResult());
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.packageValue = json.getString("package");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.sign = json.getString("sign");
                        wxOpen.getWxApi().sendReq(req);
                    }
                });
    }
}
