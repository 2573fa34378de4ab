/*
 * Runs the liveness face of the liveness-only flow: execute starts a LivenessAsyncTask with the
 * credentials, environment and request from BaseLivenessService and passes the service itself to
 * the task; the constructor's zqOrderId is stored by the base class, not handed to the task here.
 */
package com.belleria.faceu.sdk.common.service;

import android.app.Activity;

import com.belleria.faceu.sdk.common.api.LivenessAsyncTask;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;

/** The liveness face in the liveness-only flow: sent to sdk_liveness. */
public class LivenessService extends BaseLivenessService {

    public LivenessService(ZQEngineCallback callback, int env, String appKey, String secretKey, String token,
                           String zqOrderId, LivenessRequest request) {
        super(callback, env, appKey, secretKey, token, zqOrderId, request);
    }

    @Override
    void execute(Activity activity) {
        new LivenessAsyncTask(activity, env, appKey, secretKey, token, request, this).execute();
    }
}
