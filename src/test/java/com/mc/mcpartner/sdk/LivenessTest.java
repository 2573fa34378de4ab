/*
 * Runs the SDK's liveness screen under CopyingBitmapShadow, with authParms plus a name and id
 * number, and an edited-name JSON. After the start button is pressed, a loop feeds front-camera
 * frames and switches to the inverse checkerboard a couple of passes after each new prompt, until
 * the Recorder gets a liveness result. The test then checks the three prompts, the compare result
 * and face image, and the upload's command, name and modify_info. It also checks that the order
 * closes in the backend with its track events, and that opening a new order's BitmapInstance drops
 * the previous order's bitmap.
 */
package com.mc.mcpartner.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Liveness and compare behind the licence check: each requested action is prompted, the result and face go back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CopyingBitmapShadow.class)
public class LivenessTest {

    @Test
    public void promptsEachActionAndReturnsTheCompareResult() throws Exception {
        Backend backend = TestSupport.backend();
        Frames.installCameras();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Frames.Recorder recorder = new Frames.Recorder();
        CommonEngine.zqEngineCallback = recorder;

        SpecifyParms parms = Frames.authParms("ORDER-LIVE-1");
        parms.setName("李伙伴");
        parms.setId_no("11010519491231002X");
        Intent intent = new Intent(app, ZQFaceLivenessActivity.class);
        intent.putExtra("specify_parms", parms);
        // This JSON must come back unchanged as the upload's modify_info parameter.
        intent.putExtra("newIdCardInfo", "{\"name\":\"李伙伴\"}");
        ActivityController<ZQFaceLivenessActivity> controller = Robolectric.buildActivity(ZQFaceLivenessActivity.class, intent).setup();
        ZQFaceLivenessActivity activity = controller.get();
        // Pressing start opens the front camera that is looked up next.
        activity.findViewById(R.id.tv_start_face).performClick();

        Camera camera = Frames.cameraOf(activity, "mFaceScanner.mCamera");
        assertNotNull("the scanner opened the front camera", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Two frames that differ in every square; switching between them is the movement the
        // scanner sees.
        byte[][] frames = {Frames.checkerboard(size.width, size.height, false), Frames.checkerboard(size.width, size.height, true)};
        TextView tip = activity.findViewById(R.id.tv_action_tip);
        // LinkedHashSet keeps the first-seen order and drops repeated texts.
        Set<String> prompts = new LinkedHashSet<>();
        tip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records every text the tip passes through, not only the final one.
                prompts.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Gives the liveness run up to 90 seconds of wall time.
        long end = System.currentTimeMillis() + 90000;
        // The face holds still until an action is prompted, then moves (the other frame) a moment later.
        int face = 0;
        int promptSeen = 0;
        boolean acted = false;
        String last = "";
        for (int i = 0; recorder.liveness == null && System.currentTimeMillis() < end; i++) {
            // A hidden tip counts as an empty prompt, so hiding the tip also counts as a change.
            String prompt = tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
            // On a new prompt, note the pass it appeared in and clear acted, so the face can move
            // again.
            if (!prompt.equals(last)) {
                last = prompt;
                promptSeen = i;
                acted = false;
            } else if (!prompt.isEmpty() && !acted && i - promptSeen >= 2) {
                face = 1 - face;
                acted = true;
            }
            // Frames stop once the screen is finishing.
            if (!activity.isFinishing()) {
                shadowOf(camera).invokePreviewCallback(frames[face]);
            }
            Thread.sleep(20);
            // Each pass runs 400 ms of main-looper time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertTrue(prompts.toString(), prompts.contains("眨眼睛"));
        assertTrue(prompts.toString(), prompts.contains("露齿微笑"));
        assertTrue(prompts.toString(), prompts.contains("左右摇头45度"));
        assertEquals(ErrorCode.SUCCESS.getCode().intValue(), recorder.livenessCode);
        // The similarity must be 0.91, within 0.001.
        assertEquals(0.91f, recorder.liveness.getSimilarity(), 0.001f);
        assertNotNull(recorder.liveness.getFaceImage());

        Backend.Call upload = null;
        for (Backend.Call call : backend.calls) {
            // Keeps the last request that carried live_image.
            if (call.path.endsWith("/sdk_faceid") && call.files.containsKey("live_image")) {
                upload = call;
            }
        }
        assertNotNull(upload);
        assertEquals("liveness,liveness_detect,face_compare,face_feature,modify_info", upload.param("command"));
        assertEquals("李伙伴", upload.param("name"));
        assertEquals("{\"name\":\"李伙伴\"}", upload.param("modify_info"));
        // The screen finishes itself after reporting the result.
        TestSupport.waitUntil(activity::isFinishing);

        controller.pause().stop().destroy();
        // The order is read after the screen is destroyed, and the test waits until the backend
        // marks it closed.
        JSONObject order = backend.section("faceSdk").getJSONObject("orders").getJSONObject("ORDER-LIVE-1");
        TestSupport.waitUntil(() -> order.getBooleanValue("closed"));
        assertTrue(order.getJSONArray("track_events").toString().contains("liveness_detect"));

        // the next order lets go of this one's images
        assertNotNull(BitmapInstance.getInstance("ORDER-LIVE-1").getLivenessBitmap());
        // Requesting a new order id drops the previous order's bitmap, as the next check shows.
        BitmapInstance.getInstance("ORDER-LIVE-2");
        assertNull(BitmapInstance.getInstance("ORDER-LIVE-1").getLivenessBitmap());
    }
}

