/*
 * Forms the base of a liveness request: a subclass's execute sends it, and the LivenessCallback
 * answers land here. The four success overloads differ in which server fields they carry; each
 * builds a LivenessCompareInfo through info, adding real-name fields through realAuth and
 * similarity where given, and then done reports ErrorCode.SUCCESS. A failure reports
 * ErrorCode.PRO_ERROR with an empty info. Either way after then routes the outcome to the stored
 * screen by its type.
 */
package com.belleria.faceu.sdk.common.service;

import android.app.Activity;

import com.belleria.faceu.sdk.common.api.LivenessCallback;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

/**
 * Turns the server's liveness answer into a LivenessCompareInfo (with the captured face and action
 * images), reports it to the caller and hands the outcome to the screen that sent it.
 */
abstract class BaseLivenessService implements LivenessCallback {

    final ZQEngineCallback callback;
    final int env;
    final String appKey;
    final String secretKey;
    final String token;
    final String zqOrderId;
    final LivenessRequest request;
    /**
     * Set by invokeLivenessAsyncTask; while it is null, after does nothing.
     */
    Activity activity;

    BaseLivenessService(ZQEngineCallback callback, int env, String appKey, String secretKey, String token,
                        String zqOrderId, LivenessRequest request) {
        this.callback = callback;
        this.env = env;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.token = token;
        this.zqOrderId = zqOrderId;
        this.request = request;
    }

    /**
     * Stores the screen before execute so answers that arrive during or after it find a screen to
     * notify.
     */
    public void invokeLivenessAsyncTask(Activity activity) {
        this.activity = activity;
        execute(activity);
    }

    abstract void execute(Activity activity);

    @Override
    public void notifyLivenessSuccess(String orderId, String score, String similarity, String feature) {
        LivenessCompareInfo info = info(score, feature);
        info.setSimilarity(toFloat(similarity));
        done(orderId, info);
    }

    /**
     * The int argument is ignored; this form carries no similarity, so setSimilarity is never
     * called.
     */
    @Override
    public void notifyLivenessSuccess(String orderId, String score, String feature, int unused) {
        done(orderId, info(score, feature));
    }

    @Override
    public void notifyLivenessSuccess(String orderId, String score, String similarity, String verifyStatus, String reason,
                                      String reasonCode, String realAuthSimilarity, String feature) {
        LivenessCompareInfo info = realAuth(score, verifyStatus, reason, reasonCode, realAuthSimilarity, feature);
        info.setSimilarity(toFloat(similarity));
        done(orderId, info);
    }

    @Override
    public void notifyLivenessSuccess(String orderId, String score, String verifyStatus, String reason,
                                      String reasonCode, String realAuthSimilarity, String feature) {
        done(orderId, realAuth(score, verifyStatus, reason, reasonCode, realAuthSimilarity, feature));
    }

    @Override
    public void notifyLivenessFail(String orderId, String errorCode, String message) {
        if (callback != null) {
            // The server's message goes in as the error detail, and the info is empty, with no
            // images attached.
            callback.notifyLivenessCompareResult(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(),
                    message, orderId, new LivenessCompareInfo());
        }
        // The screen gets the server's error code, while the caller sees only PRO_ERROR's code.
        after(false, errorCode);
    }

    private LivenessCompareInfo info(String score, String feature) {
        LivenessCompareInfo info = new LivenessCompareInfo();
        info.setLivenessScore(toFloat(score));
        info.setLiveImageFeature(feature);
        info.setFaceImage(request.getLivenessImage());
        info.setActionImages(request.getActionImage());
        return info;
    }

    private LivenessCompareInfo realAuth(String score, String verifyStatus, String reason, String reasonCode,
                                         String realAuthSimilarity, String feature) {
        LivenessCompareInfo info = info(score, feature);
        // Integer fields come from a float parse truncated toward zero: "1" gives 1, "2.7" gives
        // 2, and null or non-numeric text gives 0.
        info.setVerifyStatus((int) toFloat(verifyStatus));
        info.setReason(reason);
        info.setReasonCode((int) toFloat(reasonCode));
        info.setRealAuthSimilarity(toFloat(realAuthSimilarity));
        return info;
    }

    private void done(String orderId, LivenessCompareInfo info) {
        if (callback != null) {
            callback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(), orderId, info);
        }
        // The caller is told first, then the screen, with an empty error code.
        after(true, "");
    }

    private void after(boolean success, String errorCode) {
        // Checks run in order and only the first matching screen type is told; any other activity
        // type, or null, gets nothing.
        if (activity instanceof ZQFaceLivenessActivity) {
            ((ZQFaceLivenessActivity) activity).afterLivenessService(success, errorCode);
        } else if (activity instanceof ZQOcrActivity) {
            ((ZQOcrActivity) activity).afterLivenessService(success, errorCode);
        } else if (activity instanceof ZQCardInfoActivity) {
            ((ZQCardInfoActivity) activity).afterLivenessService(success, errorCode);
        }
    }

    /**
     * Any parse failure, null included, yields 0 rather than throwing: "0.93" gives 0.93, while
     * "abc" or null gives 0, so a missing score reads as 0.
     */
    private static float toFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0f;
        }
    }
}
