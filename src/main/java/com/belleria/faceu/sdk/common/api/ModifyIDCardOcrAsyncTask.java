/*
 * Sends the user's corrections to ID card OCR results to the server as a signed multipart request.
 * The constructor checks its arguments and stores them on fields inherited from
 * ApiServiceAsyncTask. getUrl picks a host from the environment number and formats the app id into
 * the path. getParam gathers the fields into a JSON object, signs it with HMAC-SHA1 and returns
 * the same values as string parts. processResultObject logs the reply and hands control back to
 * the screen, so the context must be a ZQCardInfoActivity or the cast fails.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.mc.mcpartner.util.Constants;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改ocr识别的证件信息任务
 */
public class ModifyIDCardOcrAsyncTask extends ApiServiceAsyncTask {

    /**
     * The %s placeholder receives the app id when getUrl formats the chosen URL.
     */
    private static final String OCR_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    public static final String TEST_OCR_URL  = "http://172.26.12.113:8095"    + OCR_URL_CONTEXT;
    public static final String DEVELOP_OCR_URL = "http://172.26.12.130:8095"    + OCR_URL_CONTEXT;
    public static final String PRE_OCR_URL  = "https://api-staging.example" + OCR_URL_CONTEXT;
    public static final String PRO_OCR_URL   = Constants.host + OCR_URL_CONTEXT;

    /**
     * 身份识别请求对象
     */
    protected IdCardOcrRequest mIdCardOcrRequest = null;

    public ModifyIDCardOcrAsyncTask(Context context, int apiEnv, String appId, String appSecret, String token, IdCardOcrRequest request) throws Exception {
        // Construction fails before any field is set unless apiEnv is 1 to 4, appId is non-empty,
        // request is non-null and at least one of appSecret or token is non-empty. For example,
        // appSecret "" with token null throws.
        if (apiEnv < 1 || apiEnv > 4 || appId == null || appId.isEmpty() || (TextUtils.isEmpty(appSecret) && TextUtils.isEmpty(token)) || request == null) {
            throw new Exception("参数错误");
        }

        mContext = context;
        mAppKey = appId;
        mToken = token;
        mSecretKey = appSecret;
        mApiEnv = apiEnv;
        mIdCardOcrRequest = request;
        ZQLog.d("IDCardOcrAsyncTask", mIdCardOcrRequest.toString());
    }

    @Override
    String getUrl() {

        // 1 maps to test, 2 to pre, 4 to develop, and anything else to production. With env 3 and
        // app id "abc", the result is Constants.host + "/sdk/faceid/3.0/abc/sdk_id_card_ocr".
        return String.format(mApiEnv == 1 ?
                ModifyIDCardOcrAsyncTask.TEST_OCR_URL :
                (mApiEnv == 2 ?
                        ModifyIDCardOcrAsyncTask.PRE_OCR_URL :
                        (mApiEnv == 4 ? ModifyIDCardOcrAsyncTask.DEVELOP_OCR_URL : ModifyIDCardOcrAsyncTask.PRO_OCR_URL)),
                mAppKey);
    }

    @Override
    Part[] getParam() {
        try {
            if (mIdCardOcrRequest != null) {
                // The JSON object is used only to compute the signature. The parts below must
                // carry the same fields and values, or what is sent will not match what was
                // signed.
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("signature_nonce", getSignatureNonce());
                jsonObject.put("order_id", mIdCardOcrRequest.orderId);
                jsonObject.put("command", mIdCardOcrRequest.commands);
                jsonObject.put("modify_info", mIdCardOcrRequest.getModifyInfo());
                jsonObject.put("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0");

                // Without a secret, the token becomes both a signed field and the signing key.
                if(TextUtils.isEmpty(mSecretKey)) {
                    jsonObject.put("token", mToken);
                }

                // 参数签名
                String signString = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(jsonObject, "POST"), TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

                // The two arrays differ only in the trailing token part. The nonce is read back
                // from the JSON so that the sent value is the one that was signed.
                return TextUtils.isEmpty(mSecretKey) ? new Part[]{
                        new StringPart("order_id", mIdCardOcrRequest.orderId),
                        new StringPart("signature", signString),
                        new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
                        new StringPart("command", mIdCardOcrRequest.commands),
                        new StringPart("modify_info", mIdCardOcrRequest.getModifyInfo(), "utf-8"),
                        new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
                        new StringPart("token", mToken, "utf-8")} : new Part[]{
                        new StringPart("order_id", mIdCardOcrRequest.orderId),
                        new StringPart("signature", signString),
                        new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
                        new StringPart("command", mIdCardOcrRequest.commands),
                        new StringPart("modify_info", mIdCardOcrRequest.getModifyInfo(), "utf-8"),
                        new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0")};
            }
        } catch (JSONException ex) {
            ZQLog.e("ApiServiceAsyncTask", ex.getMessage(), ex);
        } catch (UnsupportedEncodingException ex) {
            ZQLog.e("ApiServiceAsyncTask", ex.getMessage(), ex);
        }
        // Null is returned when there is no request or when building the JSON or a part throws.
        return null;
    }

    @Override
    void processResultObject(JSONObject jsonObject) {
        // The reply's content is only logged. afterPostModify runs whatever the server answered.
        ZQLog.i("IDCardOcrAsyncTask", jsonObject.toString());
        ((ZQCardInfoActivity) mContext).afterPostModify();
    }
}
