/*
 * Builds and launches the SDK sessions. Each public entry point validates its arguments, stores
 * the callback in CommonEngine's static field, fills a SpecifyParms for the screens and a JSON
 * parameter object for the server, then calls checkSdkAuth with the SdkAuthCallback from
 * authCallback. On success that callback records the order id and the sdk_init event and starts
 * the chosen first activity; on failure it forwards to doSdkAuthFailed. ApiCloudOcrEngine reuses
 * the static helpers.
 */
package com.belleria.faceu.sdk.inf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verification engine: ID card plus liveness (startAuth), or a liveness-only face login
 * (faceLogin). It checks the parameters and the network, has the session authorised by the
 * vendor (sdk_auth) and, only then, opens the first screen of the flow. Every outcome reaches the
 * caller through its ZQEngineCallback.
 */
public class AuthEngine extends CommonEngine {

    static final String SERVICE_AUTH = "sdk_faceid";
    static final String SERVICE_REAL_AUTH = "sdk_faceid_real_auth";
    static final String SERVICE_LOGIN = "sdk_liveness";

    static {
        // Runs once when the class is loaded, so the library name is set before either flow can
        // start.
        Constant.setLibName("zqzn_faceu_auth");
    }

    public void startAuth(final CommonParam commonParam, final boolean ocrFirst, final IDCardOperation idCardOperation,
                          final LivenessOperation livenessOperation, final ZQEngineCallback callback) {
        // Any failed check returns at once; no callback is stored and no request sent.
        if (!checkEngine(commonParam, callback) || !checkIDcardOpertion(1, idCardOperation, callback)
                || !checkLivenessOperation(false, livenessOperation, callback)) {
            return;
        }
        CommonEngine.zqEngineCallback = callback;
        // Real-auth sessions are authorised under sdk_faceid_real_auth, the rest under sdk_faceid;
        // the same code is later saved as the order's service code.
        final String serviceCode = livenessOperation.isNeedRealAuth() ? SERVICE_REAL_AUTH : SERVICE_AUTH;
        // Uses the verification action count and set, not the login ones used by faceLogin.
        final SpecifyParms specifyParms = baseParms(commonParam, livenessOperation.getActionNum(), livenessOperation.getActions(), livenessOperation);
        specifyParms.setAuth(true);
        specifyParms.setOcr_first(ocrFirst);
        specifyParms.setRealAuth(livenessOperation.isNeedRealAuth());
        specifyParms.setNeedFaceCompare(livenessOperation.isNeedFaceCompare());
        setCardParms(specifyParms, idCardOperation);
        try {
            JSONObject sdkParams = sdkParams(commonParam, livenessOperation.getActionNum(), livenessOperation);
            sdkParams.put("ocr_first", ocrFirst);
            sdkParams.put("id_card_mode", idCardOperation.getMode());
            sdkParams.put("real_auth", livenessOperation.isNeedRealAuth());
            checkSdkAuth(commonParam, serviceCode, sdkParams.toString(),
                    authCallback(commonParam, serviceCode, specifyParms, ocrFirst ? ZQOcrActivity.class : ZQFaceLivenessActivity.class, livenessOperation, callback));
        } catch (JSONException e) {
            doSdkAuthFailed("", e.getMessage(), callback);
        }
    }

    public void faceLogin(final CommonParam commonParam, final LivenessOperation livenessOperation, final ZQEngineCallback callback) {
        if (!checkEngine(commonParam, callback) || !checkLivenessOperation(true, livenessOperation, callback)) {
            return;
        }
        CommonEngine.zqEngineCallback = callback;
        // Login reads the separate login action count and set.
        final SpecifyParms specifyParms = baseParms(commonParam, livenessOperation.getLoginActionNum(), livenessOperation.getLoginActions(), livenessOperation);
        specifyParms.setAuth(false);
        specifyParms.setOcr_first(false);
        specifyParms.setLogin(true);
        try {
            JSONObject sdkParams = sdkParams(commonParam, livenessOperation.getLoginActionNum(), livenessOperation);
            // sdkParams already wrote "actions" from getActions(); this put replaces them with the
            // login actions, while action_num already holds the login count.
            sdkParams.put("actions", new JSONArray(livenessOperation.getLoginActions()));
            sdkParams.put("is_login", true);
            checkSdkAuth(commonParam, SERVICE_LOGIN, sdkParams.toString(),
                    authCallback(commonParam, SERVICE_LOGIN, specifyParms, ZQFaceLivenessActivity.class, livenessOperation, callback));
        } catch (JSONException e) {
            doSdkAuthFailed("", e.getMessage(), callback);
        }
    }

    /**
     * Collects the fields every flow shares; liveness fields are written only when an operation is
     * given, so OCR-only sessions pass null and keep what SpecifyParms starts with.
     */
    static SpecifyParms baseParms(CommonParam commonParam, int actionNum, Set<Integer> actions, LivenessOperation livenessOperation) {
        SpecifyParms specifyParms = new SpecifyParms();
        specifyParms.setAppKey(commonParam.getAppKey());
        specifyParms.setSecretKey(commonParam.getSecretKey());
        specifyParms.setToken(commonParam.getToken());
        specifyParms.setNotifyUrl(commonParam.getNotifyUrl());
        specifyParms.setNeedUserGuide(commonParam.isNeedUserGuide());
        if (livenessOperation != null) {
            specifyParms.setActionNum(actionNum);
            // Copied into a new HashSet, so later edits to the caller's set do not reach the
            // session settings.
            specifyParms.setActions(new HashSet<>(actions));
            specifyParms.setMySaveActionImage(livenessOperation.isSaveActionImage());
            specifyParms.setCompare(livenessOperation.isCompare());
            specifyParms.setCompareImageType(livenessOperation.getCompareImageType());
        }
        return specifyParms;
    }

    static void setCardParms(SpecifyParms specifyParms, IDCardOperation idCardOperation) {
        specifyParms.setIdCardOperation(idCardOperation.getMode());
        specifyParms.setDisplayInfo(new HashSet<>(idCardOperation.getDisplayInfo()));
        specifyParms.setModifyInfo(new HashSet<>(idCardOperation.getModifyInfo()));
        // A -1 in the display set turns the OCR text display off; without it the text is shown.
        specifyParms.setOcr_text_display(!idCardOperation.getDisplayInfo().contains(-1));
    }

    /**
     * Always holds extension_info, notify_url and need_user_guide; the liveness keys are added
     * only with an operation.
     */
    static JSONObject sdkParams(CommonParam commonParam, int actionNum, LivenessOperation livenessOperation) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("extension_info", commonParam.getExtensionInfo());
        json.put("notify_url", commonParam.getNotifyUrl());
        json.put("need_user_guide", commonParam.isNeedUserGuide());
        if (livenessOperation != null) {
            json.put("action_num", actionNum);
            JSONArray actions = new JSONArray();
            for (Integer action : livenessOperation.getActions()) {
                actions.put(action);
            }
            json.put("actions", actions);
            json.put("save_action_image", livenessOperation.isSaveActionImage());
            json.put("is_compare", livenessOperation.isCompare());
        }
        return json;
    }

    /** On success opens the first screen with the session's settings; on failure tells the caller. */
    SdkAuthCallback authCallback(final CommonParam commonParam, final String serviceCode, final SpecifyParms specifyParms,
                                 final Class<?> firstScreen, final LivenessOperation livenessOperation, final ZQEngineCallback callback) {
        return new SdkAuthCallback() {
            @Override
            public void notifyAuthSuccess(String zqOrderId) {
                // Saving the service code here lets ZQCameraActivity's close upload report the
                // same code.
                TrackEventList.getInstance(zqOrderId).setServiceCode(serviceCode);
                TrackEventBean eventBean = TrackEventList.getInstance(zqOrderId).getTrackEventBean();
                // The current event bean becomes sdk_init, timed at auth success.
                eventBean.setEvent_name("sdk_init");
                eventBean.setEvent_start_time("" + System.currentTimeMillis());
                // The order id is written into both objects before the bundle is built, so the
                // first screen receives it inside specify_parms.
                commonParam.setZqOrderId(zqOrderId);
                specifyParms.setZqOrderId(zqOrderId);
                if (livenessOperation != null) {
                    // The compare image is kept in the per-order BitmapInstance instead of the
                    // intent extras.
                    BitmapInstance.getInstance(zqOrderId).setOutFaceBitmap(livenessOperation.getCompareImage());
                }
                Context context = commonParam.getContext();
                Intent intent = new Intent(context, firstScreen);
                Bundle bundle = new Bundle();
                bundle.putSerializable("specify_parms", specifyParms);
                intent.putExtras(bundle);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // otherwise startActivity throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void notifyAuthFail(String errorCode, String message) {
                // Server failures take the same path as local JSON errors, carrying the server's
                // code and message.
                doSdkAuthFailed(errorCode, message, callback);
            }
        };
    }
}
