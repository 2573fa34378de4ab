/*
 * Runs the liveness face of the verification flow: execute starts a FaceidAsyncTask with the
 * credentials, environment and request held by BaseLivenessService, plus this service's realAuth
 * flag, and passes the service itself to the task. The zqOrderId given to the constructor is kept
 * by the base class.
 */
package com.belleria.faceu.sdk.common.service;

import android.app.Activity;

import com.belleria.faceu.sdk.common.api.FaceidAsyncTask;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;

/** The liveness face in the verification flow: sent to sdk_faceid (sdk_faceid_real_auth). */
public class FaceidLivenessService extends BaseLivenessService {

    private final boolean realAuth;

    public FaceidLivenessService(ZQEngineCallback callback, int env, String appKey, String secretKey, String token,
                                 boolean realAuth, String zqOrderId, LivenessRequest request) {
        super(callback, env, appKey, secretKey, token, zqOrderId, request);
        this.realAuth = realAuth;
    }

    @Override
    void execute(Activity activity) {
        new FaceidAsyncTask(activity, env, appKey, secretKey, token, realAuth, request, this).execute();
    }
}
