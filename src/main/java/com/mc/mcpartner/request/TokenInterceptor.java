/*
 * An interceptor on both clients that passes each request down the chain unchanged and returns the
 * chain's response.
 */
package com.mc.mcpartner.request;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        return chain.proceed(request);
    }
}
