/*
 * Runs one ID card side of the OCR-only flow: execute starts an IDCardOcrAsyncTask with the
 * credentials, environment and request held by BaseIDCardService and passes the service itself to
 * the task; unlike the verification variant it carries no realAuth flag.
 */
package com.belleria.faceu.sdk.common.service;

import android.app.Activity;

import com.belleria.faceu.sdk.common.api.IDCardOcrAsyncTask;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;

/** One card side in the OCR-only flow: sent to sdk_id_card_ocr. */
public class IDCardService extends BaseIDCardService {

    public IDCardService(ZQEngineCallback callback, int env, String appKey, String secretKey, String token,
                         IdCardOcrRequest request) {
        super(callback, env, appKey, secretKey, token, request);
    }

    @Override
    void execute(Activity activity) {
        new IDCardOcrAsyncTask(activity, env, appKey, secretKey, token, request, this).execute();
    }
}
