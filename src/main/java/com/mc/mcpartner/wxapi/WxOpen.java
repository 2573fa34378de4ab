/*
 * Wraps one SDK API handle that is created and registered under APP_ID in the constructor, and
 * builds share requests for web pages and images. Both share methods build a WXMediaMessage and
 * pass it to send. send checks for an installed client, tags the request with a type prefix and
 * the current time as its transaction, and picks the chat or timeline scene. Each WxOpen instance
 * creates and registers its own handle.
 */
package com.mc.mcpartner.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放平台：登录、分享
 */
public class WxOpen {

    public static final String APP_ID = "wx_mcpartner";
    private final Context context;
    private final IWXAPI wxApi;

    public WxOpen(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        wxApi.registerApp(APP_ID);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public boolean hasWXApp() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 分享网页
     *
     * @param isCard 信用卡分享
     * @param scene  session 好友，timeline 朋友圈
     */
    public void setWebShare(boolean isCard, String url, String scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // isCard picks one of two fixed title and description pairs; the url is the only content
        // the caller supplies.
        msg.title = isCard ? "信用卡申请" : "米仓伙伴";
        msg.description = isCard ? "在线申请信用卡，快速审批" : "邀请您成为米仓伙伴";
        send(msg, "webpage", scene);
    }

    /**
     * 分享图片
     */
    public void setImageShare(Bitmap bitmap, String scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is 120 px wide with its height scaled to keep the aspect ratio, so a
        // 1080x1920 image gives 120x213; Math.max keeps the division away from a zero width.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true);
        msg.setThumbImage(thumb);
        send(msg, "img", scene);
    }

    private void send(WXMediaMessage msg, String type, String scene) {
        if (!hasWXApp()) {
            Toast.makeText(context, "您暂未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix plus the millisecond clock gives each call a distinct transaction string,
        // such as img followed by the current time.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than exactly timeline, including null, is sent to a chat.
        req.scene = "timeline".equals(scene) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }
}
