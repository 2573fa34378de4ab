/*
 * Holds the caller's settings for an SDK session and checks the required ones before use.
 * checkParamValid throws on the first failure, in the order context, appKey, secretKey-or-token,
 * traceId. notifyUrl, extensionInfo and zqOrderId are not checked, and needUserGuide starts true.
 */
package com.belleria.faceu.sdk.common.inf;

import android.content.Context;
import android.text.TextUtils;

import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;

/** The caller's settings shared by every engine: context, keys, trace id, notify URL, guide. */
public class CommonParam {
    /**
     * These five fields are package-private, so classes in this package can read them directly;
     * the rest are private and reached only through the accessors.
     */
    Context context;
    String appKey;
    String token;
    String traceId;
    String notifyUrl;
    private String secretKey;
    private String extensionInfo;
    private boolean needUserGuide = true;
    private String zqOrderId;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public boolean isNeedUserGuide() {
        return needUserGuide;
    }

    public void setNeedUserGuide(boolean needUserGuide) {
        this.needUserGuide = needUserGuide;
    }

    public String getZqOrderId() {
        return zqOrderId;
    }

    public void setZqOrderId(String zqOrderId) {
        this.zqOrderId = zqOrderId;
    }

    public void checkParamValid() throws ParamInvalidException {
        if (context == null) {
            throw new ParamInvalidException("context为空");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new ParamInvalidException("appKey为空");
        }
        // Either credential is enough: appKey "k", secretKey null and token "t" passes, while a
        // null secretKey with an empty token throws, since TextUtils.isEmpty treats null and ""
        // alike.
        if (TextUtils.isEmpty(secretKey) && TextUtils.isEmpty(token)) {
            throw new ParamInvalidException("secretKey与token不能同时为空");
        }
        if (TextUtils.isEmpty(traceId)) {
            throw new ParamInvalidException("traceId为空");
        }
    }
}
