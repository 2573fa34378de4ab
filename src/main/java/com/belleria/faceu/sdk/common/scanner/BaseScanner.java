/*
 * Opens an Android camera through the legacy Camera API and streams its preview frames to a
 * subclass for scanning. Subclasses supply the camera id, the height-to-width ratio used to pick a
 * preview size, and the per-frame work. resumeScanning calls prepareScanner to connect with
 * retries and fix the preview size, then queues one reusable frame buffer and registers the
 * surface callbacks. Preview starts either in resumeScanning, when the surface already exists, or
 * later in surfaceCreated. Each frame goes through onPreviewFrame to onPreview and its buffer is
 * re-queued. pauseScanning or endScanning releases the camera, and the static preview size is
 * shared by all instances and by the focus-area mapping.
 */
package com.belleria.faceu.sdk.common.scanner;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.belleria.faceu.sdk.common.ZQLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a real-time camera preview to scanners that inherit from this class
 * Handles the life-cycle and basic settings of the camera.
 */
public abstract class BaseScanner implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = BaseScanner.class.getSimpleName();

    /**
     * Preview size chosen in {@link BaseScanner#prepareScanner},
     * also used to map focus rects to camera area coordinates.
     */
    public static int mPreviewWidth = 0;
    public static int mPreviewHeight = 0;
    Rect fouceRect;
    public int screenWidth = 0;
    public int screenHeight = 0;
    static final int ORIENTATION_PORTRAIT = 1;
    /**
     * Set by the constructor and setDeviceOrientation; within this class it is read only through
     * getDeviceOrientation.
     */
    protected int mFrameOrientation = ORIENTATION_PORTRAIT;
    /**
     * Reset to true by prepareScanner and makePreviewGo; nothing in this class sets it to false.
     */
    protected boolean mFirstPreviewFrame = true;
    protected Camera mCamera = null;
    /**
     * True from pauseScanning until the next resumeScanning; focusOnRect does nothing while it is
     * set.
     */
    private boolean isCameraRelease = false;
    protected Context context;

    protected SurfaceHolder holder;
    private long captureStart;
    private int numAutoRefocus, numManualRefocus;
    private int numManualTorchChange;
    private int numFramesSkipped;
    private MediaRecorder mMediaRecorder;
    /**
     * The four capability flags are filled from the camera parameters in resumeScanning and are
     * consulted by the focus and metering methods.
     */
    boolean canSetFocus = false;
    boolean canSetFocusMetering = false;
    boolean canAutoFocus = false;
    boolean canContinueFocus = false;
    /**
     * Forced to true in resumeScanning when FOCUS_MODE_AUTO is unsupported.
     */
    protected boolean mAutoFocusSuccess = true;
    /**
     * In preview pixel coordinates; it is handed to focusOnRect on every preview start, and null
     * means no focus area.
     */
    protected Rect mFocusRect = null;
    /**
     * When false, frames skip onPreview, but their buffer is still returned to the camera.
     */
    public boolean mRecognize=true;
    /**
     * Time of the last applied focus area, used by focusOnRect to enforce a 1500 ms gap.
     */
    long beforeAutoFocusTime = 0;
    long beforeSizeChangeTime = 0;
    int sizeChangeIndex = 1;

    private static boolean processingInProgress = false;

    /**
     * isAutoFocusing reports true while the start time is later than the completion time;
     * prepareScanner zeroes both.
     */
    private long mAutoFocusStartedAt;
    private long mAutoFocusCompletedAt;


    /**
     * A single buffer is queued with addCallbackBuffer, so only one frame is in flight at a time.
     * It is dropped on pause so the next resume sizes a new one.
     */
    private byte[] mPreviewBuffer;

    /**
     * connectToCamera retries every 50 ms for up to 5000 ms, which gives about 100 attempts.
     */
    private static final int CAMERA_CONNECT_TIMEOUT = 5000; // ms
    private static final int CAMERA_CONNECT_RETRY_INTERVAL = 50; // ms

    /**
     * Set only by surfaceCreated while a camera is held, and cleared by surfaceDestroyed.
     */
    private boolean isSurfaceValid = false;

    /**
     * Caches the screen size from the display metrics and fixes the camera index by calling the
     * subclass's getCameraId during base construction.
     */
    public BaseScanner( Context context, int orientation) {
        super();
        this.context = context;
        mMediaRecorder = new MediaRecorder();
        mFrameOrientation = orientation;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        cameraId = getCameraId();
    }

    /**
     * The initializer runs before the constructor body, so the assignment from getCameraId in the
     * constructor is what remains.
     */
    int cameraId = 0;


    /**
     * Index passed to Camera.open. A negative index, or one at or above the camera count, makes
     * connectToCamera return null at once without retrying.
     */
    abstract int getCameraId();

    /**
     * Loops until a camera opens or the timeout passes. A RuntimeException from the camera service
     * waits retryInterval and tries again. Any other exception ends the loop. No cameras or an
     * invalid id returns null immediately.
     */
    private Camera connectToCamera(final int retryInterval, final int timeout) {
        Camera camera = null;
        long startTime = System.currentTimeMillis();
        do {
            try {
                // 查询摄像头个数：api>=9 用 getNumberOfCameras()，否则系统有相机特性时算作 1 个
                int cameras = 0;
                // Below API 9 there is no camera count, so the presence of the camera feature
                // counts as one camera.
                if(Build.VERSION.SDK_INT >= 9){
                    cameras = Camera.getNumberOfCameras();
                }else{
                    cameras = context.getPackageManager().hasSystemFeature("android.hardware.camera") ? 1 : 0;
                }
                ZQLog.i(TAG, "connectToCamera: getNumberOfCameras="+cameras);
                if (cameras > 0 && cameraId >= 0) {
                    if (cameraId >= cameras) {
                        return null;
                    }
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    // Facing 0 is CAMERA_FACING_BACK; the facing is only logged here.
                    if (info.facing == 0) {
                        ZQLog.i(TAG, "CAMERA_FACING_BACK");

                    } else {
                        ZQLog.i(TAG, "CAMERA_FACING_FRONT");

                    }
                    // Camera.open throws a RuntimeException when the camera is busy or
                    // unavailable, which sends control to the retry branch.
                    camera = Camera.open(cameraId); // attempt to get a Camera instance
                }

                return camera;
            } catch (RuntimeException re) {
                ZQLog.w(TAG, "Wasn't able to connect to camera service. Waiting and trying again...");
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException ie) {
                    ZQLog.e(TAG, "Interrupted while waiting for camera", ie);
                }
                // Keep retrying until timeout...
            } catch (Exception e) {
                ZQLog.e(TAG, "Unexpected exception. Please report it as a GitHub issue", e);
                break;
            }
        } while (System.currentTimeMillis() - startTime < timeout);
        ZQLog.w(TAG,"camera connect timeout");
        return null;
    }
    /**
     * 连接相机，并设置显示方向和预览尺寸。
     */
    public void prepareScanner( ) throws Exception {
        // The counters are reset on every call, but connection and configuration happen only when
        // no camera is held, so a second call keeps the first setup.
        mFirstPreviewFrame = true;
        mAutoFocusStartedAt = 0;
        mAutoFocusCompletedAt = 0;
        numManualRefocus = 0;
        numAutoRefocus = 0;
        numManualTorchChange = 0;
        numFramesSkipped = 0;
        if ( mCamera
                == null) {
            mCamera = connectToCamera(CAMERA_CONNECT_RETRY_INTERVAL, CAMERA_CONNECT_TIMEOUT);
            if (mCamera == null) {
                ZQLog.e(TAG, "prepare scanner couldn't connect to camera!");
                // The exception makes resumeScanning return false.
                throw new Exception("connectToCamera Error");
            }
            setCameraDisplayOrientation(mCamera);
            Camera.Parameters cameraParameters = mCamera.getParameters();



            // Zoom is reset to its widest level on each new connection.
            cameraParameters.setZoom(0);

            ZQLog.d("zoom",cameraParameters.isZoomSupported()  +  "..." + cameraParameters.getZoomRatios()  +"..."+cameraParameters.getZoom()+"..."+cameraParameters.getMaxZoom());


            List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizeList = cameraParameters.getSupportedPictureSizes();
            if (pictureSizeList != null) {
                for (Camera.Size size : pictureSizeList) {
                    ZQLog.i(TAG, "getSupportedPictureSizes: Width=" + size.width +
                            "Height=" + size.height);
                }
            }
            if (sizes != null) {
                Camera.Size targetSize = null;
                for (Camera.Size size : sizes) {
                    ZQLog.i(TAG, "supportedPreviewSizes: Width=" + size.width +
                            "Height=" + size.height);
                    // Exact match of the ratio, with height widened to float. With getH2wRatio
                    // 0.5625, 1280x720 gives 1280*0.5625 = 720.0 and is kept, while 1280x960 is
                    // skipped.
                    if (size.height != size.width*getH2wRatio()){
                        continue;
                    }
                    // Among the matching sizes the widest wins; with <=, a later size of equal
                    // width replaces an earlier one.
                    if (targetSize == null ) {
                        targetSize = size;
                    } else if (targetSize.width <= size.width) {
                        targetSize = size;
                    }
                }
                if (targetSize == null) {
                    ZQLog.w(TAG, String.format("Didn't find a supported ratio with %s resolution, so forcing", getH2wRatio()));
                    // Falls back to the widest supported size, whatever its ratio.
                    for (Camera.Size size : sizes) {
                        if (targetSize == null || targetSize.width <= size.width) {
                            targetSize = size;
                        }
                    }
                }
                // Reached when the list is empty: the width defaults to 1280 and the height
                // follows the ratio, for example 1280*0.5625 = 720. If the list is null, the
                // static size from an earlier call (initially 0x0) stays.
                if (targetSize == null) {
                    mPreviewWidth = 1280;
                    mPreviewHeight = (int) (mPreviewWidth*getH2wRatio());
                }else {
                    mPreviewWidth = targetSize.width;
                    mPreviewHeight = targetSize.height;

                }
            }
            ZQLog.d(TAG,"prepareScanner: final size:" + mPreviewHeight + "*" + mPreviewWidth );
            cameraParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
            mCamera.setParameters(cameraParameters);

        }

    }
    /**
     * Ratios are in hundredths, where 100 means 1x; returns null when zoom is unsupported.
     */
    public List<Integer> getAllZoomRatio(Camera.Parameters parameters){
        if (parameters.isZoomSupported() ){

            return parameters.getZoomRatios();
          }
        return null;
    }
    /**
     * Returns -3 for a null list, -4 for an empty one, and 0 for ratio 1. Otherwise it returns the
     * first index whose ratio is at least the target while its predecessor is at most the target,
     * or -1 if none qualifies. For example, with [100,120,150,200] and ratio 1.3 the target is
     * 130, and index 2 (150, after 120) is returned.
     */
    public int getZoomIndexByZoomratio(float ratio,Camera.Parameters parameters){

        List<Integer> zoomRatios = getAllZoomRatio(parameters);
        if (zoomRatios==null){
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context,"获取zoom集合失败",0).show();
            return -3;
        }
        if (zoomRatios.size()<=0){
            Toast.makeText(context,"获取zoom集合为空",0).show();
            return -4;
        }else if (ratio==1){
            return 0;
        }
        for (int i = 1;i<zoomRatios.size();i++){
            if (zoomRatios.get(i)>= ratio*100
                    && zoomRatios.get(i-1)<= ratio*100){
                return i;
            }
        }
        return -1;
    }



    /**
     * 只要界面切换，就会调用该方法进行调整；
     * 首次切换或者再次进到前台， 都会调用；连接相机并准备预览。
     */
    public boolean resumeScanning( SurfaceHolder surfaceHolder) {
        // Connecting here means the preview size is known before the buffer below is sized.
        if (mCamera == null) {

            try {
                prepareScanner();
            } catch (Exception e) {
                return false;
            }
        }
        if (mCamera == null) {
            ZQLog.i(TAG, "null camera. failure");
            return false;
        }

        // Clearing the release flag lets focusOnRect apply areas again.
        isCameraRelease=false;

        this.holder = surfaceHolder;
        // Check if we need to initialize the preview buffer on the camera
        if (mPreviewBuffer == null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // Integer division turns bits into whole bytes: for NV21, getBitsPerPixel is 12, so
            // bpp is 1 and 1280x720 gives 1280*720*3/2 = 1,382,400 bytes, one NV21 frame.
            int bpp = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
            mPreviewBuffer = new byte[mPreviewWidth*mPreviewHeight *bpp * 3 / 2];
            mCamera.setParameters(parameters);
            mCamera.addCallbackBuffer(mPreviewBuffer);
        }
        // Called on every resume so the subclass can allocate storage matching the frame length.
        onInitCamera(mPreviewBuffer.length);
        // Registers for surfaceCreated and surfaceDestroyed, which start and stop the preview.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // In buffered mode the camera delivers a frame only when a queued buffer is free, so
        // onPreviewFrame must give the buffer back.
        mCamera.setPreviewCallbackWithBuffer(this);

        // Also resets white balance to auto, as setFlashOn always does.
        setFlashOn(false);

        captureStart = System.currentTimeMillis();


        Camera.Parameters parameters = mCamera.getParameters();
        // Focus and metering areas need a maximum count above zero; the flags gate doFocusArea.
        int maxNumFocusAreas = parameters.getMaxNumFocusAreas();
        canSetFocus = maxNumFocusAreas > 0;
        ZQLog.i(TAG, "triggerAutoFocus: getMaxNumFocusAreas="+ maxNumFocusAreas);

        int maxNumMeteringAreas = parameters.getMaxNumMeteringAreas();
        canSetFocusMetering = maxNumMeteringAreas > 0;
        ZQLog.i(TAG, "triggerAutoFocus: getMaxNumMeteringAreas="+ maxNumMeteringAreas);

        List<String> supportedFocusModes = parameters.getSupportedFocusModes();

        canAutoFocus = supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);

        if (!canAutoFocus) {
          mAutoFocusSuccess = true;
        }
        ZQLog.i(TAG, "triggerAutoFocus: 支持自动对焦="+((canAutoFocus == false) ? "false" : "true"));

        canContinueFocus = supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        ZQLog.i(TAG, "triggerAutoFocus: 支持连续对焦="+((canContinueFocus == false) ? "false" : "true"));


        // If the surface was created before this resume, preview starts now; otherwise
        // surfaceCreated starts it.
        if (isSurfaceValid) {
           makePreviewGo(surfaceHolder);
        }
        return true;
    }

    /**
     * 返回界面前置调用此方法，关闭相机。
     */
    public void pauseScanning( boolean turnOnFlash) {
        // A true turnOnFlash switches the torch off before release.
        if (turnOnFlash)
            setFlashOn(false);
        if (mCamera != null) {
            // Setting the flag before release stops focusOnRect from touching the camera being
            // closed.
            isCameraRelease = true;
            // Removing the callback stops onPreviewFrame before the camera is released.
            mCamera.setPreviewCallback(null);
            try {
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                ZQLog.w(TAG, "can't stop preview display", e);
            }
            mCamera.release();
            // The next resumeScanning allocates a fresh buffer for the new connection and preview
            // size.
            mPreviewBuffer = null;
            mCamera = null;
            // holder is the one stored by resumeScanning; unregistering it keeps later surface
            // events from reaching this scanner.
            holder.removeCallback(this);
            holder = null;
            // Called last, so the subclass sees the camera already gone.
            onReleaseCamera();

        }
    }





    /**
     * Binds the surface, applies the stored focus area before preview starts, then starts preview
     * and runs an autofocus pass. It returns false when binding or startup fails.
     */
    private boolean makePreviewGo(SurfaceHolder holder) {
        mFirstPreviewFrame = true;
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            ZQLog.e(TAG, "can't set preview display", e);
            return false;
        }
        try {
            focusOnRect(mFocusRect);
            mCamera.startPreview();

            doAutoFocus();
        } catch (RuntimeException re) {
            ZQLog.e(TAG, "startPreview failed on camera. Error: ", re);
            return false;
        }

        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // isSurfaceValid is set only when a camera is held at this moment.
        if (mCamera!=null) {
            isSurfaceValid=true;
            makePreviewGo(holder);

        }else {
            ZQLog.w(TAG, "CardScanner.surfaceCreated() - camera is null!");
        }

    }



    abstract void onPreview(byte[] data, Camera camera );

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ZQLog.d(TAG,String.format("Preview.surfaceChanged(holder?:%b, f:%d, w:%d, h:%d )", holder != null, format, width, height));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Only the preview is stopped; the camera stays open, and a later surfaceCreated restarts
        // it.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                ZQLog.e(TAG, "error stopping camera", e);
            }
        }
        isSurfaceValid = false;
    }



    /**
     * The same byte array is refilled after it is re-queued, so onPreview must not keep it past
     * its return. The buffer is re-queued on both the normal path and the exception path, so one
     * failed frame does not stop the stream.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

        ZQLog.i(TAG, String.format("Thread:%s,==================onPreviewFrame: BaseScanner==============",Thread.currentThread().getName()));
        processingInProgress = true;
        try {
            if (mRecognize) {
                onPreview(bytes, camera);
            }
            if (camera!=null){
                camera.addCallbackBuffer(bytes);

            }

        } catch (Exception e) {
            ZQLog.w(TAG, "onPreview Exception:" + e.getMessage());
            if (camera != null) {
                camera.addCallbackBuffer(bytes);
            }
        }

        processingInProgress = false;
    }



    public void setDeviceOrientation(int orientation) {
        mFrameOrientation = orientation;
    }

    int getDeviceOrientation() {
        return mFrameOrientation;
    }

    /**
     * isFlashOn reads the current flash mode, and the opposite state is applied through
     * setFlashOn.
     */
    void toggleFlash() {
        setFlashOn(!isFlashOn());
    }


    /**
     * Prefers continuous-picture focus and falls back to auto. It runs after a successful one-shot
     * focus in doAutoFocus.
     */
    protected void doSetFocusParameter(){
        if (mCamera == null) {
            return;
        }
        if (canContinueFocus) {
            Camera.Parameters cameraParameters = mCamera.getParameters();
            String mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            cameraParameters.setFocusMode(mode);
            mCamera.setParameters(cameraParameters);
            ZQLog.d(TAG,"设置自动连续聚焦ok");

        }else if (canAutoFocus){
            Camera.Parameters cameraParameters = mCamera.getParameters();
            String mode = Camera.Parameters.FOCUS_MODE_AUTO;
            cameraParameters.setFocusMode(mode);
            mCamera.setParameters(cameraParameters);
            ZQLog.d(TAG,"设置自动聚焦ok");

        }
    }

    /**
     * Switches to AUTO and runs a one-shot autofocus. On success it cancels the focus lock and
     * moves to continuous focus when supported. On failure the mode stays AUTO.
     */
    protected void doAutoFocus(){
        if (mCamera == null) {
            return;
        }
        if (canAutoFocus) {

            Camera.Parameters cameraParameters = mCamera.getParameters();
            String mode = Camera.Parameters.FOCUS_MODE_AUTO;
            cameraParameters.setFocusMode(mode);
            mCamera.setParameters(cameraParameters);

                mCamera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            mCamera.cancelAutoFocus();

                            doSetFocusParameter();


                        }
                    }

                });
        }
    }

    /**
     * focusRect must already be in camera-area coordinates from -1000 to 1000. The same rect, at
     * the maximum weight of 1000, serves for both focus and metering. Each capability gets its own
     * getParameters and setParameters round trip.
     */
    private void doFocusArea(Rect focusRect) {

        if (mCamera!=null) {

            if (canSetFocus) {
                Camera.Parameters cameraParameters = mCamera.getParameters();

                List<Camera.Area> areas = new ArrayList<Camera.Area>();
                //  指定聚焦区域并设置权重

                areas.add(new Camera.Area(focusRect,  1000));

                cameraParameters.setFocusAreas(areas);

                ZQLog.d(TAG,String.format("doFocusArea：left=%d,top=%d,right=%d,bottom=%d",focusRect.left,focusRect.top,focusRect.right,focusRect.bottom));
                mCamera.setParameters(cameraParameters);
                ZQLog.d(TAG,"设置区域聚焦ok");

            }
            if (canSetFocusMetering) {
                Camera.Parameters cameraParameters =  mCamera.getParameters();

                List<Camera.Area> areas = new ArrayList<Camera.Area>();
                //  指定测光区域并设置权重
                areas.add(new Camera.Area(focusRect,  1000));



                cameraParameters.setMeteringAreas(areas);
                ZQLog.d(TAG,String.format("doFocusArea：left=%d,top=%d,right=%d,bottom=%d",focusRect.left,focusRect.top,focusRect.right,focusRect.bottom));
                mCamera.setParameters(cameraParameters);
                ZQLog.d(TAG,"设置区域测光ok");

            }
        }
    }

    boolean isAutoFocusing() {
        return this.mAutoFocusCompletedAt < this.mAutoFocusStartedAt;
    }

    /**
     * Maps a preview-pixel rect to camera-area coordinates, at most once per 1500 ms and never
     * while released. For a 1280x720 preview, rect (320,180,960,540) gives left 320*2000/1280-1000
     * = -500, top 180*2000/720-1000 = -500, and right and bottom 500. Multiplying before dividing
     * keeps integer precision.
     */
    protected void focusOnRect(Rect rect) {

        if (!(canSetFocus || canSetFocusMetering)) {
            return;
        }
        if (rect==null){
            return;
        }
        long curTime = System.currentTimeMillis();
        if ((curTime - beforeAutoFocusTime > 1500) && !isCameraRelease ) {
            beforeAutoFocusTime = curTime;
            this.mAutoFocusStartedAt = beforeAutoFocusTime;

            // 预览坐标映射到相机区域坐标 [-1000, 1000]
            int left = clamp(rect.left * 2000 / mPreviewWidth - 1000, -1000, 1000);
            int top = clamp(rect.top * 2000 / mPreviewHeight - 1000, -1000, 1000);
            int right = clamp(rect.right * 2000 / mPreviewWidth - 1000, -1000, 1000);
            int bottom = clamp(rect.bottom * 2000 / mPreviewHeight - 1000, -1000, 1000);

            try {
                Rect focusRect = new Rect(left, top, right, bottom);
                android.util.Log.i(TAG, "focusRect: [left,right][right,bottom]=" + focusRect.toShortString());
                // Clamping can collapse a rect that lies outside the preview into zero width or
                // height; such a rect is not applied.
                if (left < right && bottom > top) {
                    doFocusArea(new Rect(left, top, right, bottom));
                } else {
                    ZQLog.e(TAG, "聚焦区域无效");
                }
            } catch (Exception e) {
                ZQLog.e(TAG,e.getMessage(),e);
            }
        }

    }

    /**
     * True only when the flash mode is torch.
     */
    public boolean isFlashOn() {
        return mCamera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Turns on or off the flash light.
     * @param isOn whether or not to be on.
     */
    public boolean setFlashOn(boolean isOn) {
        if (mCamera == null) {
            return false;
        }
        try {
            // White balance is reset to auto on every call, and the counter also counts the off
            // switch made during resume.
            Camera.Parameters cameraParameters = mCamera.getParameters();
            String mode = (isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            cameraParameters.setFlashMode(mode);
            cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            int maxZoom = cameraParameters.getMaxZoom(); // 最大缩放值
            ZQLog.i(TAG, "setFlashOn: getMaxZoom="+ maxZoom);
            mCamera.setParameters(cameraParameters);
            numManualTorchChange++;
        } catch (RuntimeException e) {
            ZQLog.w(TAG, "Could not set flash mode: "+ e);
            return false;
        }
        return true;
    }


    /**
     * Below API 21 the orientation stays 90. For a back camera it is (sensor - display rotation +
     * 360) % 360; for example, sensor 90 with ROTATION_0 gives 90, and with ROTATION_90 gives 0.
     * An id beyond the camera count uses the last camera's info.
     */
    private void setCameraDisplayOrientation( Camera camera) {
        int displayOrientation = 90;
        if (Build.VERSION.SDK_INT >= 21) {
            Camera.CameraInfo naturalOrientation = new Camera.CameraInfo();
            if (cameraId < Camera.getNumberOfCameras()){
                Camera.getCameraInfo(cameraId, naturalOrientation);
            } else {
                Camera.getCameraInfo(Camera.getNumberOfCameras() - 1, naturalOrientation);
            }
            int cameraOrientation = naturalOrientation.orientation;
            // Front-facing cameras use 360 minus the sensor orientation, so a sensor at 270
            // gives 90.
            if (naturalOrientation.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (360 - cameraOrientation) % 360;
            } else {
                int degrees = getRotationalOffset();
                cameraOrientation = naturalOrientation.orientation;
                Log.d(TAG, "naturalOrientation.cameraOrientation:" + cameraOrientation);
                displayOrientation = (cameraOrientation - degrees + 360) % 360;
            }

        }
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Converts the Surface rotation constant to degrees; an unknown value yields 0.
     */
    public int getRotationalOffset() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation   = wm.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        return degrees;
    }


    /**
     * Releases with the torch switched off, and clears the buffer even when no camera is held.
     */
    public void endScanning() {
        if (mCamera!=null) {
            pauseScanning(true);
        }
        mPreviewBuffer = null;
    }


    /**
     * onInitCamera receives the frame buffer length on each resume, onReleaseCamera follows each
     * release, and getH2wRatio is the height-to-width ratio used when choosing the preview size.
     */
    abstract void onInitCamera(int bufferLength);
    abstract void onReleaseCamera();
    abstract float getH2wRatio();
    /**
     * Toggles the torch through isLightOpen; unlike setFlashOn, these light methods change only
     * the flash mode.
     */
    public void openCloseLight(){
        if (isLightOpen()){
            closeLight();
        }else{
            openLight();
        }
    };
    public boolean isLightOpen(){
        if (mCamera==null){
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();

        String flashMode = parameters.getFlashMode();
        return Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode);
    }
    public void openLight(){
            if (mCamera==null){
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(parameters);
    };
    public void closeLight(){
        if (mCamera==null){
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    };

    /**
     * Limits v to the range minValue to maxValue inclusive; focusOnRect uses it to keep
     * coordinates within -1000 to 1000.
     */
    private int clamp(int v, int minValue, int maxValue) {
        if (v > maxValue) {
            return maxValue;
        } else if (v < minValue) {
            return minValue;
        } else {
            return v;
        }
    }
}
