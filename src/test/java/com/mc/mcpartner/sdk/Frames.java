package com.mc.mcpartner.sdk;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.common.model.SpecifyParms;

import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Camera frames, session settings and a result recorder for the SDK tests. */
final class Frames {

    private Frames() {
    }

    /** A back camera (id 0) and a front camera (id 1), as the scanners open them. */
    static void installCameras() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** An NV21 frame: a sharp checkerboard (or its inverse) in the luma plane, neutral chroma. */
    static byte[] checkerboard(int width, int height, boolean inverse) {
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = ((x / 8) + (y / 8)) % 2 == 0;
                frame[y * width + x] = (byte) (dark ^ inverse ? 40 : 200);
            }
        }
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    /** The camera a scanner (or any object with a Camera field up its class chain) holds. */
    static Camera cameraOf(Object holder, String field) throws Exception {
        Object target = holder;
        for (String name : field.split("\\.")) {
            target = field(target, name);
        }
        return (Camera) target;
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The session settings that AuthEngine.startAuth hands to the first screen for AuthActivity's call. */
    static SpecifyParms authParms(String orderId) {
        SpecifyParms p = new SpecifyParms();
        p.setZqOrderId(orderId);
        p.setAppKey("YOUR_APP_KEY");
        p.setSecretKey("YOUR_SECRET_KEY");
        p.setAuth(true);
        p.setOcr_first(true);
        p.setOcr_text_display(true);
        p.setNeedUserGuide(false);
        p.setNeedFaceCompare(true);
        p.setIdCardOperation(51);
        p.setDisplayInfo(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8)));
        p.setModifyInfo(new HashSet<>(Arrays.asList(1, 2)));
        p.setActionNum(3);
        p.setActions(new HashSet<>(Arrays.asList(0, 1, 6)));
        p.setMySaveActionImage(false);
        p.setCompareImageType(2);
        return p;
    }

    /** Every text shown in a view tree. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Records what the SDK reports to its caller. */
    static class Recorder implements ZQEngineCallback {
        final List<String> events = new ArrayList<>();
        int errorCode = -1;
        String errorMsg;
        String errorDetail;
        IDCardFrontInfo front;
        IDCardBackInfo back;
        NewIDCardInFo modified;
        LivenessCompareInfo liveness;
        int livenessCode = -1;

        @Override
        public void notifyEngineError(int code, String msg, String detail) {
            events.add("error");
            errorCode = code;
            errorMsg = msg;
            errorDetail = detail;
        }

        @Override
        public void notifyIDCardFrontResult(int code, String msg, String detail, String orderId, IDCardFrontInfo info) {
            events.add("front:" + code);
            if (code == ErrorCode.SUCCESS.getCode()) {
                front = info;
            }
        }

        @Override
        public void notifyIDCardBackResult(int code, String msg, String detail, String orderId, IDCardBackInfo info) {
            events.add("back:" + code);
            if (code == ErrorCode.SUCCESS.getCode()) {
                back = info;
            }
        }

        @Override
        public void notifyIDCardModifyResult(int code, String msg, String detail, String orderId, NewIDCardInFo info) {
            events.add("modify:" + code);
            modified = info;
        }

        @Override
        public void notifyLivenessCompareResult(int code, String msg, String detail, String orderId, LivenessCompareInfo info) {
            events.add("liveness:" + code);
            livenessCode = code;
            liveness = info;
        }
    }
}
