/*
 * Starts a liveness-only run once CommonEngine's checks pass. It registers the caller in
 * CommonEngine's static callback field and sends a JSON summary of the options to checkSdkAuth.
 * When authorization succeeds, it opens ZQFaceLivenessActivity with a SpecifyParms bundle; a
 * failure goes to doSdkAuthFailed. The compare image does not travel in the Intent but is stored
 * in a BitmapInstance keyed by the order id. Because the callback field is static, a later start
 * replaces the callback registered by an earlier one.
 */
package com.belleria.faceu.sdk.inf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCloudLivenessEngine extends CommonEngine {

    /**
     * Used both as the tracking service code and as the service code sent to checkSdkAuth.
     */
    final String SERVICE_CODE = "sdk_liveness";
    String TAG = ApiCloudLivenessEngine.class.getSimpleName();

    static {
        // Runs once when the class loads, before any instance method, to set the library name in
        // Constant.
        Constant.setLibName("zqzn_faceu_auth");
    }

    /**
     * 启动活体检测
     *
     * @param myCommonParam       公共参数
     * @param livenessOperation   活体检测相关参数
     * @param myZQEngineCallback 回调
     */
    public void startLiveness(final CommonParam myCommonParam, final LivenessOperation livenessOperation, final ZQEngineCallback myZQEngineCallback) {
        // Both checks must pass; otherwise the method returns without building a request or
        // starting anything.
        if (checkEngine(myCommonParam, myZQEngineCallback) && checkLivenessOperation(false, livenessOperation, myZQEngineCallback)) {
            CommonEngine.zqEngineCallback = myZQEngineCallback;
            // The options are read into finals so that the anonymous callback, which runs later,
            // uses these captured values.
            final int actionNum = livenessOperation.getActionNum();
            final Set<Integer> mActions = livenessOperation.getActions();
            final boolean mySaveActionImage = livenessOperation.isSaveActionImage();
            final boolean mIsCompare = livenessOperation.isCompare();
            final Bitmap mCompareImage = livenessOperation.getCompareImage();
            final int mCompareImageType = livenessOperation.getCompareImageType();
            SdkAuthCallback sdkCheckAuthCallback = new SdkAuthCallback() {
                @Override
                public void notifyAuthSuccess(String zqOrderId) {
                    TrackEventList.getInstance(zqOrderId).setServiceCode(SERVICE_CODE);
                    TrackEventBean eventBean = TrackEventList.getInstance(zqOrderId).getTrackEventBean();
                    // 服务初始化耗时。
                    eventBean.setEvent_name("sdk_init");
                    eventBean.setEvent_start_time("" + System.currentTimeMillis());
                    myCommonParam.setZqOrderId(zqOrderId);
                    Intent intent = new Intent(myCommonParam.getContext(), ZQFaceLivenessActivity.class);
                    Bundle bundle = new Bundle();
                    SpecifyParms specifyParms = new SpecifyParms();
                    specifyParms.setAppKey(myCommonParam.getAppKey());
                    specifyParms.setSecretKey(myCommonParam.getSecretKey());
                    specifyParms.setToken(myCommonParam.getToken());
                    specifyParms.setNotifyUrl(myCommonParam.getNotifyUrl());
                    // Liveness-only runs always set auth and ocr_first to false.
                    specifyParms.setAuth(false);
                    specifyParms.setOcr_first(false);
                    specifyParms.setZqOrderId(zqOrderId);
                    specifyParms.setNeedUserGuide(myCommonParam.isNeedUserGuide());
                    specifyParms.setActionNum(actionNum);
                    specifyParms.setActions(mActions);
                    specifyParms.setMySaveActionImage(mySaveActionImage);

                    // The compare image is stored per order id instead of in the Bundle; it is
                    // null when no compareImage was given.
                    BitmapInstance.getInstance(zqOrderId).setOutFaceBitmap(mCompareImage);
                    specifyParms.setCompare(mIsCompare);
                    specifyParms.setCompareImageType(mCompareImageType);
                    bundle.putSerializable("specify_parms", specifyParms);
                    intent.putExtras(bundle);
                    myCommonParam.getContext().startActivity(intent);
                }

                @Override
                public void notifyAuthFail(String zqOrderId, String message) {
                    doSdkAuthFailed(zqOrderId, message, myZQEngineCallback);
                }
            };

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("extension_info", myCommonParam.getExtensionInfo());
                jsonObject.put("notify_url", myCommonParam.getNotifyUrl());
                jsonObject.put("action_num", livenessOperation.getActionNum());
                JSONArray jsonArray = new JSONArray();
                // i starts at -1 and is raised before each put, so the actions fill indices 0, 1
                // and so on; for example {1, 3} becomes [1,3] in the set's iteration order.
                int i = -1;
                Iterator iterator = livenessOperation.getActions().iterator();
                while (iterator.hasNext()) {
                    i += 1;
                    Integer value = (Integer) iterator.next();
                    jsonArray.put(i, value);
                }
                jsonObject.put("actions", jsonArray);
                jsonObject.put("need_user_guide", myCommonParam.isNeedUserGuide());
                jsonObject.put("save_action_image", livenessOperation.isSaveActionImage());
                jsonObject.put("is_compare", livenessOperation.isCompare());
                // The auth callback above is passed in here and receives the outcome; if building
                // the JSON throws, the exception is only printed and checkSdkAuth is never called.
                checkSdkAuth(myCommonParam, SERVICE_CODE, jsonObject.toString(), sdkCheckAuthCallback);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
