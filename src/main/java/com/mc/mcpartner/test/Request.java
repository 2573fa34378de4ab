/*
 * Runs one HTTP request on an AsyncTask and reports the outcome to a Callback. Builder, usually
 * obtained from RequestUtil, collects URL, method, headers and params. start() stores the callback
 * and executes a new Request. doInBackground runs a blocking OkHttp call and folds every outcome
 * into a Response code and message, which onPostExecute routes to onSuccess for code 200 and
 * onFail otherwise.
 */
package com.mc.mcpartner.test;

import android.os.AsyncTask;

import com.mc.mcpartner.application.App;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Codes here are internal result codes carried in Response, not plain HTTP statuses: for example 1
 * means no network and 408 means any IOException.
 */
public class Request extends AsyncTask<Void, Void, Response> {

    /**
     * 服务器返回的成功状态码。
     */
    private static final int SERVER_SUCCESS = 200;
    /** 服务器返回无数据 */
    private static final int SERVER_NO_DATA = 0;
    /**
     * 系统繁忙，请稍后再试！
     */
    private static final int SERVER_ERROR = 500;
    /**
     * 连接超时
     */
    private static final int SERVER_TIME_OUT = 408;
    /**
     * token已失效
     */
    private static final int TOKEN_INVALID = 401;
    private static final int SERVER_UNAVAILABLE = 503;
    /** 本地没有网络连接 */
    private static final int NOT_NETWORK = 1;
    /** 请求被取消 */
    private static final int REQUEST_CANCEL = 111;

    private String content;

    private OkHttpClient okHttpClient;
    private Callback callback;
    private MyProgress myProgress;

    private String url;
    private boolean isPost;
    private Map<String, String> headerMap;
    private Map<String, String> paramsMap;

    /** 是否隐藏Progress */
    private boolean isNoProgress;
    /** 是否不弹出对话框提示信息 */
    private boolean isNoTipDialog;

    private String cacheId;

    private Builder builder;

    /**
     * Takes the builder's header and param maps by reference, not as copies.
     */
    private Request(Builder builder) {

        this.builder = builder;
        this.okHttpClient = builder.okHttpClient;
        this.url = builder.url;
        this.isPost = builder.isPost;
        this.headerMap = builder.headerMap;
        this.paramsMap = builder.paramsMap;
        this.isNoProgress = builder.isNoProgress;
        this.isNoTipDialog = builder.isNoTipDialog;
        this.cacheId = builder.cacheId;
        this.callback = builder.callback;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(Void... voids) {


        // With no network the HTTP call is skipped and only the code is set, with no message.
        if (AppUtil.isNotNetwork()) {
            Response response = new Response();
            response.setCode(NOT_NETWORK);
            return response;
        }

        okhttp3.Request.Builder builder_ = new okhttp3.Request.Builder();

        // The token header is added before the custom headers; OkHttp's addHeader appends, so a
        // custom authorization header becomes a second value rather than replacing it.
        builder_.addHeader("authorization", App.getString("token"));


        // 添加请求头
        Set<Map.Entry<String, String>> header_set = headerMap.entrySet();
        for (Map.Entry<String, String> stringStringEntry : header_set) {
            builder_.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
        }

        if (!isPost) {

            Set<Map.Entry<String, String>> set = paramsMap.entrySet();

            // For GET, params are appended as query parameters to any query the URL already has,
            // e.g. ?a=1 plus param b=2 gives ?a=1&b=2; HashMap iteration decides their order.
            HttpUrl httpUrl = HttpUrl.parse(url);
            HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();

            for (Map.Entry<String, String> stringStringEntry : set) {
                httpUrlBuilder.addQueryParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            builder_.url(httpUrlBuilder.build());

        } else {

            // For POST, params are sent as a form-encoded body and the URL is used as given.
            Set<Map.Entry<String, String>> set = paramsMap.entrySet();

            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            for (Map.Entry<String, String> stringStringEntry : set) {
                formBodyBuilder.add(stringStringEntry.getKey(), stringStringEntry.getValue());
            }

            RequestBody requestBody = formBodyBuilder.build();
            builder_.url(url);
            builder_.post(requestBody);
        }

        okhttp3.Request request = builder_.build();

        Response response = new Response();
        // 请求结果
        okhttp3.Response result;
        try {
            result = okHttpClient.newCall(request).execute();
            // isSuccessful() covers any 2xx status; all of them are reported as 200 with the body
            // read as text.
            if (result.isSuccessful()) {
                response.setCode(SERVER_SUCCESS);
                response.setContent(result.body().string());
            } else {
                // The unread body is closed to release the connection. Then 401 keeps its code,
                // and every other non-2xx status, e.g. 404, becomes 500 with the busy message.
                result.body().close();
                if (result.code() == TOKEN_INVALID) {
                    response.setCode(TOKEN_INVALID);
                    response.setContent("token已失效");
                } else {
                    response.setCode(SERVER_ERROR);
                    response.setContent("系统繁忙，请稍后再试！");
                }
            }
        } catch (IOException e) {
            // Any IOException, including a failed body read, is reported as a timeout.
            response.setCode(SERVER_TIME_OUT);
            response.setContent("连接超时");
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {

        super.onPostExecute(response);

        // Runs on the main thread; only code 200 counts as success, so no-network and token
        // results go to onFail.
        if (SERVER_SUCCESS == response.getCode()) {
            callback.onSuccess(response.getContent());

        } else {
            callback.onFail(response.getContent());
        }
    }

    public String getContent() {
        return content;
    }

    /**
     * Collects settings for one request; it defaults to GET with empty header and param maps.
     */
    public static class Builder {

        private OkHttpClient okHttpClient;
        private String url;
        private boolean isPost;
        private Map<String, String> headerMap = new HashMap<>();
        private Map<String, String> paramsMap = new HashMap<>();
        private boolean isNoProgress;
        private boolean isNoTipDialog;

        private String cacheId;
        private Callback callback;

        public Builder(OkHttpClient okHttpClient) {

            this.okHttpClient = okHttpClient;
        }

        /**
         * isPost true selects a form POST, false a GET.
         */
        public Builder(OkHttpClient okHttpClient,boolean isPost) {

            this.isPost = isPost;
            this.okHttpClient = okHttpClient;
        }

        public Builder url(String url) {

            if (url == null) {
                throw new NullPointerException("请求url不能为空！");
            }

            // Accepts any string beginning with http, which includes https. Null throws
            // NullPointerException, and anything else, e.g. a URL without a scheme, throws
            // IllegalArgumentException.
            if (url.startsWith("http") || url.startsWith("https")) {
                this.url = url;
            } else {
                throw new IllegalArgumentException("请求url不合法！");
            }

            return this;
        }

        public Builder addHeader(String key, String value) {
            // A repeated key overwrites the earlier value.
            this.headerMap.put(key, value);
            return this;
        }

        public Builder addParams(String key, String value) {
            // A repeated key keeps only the last value, so one name cannot carry several params.
            this.paramsMap.put(key, value);
            return this;
        }

        public Builder isNoProgress(boolean isNoProgress) {
            this.isNoProgress = isNoProgress;
            return this;
        }

        // 出现错误信息时不弹出dialog
        public Builder noTipDialog() {
            this.isNoTipDialog = true;
            return this;
        }

        public Builder cacheId(String cacheId) {
            this.cacheId = cacheId;
            return this;
        }

        /**
         * Each call executes a new Request, so one Builder can start several requests; AsyncTask
         * requires this call on the main thread.
         */
        public void start(Callback callback) {
            this.callback = callback;
            new Request(this).execute();
        }

    }
}
