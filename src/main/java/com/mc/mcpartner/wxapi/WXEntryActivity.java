/*
 * Receives the SDK's callback intent, lets the WeChat API dispatch it to onReq or onResp, and
 * finishes at once so the screen is never shown. A successful authorization reply has its code
 * posted on the default EventBus as a MessageEvent addressed to LoginActivity under the key
 * wxcode.
 */
package com.mc.mcpartner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mc.mcpartner.util.MessageEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 微信回调：授权登录得到的code交给登录页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WxOpen(this).getWxApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered again to a running instance is handled the same way as the first
        // one.
        new WxOpen(this).getWxApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful authorization reply is forwarded; failed or cancelled logins and share
        // replies end here without any event.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("wxcode", ((SendAuth.Resp) resp).code);
            EventBus.getDefault().post(new MessageEvent("LoginActivity", data));
        }
    }
}
