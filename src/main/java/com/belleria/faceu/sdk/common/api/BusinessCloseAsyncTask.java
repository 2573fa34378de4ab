/*
 * Builds and signs a multipart form that reports the close of an order, carrying the order id,
 * service code, a device description and the recorded track events. The constructor fills the
 * inherited context, environment, app key, token and secret key, plus this class's own payload
 * fields. getUrl picks an endpoint template by environment code and puts the app key into its
 * path. getParam serializes the device data and events to JSON strings, signs them with HMAC-SHA1
 * and returns the parts, while processResultObject only logs the reply.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.mc.mcpartner.util.Constants;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCloseAsyncTask extends ApiServiceAsyncTask {

    /**
     * Each template has one %s placeholder, which getUrl fills with the app key.
     */
    public static final String PRE_CLOSE_URL = "https://facetest.vendor.example/sdk/faceid/3.0/%s/sdk_close";
    public static final String TEST_CLOSE_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_close";
    public static final String PRO_CLOSE_URL = Constants.host + "/sdk/faceid/3.0/%s/sdk_close";
    public static final String DEVELOP_CLOSE_URL = "http://172.26.12.130:8095/sdk/faceid/3.0/%s/sdk_close";
    private static final String CLOSE_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_close";

    /**
     * May be null or empty, in which case track_events is sent as an empty JSON array string.
     */
    private final List<TrackEventBean> mTrackEventBeanList;
    private String mOrderId;
    private String mServiceCode;

    @Override
    String getUrl() {
        // Environment codes: 1 = test, 2 = pre-release, 4 = develop, anything else = production
        String url;
        if (mApiEnv == 1) {
            url = TEST_CLOSE_URL;
        } else if (mApiEnv == 2) {
            url = PRE_CLOSE_URL;
        } else if (mApiEnv == 4) {
            url = DEVELOP_CLOSE_URL;
        } else {
            url = PRO_CLOSE_URL;
        }
        // Any code other than 1, 2 or 4 (such as 0 or 3) falls through to the production template
        // built from Constants.host.
        return String.format(url, mAppKey);
    }

    @Override
    Part[] getParam() {
        try {
            // The device description is sent as a JSON string in a text field, not as a nested
            // object.
            JSONObject mDeviceInfoJson = new JSONObject();
            mDeviceInfoJson.put("platform", 1);
            mDeviceInfoJson.put("manufacturer", Build.MANUFACTURER);
            mDeviceInfoJson.put("os_version", Build.VERSION.RELEASE);
            mDeviceInfoJson.put("device_name", Build.MODEL);
            mDeviceInfoJson.put("sdk_version", "v4.1-20190403.001");
            mDeviceInfoJson.put("app_name", AppUtils.getAppName(mContext));
            mDeviceInfoJson.put("app_id", AppUtils.getPackageName(mContext));
            String deviceInfo = mDeviceInfoJson.toString();

            JSONArray mTrackArray = new JSONArray();
            // t starts at -1 and is raised before each put, so events land at indices 0, 1, 2 and
            // so on in list order.
            int t = -1;
            if (mTrackEventBeanList != null && mTrackEventBeanList.size() > 0) {
                for (TrackEventBean item : mTrackEventBeanList) {
                    t += 1;
                    JSONObject mTrackObject = new JSONObject();
                    mTrackObject.put("event_name", item.getEvent_name());
                    mTrackObject.put("event_start_time", item.getEvent_start_time());
                    mTrackObject.put("event_end_time", item.getEvent_end_time());
                    mTrackObject.put("event_status", item.getEvent_status());
                    mTrackObject.put("event_error_code", item.getEvent_error_code());
                    mTrackObject.put("event_error_message", item.getEvent_error_message());
                    mTrackArray.put(t, mTrackObject);
                }
            }
            String trackEvents = mTrackArray.toString();

            // This object exists only to build the string to sign: it holds every sent field
            // except the signature. The nonce is created once here and later read back from it, so
            // the signed nonce and the sent nonce are the same value.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("signature_nonce", getSignatureNonce());
            jsonObject.put("order_id", mOrderId);
            jsonObject.put("device_info", deviceInfo);
            jsonObject.put("service_code", mServiceCode);
            jsonObject.put("track_events", trackEvents);
            // The token is signed only when there is no secret key, which matches the extra token
            // part sent in that case below.
            if (TextUtils.isEmpty(mSecretKey)) {
                jsonObject.put("token", mToken);
            }
            String stringToSign = HmacSHA1Signer.composeStringToSign(jsonObject, "POST");
            // The secret key signs when it is present, otherwise the token itself is the HMAC key.
            String signature = HmacSHA1Signer.signString(stringToSign, TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

            // The two arrays differ only in the token part, so the form fields always match the
            // fields that went into the signature.
            if (TextUtils.isEmpty(mSecretKey)) {
                return new Part[]{
                        new StringPart("order_id", mOrderId, "utf-8"),
                        new StringPart("device_info", deviceInfo, "utf-8"),
                        new StringPart("service_code", mServiceCode, "utf-8"),
                        new StringPart("track_events", trackEvents, "utf-8"),
                        new StringPart("signature", signature, "utf-8"),
                        new StringPart("token", mToken, "utf-8"),
                        new StringPart("signature_nonce", jsonObject.getString("signature_nonce"), "utf-8")
                };
            } else {
                return new Part[]{
                        new StringPart("order_id", mOrderId, "utf-8"),
                        new StringPart("device_info", deviceInfo, "utf-8"),
                        new StringPart("service_code", mServiceCode, "utf-8"),
                        new StringPart("track_events", trackEvents, "utf-8"),
                        new StringPart("signature", signature, "utf-8"),
                        new StringPart("signature_nonce", jsonObject.getString("signature_nonce"), "utf-8"),
                };
            }
        } catch (JSONException e) {
            // On either exception the error is logged and the method returns null instead of a
            // part array.
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
        }
        return null;
    }

    @Override
    void processResultObject(JSONObject jsonObject) {
        // The reply is only logged; nothing from it is parsed or passed on.
        ZQLog.i("BusinessCloseAsyncTask", jsonObject.toString());
    }

    /**
     * Values are stored as given with no checks; a null order id or service code reaches both the
     * signed JSON and the form parts.
     */
    public BusinessCloseAsyncTask(Context context,
                                  int env,
                                  String appKey,
                                  String secretKey,
                                  String token,
                                  String orderId,
                                  String serviceCode,
                                  List<TrackEventBean> trackEventBeanList) {
        mContext = context;
        mAppKey = appKey;
        mToken = token;
        mSecretKey = secretKey;
        mApiEnv = env;
        mOrderId = orderId;
        mServiceCode = serviceCode;
        mTrackEventBeanList = trackEventBeanList;
    }
}
