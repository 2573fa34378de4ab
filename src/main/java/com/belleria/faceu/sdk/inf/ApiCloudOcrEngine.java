/*
 * Starts an OCR-only session for the APICloud module by reusing AuthEngine's helpers: after the
 * parameter checks it stores the callback, builds screen settings without liveness data, adds the
 * card mode to the auth request and, once sdk_id_card_ocr is authorised, opens ZQOcrActivity.
 */
package com.belleria.faceu.sdk.inf;

import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OCR-only engine for the APICloud module: checks the parameters, has the session authorised
 * (sdk_id_card_ocr) and then opens the card scan. Results reach the caller through its callback.
 */
public class ApiCloudOcrEngine extends CommonEngine {

    static final String SERVICE_CODE = "sdk_id_card_ocr";

    public void startOCR(CommonParam commonParam, IDCardOperation idCardOperation, ZQEngineCallback callback) {
        if (!checkEngine(commonParam, callback) || !checkIDcardOpertion(2, idCardOperation, callback)) {
            return;
        }
        // Stored in the shared static field before the auth request, replacing any earlier
        // session's callback.
        CommonEngine.zqEngineCallback = callback;
        // Action count 0 with null actions and operation, so no liveness fields are set.
        SpecifyParms specifyParms = AuthEngine.baseParms(commonParam, 0, null, null);
        specifyParms.setAuth(false);
        // auth false and ocr_first true mark the session as a card scan alone.
        specifyParms.setOcr_first(true);
        AuthEngine.setCardParms(specifyParms, idCardOperation);
        try {
            JSONObject sdkParams = AuthEngine.sdkParams(commonParam, 0, null);
            sdkParams.put("id_card_mode", idCardOperation.getMode());
            checkSdkAuth(commonParam, SERVICE_CODE, sdkParams.toString(),
                    new AuthEngine().authCallback(commonParam, SERVICE_CODE, specifyParms, ZQOcrActivity.class, null, callback));
        } catch (JSONException e) {
            // A JSON build error is reported as an auth failure with an empty error code.
            doSdkAuthFailed("", e.getMessage(), callback);
        }
    }
}
