/*
 * Base activity that sequences the camera screens' lifecycle while subclasses supply the views,
 * the preview restart and initData. onCreate gates the scanner on the camera permission, one
 * delayed callback ends a session that runs too long, and the finishing paths here first set
 * closeSdkType, closeErrorCode and sendCloseCommand, which onDestroy reads once to upload the
 * close event.
 */
package com.belleria.faceu.sdk.common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.BusinessCloseAsyncTask;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.SpecifyParms;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the camera screens (card scan, liveness). It reads the screen's data, waits for the
 * camera permission (showing the waiting view meanwhile), then builds the scanner overlay and
 * restarts the preview on every resume. A session left unfinished for SESSION_TIMEOUT ends through
 * notifyUserTimeout. On close it uploads the session's tracked events (sdk_close) when the screen
 * set sendCloseCommand.
 */
public abstract class ZQCameraActivity extends Activity {

    private static final int REQUEST_CAMERA = 1001;
    /**
     * Three minutes from onCreate; resumes do not reset it.
     */
    private static final long SESSION_TIMEOUT = 3 * 60 * 1000;

    protected SpecifyParms mSpecifyParms;
    /** 1 user cancel, 2 timeout or limit, 3 camera error, 4 flow finished. */
    protected int closeSdkType;
    protected String closeErrorCode;
    protected boolean sendCloseCommand;
    protected String resultDetail;
    /** True while the camera permission is pending: the screens skip their resume work. */
    protected boolean needHangResume;
    protected boolean mIsLogin;

    /**
     * Set once the overlay exists, so onResume never restarts a preview before the scanner is
     * built.
     */
    private boolean scannerShown;
    private final Handler timeoutHandler = new Handler();
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The first argument is true only on the OCR screen; the base notifyUserTimeout below
            // does not read its arguments.
            notifyUserTimeout(ZQCameraActivity.this instanceof ZQOcrActivity, false, false, ErrorCode.USER_TIMEOUT.getCode() + "");
        }
    };

    protected abstract void initData();

    protected abstract void showCameraWaitingView();

    protected abstract void showCameraScannerOverlay();

    protected abstract boolean restartPreview();

    protected abstract boolean getDebug();

    public void notifyUserTimeout(boolean isIdCardStep, boolean hasFront, boolean isSuccess, String errorCode) {
        closeSdkType = 2;
        // The timeout code is recorded whatever errorCode was passed.
        closeErrorCode = ErrorCode.USER_TIMEOUT.getCode() + "";
        sendCloseCommand = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        if (hasCameraPermission()) {
            showScanner();
        } else {
            // Set before the request so onResume skips the preview until the answer arrives.
            needHangResume = true;
            showCameraWaitingView();
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        // Posted on both branches, so time spent in the permission dialog counts toward the
        // timeout.
        timeoutHandler.postDelayed(timeoutRunnable, SESSION_TIMEOUT);
    }

    private boolean hasCameraPermission() {
        // Below API 23 the permission is granted at install time.
        return Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void showScanner() {
        scannerShown = true;
        showCameraScannerOverlay();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            needHangResume = false;
            showScanner();
            if (!isFinishing()) {
                // onResume skipped the preview while the request was pending, so it starts here,
                // unless the screen is already closing.
                restartPreview();
            }
        } else {
            // Denial ends the session as a camera error, type 3, and still reports the close.
            closeSdkType = 3;
            closeErrorCode = ErrorCode.CAMERA_ERROR.getCode() + "";
            sendCloseCommand = true;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed restart is only logged; the screen stays open.
        if (!needHangResume && scannerShown && !isFinishing() && !restartPreview()) {
            ZQLog.w("ZQCameraActivity", "restart preview failed");
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first so the timeout cannot fire into a destroyed screen.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // Events are stored per order in TrackEventList, so nothing is sent without an order id.
        if (sendCloseCommand && mSpecifyParms != null && mSpecifyParms.getZqOrderId() != null) {
            // The current bean is turned into the sdk_close event, then the whole list is uploaded
            // under the service code saved at auth success.
            TrackEventBean bean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
            bean.setEvent_name("sdk_close");
            bean.setEvent_start_time(System.currentTimeMillis() + "");
            bean.setEvent_status(closeSdkType + "");
            if (!TextUtils.isEmpty(closeErrorCode)) {
                bean.setEvent_error_code(closeErrorCode);
            }
            new BusinessCloseAsyncTask(this, CommonEngine.getRunEnv(), mSpecifyParms.getAppKey(),
                    mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(), mSpecifyParms.getZqOrderId(),
                    TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getServiceCode(),
                    TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBeansList()).execute();
        }
        super.onDestroy();
    }

    /** Writes a JPEG copy of the bitmap off the main thread (debug builds keep their captures). */
    protected void ansycSaveBitmap(final Bitmap bitmap, final String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The thread writes a copy, so the caller may recycle the original right after this
        // returns.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    copy.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (Exception e) {
                    // Write failures are logged and not reported to the caller.
                    ZQLog.w("ZQCameraActivity", e.getMessage(), e);
                }
            }
        }).start();
    }
}
