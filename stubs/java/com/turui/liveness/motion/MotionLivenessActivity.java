/*
 * Stand-in for the Turui motion-liveness screen (com.turui.liveness, not served here). The real
 * library runs its liveness check on the front camera and leaves the captured face as a .jpg in
 * RESULT_PATH, answering RESULT_OK, or answers an error code (3: camera error). This stand-in
 * takes the face from the front camera's preview: the first frame is written to RESULT_PATH as a
 * JPEG and the screen answers RESULT_OK; with no front camera it answers 3.
 */
package com.turui.liveness.motion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

public class MotionLivenessActivity extends Activity implements Camera.PreviewCallback {

    public static final String RESULT_PATH = new File(Environment.getExternalStorageDirectory(), "turui/liveness").getPath();

    private static final int RESULT_CAMERA_ERROR = 3;

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setText("请正对屏幕，保持光线充足");
        setContentView(tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                }
            }
            if (camera == null) {
                throw new RuntimeException("no front camera");
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            setResult(RESULT_CAMERA_ERROR);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null || isFinishing()) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            File dir = new File(RESULT_PATH);
            dir.mkdirs();
            for (File old : dir.listFiles()) {
                old.delete();
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, "live_" + System.currentTimeMillis() + ".jpg"))) {
                toBitmap(data, size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            setResult(RESULT_CAMERA_ERROR);
        }
        release();
        finish();
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The grey image of an NV21 frame's luma plane. */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = nv21[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
