/*
 * Calls AuthEngine directly with a CommonParam holding a fixed key, secret and trace id, and a
 * Recorder as the callback. The first test makes four calls, each with one thing wrong: an empty
 * app key, card mode 48, four actions from a set of three, and no active network. Each must report
 * PARAM_INVALID or NO_NETWORK without adding an sdk_auth request. The second test sends startAuth
 * and faceLogin through the licence check; each must get AUTH_ERROR as its only event, and each
 * request's signature must match one recomputed with HmacSHA1Signer from its other parameters and
 * the secret.
 */
package com.mc.mcpartner.sdk;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.belleria.faceu.sdk.common.api.HmacSHA1Signer;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.inf.AuthEngine;
import com.mc.mcpartner.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's checks before and at the licence check, and the ErrorCode each one reports. */
@RunWith(RobolectricTestRunner.class)
public class EngineChecksTest {

    /**
     * Robolectric's application context, used for every CommonParam.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh CommonParam for each call, so a change such as the empty app key affects only
     * that call.
     */
    private CommonParam param() {
        CommonParam param = new CommonParam();
        param.setContext(app);
        param.setAppKey("YOUR_APP_KEY");
        param.setSecretKey("YOUR_SECRET_KEY");
        param.setTraceId("trace-1");
        return param;
    }

    /**
     * The action set always has three members, so an actionNum of 4 is the over-count case.
     */
    private Frames.Recorder startAuth(CommonParam param, int mode, int actionNum) {
        Frames.Recorder recorder = new Frames.Recorder();
        IDCardOperation card = new IDCardOperation();
        card.setMode(mode);
        LivenessOperation live = new LivenessOperation();
        live.setActionNum(actionNum);
        live.setActions(new HashSet<>(Arrays.asList(0, 1, 6)));
        // The first test reads the returned recorder at once without waiting, so its checks hold
        // only if those failures are reported before startAuth returns.
        new AuthEngine().startAuth(param, true, card, live, recorder);
        return recorder;
    }

    /**
     * Counts every request in the backend log whose path ends with /sdk_auth.
     */
    private int authCalls(Backend backend) {
        int n = 0;
        for (Backend.Call call : backend.calls) {
            n += call.path.endsWith("/sdk_auth") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void invalidParametersAndNoNetworkStopBeforeTheServer() {
        Backend backend = TestSupport.backend();
        // Baseline count, because the backend log may already hold calls from other tests.
        int before = authCalls(backend);

        CommonParam noKey = param();
        noKey.setAppKey("");
        // Mode 51 with three actions is the combination that reaches the licence check in the
        // other test, so each case here changes one thing from it.
        Frames.Recorder r = startAuth(noKey, 51, 3);
        assertEquals(ErrorCode.PARAM_INVALID.getCode().intValue(), r.errorCode);
        assertEquals("appKey为空", r.errorDetail);

        r = startAuth(param(), 48, 3);
        assertEquals("verification needs the front recognised", ErrorCode.PARAM_INVALID.getCode().intValue(), r.errorCode);

        r = startAuth(param(), 51, 4);
        assertEquals("more actions than offered", ErrorCode.PARAM_INVALID.getCode().intValue(), r.errorCode);

        // Clearing the active network makes the otherwise valid call fail with NO_NETWORK.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        r = startAuth(param(), 51, 3);
        assertEquals(ErrorCode.NO_NETWORK.getCode().intValue(), r.errorCode);

        // None of the four calls reached the server.
        assertEquals(before, authCalls(backend));
    }

    @Test
    public void theSignedLicenceCheckIsRefusedForAuthAndFaceLogin() throws Exception {
        Backend backend = TestSupport.backend();
        Frames.Recorder auth = startAuth(param(), 51, 3);
        Frames.Recorder login = new Frames.Recorder();
        LivenessOperation live = new LivenessOperation();
        live.setSaveActionImage(false);
        new AuthEngine().faceLogin(param(), live, login);
        // errorCode starts at -1 in Recorder, so any other value means notifyEngineError has fired
        // for that call.
        TestSupport.waitUntil(() -> auth.errorCode != -1 && login.errorCode != -1);

        for (Frames.Recorder r : new Frames.Recorder[]{auth, login}) {
            assertEquals(ErrorCode.AUTH_ERROR.getCode().intValue(), r.errorCode);
            assertEquals("鉴权失败", r.errorMsg);
            assertEquals("appKey未授权，鉴权失败", r.errorDetail);
            // The events list must be exactly ["error"], meaning no other callback fired.
            assertTrue(r.events.equals(Arrays.asList("error")));
        }
        int checked = 0;
        for (Backend.Call call : backend.calls) {
            // Only this app key's licence checks with this trace id are checked, so calls from
            // other tests are skipped.
            if (!call.path.endsWith("/YOUR_APP_KEY/sdk_auth") || !"trace-1".equals(call.param("trace_id"))) {
                continue;
            }
            // Rebuilds the signed set from every parameter except signature. That set is composed
            // with "POST" and signed with the secret, and the result must equal the signature that
            // was sent.
            JSONObject signed = new JSONObject();
            for (Map.Entry<String, String> e : call.params.entrySet()) {
                if (!e.getKey().equals("signature")) {
                    signed.put(e.getKey(), e.getValue());
                }
            }
            assertEquals(HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(signed, "POST"), "YOUR_SECRET_KEY"),
                    call.param("signature"));
            checked++;
        }
        // Two matching requests: one for startAuth and one for faceLogin.
        assertEquals(2, checked);
    }
}
