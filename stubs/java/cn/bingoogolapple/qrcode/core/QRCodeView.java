/*
 * Stand-in for BGA QRCode's QRCodeView (cn.bingoogolapple.qrcode, not served here): a scanner
 * view that takes frames from the back camera (android.hardware.Camera, NV21 previews) and hands
 * each frame to processData for decoding; the first decoded text goes to the delegate on the main
 * thread. decodeQRCode decodes a given image the same way.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    protected Camera mCamera;
    protected Delegate mDelegate;
    private boolean spotting;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            int back = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    back = i;
                    break;
                }
            }
            if (back < 0) {
                throw new RuntimeException("no back camera");
            }
            mCamera = Camera.open(back);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void startSpot() {
        startCamera();
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void stopSpot() {
        spotting = false;
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        deliver(processData(data, size.width, size.height));
    }

    /** Decodes an image given to the scanner instead of a camera frame. */
    public void decodeQRCode(Bitmap bitmap) {
        deliver(processBitmapData(bitmap));
    }

    private void deliver(final String result) {
        if (result == null) {
            return;
        }
        spotting = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(result);
                }
            }
        });
    }

    /** Decodes one NV21 frame; null when it holds no code. */
    protected abstract String processData(byte[] data, int width, int height);

    protected abstract String processBitmapData(Bitmap bitmap);
}
