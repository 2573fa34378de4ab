package com.mc.mcpartner.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.alibaba.fastjson.JSONObject;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.model.IDCardText;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;
import com.mc.mcpartner.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ID-card scan behind the licence check: front, then back, from camera frames; recognition by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IdCardOcrTest {

    @Test
    public void scansFrontThenBackAndOpensTheReview() throws Exception {
        Backend backend = TestSupport.backend();
        Frames.installCameras();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Frames.Recorder recorder = new Frames.Recorder();
        CommonEngine.zqEngineCallback = recorder;

        Intent intent = new Intent(app, ZQOcrActivity.class);
        intent.putExtra("specify_parms", Frames.authParms("ORDER-OCR-1"));
        ActivityController<ZQOcrActivity> controller = Robolectric.buildActivity(ZQOcrActivity.class, intent).setup();
        ZQOcrActivity activity = controller.get();
        Camera camera = Frames.cameraOf(activity, "mCardScanner.mCamera");
        assertNotNull("the scanner opened the back camera", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = Frames.checkerboard(size.width, size.height, false);

        long end = System.currentTimeMillis() + 20000;
        while (recorder.back == null && System.currentTimeMillis() < end) {
            if (Frames.cameraOf(activity, "mCardScanner.mCamera") != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            Thread.sleep(60);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals("张伙伴", recorder.front.getName());
        assertEquals("11010519491231002X", recorder.front.getIdNo());
        assertNotNull(recorder.front.getCardImage());
        assertEquals("北京市公安局朝阳分局", recorder.back.getIssuedBy());

        JSONObject order = backend.section("faceSdk").getJSONObject("orders").getJSONObject("ORDER-OCR-1");
        assertEquals("张伙伴", order.getJSONObject("front").getString("name"));
        assertEquals("2015.01.01-2035.01.01", order.getJSONObject("back").getString("valid_date"));
        boolean sentImages = false;
        for (Backend.Call call : backend.calls) {
            if (call.path.endsWith("/YOUR_APP_KEY/sdk_faceid") && call.files.containsKey("back_image")) {
                sentImages = call.param("signature") != null;
            }
        }
        assertTrue(sentImages);

        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(ZQCardInfoActivity.class.getName(), review.getComponent().getClassName());
        IDCardText text = (IDCardText) review.getSerializableExtra("idcardtext");
        assertEquals("张伙伴", text.getName());
        assertEquals("2015.01.01-2035.01.01", text.getValidDate());
    }
}

