/*
 * Drives the SDK's web-view module the way a host web app would. Each jsmethod call gets a
 * UZModuleContext whose callback appends the reply to one shared list. The test waits for each
 * reply before making the next call, so replies line up by index with the calls. The three start
 * calls are each refused by the licence check with AUTH_ERROR, and getVersion returns a version
 * string.
 */
package com.mc.mcpartner.sdk;

import android.app.Activity;

import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.inf.ApiCloudAuthEngine;
import com.mc.mcpartner.TestSupport;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The APICloud host's part: it loads the module for its web view and calls jsmethod_startAuth,
 * jsmethod_startLiveness and jsmethod_startOcr as the web app would, printing each reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCloudHostExampleTest {

    @Test
    public void eachJsMethodRepliesThroughItsModuleContext() throws Exception {
        // The backend is started before the module sends any request.
        TestSupport.backend();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The module is built on a web view attached to a real Robolectric activity.
        ApiCloudAuthEngine module = new ApiCloudAuthEngine(new UZWebView(host));
        List<JSONObject> replies = new ArrayList<>();
        // JSON fragment shared by the three start calls; each call wraps it in braces and adds its
        // own operation objects.
        String common = "\"appKey\":\"demo-app\",\"secretKey\":\"demo-secret\",\"traceId\":\"js-1\",\"needUserGuide\":false";

        module.jsmethod_startAuth(call(replies, "{" + common + ",\"idCardOperation\":{\"mode\":\"FRONT_RECOGNIZE_BACK_RECOGNIZE\"},"
                + "\"livenessOperation\":{\"actionNum\":2,\"actions\":\"0,1,6\"}}"));
        TestSupport.waitUntil(() -> replies.size() == 1);
        module.jsmethod_startLiveness(call(replies, "{" + common + ",\"livenessOperation\":{\"actionNum\":1,\"actions\":\"0\",\"isCompare\":false}}"));
        TestSupport.waitUntil(() -> replies.size() == 2);
        module.jsmethod_startOcr(call(replies, "{" + common + ",\"idCardOperation\":{\"mode\":\"BACK_RECOGNIZE\"}}"));
        TestSupport.waitUntil(() -> replies.size() == 3);
        // There is no wait after this call, so the check on replies.get(3) passes only if
        // getVersion replies before returning.
        module.jsmethod_getVersion(call(replies, "{}"));

        // The first three replies must all carry the same refusal code and detail.
        for (int i = 0; i < 3; i++) {
            assertEquals(ErrorCode.AUTH_ERROR.getCode().intValue(), replies.get(i).getInt("resultCode"));
            assertEquals("appKey未授权，鉴权失败", replies.get(i).getString("resultDetail"));
        }
        assertEquals("v4.1-20190403.001", replies.get(3).getString("version"));
    }

    private static UZModuleContext call(final List<JSONObject> replies, String args) throws Exception {
        // The callback records err when it is non-null and ret otherwise, so errors and normal
        // results land in one list in arrival order.
        return new UZModuleContext(new JSONObject(args), (ret, err, delete) -> {
            System.out.println("reply: ret=" + ret + " err=" + err);
            replies.add(err != null ? err : ret);
        });
    }
}
