/*
 * Hands out update.Request.Builder objects that share one lazily created OkHttpClient with
 * 10-second timeouts and a TokenInterceptor.
 */
package com.mc.mcpartner.request;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RequestUtil {

    private static OkHttpClient okHttpClient;

    public static com.mc.mcpartner.update.Request.Builder context(Context context) {
        return new com.mc.mcpartner.update.Request.Builder(getOkHttpClient(), context);
    }

    /**
     * Built on first use and reused for every builder afterwards, so these timeouts apply to all
     * of them.
     */
    private static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .build();
        }
        return okHttpClient;
    }
}
