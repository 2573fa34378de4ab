/*
 * After login, clicking tv_auth on AuthActivity must end in a dialog that shows "鉴权失败". The test
 * then finds the licence-check request and checks its service code, trace id and notify URL.
 * Finally it checks that no other screen was started.
 */
package com.mc.mcpartner.sdk;

import android.app.Dialog;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** AuthActivity starts the SDK; the vendor's licence check refuses the app key and the screen shows the SDK's error. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Test
    public void startingVerificationEndsInTheRefusedKeyError() {
        TestSupport.login();
        Backend backend = TestSupport.backend();
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        activity.findViewById(R.id.tv_auth).performClick();

        // The dialog appears only after the asynchronous check. Frames.texts collects the visible
        // texts in its decor view.
        TestSupport.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && Frames.texts(dialog.getWindow().getDecorView()).contains("鉴权失败");
        });
        Backend.Call auth = null;
        // Keeps the last matching call, so earlier licence checks in the same backend log are
        // passed over.
        for (Backend.Call call : backend.calls) {
            if (call.path.equals("/sdk/faceid/3.0/YOUR_APP_KEY/sdk_auth")) {
                auth = call;
            }
        }
        assertNotNull(auth);
        assertEquals("sdk_faceid", auth.param("service_code"));
        assertEquals("414729017128648704", auth.param("trace_id"));
        // The notify URL is the backend base plus the shiming.do path with the logged-in merchant
        // id M10001.
        assertEquals(backend.base() + "/McangPartner/shiming.do?action=getZqznAPI&merId=M10001", auth.param("notify_url"));
        // getNextStartedActivity returning null means the activity started nothing.
        assertNull("no SDK screen was opened", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
