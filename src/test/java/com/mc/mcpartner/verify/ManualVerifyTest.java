/*
 * Drives AuthenActivity through real-name verification against the shared backend. fill() enters a
 * name and an ID number, and takePhoto from VerifyTestBase fills an image slot, each photo taking
 * one upload. The first test submits all three photos, then checks the backend's verify and tabs
 * sections under M10001 and that a freshly opened screen shows the under-review dialog. The second
 * test checks that a missing back photo is reported by toast before any backend call.
 */
package com.mc.mcpartner.verify;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.AuthenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Verify by hand: three ID photos from the camera, uploaded, then submitted for review. */
@RunWith(RobolectricTestRunner.class)
public class ManualVerifyTest extends VerifyTestBase {

    /**
     * Each call builds and sets up a fresh screen, so both tests start with name and ID number
     * present and differ only in which photos exist.
     */
    private AuthenActivity fill() {
        AuthenActivity activity = Robolectric.buildActivity(AuthenActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_edit)).setText("张伙伴");
        ((EditText) activity.findViewById(R.id.authen_edit)).setText("11010519491231002X");
        return activity;
    }

    @Test
    public void threePhotosAreUploadedAndTheSubmissionIsUnderReview() throws Exception {
        AuthenActivity activity = fill();
        int before = uploads();
        for (int slot : new int[]{R.id.front_img, R.id.back_img, R.id.hand_img}) {
            takePhoto(activity, slot);
        }
        // Counted from before the taps, so uploads made by earlier tests don't matter: three slots
        // must raise the /upload/img count by exactly three.
        assertEquals(before + 3, uploads());
        activity.findViewById(R.id.submit_text).performClick();
        // Submission completes asynchronously, so the success dialog is polled for rather than
        // checked right after the click.
        TestSupport.waitUntil(() -> dialogShows("提交成功，正在审核中！"));

        JSONObject state = backend.section("verify").getJSONObject("users").getJSONObject("M10001");
        assertEquals("S", state.getString("state"));
        assertEquals("11010519491231002X", state.getString("idCard"));
        assertTrue(state.getString("faceImg").startsWith(TestSupport.backend().base() + "/img/sm/"));
        assertTrue(state.getString("personImg").startsWith(TestSupport.backend().base() + "/img/sm/"));
        assertEquals("S", backend.section("tabs").getJSONObject("profiles").getJSONObject("M10001").getString("smStat"));

        // A second, brand-new screen must show the under-review dialog during its own setup, once
        // the backend holds state S.
        Robolectric.buildActivity(AuthenActivity.class).setup();
        assertTrue(dialogShows("正在审核中！"));
    }

    @Test
    public void aMissingPhotoIsAskedFor() throws Exception {
        AuthenActivity activity = fill();
        takePhoto(activity, R.id.front_img);
        int calls = backend.calls.size();
        activity.findViewById(R.id.submit_text).performClick();
        assertEquals("请上传身份证背面照", ShadowToast.getTextOfLatestToast());
        // An unchanged call count shows the missing back photo was caught on the device and no
        // request was sent.
        assertEquals(calls, backend.calls.size());
    }
}
