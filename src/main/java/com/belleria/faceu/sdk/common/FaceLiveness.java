package com.belleria.faceu.sdk.common;

import android.content.Context;
import android.graphics.Rect;

import com.belleria.faceu.sdk.common.model.FaceInfo;

/**
 * Stand-in for the vendor's native face-liveness engine (libzqzn_faceu_auth.so, not available
 * here). It works on the NV21 frame in Java: a face counts as present when the centre of the
 * frame has detail (sharpness); an action counts as done when the face region changes clearly
 * from the first frame seen after the action was set, and as wrong when the face is lost.
 * faceDetect returns 1 for a done action, -1 for a wrong one, 0 otherwise.
 */
public class FaceLiveness {

    public interface FaceChangeListener {
        void onLoseFace();

        void onDetectFace(boolean exist);
    }

    private static final float FACE_MIN_SHARPNESS = 4f;
    private static final float ACTION_MIN_CHANGE = 12f;

    private FaceChangeListener listener;
    private int type = -1;
    private byte[] reference;
    private boolean hadFace;

    public void initModule(Context context, FaceChangeListener listener) {
        this.listener = listener;
    }

    public synchronized void setType(int action) {
        type = action;
        reference = null;
    }

    public synchronized int faceDetect(byte[] nv21, int width, int height, FaceInfo faceInfo, boolean checkAction) throws NativeException {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            throw new NativeException("图像数据无效");
        }
        int size = Math.min(width, height) / 2;
        Rect face = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        boolean hasFace = ImageUtil.sharpness(nv21, width, face) >= FACE_MIN_SHARPNESS;
        faceInfo.hasFace = hasFace;
        faceInfo.isFaceToScreen = hasFace;
        faceInfo.faceX = face.left;
        faceInfo.faceY = face.top;
        faceInfo.faceSize = size;
        FaceChangeListener l = listener;
        if (l != null) {
            l.onDetectFace(hasFace);
            if (hadFace && !hasFace) {
                l.onLoseFace();
            }
        }
        hadFace = hasFace;
        if (!checkAction || type < 0) {
            return 0;
        }
        if (!hasFace) {
            return reference == null ? 0 : -1;
        }
        if (reference == null) {
            reference = new byte[width * height];
            System.arraycopy(nv21, 0, reference, 0, reference.length);
            return 0;
        }
        long diff = 0;
        for (int y = face.top; y < face.bottom; y++) {
            for (int x = face.left; x < face.right; x++) {
                int i = y * width + x;
                diff += Math.abs((nv21[i] & 0xff) - (reference[i] & 0xff));
            }
        }
        return (float) diff / (size * size) >= ACTION_MIN_CHANGE ? 1 : 0;
    }

    public void releaseModule() {
        listener = null;
    }
}
