/*
 * Logs each OkHttp request's URL, labelled get when the request has no body and post otherwise,
 * then proceeds with the request and returns the response unchanged.
 */
package com.mc.mcpartner.request;

import com.mc.mcpartner.util.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final String url = request.url().toString();

        if (request.body() == null) {
            LogUtil.d("get请求：" + url);
        } else {
            LogUtil.d("post请求：" + url);
        }

        Response response = null;
        try {
            // An IOException is printed and then rethrown, so the caller still receives the
            // failure.
            response = chain.proceed(request);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return response;
    }
}
