/*
 * Hands out GET or POST request builders that share one OkHttpClient. The client is created lazily
 * on first use unless initOkHttpClient() has set one earlier.
 */
package com.mc.mcpartner.test;

import okhttp3.OkHttpClient;

/**
 * 使用方法：
 * RequestUtil.get().url(Constants.checkVersion).start(new Callback() {
 *
 * @Override public void onSuccess(String content) {
 *
 *   }
 *
 * @Override public void onFail(String content) {
 *
 *   }
 * });
 */
public class RequestUtil {

    private static OkHttpClient okHttpClient;

    private static OkHttpClient getOkHttpClient(){

        if (okHttpClient == null){
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Builders made before this call keep the client they were given; only later get() and post()
     * calls use the new one.
     */
    public static void initOkHttpClient(OkHttpClient client){
        okHttpClient = client;
    }

    /**
     * 创建一个Get请求
     */
    public static Request.Builder get(){
        return  new Request.Builder(getOkHttpClient());
    }

    /**
     * 创建一个post请求
     */
    public static Request.Builder post(){
        return new Request.Builder(getOkHttpClient(), true);
    }
}
