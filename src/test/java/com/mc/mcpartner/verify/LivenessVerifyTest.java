/*
 * Runs real-name verification with a liveness check. takePhoto, the backend and dialogShows come
 * from VerifyTestBase. The test sets up a front camera, fills the ID photo with takePhoto and
 * opens the liveness screen. It feeds that screen one made-up preview frame through the shadow
 * camera and hands the screen's result back to NewAuthActivity. It then submits, finds the last
 * hcloudFaceShiming call to shiming.do, and checks that both images were sent and that the backend
 * marks M10001 as verified.
 */
package com.mc.mcpartner.verify;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.NewAuthActivity;
import com.turui.liveness.motion.MotionLivenessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Verify with liveness: the ID photo from the camera, the face from the liveness screen, submitted together. */
@RunWith(RobolectricTestRunner.class)
public class LivenessVerifyTest extends VerifyTestBase {

    @Test
    public void idPhotoAndLivenessFaceAreSubmitted() throws Exception {
        // Clearing camera info and registering one front-facing camera at index 0 ensures that the
        // liveness screen has a front camera to open.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        NewAuthActivity activity = Robolectric.buildActivity(NewAuthActivity.class).setup().get();
        takePhoto(activity, R.id.iv_front);

        activity.findViewById(R.id.iv_live).performClick();
        Intent liveIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MotionLivenessActivity.class.getName(), liveIntent.getComponent().getClassName());
        MotionLivenessActivity live = Robolectric.buildActivity(MotionLivenessActivity.class, liveIntent).setup().get();
        // The screen's private camera field is read by reflection, so this depends on the field
        // being named camera.
        Field field = MotionLivenessActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(live);
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A 4:2:0 YUV frame needs width × height luma bytes plus half as many chroma bytes; at
        // 640×480 that is 307200 × 3 / 2 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Fills only the luma plane with a horizontal ramp from 0 at the left edge toward 255
            // at the right; column 320 of 640 gets 127. The chroma bytes stay zero.
            frame[i] = (byte) ((i % size.width) * 255 / size.width);
        }
        // A single delivered frame must make the liveness screen finish with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        // Robolectric does not deliver results between activities, so the OK result is passed to
        // the verification screen by hand.
        shadowOf(activity).receiveResult(liveIntent, Activity.RESULT_OK, null);

        activity.findViewById(R.id.tv_auth).performClick();
        TestSupport.waitUntil(() -> dialogShows("实名认证成功"));

        Backend.Call submit = null;
        // The loop keeps the last matching call, so any earlier submission is ignored.
        for (Backend.Call call : backend.calls) {
            if (call.path.endsWith("shiming.do") && "hcloudFaceShiming".equals(call.param("action"))) {
                submit = call;
            }
        }
        assertNotNull(submit);
        assertTrue(submit.param("idcard_image").length() > 0);
        assertTrue(submit.param("face_image").length() > 0);
        // The backend's "verify" section must now hold state "T" for M10001 and a non-zero stored
        // face image size.
        JSONObject state = backend.section("verify").getJSONObject("users").getJSONObject("M10001");
        assertEquals("T", state.getString("state"));
        assertTrue(state.getIntValue("faceImageSize") > 0);
    }
}
