/*
 * Runs one ID card side of the verification flow: execute starts a FaceidAsyncTask with the
 * credentials, environment and request held by BaseIDCardService, plus this service's realAuth
 * flag, and passes the service itself to the task.
 */
package com.belleria.faceu.sdk.common.service;

import android.app.Activity;

import com.belleria.faceu.sdk.common.api.FaceidAsyncTask;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;

/** One card side in the verification flow: sent to sdk_faceid (sdk_faceid_real_auth). */
public class FaceidIDCardService extends BaseIDCardService {

    /**
     * Fixed at construction and forwarded unchanged to each task this service starts.
     */
    private final boolean realAuth;

    public FaceidIDCardService(ZQEngineCallback callback, int env, String appKey, String secretKey, String token,
                               boolean realAuth, IdCardOcrRequest request) {
        super(callback, env, appKey, secretKey, token, request);
        this.realAuth = realAuth;
    }

    @Override
    void execute(Activity activity) {
        new FaceidAsyncTask(activity, env, appKey, secretKey, token, realAuth, request, this).execute();
    }
}
