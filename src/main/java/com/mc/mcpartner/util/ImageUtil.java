/*
 * Fetches a back-end image list for a type id and goods id, and shows the entry at a given index
 * either in an ImageView through Glide or in a WebView as an img tag. All three overloads lead
 * into load. The two that take an index use the goods id PosUtil returns for type 0, and the one
 * that takes a goods id always shows index 0. The request runs with no progress and no tip dialog.
 */
package com.mc.mcpartner.util;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.request.Request;

/**
 * 按类型加载后台配置的图片
 */
public class ImageUtil {

    public static void setUrl(Context context, int typeId, int index, ImageView imageView) {
        load(context, typeId, PosUtil.getGoodsId(0), index, imageView, null);
    }

    public static void setUrl(Context context, int typeId, int index, WebView webView) {
        load(context, typeId, PosUtil.getGoodsId(0), index, null, webView);
    }

    public static void setUrl(Context context, int typeId, String goodsId, WebView webView) {
        load(context, typeId, goodsId, 0, null, webView);
    }

    /**
     * Meant for exactly one non-null target; when imageView is null, the result goes to webView.
     */
    private static void load(final Context context, int typeId, String goodsId, final int index, final ImageView imageView, final WebView webView) {
        new Request(context)
                .url(Util.stringAdd(Constants.service_1, "appShare.do?action=getImgList&page=1&size=10&typeId=", typeId, "&goodId=", goodsId))
                .isNoProgress(true).isNoTipDialog(true)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        JSONArray data = JSONObject.parseObject(request.getResult()).getJSONArray("data");
                        // A missing list or an index past the end does nothing; index 3, for
                        // example, needs at least 4 entries.
                        if (data == null || data.size() <= index) {
                            return;
                        }
                        String url = data.getString(index);
                        if (imageView != null) {
                            Glide.with(context).load(url).into(imageView);
                        } else {
                            // Wraps the URL in a full-width img tag so the image scales to the
                            // width of the web view.
                            webView.loadDataWithBaseURL(null, Util.stringAdd("<img src=\"", url, "\" style=\"width:100%\"/>"), "text/html", "utf-8", null);
                        }
                    }
                });
    }
}
