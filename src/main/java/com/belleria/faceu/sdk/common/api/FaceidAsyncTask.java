/*
 * Builds and interprets face-verification API calls for one of two jobs, chosen by which
 * constructor is used: an ID card OCR step (front or back side) or a liveness check. It overrides
 * three hooks of ApiServiceAsyncTask. getUrl picks the endpoint from the environment code and the
 * real-auth flag, getParam turns the request into signed multipart parts, and processResultObject
 * maps the JSON reply onto the matching callback. Text fields are copied into a JSONObject and
 * signed with HMAC-SHA1, keyed by the secret key or, when that is empty, by the token, which is
 * then also sent. The mode flag, the request and callback pair set by the constructor, and base
 * fields such as the keys and isRealAuth are the state the three methods share.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.mc.mcpartner.util.Constants;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceidAsyncTask extends ApiServiceAsyncTask {

    /**
     * The %s placeholder is filled with the app key in getUrl, so every host constant below still
     * needs String.format before use.
     */
    private static final String FACEID_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_faceid";
    /**
     * The production URL, built on the shared Constants.host. getUrl falls back to it for any
     * environment code other than 1, 2 or 4.
     */
    public static final String PRO_FACEID_URL = Constants.host + FACEID_URL_CONTEXT;
    /**
     * Host used when mApiEnv is 1. The same host prefix is repeated in the real-auth constant
     * below, so a change here must be mirrored there.
     */
    public static final String TEST_FACEID_URL = "http://203.0.113.10:8095"+ FACEID_URL_CONTEXT;
    public static final String PRE_FACEID_URL = "https://api-staging.vendor.example"+ FACEID_URL_CONTEXT;
    public static final String DEVELOP_FACEID_URL = "http://203.0.113.20:8095"+ FACEID_URL_CONTEXT;

    /**
     * The real-auth counterpart of the path above, chosen instead of it whenever isRealAuth is
     * true. It takes the same %s app key placeholder.
     */
    private static final String FACEID_REAL_AUTH_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_faceid_real_auth";
    public static final String PRO_FACEID_REAL_AUTH_URL = Constants.host + FACEID_REAL_AUTH_URL_CONTEXT;
    public static final String TEST_FACEID_REAL_AUTH_URL = "http://203.0.113.10:8095"+ FACEID_REAL_AUTH_URL_CONTEXT;
    public static final String PRE_FACEID_REAL_AUTH_URL = "https://api-staging.vendor.example"+ FACEID_REAL_AUTH_URL_CONTEXT;
    public static final String DEVELOP_FACEID_REAL_AUTH_URL = "http://203.0.113.20:8095" + FACEID_REAL_AUTH_URL_CONTEXT;

    /**
     * 这只为true时 是身份证OCR任务
     * 否则 是活体识别任务
     */
    boolean mIsIdCard;

    /**
     * Set only by the OCR constructor. It stays null in liveness mode, and getParam and
     * processResultObject check it for null before use.
     */
    IdCardOcrRequest mIdCardOcrRequest = null;

    /**
     * OCR result receiver. processResultObject sends nothing unless both this and the OCR request
     * are non-null.
     */
    IdCardOcrCallback mICardOcrCallback = null;

    /**
     * Set only by the liveness constructor. It stays null when the task runs in ID card mode.
     */
    LivenessRequest mLivenessRequest = null;

    /**
     * Liveness result receiver. Unlike the OCR path, the JSON catch block in processResultObject
     * also reports through this callback.
     */
    LivenessCallback mLivenessCallback = null;


    /**
     * OCR-mode constructor. It stores credentials and environment in base fields, keeps the OCR
     * request and callback, and forces mIsIdCard to true so the liveness fields stay null.
     */
    public FaceidAsyncTask(Context context, int apiEnv, String appKey, String secretKey,String token,
                           boolean isRealAuth, IdCardOcrRequest idCardOcrRequest, IdCardOcrCallback idCardOcrCallback) {
        mContext = context;
        mAppKey = appKey;
        mSecretKey = secretKey;
        mToken = token;
        mApiEnv = apiEnv;
        this.isRealAuth = isRealAuth;
        mIdCardOcrRequest = idCardOcrRequest;
        mICardOcrCallback = idCardOcrCallback;

        // This flag is the single switch read by getParam and processResultObject. It must agree
        // with which request and callback pair was stored.
        this.mIsIdCard = true;
    }

    /**
     * Liveness-mode constructor. It has the same credentials as the OCR constructor but keeps a
     * liveness request and callback, and clears mIsIdCard.
     */
    public FaceidAsyncTask(Context context,int apiEnv,  String appKey,String secretKey, String token, boolean isRealAuth,
                           LivenessRequest livenessRequest, LivenessCallback livenessCallback) {
        mContext = context;
        mApiEnv = apiEnv;
        mAppKey = appKey;
        mSecretKey = secretKey;
        mToken = token;
        this.isRealAuth = isRealAuth;
        mLivenessRequest = livenessRequest;
        mLivenessCallback = livenessCallback;

        this.mIsIdCard = false;
    }

    @Override
    String getUrl() {
        // Production is the default, so any mApiEnv value other than 1, 2 or 4 (for example 0 or
        // 3) keeps this choice.
        String url = isRealAuth ? PRO_FACEID_REAL_AUTH_URL: PRO_FACEID_URL;

        // 1: test, 2: pre-release, 4: develop
        if (mApiEnv == 1) {
            url = isRealAuth ? TEST_FACEID_REAL_AUTH_URL: TEST_FACEID_URL;
        } else if (mApiEnv == 2) {
            url = isRealAuth ? PRE_FACEID_REAL_AUTH_URL: PRE_FACEID_URL;
        }else if (mApiEnv == 4) {
            url = isRealAuth ? DEVELOP_FACEID_REAL_AUTH_URL: DEVELOP_FACEID_URL;
        }

        // Substitutes the app key into the path. For example, mApiEnv 2, isRealAuth true and app
        // key "abc" give the pre-release host followed by
        // /sdk/faceid/3.0/abc/sdk_faceid_real_auth.
        return String.format(url, mAppKey);
    }

    @Override
    Part[] getParam() {
        // In both modes the method first builds a JSONObject of the text fields to sign, then
        // returns parts carrying the same values. If a field is added to one side but not the
        // other, the signature will not cover what is sent.
        if (mIsIdCard) {
            try {
                if (mIdCardOcrRequest != null) {
                    JSONObject jsonObject = new JSONObject();
                    // The nonce is stored once here and read back from jsonObject when building
                    // the parts, so the signed nonce and the sent nonce are the same value.
                    jsonObject.put("signature_nonce", getSignatureNonce());
                    jsonObject.put("order_id", mIdCardOcrRequest.orderId);
                    jsonObject.put("command", mIdCardOcrRequest.commands);
                    jsonObject.put("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0");
                    // Without a secret key the token becomes both a signed field and the HMAC key.
                    // With a secret key the token is neither signed nor sent.
                    if (TextUtils.isEmpty(mSecretKey)) {
                        jsonObject.put("token", mToken);
                    }
                    // Only the JSON text fields go into the string to sign, with the method fixed
                    // to "POST". The image file parts are not covered by the signature.
                    String signature = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(
                            jsonObject, "POST"), TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

                    // The isFront flag decides which images are uploaded: front_image plus
                    // front_face_image for the front side, or back_image alone for the back.
                    if (mIdCardOcrRequest.isFront) {
                        if (TextUtils.isEmpty(mSecretKey)) {
                            // No secret key: eight parts, the six text fields including the token
                            // (sent with a utf-8 charset) and two JPEG file parts named by the
                            // current time in milliseconds.
                            Part[] pics = new Part[]{
                                    new StringPart("order_id", mIdCardOcrRequest.orderId),
                                    new StringPart("signature", signature),
                                    new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
                                    new StringPart("command", mIdCardOcrRequest.commands),
                                    new StringPart("is_last_step", mIdCardOcrRequest.isLastStep == true ? "1" : "0"),
                                    new StringPart("token", mToken, "utf-8"),
                                    new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.frontImage))),
                                    new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.faceImage))),
                            };
                            return pics;
                        } else {
                            // Secret key present: the same front upload minus the token part,
                            // giving seven parts.
                            Part[] pics = new Part[]{
                                    new StringPart("order_id", mIdCardOcrRequest.orderId),
                                    new StringPart("signature", signature),
                                    new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
                                    new StringPart("command", mIdCardOcrRequest.commands),
                                    new StringPart("is_last_step", mIdCardOcrRequest.isLastStep == true ? "1" : "0"),
                                    new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.frontImage))),
                                    new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.faceImage))),
                            };
                            return pics;
                        }
                    } else {
                        //背面
                        if (TextUtils.isEmpty(mSecretKey)) {
                            // Back side without a secret key: six text parts including the token
                            // and a single back_image file, seven parts in total.
                            Part[] pics = new Part[]{
                                    new StringPart("order_id", mIdCardOcrRequest.orderId),
                                    new StringPart("signature", signature),
                                    new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
                                    new StringPart("command", mIdCardOcrRequest.commands),
                                    new StringPart("is_last_step", mIdCardOcrRequest.isLastStep == true ? "1" : "0"),
                                    new StringPart("token", mToken, "utf-8"),
                                    new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.backImage))),
                            };
                            return pics;
                        } else {
                            // Back side with a secret key: the five common text parts and
                            // back_image, six parts.
                            Part[] pics = new Part[]{
                                    new StringPart("order_id", mIdCardOcrRequest.orderId),
                                    new StringPart("signature", signature),
                                    new StringPart("signature_nonce", jsonObject.getString("signature_nonce")),
                                    new StringPart("command", mIdCardOcrRequest.commands),
                                    new StringPart("is_last_step", mIdCardOcrRequest.isLastStep == true ? "1" : "0"),
                                    new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.backImage))),
                            };
                            return pics;
                        }
                    }
                }
            } catch (JSONException e) {
                // Both catch blocks only log. Control then falls through to return null, so a JSON
                // or encoding failure yields no parts instead of throwing.
                ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            } catch (UnsupportedEncodingException e) {
                ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            }
        } else {
            try {
                if (mLivenessRequest != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("signature_nonce", getSignatureNonce());
                    jsonObject.put("order_id", mLivenessRequest.orderId);
                    jsonObject.put("command", mLivenessRequest.commands);
                    // modify_info is always signed and always sent, and its part uses a utf-8
                    // charset in every liveness branch.
                    jsonObject.put("modify_info",mLivenessRequest.getModifyInfo());

                    if (TextUtils.isEmpty(mSecretKey)) {
                        jsonObject.put("token" ,mToken);
                    }

                     // id_no and name are signed only when both are non-empty. The same test at
                     // the part-building step decides whether they are sent, so the two conditions
                     // must stay identical.
                     if(!TextUtils.isEmpty(mLivenessRequest.getId_no())  &&
                            !TextUtils.isEmpty(mLivenessRequest.getName())) {
                         jsonObject.put("id_no",mLivenessRequest.getId_no());
                         jsonObject.put("name",mLivenessRequest.getName());
                     }

                    // is_last_step is encoded as the string "1" or "0", the same way as in the OCR
                    // branch.
                    jsonObject.put("is_last_step",mLivenessRequest.isLastStep?"1":"0");

                    // The signing key falls back to the token exactly as in the OCR branch.
                    String signature = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(
                            jsonObject, "POST"),TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey );

                    // This must repeat the test used when signing. If only one of id_no and name
                    // is set, neither is signed nor sent.
                    if(!TextUtils.isEmpty(mLivenessRequest.getId_no())  &&
                            !TextUtils.isEmpty(mLivenessRequest.getName())) {
                        if(TextUtils.isEmpty(mSecretKey)) {

                            // With identity fields and no secret key the array has ten slots: nine
                            // text parts (name and token in utf-8) and the live_image file last.
                            Part[] pics = new Part[10];
                            pics[0] = new StringPart("order_id", mLivenessRequest.orderId);
                            pics[1] = new StringPart("signature", signature);
                            pics[2] = new StringPart("signature_nonce", jsonObject.getString("signature_nonce"));
                            pics[3] = new StringPart("command", mLivenessRequest.commands);
                            pics[4] = new StringPart("modify_info", mLivenessRequest.getModifyInfo(),"utf-8");
                            pics[5] = new StringPart("id_no", mLivenessRequest.getId_no());
                            pics[6] = new StringPart("name", mLivenessRequest.getName(),"utf-8");
                            pics[7] = new StringPart("is_last_step",mLivenessRequest.isLastStep?"1":"0");
                            pics[8] = new StringPart("token",mToken, "utf-8");
                            pics[9] = new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage)));
                            return pics;
                        }else {
                            // With identity fields and a secret key the token is dropped, leaving
                            // nine slots with live_image at index 8.
                            Part[] pics = new Part[9];
                            pics[0] = new StringPart("order_id", mLivenessRequest.orderId);
                            pics[1] = new StringPart("signature", signature);
                            pics[2] = new StringPart("signature_nonce", jsonObject.getString("signature_nonce"));
                            pics[3] = new StringPart("command", mLivenessRequest.commands);
                            pics[4] = new StringPart("modify_info", mLivenessRequest.getModifyInfo(),"utf-8");
                            pics[5] = new StringPart("id_no",mLivenessRequest.getId_no());
                            pics[6] = new StringPart("name", mLivenessRequest.getName(),"utf-8");
                            pics[7] = new StringPart("is_last_step",mLivenessRequest.isLastStep?"1":"0");

                            pics[8] = new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage)));
                            return pics;
                        }

                    }else {

                        if (TextUtils.isEmpty(mSecretKey)) {
                            // Without identity fields and with no secret key there are eight
                            // slots: the six text fields including the token, then the image.
                            Part[] backFiles = new Part[8];

                            backFiles[0] = new StringPart("order_id", mLivenessRequest.orderId);
                            backFiles[1] = new StringPart("signature", signature);
                            backFiles[2] = new StringPart("signature_nonce", jsonObject.getString("signature_nonce"));
                            backFiles[3] = new StringPart("command", mLivenessRequest.commands);
                            backFiles[4] = new StringPart("modify_info", mLivenessRequest.getModifyInfo(),"utf-8");
                            backFiles[5] = new StringPart("is_last_step",mLivenessRequest.isLastStep?"1":"0");
                            backFiles[6] = new StringPart("token",mToken, "utf-8");
                            backFiles[7] = new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage)));

                            return backFiles;

                        } else {
                            // Without identity fields and with a secret key the smallest form is
                            // built: five text parts and the live_image file, seven slots.
                            Part[] pics = new Part[7];
                            pics[0] = new StringPart("order_id", mLivenessRequest.orderId);
                            pics[1] = new StringPart("signature", signature);
                            pics[2] = new StringPart("signature_nonce", jsonObject.getString("signature_nonce"));
                            pics[3] = new StringPart("command", mLivenessRequest.commands);
                            pics[4] = new StringPart("modify_info", mLivenessRequest.getModifyInfo(),"utf-8");
                            pics[5] = new StringPart("is_last_step",mLivenessRequest.isLastStep?"1":"0");

                            pics[6] = new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage)));
                            return pics;
                        }
                    }
                }
            } catch (JSONException e) {
                ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            } catch (UnsupportedEncodingException e) {
                ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            }
        }
        // Reached when the matching request object is null or one of the catch blocks above logged
        // an error. The caller receives null instead of a part array.
        return null;
    }

    @Override
    void processResultObject(JSONObject resultJson) {
        // The full server reply is logged at debug level before any parsing.
        ZQLog.d("FaceidAsyncTask",resultJson.toString());
        if (mIsIdCard) {
            try {
                if (mICardOcrCallback != null && mIdCardOcrRequest != null) {
                    // parseCommands turns the request's command string into the numeric step. A
                    // value outside 1 to 4 matches no case below, so no callback fires.
                    int commandId = IdCardOcrRequest.parseCommands(mIdCardOcrRequest.commands);
                    // 1: detect front, 2: recognize front, 3: detect back, 4: recognize back
                    if (resultJson.getBoolean("success")) {
                        switch (commandId) {
                            case 1:
                                mICardOcrCallback.notifyDetectFrontSuccess(mIdCardOcrRequest.orderId);
                                break;
                            case 2:
                                mICardOcrCallback.notifyRecognizeFrontSuccess(mIdCardOcrRequest.orderId,
                                        IDCardFrontInfo.fromJson(resultJson.getJSONObject("data")));
                                break;
                            case 3:
                                mICardOcrCallback.notifyDetectBackSuccess(mIdCardOcrRequest.orderId);
                                break;
                            case 4:
                                mICardOcrCallback.notifyRecognizeBackSuccess(mIdCardOcrRequest.orderId,
                                        IDCardBackInfo.fromJson(resultJson.getJSONObject("data")));
                                break;
                        }
                    } else {
                        switch (commandId) {
                            case 1:
                                // Every failure branch needs both "error_code" and "message". If
                                // either is missing, getString throws and no fail callback is
                                // made.
                                mICardOcrCallback.notifyDetectFrontFail(mIdCardOcrRequest.orderId, resultJson.getString("error_code"), resultJson.getString("message"));
                                break;
                            case 2:
                                mICardOcrCallback.notifyRecognizeFrontFail(mIdCardOcrRequest.orderId, resultJson.getString("error_code"), resultJson.getString("message"));
                                break;
                            case 3:
                                mICardOcrCallback.notifyDetectBackFail(mIdCardOcrRequest.orderId, resultJson.getString("error_code"), resultJson.getString("message"));
                                break;
                            case 4:
                                mICardOcrCallback.notifyRecognizeBackFail(mIdCardOcrRequest.orderId, resultJson.getString("error_code"), resultJson.getString("message"));
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                // For OCR a parse error ends here with a log line only, which differs from the
                // liveness branch below.
                ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            }
        } else {
            try {
                if (mLivenessRequest != null && mLivenessCallback != null) {
                    if (resultJson.getBoolean("success")) {
                        // getJSONObject("data") throws when the reply has no data object. That
                        // sends the liveness flow to the catch block and the fail callback.
                        boolean has_similarity = resultJson.getJSONObject("data").has("similarity");
                        boolean has_liveness_score = resultJson.getJSONObject("data").has("liveness_score");

                        // The live image feature is optional. It stays an empty string when the
                        // field is absent.
                        String imageFeature = "";
                        try {
                            imageFeature = resultJson.getJSONObject("data").getString("live_image_feature");
                        } catch (JSONException e) {

                        }

                        // In plain liveness mode three result shapes are told apart by whether the
                        // data object has similarity and liveness_score.
                        if(!isRealAuth) {
                            if (has_similarity) {
                                if (has_liveness_score) {
                                    mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
                                            resultJson.getJSONObject("data").getString("liveness_score"),
                                            resultJson.getJSONObject("data").getString("similarity"),
                                            imageFeature);
                                } else {
                                    // When similarity is present without a score, "0" is passed as
                                    // the score. For example, data {"similarity":"0.92"} gives
                                    // ("0", "0.92", feature).
                                    mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
                                            "0",
                                            resultJson.getJSONObject("data").getString("similarity"),
                                            imageFeature);
                                }

                            } else {
                                // Without similarity a different overload is used: score, feature
                                // and a trailing int 0. Here liveness_score becomes required, and
                                // its absence leads to the fail callback.
                                mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
                                        resultJson.getJSONObject("data").getString("liveness_score"),
                                        imageFeature,
                                        0);
                            }
                        }else {
                            // reason_code is optional, and "-1" stands in when the field is
                            // missing.
                            String reasonCode = "-1";
                            try {
                                reasonCode = resultJson.getJSONObject("data").getString("reason_code");
                            } catch (JSONException e) {
                            }

                            // Stays 0 if verify_status is missing or not readable as an int.
                            int verifyStatus = 0;
                            try {
                                verifyStatus = resultJson.getJSONObject("data").getInt("verify_status");
                                // The image feature is passed on only when verify_status is 1. If
                                // verify_status is absent, getInt throws before this line and the
                                // feature is kept. The getString("verify_status") calls below then
                                // throw as well, which ends in the fail callback.
                                if(verifyStatus != 1) imageFeature = "";

                            } catch (JSONException e) {
                            }

                            //判断是真实认证
                            if (has_similarity) {
                                // The real-auth success calls require verify_status, reason and
                                // real_auth_similarity via getString. Any one of them missing
                                // throws and turns the result into a failure.
                                if (has_liveness_score) {
                                    mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
                                            resultJson.getJSONObject("data").getString("liveness_score"),
                                            resultJson.getJSONObject("data").getString("similarity"),
                                            resultJson.getJSONObject("data").getString("verify_status"),
                                            resultJson.getJSONObject("data").getString("reason"),
                                            reasonCode,
                                            resultJson.getJSONObject("data").getString("real_auth_similarity"),
                                            imageFeature);
                                } else {
                                    // As in plain mode, a missing liveness_score next to a present
                                    // similarity is reported as "0".
                                    mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
                                            "0",
                                            resultJson.getJSONObject("data").getString("similarity"),
                                            resultJson.getJSONObject("data").getString("verify_status"),
                                            resultJson.getJSONObject("data").getString("reason"),
                                            reasonCode,
                                            resultJson.getJSONObject("data").getString("real_auth_similarity"),
                                            imageFeature
                                    );
                                }
                            } else {
                                // The no-similarity real-auth overload drops the similarity
                                // argument and needs liveness_score to be present.
                                mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
                                        resultJson.getJSONObject("data").getString("liveness_score"),
                                        resultJson.getJSONObject("data").getString("verify_status"),
                                        resultJson.getJSONObject("data").getString("reason"),
                                        reasonCode,
                                        resultJson.getJSONObject("data").getString("real_auth_similarity"),
                                        imageFeature
                                );
                            }
                        }

                    } else {
                        // The server reported failure. Both error_code and message must exist, or
                        // the catch block below reports the failure instead.
                        mLivenessCallback.notifyLivenessFail(mLivenessRequest.orderId, resultJson.getString("error_code"), resultJson.getString("message"));
                    }
                }
            } catch (JSONException e) {
                // Any missing required field ends up here. The exception is logged and the caller
                // gets the fail callback.
                ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
                // optString returns an empty string for a missing error_code, and the message
                // falls back to the exception text. For example, a missing "reason" field yields
                // ("", the JSONException message).
                mLivenessCallback.notifyLivenessFail(mLivenessRequest.orderId, resultJson.optString("error_code"),
                        resultJson.optString("message", e.getMessage()));
            }
        }
    }
}
