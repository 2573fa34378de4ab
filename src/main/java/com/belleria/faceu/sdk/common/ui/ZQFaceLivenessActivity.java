/*
 * Runs an action-based face liveness check over the camera preview, then either reports the
 * captured images straight back or submits them to a liveness service, and may continue on to the
 * OCR screen. showCameraScannerOverlay builds a FaceScanner from the configured actions. The
 * scanner's callbacks feed type codes into setViewByType, which updates the prompts and counts
 * errors. An all-actions-done code posts SUCCESS to the handler, which reports directly in login
 * mode or calls callLivenessService. The service answer comes back through afterLivenessService
 * and scanEnd. Flags set along the way (cancel, camera failure, timeout, count out) are read in
 * onDestroy to choose the error reported to the engine callback.
 */
package com.belleria.faceu.sdk.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.dialog.GuideDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessFinishDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessWaitDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.FaceInfo;
import com.belleria.faceu.sdk.common.model.LivenessParam;
import com.belleria.faceu.sdk.common.model.Pose;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.scanner.FaceScanner;
import com.belleria.faceu.sdk.common.service.FaceidLivenessService;
import com.belleria.faceu.sdk.common.service.LivenessService;
import com.belleria.faceu.sdk.common.tool.AppUtils;
import com.belleria.faceu.sdk.common.tool.FileUtil;
import com.belleria.faceu.sdk.common.view.FaceCircleView;
import com.belleria.faceu.sdk.common.view.NumberView;
import com.belleria.faceu.sdk.common.view.Preview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Set;

/**
 * Implements the camera lifecycle hooks of ZQCameraActivity (initData, showCameraWaitingView,
 * showCameraScannerOverlay, restartPreview, notifyUserTimeout) and uses fields not declared here,
 * such as mSpecifyParms, mIsLogin, resultDetail, closeSdkType, closeErrorCode, sendCloseCommand
 * and needHangResume, which therefore come from the superclass. It is also the click listener for
 * the back, agreement and start controls.
 */
public class ZQFaceLivenessActivity extends ZQCameraActivity implements View.OnClickListener {
    private final static String TAG = ZQFaceLivenessActivity.class.getSimpleName();

    private FaceScanner mFaceScanner;
    private Preview mPreview;
    /**
     * Target folder for the PNG copies of captured frames; it is created and written only when
     * getDebug() is true.
     */
    @SuppressLint("SdCardPath")
    private String iFaceDir = Environment.getExternalStorageDirectory().toString() + "/ZQFace";
    private String iLogDir = Environment.getExternalStorageDirectory() + "/ZQLog";
    /**
     * These four flags are checked in onDestroy in this priority: cancel, then camera failure,
     * then timeout, then count out; if none applies, PRO_ERROR is reported.
     */
    private boolean userCancel = false;      // 点击取消按钮
    private boolean openCameraSuccess = false;   // 摄像头打开是否成功
    private boolean userTimeOut = false;   // 用户操作活体检测超时
    private boolean userCountOut = false;   // 活动检测次数超过最大次数限制

    /**
     * State of the agreement checkbox; while false the start button is disabled and restartPreview
     * will not resume scanning.
     */
    private boolean isCheck = true;
    private boolean mOcr_first = true;//身份证校验位置
    private boolean mAuth = true;//鉴权模式  true-活体鉴权  false-普通活体
    private boolean mUser_guide = true;//自定义用户引导
    /**
     * Assigned 1 just before the scanner is constructed, so the configured value is never read.
     */
    private int mFrameOrientation;//图片方向
    private boolean mLiveness_action_image_save = true;//保存动作图片
    private boolean mIsNeedComapre = true;//是否需要比对人证 仅针对普通活体
    private int mOut_Compare_ImageType;//需要比对的图片类型--外部
    private int mActionNum = 0;

    private LinearLayout mLlProtocal;
    private LinearLayout mLlCheck;
    private ImageView mIv_check;
    private TextView mTvApplyCommit;
    private TextView mTvStartFace;
    private TextView logView;
    /**
     * Action codes copied from SpecifyParms; showCameraScannerOverlay adds each one to the
     * LivenessParam, and any exception during that setup is reported as a camera error.
     */
    private Set<Integer> mActions;
    private LivenessWaitDialog mLivenessWaitDialog;

    private boolean isFirstshow = true;

    /**
     * Per-day call counter kept in shared preferences by initLog; in debug builds it names the log
     * file "face-<n>".
     */
    private int logNumber = 0;    // 一天内sdk调用次数

    /**
     * When non-empty, callLivenessService appends the modify_info command and the request carries
     * this string.
     */
    private String mNewIDCardInFo = "";  // 可用于更新身份证信息

    /**
     * Gate for restartPreview: cleared while the checkbox is unchecked or the guide dialog is up,
     * so returning to the screen does not restart scanning behind them.
     */
    boolean canResume = true;
    /**
     * Name and start time of the action prompt last shown; actionEventTrack uses both when an
     * action ends in success or failure.
     */
    private String currentAction;
    private String startActionTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初始化ZQLog
        initLog();
        super.onCreate(savedInstanceState);
        random = new Random();
    }

    @Override
    protected void initData() {
        // Reads the SpecifyParms object from the "specify_parms" extra. If it is absent, the field
        // initializers stay in force: guide on, OCR first, auth mode, save action images, compare
        // on, zero actions, and a null action set.
        Bundle bundle = getIntent().getExtras();
        mSpecifyParms = (SpecifyParms) bundle.getSerializable("specify_parms");
        mNewIDCardInFo = bundle.getString("newIdCardInfo", "");
        if (mSpecifyParms != null) {
            mUser_guide = mSpecifyParms.isNeedUserGuide();
            mOcr_first = mSpecifyParms.isOcr_first();
            mAuth = mSpecifyParms.isAuth();
            mActionNum = mSpecifyParms.getActionNum();
            mActions = mSpecifyParms.getActions();
            mLiveness_action_image_save = mSpecifyParms.isMySaveActionImage();
            mIsNeedComapre = mSpecifyParms.isCompare();
            mOut_Compare_ImageType = mSpecifyParms.getCompareImageType();
            mIsLogin = mSpecifyParms.isLogin();
        }
    }

    @Override
    protected void showCameraWaitingView() {
        setContentView(R.layout.ac_zq_face_permission_liveness);
    }

    @Override
    protected void showCameraScannerOverlay() {
        try {
            LivenessParam livenessParam = new LivenessParam();
            livenessParam.setActionNum(mActionNum);
            livenessParam.setSaveActionImage(mLiveness_action_image_save);
            // Cleared before adding, so the parameter holds only the actions configured for this
            // order.
            livenessParam.clearSpecifiedActions();
            for (Integer mAction : mActions) {
                livenessParam.addSpecifiedAction(mAction);
            }

            mFrameOrientation = 1;

            mFaceScanner = new FaceScanner(this, mFrameOrientation, livenessParam);

            mFaceScanner.setFaceScannerCallBack(faceScannerCallBack);
            mFaceScanner.prepareScanner();
            // Set only after prepareScanner returns, so any exception before this point leaves it
            // false and onDestroy reports CAMERA_ERROR.
            openCameraSuccess = true;
            setViewByType(mFaceScanner.getType());
            // Replaces the waiting layout with the live preview layout and binds every view the
            // prompts use.
            setPreviewLayout();
        } catch (Exception e) {
            e.printStackTrace();
            // Records close type 3 with the camera error code before finishing; onDestroy still
            // sees openCameraSuccess as false and reports CAMERA_ERROR to the engine callback.
            closeSdkType = 3;
            closeErrorCode = "" + ErrorCode.CAMERA_ERROR.getCode();
            sendCloseCommand = true;
            finish();
            return;
        }

        // Login mode skips the agreement panel and schedules the first prompt refresh one second
        // later, the same as tapping the start button.
        if (mIsLogin) {
            mLlProtocal.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(TIP_REPLAY, 1000);
        }
    }

    @Override
    protected boolean restartPreview() {
        // Returns true without resuming while canResume is false, so a scan paused by the checkbox
        // or the guide dialog stays paused. An exception from the surface or the scanner is
        // reported as false.
        if (canResume) {
            try {
                SurfaceHolder surfaceHolder = mPreview.getSurfaceHolder();
                return mFaceScanner.resumeScanning(surfaceHolder);
            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Hiding the agreement panel matters because detSuccess ignores faces while it is visible;
        // TIP_REPLAY one second later redraws the prompt from the scanner's current type. The
        // start click is also logged as a tracking event with its time.
        if (id == R.id.tv_start_face) {
            mLlProtocal.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(TIP_REPLAY, 1000);
            TrackEventBean trackEventBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
            trackEventBean.setEvent_name("liveness_start_click");
            trackEventBean.setEvent_start_time("" + System.currentTimeMillis());
        } else if (id == R.id.ll_check) {
            isCheck = !isCheck;
            if (isCheck) {
                canResume = true;
                mIv_check.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkblue));
                mTvStartFace.setBackgroundColor(getResources().getColor(R.color.color_blue));
                mTvStartFace.setClickable(true);

                if (null != mFaceScanner) {
                    mFaceScanner.resumeScanning(mPreview.getSurfaceHolder());
                }
            } else {
                canResume = false;
                mIv_check.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheckgray));
                mTvStartFace.setBackgroundColor(getResources().getColor(R.color.color_999));
                mTvStartFace.setClickable(false);

                if (null != mFaceScanner) {
                    mFaceScanner.pauseScanning(true);
                }
            }
        } else if (id == R.id.tv_apply_commit) {
            // Opens the in-app web page for the licence text; the privacy branch below differs
            // only in the licence_type value.
            Intent zqH5Activity = new Intent(this, ZQH5Activity.class);
            zqH5Activity.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
            zqH5Activity.putExtra("licence_type", "license");
            startActivity(zqH5Activity);
        } else if (id == R.id.tv_privacy) {
            Intent zqH5Activity = new Intent(this, ZQH5Activity.class);
            zqH5Activity.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
            zqH5Activity.putExtra("licence_type", "privacy");
            startActivity(zqH5Activity);
        } else if (id == R.id.ll_back) {
            // Same close path as onBackPressed: it marks a user cancel, drops every pending
            // handler message so no prompt or SUCCESS runs afterwards, and finishes with close
            // type 1.
            userCancel = true;
            if (null != handler) handler.removeCallbacksAndMessages(null);
            closeSdkType = 1;
            closeErrorCode = "" + ErrorCode.USER_CANCEL.getCode();
            sendCloseCommand = true;
            finish();
        }
    }

    /**
     * Writes a liveness_detect tracking event spanning from mLivenessStartTime to now. On failure
     * it maps the error code to a message: NET_ERROR or SERVER_EXCEPTION gives the network text,
     * EXPIRED_ORDER_ID gives the order-timeout text, and any other code gives the no-face-found
     * text.
     */
    private void livenessDetectTrackEvent(boolean isSuccess, String errorCode) {
        TrackEventBean trackEventBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        trackEventBean.setEvent_name("liveness_detect");
        trackEventBean.setEvent_start_time("" + mLivenessStartTime);
        trackEventBean.setEvent_end_time("" + System.currentTimeMillis());
        if (isSuccess) {
            trackEventBean.setEvent_status("1");
        } else {
            trackEventBean.setEvent_status("0");
            if (errorCode.equals(ApiErrorCode.NET_ERROR.getCode()) || errorCode.equals(ApiErrorCode.SERVER_EXCEPTION.getCode())) {
                trackEventBean.setEvent_error_message("" + "网络异常");
            } else if (errorCode.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())) {
                trackEventBean.setEvent_error_message("" + "订单超时");
            } else {
                trackEventBean.setEvent_error_message("" + "图片找不到人脸");
            }
        }
    }

    /**
     * Entry point for the service result. It logs the tracking event, closes the wait dialog only
     * if it is still showing and its owner activity is not finishing, then lets scanEnd decide
     * between finishing and opening OCR.
     */
    public void afterLivenessService(boolean isSuccess, String errorCode) {
        livenessDetectTrackEvent(isSuccess, errorCode);
        if (mLivenessWaitDialog != null && mLivenessWaitDialog.isShowing()) {
            Activity ownerActivity = mLivenessWaitDialog.getOwnerActivity();
            if (null != ownerActivity && !ownerActivity.isFinishing()) {
                mLivenessWaitDialog.dismissLoading();
            }
        }

        scanEnd(isSuccess);
    }

    /**
     * Set when callLivenessService starts and used as the start time of the liveness_detect
     * tracking event.
     */
    private Long mLivenessStartTime;

    /**
     * Builds the command list from the mode flags and then either defers to the OCR step or sends
     * the request. Example: auth mode, real auth on, face compare needed, non-empty new ID info
     * gives "liveness,liveness_detect,face_compare,real_auth,face_feature,modify_info". Plain mode
     * without compare gives "liveness,liveness_detect,face_feature".
     */
    private void callLivenessService() {
        mLivenessStartTime = System.currentTimeMillis();
        LivenessRequest livenessRequest = new LivenessRequest();
        boolean mLast_step;
        String mCommnads;
        if (mAuth) {
            // In auth mode this capture is the last step only when OCR already ran first;
            // otherwise OCR still follows and no request is sent from here.
            mLast_step = mOcr_first;
            if (mSpecifyParms.isRealAuth()) {
                if (mSpecifyParms.isNeedFaceCompare()) {
                    if (!TextUtils.isEmpty(mNewIDCardInFo)) {
                        mCommnads = "liveness,liveness_detect,face_compare,real_auth,face_feature,modify_info";
                    } else {
                        mCommnads = "liveness,liveness_detect,face_compare,real_auth,face_feature";
                    }
                } else {
                    if (!TextUtils.isEmpty(mNewIDCardInFo)) {
                        mCommnads = "liveness,liveness_detect,real_auth,face_feature,modify_info";
                    } else {
                        mCommnads = "liveness,liveness_detect,real_auth,face_feature";
                    }
                }
            } else {
                if (!TextUtils.isEmpty(mNewIDCardInFo)) {
                    mCommnads = "liveness,liveness_detect,face_compare,face_feature,modify_info";
                } else {
                    mCommnads = "liveness,liveness_detect,face_compare,face_feature";
                }
            }
        } else {
            // Plain liveness has no later step, so the request is always sent; with compare on it
            // also carries the external face image and its type.
            mLast_step = true;
            if (mIsNeedComapre) {
                livenessRequest.setFaceImageType(mOut_Compare_ImageType);
                livenessRequest.setFaceImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getOutFaceBitmap());
                mCommnads = "liveness,liveness_detect,face_compare,face_feature";
            } else {
                mCommnads = "liveness,liveness_detect,face_feature";
            }
        }


        // Not the last step: a finish dialog appears after 500 ms, and at 3000 ms scanEnd(true)
        // opens the OCR screen. The early return means no service call and no wait dialog on this
        // path.
        if (!mLast_step) {
            final LivenessFinishDialog livenessFinishDialog = new LivenessFinishDialog(
                    this, false);
            Activity ownerActivity = livenessFinishDialog.getOwnerActivity();
            if (null != ownerActivity && !ownerActivity.isFinishing()) {
                livenessFinishDialog.showDelay(500);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (livenessFinishDialog != null && livenessFinishDialog.isShowing()) {
                        Activity ownerActivity = livenessFinishDialog.getOwnerActivity();
                        if (null != ownerActivity && !ownerActivity.isFinishing()) {
                            livenessFinishDialog.dismissLoading();
                        }
                    }
                    scanEnd(true);
                }
            }, 3000);
            return;
        }

        // The wait dialog stays up until afterLivenessService or onDestroy dismisses it.
        mLivenessWaitDialog = new LivenessWaitDialog(this);
        if (null != mLivenessWaitDialog) {
            Activity ownerActivity = mLivenessWaitDialog.getOwnerActivity();
            if (null != ownerActivity && !ownerActivity.isFinishing()) {
                mLivenessWaitDialog.showDelay(500);
            }
        }

        livenessRequest.setLastStep(mLast_step);
        livenessRequest.setCommands(mCommnads);
        // The images come from BitmapInstance under this order id, stored earlier by postImage and
        // postActionImage.
        livenessRequest.setLivenessImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap());
        livenessRequest.setActionImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap());
        livenessRequest.setOrderId(mSpecifyParms.getZqOrderId());
        if (mAuth) {
            // The ID number and name are sent only when OCR text display is on and OCR ran before
            // this step.
            if (mSpecifyParms.isOcr_text_display() && mSpecifyParms.isOcr_first()) {
                livenessRequest.setId_no(mSpecifyParms.getId_no());
                livenessRequest.setName(mSpecifyParms.getName());
            }
            // Sent as passed in. It is empty when no updated ID-card info was given.
            livenessRequest.setModifyInfo(mNewIDCardInFo);
            FaceidLivenessService faceidLivenessService;
            try {
                // Auth mode uses FaceidLivenessService with the real-auth flag; plain mode uses
                // LivenessService. If either constructor or the invoke throws, the message becomes
                // resultDetail, PRO_ERROR is reported and the activity finishes.
                faceidLivenessService = new FaceidLivenessService(CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(), mSpecifyParms.getAppKey(),
                        mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(), mSpecifyParms.isRealAuth(), mSpecifyParms.getZqOrderId(), livenessRequest);
                faceidLivenessService.invokeLivenessAsyncTask(this);
            } catch (Exception e) {
                e.printStackTrace();
                resultDetail = e.getMessage();
                notifyServiceError();
                finish();
            }
        } else {
            LivenessService livenessService;
            try {
                livenessService = new LivenessService(CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(),
                        mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(),
                        mSpecifyParms.getZqOrderId(), livenessRequest);
                livenessService.invokeLivenessAsyncTask(this);
            } catch (Exception e) {
                e.printStackTrace();
                resultDetail = e.getMessage();
                notifyServiceError();
                finish();
            }
        }
    }

    /**
     * Reports PRO_ERROR with resultDetail when it is non-empty, else with the default detail. An
     * exception from the callback is only logged.
     */
    private void notifyServiceError() {
        try {
            CommonEngine.zqEngineCallback.notifyLivenessCompareResult(ErrorCode.PRO_ERROR.getCode(),
                    ErrorCode.PRO_ERROR.getErrorDesp(),
                    TextUtils.isEmpty(resultDetail) ? ErrorCode.PRO_ERROR.getErrorDetail() : resultDetail,
                    mSpecifyParms.getZqOrderId(), new LivenessCompareInfo());
        } catch (Exception e) {
            ZQLog.w(TAG, e.getMessage(), e);
        }
    }

    private AnimationDrawable animationDrawable;
    private ImageView tipImageView;
    private TextView tvActionTip;
    private LinearLayout tipLayout;
    private NumberView numberView;
    private FaceCircleView mFvLiveness;
    private TextView mTvErrorTip;
    Random random;

    /**
     * The consecutive count is reset by ACTION_SUCCESS; the total is not reset anywhere in this
     * class. Both are checked in limitErrorCountStep.
     */
    int continueActionErrorCount;
    int totalActionErrorCount;
    /**
     * Maps a scanner type to the prompt UI. Codes 0, 1, 2, 3 and 6 start an action prompt and
     * stamp its start time; the FaceScanner constants report outcomes. Each call that reaches the
     * end re-arms TIP_REPLAY for 5 s, so the prompt is redrawn from mFaceScanner.getType() every
     * five seconds while nothing else changes it.
     */
    private void setViewByType(int type) {
        switch (type) {
            case 0: //眨眨眼
                currentAction = "liveness_action_blink";
                startActionTime = "" + System.currentTimeMillis();
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("眨眼睛");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_eye));
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case 1: //笑一笑
                currentAction = "liveness_action_smile";
                startActionTime = "" + System.currentTimeMillis();
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("露齿微笑");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_smile));
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case 2: //向左转
                currentAction = "liveness_action_left";
                startActionTime = "" + System.currentTimeMillis();
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("左转45度");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_turnleft));
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case 3: //向右转
                currentAction = "liveness_action_right";
                startActionTime = "" + System.currentTimeMillis();
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("右转45度");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_turnright));
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case 6://向左向右
                currentAction = "liveness_action_left_right";
                startActionTime = "" + System.currentTimeMillis();
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("左右摇头45度");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageResource(R.drawable.iv_face_action_gif);
                // The resource must be an animation-list drawable for this cast to succeed;
                // starting it plays the left-right head shake.
                animationDrawable = (AnimationDrawable) tipImageView.getDrawable();
                animationDrawable.start();
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case FaceScanner.ACTION_SUCCESS: // 单个动作完成
                // Resetting here means continueActionErrorCount counts only errors since the last
                // completed action.
                continueActionErrorCount = 0;
                actionEventTrack(currentAction, true, "");
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, false);
                break;
            case FaceScanner.ACTION_ALL_SUCCESS: // 全部动作完成
                actionEventTrack(currentAction, true, "");
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, false);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_positive));
                // SUCCESS is handled by the handler 3 s later: it ends scanning and then reports
                // or submits the result.
                handler.sendEmptyMessageDelayed(SUCCESS, 3000);
                break;
            case FaceScanner.ACTION_TIME_OUT: // 动作超时
                // The failure is logged against an action only if a prompt was shown before; with
                // no current action, only the error counters change.
                if (!TextUtils.isEmpty(currentAction)) {
                    actionEventTrack(currentAction, false, "动作超时");
                }
                // A true result means the activity is already finishing with all handler messages
                // cleared, so the return also skips the error text and the TIP_REPLAY re-arm.
                if (limitErrorCountStep()) {
                    return;
                }
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                mTvErrorTip.setVisibility(View.VISIBLE);
                mTvErrorTip.setText("动作超时，即将重新开始");
                Drawable drawable1 = getResources().getDrawable(R.drawable.ic_errortip);
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to its intrinsic minimum size first or the icon would not appear.
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                mTvErrorTip.setCompoundDrawables(drawable1, null, null, null);
                break;
            case FaceScanner.RESTART: // 人脸不在框内
                if (!TextUtils.isEmpty(currentAction)) {
                    actionEventTrack(currentAction, false, "人脸框未检测到人脸");
                }
                if (limitErrorCountStep()) {
                    return;
                }
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                mTvErrorTip.setVisibility(View.VISIBLE);
                mTvErrorTip.setText("请保持人脸在人脸框内");
                Drawable newdrawable1 = getResources().getDrawable(R.drawable.ic_errortip);
                newdrawable1.setBounds(0, 0, newdrawable1.getMinimumWidth(), newdrawable1.getMinimumHeight());
                mTvErrorTip.setCompoundDrawables(newdrawable1, null, null, null);
                break;
            case FaceScanner.ACTION_ERROR: // 动作错误
                if (!TextUtils.isEmpty(currentAction)) {
                    actionEventTrack(currentAction, false, "动作错误");
                }
                if (limitErrorCountStep()) {
                    return;
                }
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                mTvErrorTip.setVisibility(View.VISIBLE);
                mTvErrorTip.setText("动作错误，即将重新开始");
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_errortip);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                mTvErrorTip.setCompoundDrawables(drawable2, null, null, null);
                break;
            default:
                break;
        }
        // Replaces any pending refresh, so only one TIP_REPLAY is queued at a time.
        handler.removeMessages(TIP_REPLAY);
        handler.sendEmptyMessageDelayed(TIP_REPLAY, 5000);
    }

    /**
     * Uses startActionTime from the last prompt as the event start; an error message is written
     * only for failures.
     */
    private void actionEventTrack(String event_name, boolean isSuccess, String error_message) {
        TrackEventBean trackEventBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        trackEventBean.setEvent_name(event_name);
        trackEventBean.setEvent_start_time("" + startActionTime);
        trackEventBean.setEvent_end_time("" + System.currentTimeMillis());
        if (isSuccess) {
            trackEventBean.setEvent_status("1");
        } else {
            trackEventBean.setEvent_status("0");
            trackEventBean.setEvent_error_message("" + error_message);
        }

    }

    /**
     * Counts one failed action and ends the session when either limit is hit. Example: 9 errors, a
     * success, 9 errors, a success, then 2 errors: the consecutive count is only 2, but the total
     * reaches 20 and the session ends. Ten errors in a row also end it. Both cases set
     * userCountOut and close with type 2 and USER_COUNTOUT.
     */
    private boolean limitErrorCountStep() {
        continueActionErrorCount++;
        totalActionErrorCount++;
        /*
        对连续错误次数continueActionErrorCount进行限制
         */
        if (continueActionErrorCount >= 10) {
            userCountOut = true;
            if (null != handler) handler.removeCallbacksAndMessages(null);
            closeSdkType = 2;
            closeErrorCode = "" + ErrorCode.USER_COUNTOUT.getCode();
            sendCloseCommand = true;
            finish();
            return true;
        }
        /*
        对累计错误次数totalActionErrorCount进行限制
         */
        if (totalActionErrorCount >= 20) {
            userCountOut = true;
            if (null != handler) handler.removeCallbacksAndMessages(null);
            closeSdkType = 2;
            closeErrorCode = "" + ErrorCode.USER_COUNTOUT.getCode();
            sendCloseCommand = true;
            finish();
            return true;
        }
        return false;
    }

    FaceScanner.FaceScannerCallBack faceScannerCallBack = new FaceScanner.FaceScannerCallBack() {

        @Override
        public void detSuccess(boolean mDetSuccess, FaceInfo faceInfo) {
            if (getDebug()) {
                showLog(faceInfo);
            }
            // 如果有人脸
            if (!isStart) {
                // While the agreement panel is visible, the action sequence is not started.
                if (mLlProtocal.getVisibility() == View.VISIBLE) {
                    return;
                }
                isStart = true;
                tipLayout.setVisibility(View.VISIBLE);
                if (mSpecifyParms != null && mSpecifyParms.getActionNum() > 1) {
                    // 动活体执行动作数不止一个
                    numberView.setVisibility(View.VISIBLE);
                } else {
                    numberView.setVisibility(View.GONE);
                }
                // 开始scan
                mFaceScanner.start();
                handler.removeMessages(TIP_REPLAY);
            }
        }

        @Override
        public void typeChanged(int type, ArrayList<Pose> actions) {
            ZQLog.i(TAG, "typeChanged: type=" + type);
            mLlProtocal.setVisibility(View.GONE);
            setViewByType(type);
            if (actions != null) {
                numberView.setLength(actions.size());
                if (type == -1) {
                    // 全部动作执行完成
                    numberView.setIndex(actions.size());
                } else if (type != 98 && type != 97) {
                    // 当前执行的第几个动作
                    int index = 0;
                    for (int i = 0; i < actions.size(); i++) {
                        Pose action = actions.get(i);
                        if (!action.isSuccess()) {
                            index = i;
                            break;
                        }
                    }
                    numberView.setIndex(index);
                }
            }
        }

        @Override
        public void postImage(Bitmap livenessBitmap) {
            ZQLog.i(TAG, "postImage");
            String stime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(System.currentTimeMillis());
            if (getDebug()) {
                String pictureFilePath = iFaceDir + "/" + stime + "-positive.png";
                ansycSaveBitmap(livenessBitmap, pictureFilePath);
            }

            BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setLivenessBitmap(livenessBitmap);
        }

        @Override
        public void postActionImage(Bitmap[] moutBitmaps) {
            if (null != moutBitmaps) {
                String stime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(System.currentTimeMillis());
                if (getDebug()) {
                    for (int i = 0; i < moutBitmaps.length; i++) {
                        String pictureFilePath = iFaceDir + "/" + stime + "-action" + i + ".png";
                        ansycSaveBitmap(moutBitmaps[i], pictureFilePath);
                    }
                }
                BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setActionsBitmap(moutBitmaps);
            }
        }
    };
    /**
     * Set once by detSuccess and never reset in this class, so the scanner is started only once
     * per activity.
     */
    boolean isStart = false;

    /**
     * Message codes for the handler: TIP_REPLAY redraws the prompt from the scanner's current
     * type; SUCCESS ends the scan and hands the result on.
     */
    private final int TIP_REPLAY = 96;
    private final int SUCCESS = 95;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIP_REPLAY:
                    if (mFaceScanner != null) {
                        setViewByType(mFaceScanner.getType());
                    }
                    break;
                case SUCCESS:
                    if (null != mFaceScanner) {
                        // Scanning ends and every pending message is dropped, so a queued
                        // TIP_REPLAY cannot redraw prompts over the result flow.
                        mFaceScanner.endScanning();
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    // 判断是否是登录模式   登录模式 不进行活体检测接口与 ocr等的调用
                    if (mIsLogin) {
                        // Login mode reports SUCCESS with the stored frontal and action images and
                        // finishes without any service call.
                        LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
                        livenessCompareInfo.setFaceImage(BitmapInstance.getInstance(
                                mSpecifyParms.getZqOrderId()).getLivenessBitmap());
                        livenessCompareInfo.setActionImages(BitmapInstance.getInstance(
                                mSpecifyParms.getZqOrderId()).getActionsBitmap());
                        CommonEngine.zqEngineCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getErrorDesp(),
                                ErrorCode.SUCCESS.getErrorDetail(), mSpecifyParms.getZqOrderId(), livenessCompareInfo);
                        finish();
                    } else {
                        callLivenessService();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void setPreviewLayout() {
        setContentView(R.layout.ac_zq_face_liveness);
        mPreview = findViewById(R.id.face_ar_preview);
        mLlProtocal = findViewById(R.id.ll_protocal);
        mLlCheck = findViewById(R.id.ll_check);
        mIv_check = findViewById(R.id.iv_check);
        mTvApplyCommit = findViewById(R.id.tv_apply_commit);
        logView = findViewById(R.id.face_ar_log);
        tipLayout = findViewById(R.id.face_ar_tip_layout);
        tipImageView = findViewById(R.id.face_ar_tip_image);
        numberView = findViewById(R.id.face_ar_step_view);
        mTvErrorTip = findViewById(R.id.tv_error_tip);
        mFvLiveness = findViewById(R.id.fv_liveness);
        tvActionTip = findViewById(R.id.tv_action_tip);
        mTvStartFace = findViewById(R.id.tv_start_face);
        mPreview.setFitType(0);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        mLlCheck.setOnClickListener(this);
        mTvApplyCommit.setOnClickListener(this);
        mTvStartFace.setOnClickListener(this);

        if (getDebug()) {
            logView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // needHangResume comes from the parent; when it is set, the guide logic below is skipped
        // for this resume.
        if (needHangResume) return;
        // 首次显示时弹出用户引导
        if (!mOcr_first && mUser_guide) {
            if (isFirstshow) {
                isFirstshow = false;
                // Hiding the agreement panel lets detSuccess start the actions once the guide is
                // confirmed.
                mLlProtocal.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int type;
                        if (mAuth) {
                            type = 4;
                        } else {
                            type = 2;
                        }
                        GuideDialog guideDialog = new GuideDialog(ZQFaceLivenessActivity.this, type, mSpecifyParms.getZqOrderId());
                        guideDialog.setOnCancelLisenter(new GuideDialog.OnCancleLisenter() {
                            @Override
                            public void sure() {
                                handler.sendEmptyMessageDelayed(TIP_REPLAY, 1000);
                                canResume = true;
                                mIv_check.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkgreen));
                                if (null != mFaceScanner) {
                                    mFaceScanner.resumeScanning(mPreview.getSurfaceHolder());
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        guideDialog.show();
                        // Blocks restartPreview and pauses the scanner while the guide is open.
                        canResume = false;
                        if (null != mFaceScanner) {
                            mFaceScanner.pauseScanning(true);
                        }
                    }
                }, 400);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused whenever the activity leaves the foreground; resuming goes through restartPreview
        // and its canResume gate.
        if (null != mFaceScanner) {
            mFaceScanner.pauseScanning(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (mLivenessWaitDialog != null) {
            mLivenessWaitDialog.dismissLoading();
        }
        // 释放相机资源
        try {
            if (mFaceScanner != null) {
                mFaceScanner.endScanning();
                mFaceScanner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 回调结果
        try {
            int mCode;
            String mDesc;
            if (userCancel) {
                mCode = ErrorCode.USER_CANCEL.getCode();
                mDesc = ErrorCode.USER_CANCEL.getErrorDesp();
                resultDetail = ErrorCode.USER_CANCEL.getErrorDetail();

            } else if (!openCameraSuccess) {
                mCode = ErrorCode.CAMERA_ERROR.getCode();
                mDesc = ErrorCode.CAMERA_ERROR.getErrorDesp();
                resultDetail = ErrorCode.CAMERA_ERROR.getErrorDetail();
            } else if (userTimeOut) {// 用户操作超时
                mCode = ErrorCode.USER_TIMEOUT.getCode();
                mDesc = ErrorCode.USER_TIMEOUT.getErrorDesp();
                resultDetail = ErrorCode.USER_TIMEOUT.getErrorDetail();
            } else if (userCountOut) {// 用户判定次数超过最大次数限制
                mCode = ErrorCode.USER_COUNTOUT.getCode();
                mDesc = ErrorCode.USER_COUNTOUT.getErrorDesp();
                resultDetail = ErrorCode.USER_COUNTOUT.getErrorDetail();
            } else {// 其他错误
                mCode = ErrorCode.PRO_ERROR.getCode();
                mDesc = ErrorCode.PRO_ERROR.getErrorDesp();
                if (TextUtils.isEmpty(resultDetail)) {
                    resultDetail = ErrorCode.PRO_ERROR.getErrorDetail();
                }
            }

            // 非人脸鉴权
            if (!mAuth) {
                // A closeSdkType of 0 means no earlier path set a close type, so 4 is used.
                if (closeSdkType == 0) {
                    closeSdkType = 4;
                }
                sendCloseCommand = true;
            } else {
                // OCR优先 校验结果 全部关闭
                if (mOcr_first) {
                    if (closeSdkType == 0) {
                        closeSdkType = 4;
                    }
                    sendCloseCommand = true;
                }
            }

            // Reports here only if no frontal image was captured or the user timed out. Example:
            // cancelling before any frame was posted reports USER_CANCEL; after postImage, the
            // result comes from the service or login path instead.
            if (null == BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap() || userTimeOut) {
                try {
                    CommonEngine.zqEngineCallback.notifyLivenessCompareResult(mCode, mDesc,
                            resultDetail, mSpecifyParms.getZqOrderId(),
                            new LivenessCompareInfo());
                } catch (Exception e) {
                    ZQLog.w(TAG, e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            ZQLog.w("com.belleria", e.getMessage());
        }
        super.onDestroy();
        //  关闭log
        ZQLog.flushLogCache();
        ZQLog.setLogFile("default", true);
    }

    @Override
    public void notifyUserTimeout(boolean isTimeoutEnabled,
                                  boolean isEndTime, boolean usePassTime,
                                  String endTimeStatic) {
        livenessDetectTrackEvent(false, endTimeStatic);
        userTimeOut = true;
        if (null != handler) handler.removeCallbacksAndMessages(null);
        closeSdkType = 2;
        closeErrorCode = "" + ErrorCode.USER_TIMEOUT.getCode();
        sendCloseCommand = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        userCancel = true;
        if (null != handler) handler.removeCallbacksAndMessages(null);
        closeSdkType = 1;
        closeErrorCode = "" + ErrorCode.USER_CANCEL.getCode();
        sendCloseCommand = true;
        finish();
    }

    @Override
    protected boolean getDebug() {
        // Debug features (log overlay, image and log files) are on only when the package name
        // starts with this prefix.
        return AppUtils.getPackageName(this).startsWith("com.belleria.faceu.debug");
    }

    /**
     * Reused by showLog and cleared each call, so the overlay shows only the latest frame's
     * figures.
     */
    StringBuilder stringBuilder = new StringBuilder();

    @SuppressLint("SetTextI18n")
    private void showLog(FaceInfo faceInfo) {
        stringBuilder.setLength(0);
        stringBuilder.append(faceInfo.errorString);
        stringBuilder.append("\n");
        stringBuilder.append("相机FPS：");
        stringBuilder.append(String.format("%.2f", 1000f / faceInfo.cameraTime));
        stringBuilder.append(" (").append((int) faceInfo.cameraTime).append("ms)");
        stringBuilder.append("\n");

        stringBuilder.append("调用FPS：");
        stringBuilder.append(String.format("%.2f", 1000f / faceInfo.frameTime));
        stringBuilder.append(" (").append((int) faceInfo.frameTime).append("ms)");
        stringBuilder.append("\n");

        stringBuilder.append("算法FPS：");
        stringBuilder.append(String.format("%.2f", 1000f / faceInfo.useTime));
        stringBuilder.append(" (").append((int) faceInfo.useTime).append("ms)");
        logView.setText(stringBuilder.toString());
    }

    private void initLog() {
        // log初始化
        Calendar mCalendar = Calendar.getInstance();
        // The day key is year × 1000 + day of year, so the 45th day of year Y becomes Y·1000 + 45
        // and each calendar day has its own key.
        int sdkTimes = mCalendar.get(Calendar.YEAR) * 1000 + mCalendar.get(Calendar.DAY_OF_YEAR);
        SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        int last_sdkTimes = mSharedPreferences.getInt("log_day_face", 0);
        // On the same day the stored count plus one is used; the stored default of -1 makes a
        // missing value become 0. On a new day logNumber keeps its initial 0. Both values are
        // written back with a synchronous commit.
        if (sdkTimes == last_sdkTimes) {
            logNumber = mSharedPreferences.getInt("log_number_face", -1);
            logNumber += 1;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("log_number_face", logNumber);
        editor.putInt("log_day_face", sdkTimes);
        editor.commit();
        if (getDebug()) {
            ZQLog.setLogPath(Environment.getExternalStorageDirectory().getPath());
            FileUtil.makeDir(iLogDir);
            FileUtil.makeDir(iFaceDir);
            ZQLog.setLogFile("face-" + logNumber, true);
        }
    }

    /**
     * 打开ocr页面   失败直接finish
     */
    private void scanEnd(boolean result) {
        if (!result) {
            finish();
            return;
        }

        if (mAuth) {
            if (mOcr_first) {
                finish();
            } else {
                Intent zqOcrIntent = new Intent(this, ZQOcrActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("specify_parms", mSpecifyParms);
                zqOcrIntent.putExtras(bundle);
                startActivity(zqOcrIntent);
                finish();
            }
        } else {
            finish();
        }
    }
}
