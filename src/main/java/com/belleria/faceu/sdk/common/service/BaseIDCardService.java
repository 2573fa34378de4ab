/*
 * Forms the base of a card-side request: a subclass's execute sends the request, and the eight
 * IdCardOcrCallback methods funnel into four helpers. Detect and recognize successes share one
 * path per side, differing only in whether the server's info or a blank one is used; the request's
 * captured images are attached either way. A success goes to the ZQEngineCallback and then to the
 * screen, while a failure goes only to the screen, and only when that screen is a ZQOcrActivity.
 */
package com.belleria.faceu.sdk.common.service;

import android.app.Activity;

import com.belleria.faceu.sdk.common.api.IdCardOcrCallback;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

/**
 * Turns the server's answer about one card side into the side's info (with the captured images),
 * tells the caller on success and hands the outcome to the scanning screen.
 */
abstract class BaseIDCardService implements IdCardOcrCallback {

    final ZQEngineCallback callback;
    final int env;
    final String appKey;
    final String secretKey;
    final String token;
    final IdCardOcrRequest request;
    /**
     * Not final: set by invokeIDCardOcrAsyncTask and null until then, so callbacks arriving
     * earlier skip the screen step.
     */
    Activity activity;

    BaseIDCardService(ZQEngineCallback callback, int env, String appKey, String secretKey, String token, IdCardOcrRequest request) {
        this.callback = callback;
        this.env = env;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.token = token;
        this.request = request;
    }

    /**
     * Stores the screen before calling execute, so callbacks fired during or after execute can
     * reach it; calling execute directly would leave activity unset.
     */
    public void invokeIDCardOcrAsyncTask(Activity activity) {
        this.activity = activity;
        execute(activity);
    }

    abstract void execute(Activity activity);

    @Override
    public void notifyDetectFrontSuccess(String orderId) {
        // Detection alone yields no texts, so a blank info is filled only with the captured
        // images.
        front(orderId, new IDCardFrontInfo());
    }

    @Override
    public void notifyRecognizeFrontSuccess(String orderId, IDCardFrontInfo info) {
        front(orderId, info);
    }

    @Override
    public void notifyDetectBackSuccess(String orderId) {
        back(orderId, new IDCardBackInfo());
    }

    @Override
    public void notifyRecognizeBackSuccess(String orderId, IDCardBackInfo info) {
        back(orderId, info);
    }

    @Override
    public void notifyDetectFrontFail(String orderId, String errorCode, String message) {
        frontFailed(errorCode, message);
    }

    @Override
    public void notifyRecognizeFrontFail(String orderId, String errorCode, String message) {
        frontFailed(errorCode, message);
    }

    @Override
    public void notifyDetectBackFail(String orderId, String errorCode, String message) {
        backFailed(errorCode, message);
    }

    @Override
    public void notifyRecognizeBackFail(String orderId, String errorCode, String message) {
        backFailed(errorCode, message);
    }

    private void front(String orderId, IDCardFrontInfo info) {
        // Attaches the images captured for this request, so caller and screen receive them
        // together with the texts.
        info.setCardImage(request.getFrontImage());
        info.setFaceImage(request.getFaceImage());
        if (callback != null) {
            callback.notifyIDCardFrontResult(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(), orderId, info);
        }
        // instanceof is false for null, so with no screen stored the result reaches only the
        // callback.
        if (activity instanceof ZQOcrActivity) {
            ((ZQOcrActivity) activity).afterIdCardServiceFront(info, true, "", "");
        }
    }

    private void back(String orderId, IDCardBackInfo info) {
        info.setCardImage(request.getBackImage());
        if (callback != null) {
            callback.notifyIDCardBackResult(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(), orderId, info);
        }
        if (activity instanceof ZQOcrActivity) {
            ((ZQOcrActivity) activity).afterIdCardServiceBack(info, true, "", "");
        }
    }

    /**
     * Failures skip the ZQEngineCallback; the screen gets a null info with the server's code and
     * message, and the order id is dropped.
     */
    private void frontFailed(String errorCode, String message) {
        if (activity instanceof ZQOcrActivity) {
            ((ZQOcrActivity) activity).afterIdCardServiceFront(null, false, errorCode, message);
        }
    }

    private void backFailed(String errorCode, String message) {
        if (activity instanceof ZQOcrActivity) {
            ((ZQOcrActivity) activity).afterIdCardServiceBack(null, false, errorCode, message);
        }
    }
}
