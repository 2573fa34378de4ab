/*
 * Authenticates the SDK with the server and reports the resulting order id or error through an
 * SdkAuthCallback. The constructor stores its arguments without checking them. In a host package
 * under com.belleria.faceu it rewrites the notify URL, and it immediately shows a progress dialog
 * on the UI thread. getParam builds device details plus the caller's fields into a JSON object,
 * signs it with HMAC-SHA1 using the secret or else the token, and returns the same values as
 * string parts. notify_url is added only when the URL is non-empty. processResultObject closes the
 * dialog and then calls back with success or failure.
 */
package com.belleria.faceu.sdk.common.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.mc.mcpartner.util.Constants;
import com.belleria.faceu.sdk.common.dialog.DialogUtils;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 鉴权任务
 *
 */
public class SdkAuthAsyncTask extends ApiServiceAsyncTask {

    /**
     * The auth and notify paths share the same hosts per environment, and each takes the app id
     * through %s.
     */
    private static final String AUTH_URL_CONTEXT   = "/sdk/faceid/3.0/%s/sdk_auth";
    public static final String TEST_AUTH_URL     = "http://172.26.12.113:8095" + AUTH_URL_CONTEXT;
    public static final String DEVELOP_AUTH_URL     = "http://172.26.12.130:8095" + AUTH_URL_CONTEXT;
    public static final String PRE_AUTH_URL     = "https://api-staging.example" + AUTH_URL_CONTEXT;
    public static final String PRO_AUTH_URL     = Constants.host + AUTH_URL_CONTEXT;

    private static final String NOTIFY_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_notify";
    public static final String TEST_NOTIFYURL   = "http://172.26.12.113:8095" + NOTIFY_URL_CONTEXT;
    public static final String DEVELOP_NOTIFYURL   = "http://172.26.12.130:8095" + NOTIFY_URL_CONTEXT;
    public static final String PRE_NOTIFYURL   = "https://api-staging.example" + NOTIFY_URL_CONTEXT;
    public static final String PRO_NOTIFYURL   = Constants.host + NOTIFY_URL_CONTEXT;

    /**
     * 服务编号
     */
    protected String mServiceCode;

    /**
     * 业务流水号
     */
    protected String mTraceId;

    /**
     * 回调地址
     */
    protected String mNotifyUrl = null;

    /**
     * 扩展参数
     */
    protected String mSdkParams;

    /**
     * 回调函数对象
     */
    protected SdkAuthCallback mCallback = null;

    /**
     * Unlike the OCR task, there is no argument validation here. The dialog opens when the task is
     * constructed, not when it runs, and only processResultObject dismisses it.
     */
    public SdkAuthAsyncTask(Context context, int env, String appId, String appSecret, String token, String serviceCode, String traceId, String notifyUrl, String sdkParams, SdkAuthCallback callback) {
        mContext = context;
        mApiEnv = env;
        mAppKey = appId;
        mToken = token;
        mSecretKey = appSecret;
        mServiceCode = serviceCode;
        mTraceId = traceId;
        mNotifyUrl = notifyUrl;
        mSdkParams = sdkParams;
        mCallback = callback;

        // Inside a package starting with "com.belleria.faceu", the notify URL passed in is replaced by
        // the sdk_notify URL for the same env. An app id equal to "xxx" is swapped for getAppKey()
        // before it is formatted in.
        if(AppUtils.getPackageName(mContext).startsWith("com.belleria.faceu")) {
            String mappKey;
            if("xxx".equals(mAppKey)) {
                mappKey = getAppKey();
            }else {
                mappKey = mAppKey;
            }

            // This uses the same environment mapping as getUrl. With env 2 and app id "abc", the
            // notify URL becomes the pre host + "/sdk/faceid/3.0/abc/sdk_notify".
            if(mApiEnv == 1) {
                mNotifyUrl = String.format(SdkAuthAsyncTask.TEST_NOTIFYURL, mappKey);
            }else if(mApiEnv == 2){
                mNotifyUrl = String.format(SdkAuthAsyncTask.PRE_NOTIFYURL, mappKey);
            }else if(mApiEnv == 4){
                mNotifyUrl = String.format(SdkAuthAsyncTask.DEVELOP_NOTIFYURL, mappKey);
            }else {
                mNotifyUrl = String.format(SdkAuthAsyncTask.PRO_NOTIFYURL, mappKey);
            }
        }

        // If the context is not an Activity, the cast throws. The exception is caught and printed,
        // so no dialog appears but construction still completes.
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.show(mContext, "鉴权中...");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    String getUrl() {

        return String.format(mApiEnv == 1 ?
                SdkAuthAsyncTask.TEST_AUTH_URL :
                (mApiEnv == 2 ?
                        SdkAuthAsyncTask.PRE_AUTH_URL :
                        (mApiEnv == 4? SdkAuthAsyncTask.DEVELOP_AUTH_URL : SdkAuthAsyncTask.PRO_AUTH_URL)),
                mAppKey);
    }

    @Override
    Part[] getParam() {
        try {
            // This JSON is the input to the signature. Every field put here must also be sent as a
            // part with the same value.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("signature_nonce", getSignatureNonce());
            jsonObject.put("service_code", mServiceCode);
            jsonObject.put("trace_id", mTraceId);

            // Device details go into the signed JSON as a nested object. The part sends the same
            // object as a string.
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("app_id", AppUtils.getPackageName(mContext));
            deviceInfo.put("app_name", AppUtils.getAppName(mContext));
            deviceInfo.put("platform", 1);
            deviceInfo.put("manufacturer", android.os.Build.MANUFACTURER);
            deviceInfo.put("os_version", android.os.Build.VERSION.RELEASE);
            deviceInfo.put("device_name", android.os.Build.MODEL);
            deviceInfo.put("sdk_version", "v4.1-20190403.001");
            jsonObject.put("device_info", deviceInfo);
            jsonObject.put("sdk_params", mSdkParams);
            // Without a secret, the token is added as a signed field, and the token also serves as
            // the signing key.
            if(TextUtils.isEmpty(mSecretKey)) {
                jsonObject.put("token", mToken);
            }
            // A null or empty notify URL takes this branch, which signs and sends without
            // notify_url.
            if(mNotifyUrl == null || mNotifyUrl.isEmpty()) {
                // 参数签名
                String signString = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(jsonObject, "POST"), TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

                // The two arrays differ only by the token part, which is present when the secret
                // is empty.
                return TextUtils.isEmpty(mSecretKey) ? new Part[]{
                        (Part) new StringPart("signature", signString, "utf-8"),
                        (Part) new StringPart("signature_nonce", jsonObject.getString("signature_nonce"), "utf-8"),
                        (Part) new StringPart("service_code", mServiceCode, "utf-8"),
                        (Part) new StringPart("device_info", deviceInfo.toString(), "utf-8"),
                        (Part) new StringPart("sdk_params", mSdkParams, "utf-8"),
                        (Part) new StringPart("token", mToken, "utf-8"),
                        (Part) new StringPart("trace_id", mTraceId, "utf-8")} : new Part[]{
                        (Part) new StringPart("signature", signString, "utf-8"),
                        (Part) new StringPart("signature_nonce", jsonObject.getString("signature_nonce"), "utf-8"),
                        (Part) new StringPart("service_code", mServiceCode, "utf-8"),
                        (Part) new StringPart("device_info", deviceInfo.toString(), "utf-8"),
                        (Part) new StringPart("sdk_params", mSdkParams, "utf-8"),
                        (Part) new StringPart("trace_id", mTraceId, "utf-8")};
            }

            // notify_url must be put before signing so that the signature covers it. The parts
            // below list the same fields in a different order.
            jsonObject.put("notify_url", mNotifyUrl);

            // 参数签名
            String signString = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(jsonObject, "POST"), TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

            return TextUtils.isEmpty(mSecretKey) ? new Part[]{
                    (Part) new StringPart("signature", signString, "utf-8"),
                    (Part) new StringPart("signature_nonce", jsonObject.getString("signature_nonce"), "utf-8"),
                    (Part) new StringPart("service_code", mServiceCode, "utf-8"),
                    (Part) new StringPart("trace_id", mTraceId, "utf-8"),
                    (Part) new StringPart("device_info", deviceInfo.toString(), "utf-8"),
                    (Part) new StringPart("sdk_params", mSdkParams, "utf-8"),
                    (Part) new StringPart("token", mToken, "utf-8"),
                    (Part) new StringPart("notify_url", mNotifyUrl, "utf-8")} : new Part[]{
                    (Part) new StringPart("signature", signString, "utf-8"),
                    (Part) new StringPart("signature_nonce", jsonObject.getString("signature_nonce"), "utf-8"),
                    (Part) new StringPart("service_code", mServiceCode, "utf-8"),
                    (Part) new StringPart("trace_id", mTraceId, "utf-8"),
                    (Part) new StringPart("device_info", deviceInfo.toString(), "utf-8"),
                    (Part) new StringPart("sdk_params", mSdkParams, "utf-8"),
                    (Part) new StringPart("notify_url", mNotifyUrl, "utf-8")};
        }catch (JSONException ex) {
            ZQLog.e("ApiServiceAsyncTask", ex.getMessage(), ex);
        }
        catch (UnsupportedEncodingException ex) {
            ZQLog.e("ApiServiceAsyncTask", ex.getMessage(), ex);
        }
        // Null is returned only when building the JSON or a part throws.
        return null;
    }

    @Override
    void processResultObject(JSONObject jsonObject) {
        ZQLog.i("SdkAuthAsyncTask", jsonObject.toString());

        // Dismissing first closes the dialog even if parsing below throws or no callback is set.
        DialogUtils.dismiss();

        try {
            if (mCallback != null) {
                // A missing "success" key, or a successful reply without data.order_id, throws
                // JSONException. That exception is only logged, so no callback fires. A failure
                // reply is forwarded as is only when it has both error_code and message; otherwise
                // UNKNOWN_ERROR is reported.
                if (jsonObject.getBoolean("success")) {
                    mCallback.notifyAuthSuccess(jsonObject.getJSONObject("data").getString("order_id"));
                } else if(jsonObject.has("error_code") && jsonObject.has("message")){
                    mCallback.notifyAuthFail(jsonObject.getString("error_code"), jsonObject.getString("message"));
                }else{
                    mCallback.notifyAuthFail(ApiErrorCode.UNKNOWN_ERROR.getCode(), ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
                }
            }
        } catch (JSONException ex) {
            ZQLog.e("ApiServiceAsyncTask", ex.getMessage(), ex);
        }
    }
}
