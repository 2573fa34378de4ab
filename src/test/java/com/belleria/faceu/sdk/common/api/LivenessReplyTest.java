/*
 * Checks that a liveness reply flagged as successful but carrying an empty data object reaches the
 * caller as a failure that carries the request's order id. It also checks that no success callback
 * fires at all. The test builds a LivenessAsyncTask with a callback that records events, feeds
 * processResultObject the JSON directly, and compares the recorded list.
 */
package com.belleria.faceu.sdk.common.api;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A liveness reply always reaches the caller, also when a field is missing. */
@RunWith(RobolectricTestRunner.class)
public class LivenessReplyTest {

    @Test
    public void aSuccessWithoutTheScoreEndsInTheFailCallback() throws Exception {
        // Every success overload records the same event, so the assertion fails whichever overload
        // the task might call.
        final List<String> events = new ArrayList<>();
        LivenessRequest request = new LivenessRequest();
        request.setOrderId("ORDER-REPLY-1");
        LivenessAsyncTask task = new LivenessAsyncTask(RuntimeEnvironment.getApplication(), 0, "k", "s", "t", request,
                new LivenessCallback() {
                    public void notifyLivenessSuccess(String orderId, String score, String similarity, String feature) {
                        events.add("success");
                    }

                    public void notifyLivenessSuccess(String orderId, String score, String feature, int unused) {
                        events.add("success");
                    }

                    public void notifyLivenessSuccess(String orderId, String score, String similarity, String verifyStatus,
                                                      String reason, String reasonCode, String realAuthSimilarity, String feature) {
                        events.add("success");
                    }

                    public void notifyLivenessSuccess(String orderId, String score, String verifyStatus, String reason,
                                                      String reasonCode, String realAuthSimilarity, String feature) {
                        events.add("success");
                    }

                    public void notifyLivenessFail(String orderId, String errorCode, String message) {
                        events.add("fail:" + orderId);
                    }
                });
        // Calling processResultObject directly means the JSON is the only input: success is true,
        // but data holds no fields at all.
        task.processResultObject(new JSONObject("{\"success\":true,\"data\":{}}"));
        // A single entry naming ORDER-REPLY-1 shows that the order id is passed through and that
        // nothing else fired.
        assertEquals("[fail:ORDER-REPLY-1]", events.toString());
    }
}
