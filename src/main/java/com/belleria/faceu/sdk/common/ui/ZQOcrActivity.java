/*
 * Runs the ID-card capture screen. It reads launch extras to decide which side or sides to scan
 * and which scanner thresholds to use, then lays out a guide frame over the camera preview.
 * CardScanner reports edge updates and accepted card images through scanCallBack. Each accepted
 * image freezes recognition and goes to an OCR service picked by mAuth, and its result comes back
 * through afterIdCardServiceFront or afterIdCardServiceBack, which show a retry prompt, animate
 * the card into its thumbnail and flip to the back, or continue through callLivenessService and
 * scanEnd. hasFront and hasBack are shared by these steps and decide which side is still pending.
 * onDestroy reports a failure for each required side that produced no info.
 */
package com.belleria.faceu.sdk.common.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.dialog.GuideDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessFinishDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessWaitDialog;
import com.belleria.faceu.sdk.common.dialog.OCRGuideDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.DetectionInfo;
import com.belleria.faceu.sdk.common.model.IDCardText;
import com.belleria.faceu.sdk.common.model.OcrParam;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.scanner.CardScanner;
import com.belleria.faceu.sdk.common.service.FaceidIDCardService;
import com.belleria.faceu.sdk.common.service.FaceidLivenessService;
import com.belleria.faceu.sdk.common.service.IDCardService;
import com.belleria.faceu.sdk.common.tool.AppUtils;
import com.belleria.faceu.sdk.common.tool.FileUtil;
import com.belleria.faceu.sdk.common.view.OverlayView;
import com.belleria.faceu.sdk.common.view.Preview;

import java.util.Calendar;
import java.util.Random;

/**
 * Extends ZQCameraActivity, which supplies the inherited fields mSpecifyParms, closeSdkType,
 * closeErrorCode, sendCloseCommand, resultDetail and needHangResume used here. This class
 * overrides that parent's hooks such as initData, showCameraScannerOverlay, showCameraWaitingView,
 * restartPreview, getDebug and notifyUserTimeout.
 */
public class ZQOcrActivity extends ZQCameraActivity implements View.OnClickListener {

    /**
     * Created in showCameraScannerOverlay and nulled in onDestroy. Code that can run before it
     * exists, such as lightSwitch and onPause, checks it for null first.
     */
    private CardScanner mCardScanner;
    private ImageView mIvLight;
    private TextView mTvLight,mCardNowScoreView,mCardSuccessView;
    private Preview mPreview;
    /**
     * Layout containers bound in setPreviewLayout. setDeviceDegrees resizes mLl_wait,
     * mLl_scan_line, mLl_retry_tip and mRl_animator to cover exactly the guide frame.
     */
    private LinearLayout mLl_protocal,mLl_check,mLl_pic,mLl_card_content,mLl_back,mLl_tip,mLl_scan_line,mLl_wait,mLl_back_finish_tip,mLl_front_finish_tip,mLl_retry_tip,mLl_retry_botton;
    private RelativeLayout mRl_animator;
    private OverlayView mOverlay;
    private ImageView mIvCheck,mIvFrontAnimation,mIvBackAnimation,mIv_animator_front,mIv_animator_back,mIdCardView,mIdCardBackView,mIdCardFaceView,mIvWait;
    private TextView mTvScanErrorTip;


    /**
     * Pending detect-timing events, one per side. A bean is taken from the order's TrackEventList
     * when that side's detection starts, and it gets its end time and status when a card image is
     * accepted.
     */
    private TrackEventBean mCardFrontDetect;
    private TrackEventBean mCardBackDetect;

    private DetectionInfo mDetectionInfo;
    /**
     * Boxed millisecond timestamps and durations. Any of them still null prints as "null" when
     * concatenated into an event time or a file name.
     */
    private Long mFrontTime,mBackTime,mDetectStarttime,mStartLivenessTime,mEndFrontTime,mEndBackTime,mFrontOcrStartTime,mBackOcrStartTime;

    /**
     * Created only when callLivenessService makes the liveness call itself; onDestroy dismisses it
     * if it exists.
     */
    private LivenessWaitDialog mLivenessWaitDialog;

    /**
     * Scanner thresholds chosen in initData and handed to the CardScanner constructor.
     */
    private OcrParam ocrParam = null;

    /**
     * Set only by a successful OCR result. onDestroy treats null as a failure for that side, and
     * startActiivty forwards whichever sides are set.
     */
    private IDCardFrontInfo mIdCardFrontInfo;
    private IDCardBackInfo mIdCardBackInfo;

    /**
     * Operation code taken from mSpecifyParms. initData maps it to mOcr_Check_side, and its bits 2
     * and 0x20 decide whether each side's request asks for OCR text or only detection.
     */
    private int idCardOperation;
    /**
     * Passed to the CardScanner constructor before it is set to 1, so the first construction
     * receives 0. onFirstFrame compares the scanner's reported orientation with 1.
     */
    private int mFrameOrientation;
    /**
     * The repeating scan-line animation last started by scaleUpDowm, kept so setScanStatus and
     * startBackAnimationSet can cancel it.
     */
    private ScaleAnimation mScaleAnimation;



    /**
     * Set only after the scanner is prepared. If it is still false and the user did not cancel,
     * onDestroy reports a camera error.
     */
    private boolean openCameraSuccess = false;
    private boolean userCancel = false;

    /**
     * Set once the OCR service accepts that side. They stop onCardDetSuccess from handling a
     * second image for the same side, and they choose which side the retry and resume prompts ask
     * for.
     */
    boolean hasFront = false;
    boolean hasBack = false;





    /**
     * While canResume is false, restartPreview reports success without touching the scanner, so a
     * pause chosen by the user survives a resume.
     */
    boolean canResume = true; // 相机是否刷新
    boolean isCheck = true; // 相机开关是否勾选
    /**
     * onDestroy checks these flags in priority order, after user cancel and camera failure, to
     * choose the error it reports.
     */
    private boolean userTimeOut = false;
    private boolean ocrTimesOut = false;
    /**
     * 初始化同时识别正反面需要的变量
     */

    private int mOcr_Check_side = CardScanner.CARD_SIDE_BOTH;

    /**
     * Defaults used when no SpecifyParms extra is present; otherwise initData overwrites them from
     * the parameters.
     */
    private boolean mOcr_first = true;

    private boolean mAuth = true;

    private boolean mUser_guide = true;

    private boolean mOcr_text_display = true;


    /**
     * Incremented each time a side is rejected. The continuous counts go back to zero when that
     * side succeeds; the totals are never reset.
     */
    int continuousFrontFailCount;
    int continuousBackFailCount;
    int totalFrontFailCount;
    int totalBackFailCount;
    private boolean mHasOcrParms;

    // 边框
    private Rect mGuideFrame;
    /**
     * Makes onResume show the guide dialog at most once per activity instance.
     */
    private boolean isFirstshow = true;
    /**
     * Flip animators loaded by setAnimators: one rotates the front face out and the other rotates
     * the back face in.
     */
    private AnimatorSet mRightOutSet, mLeftInSet;
    private static final String TAG = ZQOcrActivity.class.getSimpleName();


    /**
     * 函数作用 : 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so the daily log number and file are chosen before
        // base-class setup starts.
        initLog();
        super.onCreate(savedInstanceState);
    }

    /**
     * 函数作用 : 接收页面传送过来的数据
     */
    @Override
    protected void  initData() {
        // getExtras is not null-checked, so the activity needs a launch intent that carries
        // extras.
        Bundle extras = getIntent().getExtras();
        mSpecifyParms = (SpecifyParms) extras.getSerializable("specify_parms");
        if (mSpecifyParms != null) {
            mOcr_first =  mSpecifyParms.isOcr_first();
            mAuth = mSpecifyParms.isAuth();
            mUser_guide = mSpecifyParms.isNeedUserGuide();

            mOcr_text_display = mSpecifyParms.isOcr_text_display();
            // Operation type 1 reads the newer operation field; any other type reads the older
            // one.
            if(mSpecifyParms.getIdCardOperationType() == 1)
            {
                idCardOperation = mSpecifyParms.getNewIdCardOperation();
            }
            else
                {
                    idCardOperation = mSpecifyParms.getIdCardOperation();
                }
            //识别正反面的确认
            switch (idCardOperation){
                // For example, 1 or 3 scan only the front, 16 or 48 only the back, and any other
                // value such as 19 or 51 scans both sides.
                case 1:
                case 3:
                    mOcr_Check_side =  CardScanner.CARD_SIDE_FRONT;
                    break;
                case 16:
                case 48:
                    mOcr_Check_side =  CardScanner.CARD_SIDE_BACK;
                    break;
                default:
                    mOcr_Check_side =  CardScanner.CARD_SIDE_BOTH;
                    break;
            }
            // Detection timing starts here. Back-only operations open a back-detect event; every
            // other code opens a front-detect event, because in both-sides mode the front is
            // scanned first.
            mDetectStarttime = System.currentTimeMillis();
            if (idCardOperation == 48
                    || idCardOperation == 16) {
                mCardBackDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
                mCardBackDetect.setEvent_name("id_card_back_detect");
                mCardBackDetect.setEvent_start_time(mDetectStarttime+"");
            } else {
                mCardFrontDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
                mCardFrontDetect.setEvent_name("id_card_front_detect");
                mCardFrontDetect.setEvent_start_time(mDetectStarttime +"");
            }
        }

        // Without has_ocr_param, the thresholds come from OcrParam.getOcrParam(). With it, each
        // threshold is read from its own extra, and a missing key reads as 0 under Bundle
        // defaults. One argument is fixed at 0.7 instead of being read.
        mHasOcrParms = extras.getBoolean("has_ocr_param");
        if (mHasOcrParms) {
            ocrParam = new OcrParam(
                    extras.getInt("min_bright"),
                    extras.getInt("max_bright"),
                    extras.getFloat("face_scale_1"),
                    extras.getInt("face_num_1"),
                    extras.getInt("face_size_1"),
                    extras.getFloat("face_scale_2"),
                    extras.getInt("face_num_2"),
                    extras.getInt("face_size_2"),
                    0.7,
                    extras.getFloat("detect_thresh_front"),
                    extras.getFloat("detect_thresh_back"),
                    extras.getFloat("clear_thresh_front"),
                    extras.getFloat("clear_thresh_back"),
                    extras.getFloat("scale_size"));

        } else {
            ocrParam = OcrParam.getOcrParam();
        }
    }

    /**
     * 函数作用 : 预览相机布局
     */
    @Override
    protected void showCameraScannerOverlay() {
        try {
            // Guide frame in screen pixels: top 330, left 40, right width-40, and bottom 330 plus
            // 0.63 of (width-80). A 1080-pixel-wide display gives (40,330)-(1040,960). On a fresh
            // Rect the += just assigns, and the float result is truncated to int.
            mGuideFrame = new Rect();
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();

            mGuideFrame.top += 330;
            mGuideFrame.left = 40;
            mGuideFrame.right =  width - 2 * 20;
            mGuideFrame.bottom += (float)(width - 2 * 40) * 0.63f + 330;
            // The scanner's region is the guide frame widened by 30 on each side and extended by
            // 20 above and below. For width 1080 that is (10,310)-(1070,980).
            Rect rect = new Rect();
            rect.top += 310;
            rect.left = 10;
            rect.right  = width - 2 * 5;
            rect.bottom += (float)(width - 2 * 40) * 0.63f + 330 + 20;

            // setPreviewLayout has to follow the constructor, because setDeviceDegrees, which it
            // calls, uses mCardScanner.getGuideFrame.
            this.mCardScanner = new CardScanner( this, mFrameOrientation, mOcr_Check_side,ocrParam,rect);
            setPreviewLayout();
            this.mFrameOrientation = 1;
            // The callback is attached before prepareScanner, so it is already in place when
            // scanning starts.
            this.mCardScanner.setScanCallBack(this.scanCallBack);
            this.mCardScanner.prepareScanner();
            openCameraSuccess = true;
        }catch (Exception e){
            e.printStackTrace();
            // If any setup step throws, the screen closes with close type 3 and the camera error
            // code. openCameraSuccess stays false, so onDestroy also reports a camera error.
            closeSdkType = 3;
            closeErrorCode = ErrorCode.CAMERA_ERROR.getCode() + "";
            sendCloseCommand = true;

            finish();
        }
    }


    /**
     * 函数作用 : 扫描回调
     */
    CardScanner.ScanCallBack scanCallBack = new CardScanner.ScanCallBack() {

        /**
         *
         * 函数作用 : 探测到身份证参数的回调
         * @param idInfo: 包含身份证的位置和状态信息
         */
        @Override
        public void onEdgeUpdate(DetectionInfo idInfo) {
            // Only a detected edge is logged. Every update, detected or not, is forwarded to the
            // overlay.
            if (idInfo.detected()) {
              ZQLog.e("card","边缘检测成功");
            }

            mOverlay.setDetectionInfo(idInfo);
        }

        @Override
        public void onCardDetected(DetectionInfo idInfo) {
            ZQLog.e("card","onCardDetected");
        }

        @Override
        public void onCardDetSuccess(int orientation,Bitmap pic,Bitmap face_pic,DetectionInfo detectionInfo){
            // Orientation 0 is handled as the front and 1 as the back. Each branch stores the
            // image in the order's BitmapInstance, turns off recognition and the agreement
            // checkbox, shows the upload spinner and sends the image for OCR. The hasFront/hasBack
            // guard drops images for a side that has already been accepted.
            mDetectionInfo = detectionInfo;
            switch (orientation){
                case 0:
                    if (hasFront) return;
                    BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setFrontBitmap(pic);
                    BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setFaceBitmap(face_pic);
                    mEndFrontTime = System.currentTimeMillis();
                    // Time from the start of detection to acceptance; it only appears in debug
                    // file names.
                    mFrontTime = mEndFrontTime - mDetectStarttime;
                    mOverlay.setScanInstructions(" ");
                    mLl_wait.setVisibility(View.VISIBLE);
                    setScanStatus(false);
                    mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_gray));
                    mLl_check.setClickable(false);
                    // Recognition stays off until the OCR result arrives. After that, a retry tap
                    // or the end of the flip animation turns it back on.
                    mCardScanner.setRecognize(false);
                    showDebugInfo();

                    // Only detection is requested when bit 2 is clear. Operation 1 gives 1&2=0, so
                    // detect only; 3 or 19 give 2, so detect plus OCR text.
                    boolean ocr_detect_front = (idCardOperation & 2) != 2;
                    // The front request counts as the last step only for front-only operations
                    // without authentication.
                    boolean is_idcard_last_step_front = (idCardOperation == 1
                            || idCardOperation == 3)
                            && !mAuth ;
                    callIdCardService(true,ocr_detect_front,is_idcard_last_step_front);

                    // Closes the front-detect event opened in initData or after a failure. If none
                    // exists, one is created from the current detection start time.
                    if (mCardFrontDetect != null) {
                        mCardFrontDetect.setEvent_end_time(System.currentTimeMillis() + "");
                        mCardFrontDetect.setEvent_status("1");
                    } else {
                        mCardFrontDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
                        mCardFrontDetect.setEvent_name("id_card_front_detect");
                        mCardFrontDetect.setEvent_start_time(mDetectStarttime + "");
                        mCardFrontDetect.setEvent_end_time(System.currentTimeMillis() + "");
                        mCardFrontDetect.setEvent_status("1");
                    }

                    break;
                case 1:
                    if (hasBack)    return;
                    BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setBackBitmap(pic);
                    mEndBackTime = System.currentTimeMillis();
                    mBackTime = mEndBackTime - mDetectStarttime;
                    mCardScanner.setRecognize(false);
                    mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_gray));
                    mLl_check.setClickable(false);
                    setScanStatus(false);
                    showDebugInfo();
                    mOverlay.setScanInstructions(" ");
                    mLl_wait.setVisibility(View.VISIBLE);

                        // The same rule using bit 0x20: 16 or 19 give 0, so detect only; 48 or 51
                        // give 32, so detect plus OCR. The back request is the last step whenever
                        // mAuth is false.
                        boolean ocr_detect_back = (idCardOperation & 0x20) != 32;
                        callIdCardService(false,ocr_detect_back,!mAuth);
                        if (mCardBackDetect != null) {
                            mCardBackDetect.setEvent_end_time(System.currentTimeMillis() + "");
                            mCardBackDetect.setEvent_status("1");
                        } else {
                            mCardBackDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
                            mCardBackDetect.setEvent_name("id_card_back_detect");
                            mCardBackDetect.setEvent_start_time(mDetectStarttime + "");
                            mCardBackDetect.setEvent_end_time(System.currentTimeMillis() + "");
                            mCardBackDetect.setEvent_status("1");
                        }

                    break;
                default:
                    ZQLog.e("card","onCardDetSuccess，未知的类型："+orientation);
                    break;

            }

        }

        @Override
        public void detSuccessScore(String curMin) {
            // Debug read-out; setPreviewLayout makes this view visible only in debug mode.
            mCardNowScoreView.setText("当前：" + curMin);
        }


        /**
         *
         * 函数作用 : 第一次回调
         * @param orientation: 拍照获取的是屏幕方向
         */
        @Override
        public void onFirstFrame(int orientation) {
            // The activity always treats its own frame orientation as 1, and a different value
            // from the scanner is only logged. An empty DetectionInfo is then sent through
            // onEdgeUpdate to give the overlay an initial state.
            mFrameOrientation = 1;
            int device_orientation = orientation;
            if (device_orientation != mFrameOrientation) {
                ZQLog.w("com.belleria", "the orientation of the scanner doesn't match the orientation of the activity");
            }
            DetectionInfo detectionInfo = new DetectionInfo();
            onEdgeUpdate(detectionInfo);
        }
    };

    /**
     * 函数作用 : 正面Ocr回调
     *
     * @param  : info 正面信息
     * @param  : success  是否成功
     */
    public void afterIdCardServiceFront(IDCardFrontInfo info, boolean success,String errCode,String errMsg){
        // Hides the upload spinner and restarts detection timing, so the next detect event counts
        // from this result, whether that is the back after a success or the retried front after a
        // failure.
        mLl_wait.setVisibility(View.INVISIBLE);
        mDetectStarttime = System.currentTimeMillis();
        boolean isCallIDCardService = false;
        // The OCR event is recorded only when the request asked for OCR text, that is, when bit 2
        // of the operation is set.
        if ((idCardOperation & 2) == 2) {
            isCallIDCardService = true;
        }
        if (success) {
            hasFront = true;
           continuousFrontFailCount = 0;
           mIdCardFrontInfo = info;
            // In both-sides mode the image flies into the front thumbnail, and the flip then leads
            // to the back scan. In single-side mode the flow ends here unless authenticated
            // liveness follows; callLivenessService handles exactly the opposite condition, mAuth
            // and not OCR-first.
            if(mOcr_Check_side == CardScanner.CARD_SIDE_BOTH){
                mIvFrontAnimation.setImageBitmap(mDetectionInfo.frontBitmap);
                startFrontAnimationSet();
            }else{
                mOverlay.setScanInstructions("扫描完毕");
                if (!mAuth || mOcr_first)
                    scanEnd();
            }
            if (isCallIDCardService)
                ocrEventTrack(true,true,"");
            // saveCardImage returns at once outside debug mode.
            saveCardImage(true);
           callLivenessService();
        }
        else {
            // On failure the captured image stays in the animation view behind the retry prompt.
            // The error text depends on errCode, which must not be null here because equals is
            // called on it.
            mIvFrontAnimation.setImageBitmap(mDetectionInfo.frontBitmap);
            totalFrontFailCount++;
            continuousFrontFailCount++;

            mLl_retry_tip.setVisibility(View.VISIBLE);
            if(errCode.equals(ApiErrorCode.NET_ERROR.getCode()) || errCode.equals(ApiErrorCode.SERVER_EXCEPTION.getCode())){
                mTvScanErrorTip.setText("网络异常，请检查网络后重新拍摄");
            }else {
                mTvScanErrorTip.setText("照片模糊，请点击重新拍摄");
            }
            if (isCallIDCardService)
                ocrEventTrack(true,false,errCode);
            // A new front-detect event starts now for the retried capture. Recognition stays off
            // until the retry button turns it on.
            mCardFrontDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
            mCardFrontDetect.setEvent_name("id_card_front_detect");
            mCardFrontDetect.setEvent_start_time(mDetectStarttime +"");
            //界面展示提示图片，并且中断当前拍照
            mOverlay.setScanInstructions(" ");
            mOverlay.initBitmap(R.drawable.ic_tip_front,false,true);

            if(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFrontBitmap()!=null && !BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFrontBitmap().isRecycled()){
                BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFrontBitmap().isRecycled();
            }

            if(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap()!=null && !BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap().isRecycled()){
                BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap().isRecycled();
            }
        }
    }

    /**
     * 唤起活体检测
     */
    private void callLivenessService(){
        // Liveness runs only when authenticating without OCR-first. For operations 19 and 51 with
        // the back not yet read, it waits and opens the back-detect event instead. After the back
        // succeeds, hasBack is true and liveness goes ahead.
        mStartLivenessTime = System.currentTimeMillis();
        boolean isCallLivenessService = false;
        if (mAuth && !mOcr_first) {
            isCallLivenessService = true;
            if (!hasBack && (idCardOperation == 51
                    || idCardOperation == 19)) {
                //正反面识别
                isCallLivenessService = false;
                mCardBackDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
                mCardBackDetect.setEvent_name("id_card_back_detect");
                mCardBackDetect.setEvent_start_time(mDetectStarttime +"");
            }
        }
        if (isCallLivenessService) {

            // Request commands: real auth with face compare sends all five; real auth without face
            // compare drops face_compare; any other case sends face_compare without real_auth.
            LivenessRequest livenessRequest = new LivenessRequest();
            livenessRequest.setLastStep(true);
            if (mSpecifyParms.isRealAuth()) { // 实人认证
                if (mSpecifyParms.isNeedFaceCompare()) {
                    livenessRequest.setCommands("liveness,liveness_detect,face_compare,real_auth,face_feature");
                } else {
                    livenessRequest.setCommands("liveness,liveness_detect,real_auth,face_feature");
                }
            } else {
                livenessRequest.setCommands("liveness,liveness_detect,face_compare,face_feature");
            }
            livenessRequest.setLivenessImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap());
            livenessRequest.setActionImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap());
            livenessRequest.setOrderId(mSpecifyParms.getZqOrderId());

            // When OCR text is not displayed, the liveness call is made here behind a wait dialog
            // shown after 500 ms. When text is displayed, scanEnd runs instead and no liveness
            // request is sent from this screen.
            if (!mSpecifyParms.isOcr_text_display()) {
                mLivenessWaitDialog = new LivenessWaitDialog(this);
                if (mLivenessWaitDialog != null) {
                    Activity activity = mLivenessWaitDialog.getOwnerActivity();
                    if (activity != null && !activity.isFinishing()) {
                        mLivenessWaitDialog.showDelay(500);
                    }
                }
                // Name and ID number come from the front result. If mIdCardFrontInfo is null, the
                // exception is caught, its message is stored in resultDetail and the activity
                // finishes.
                try {
                    livenessRequest.setId_no(mIdCardFrontInfo.getIdNo());
                    livenessRequest.setName(mIdCardFrontInfo.getName());
                    new FaceidLivenessService(
                            CommonEngine.zqEngineCallback,
                            CommonEngine.getRunEnv(),
                            mSpecifyParms.getAppKey(),
                            mSpecifyParms.getSecretKey(),
                            mSpecifyParms.getToken(),
                            mSpecifyParms.isRealAuth(),
                            mSpecifyParms.getZqOrderId(),
                            livenessRequest)
                            .invokeLivenessAsyncTask(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultDetail = e.getMessage();
                    finish();
                }
            }else {
                scanEnd();
            }
        }
    }

    /**
     * 点用活体回调
     */
    public void afterLivenessService(boolean isSuccess , String errCode) {
        // Records the liveness event and closes the wait dialog only if it is showing and its
        // owner is still alive. scanEnd then runs whether or not liveness succeeded.
        livenessDetectTrackEvent(isSuccess , errCode);
        if(mLivenessWaitDialog != null && mLivenessWaitDialog.isShowing()){
            Activity activity = mLivenessWaitDialog.getOwnerActivity();
            if(activity != null && !activity.isFinishing()){
                mLivenessWaitDialog.dismissLoading();
            }
        }
        scanEnd();
    }

    /**
     * Files one liveness_detect event timed from mStartLivenessTime. On failure the message is
     * network error for NET_ERROR or SERVER_EXCEPTION, order timeout for EXPIRED_ORDER_ID, and no
     * face found for any other code.
     */
    private void livenessDetectTrackEvent(boolean isSuccess , String errCode) {
        TrackEventBean livenessDetectBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        livenessDetectBean.setEvent_name("liveness_detect");
        livenessDetectBean.setEvent_start_time(mStartLivenessTime+"");
        livenessDetectBean.setEvent_end_time(System.currentTimeMillis()+"");
        if (isSuccess) {
            livenessDetectBean.setEvent_status("1");
        } else {
            livenessDetectBean.setEvent_status("0");
                    if((errCode.equals(ApiErrorCode.NET_ERROR.getCode())) || (errCode.equals(ApiErrorCode.SERVER_EXCEPTION.getCode()))){
                        livenessDetectBean.setEvent_error_message("网络异常");
                    }else if(errCode.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())){
                        livenessDetectBean.setEvent_error_message("订单超时");
                    }else{
                        livenessDetectBean.setEvent_error_message("图片找不到人脸");
                    }
                }
            }

    /**
     * 函数作用 : 反面Ocr回调
     *
     * @param  : info 反面信息
     * @param  : success  是否成功
     */

   public void afterIdCardServiceBack(IDCardBackInfo info, boolean success ,String errCode,String errMsg){
       // Mirrors the front handler, but uses bit 0x20 for the OCR check. Unlike the front handler
       // it does not reset mDetectStarttime, so a back-detect event opened on failure reuses the
       // last start time.
       mLl_wait.setVisibility(View.INVISIBLE);
       boolean isCallIDCardService = false;

    if ((idCardOperation & 0x20) == 32) {
        isCallIDCardService = true;
    }
    if (success) {
        hasBack = true;
        continuousBackFailCount = 0;
        mIdCardBackInfo = info;
        // In both-sides mode the back fly-in animation starts, and its end handler decides whether
        // scanEnd runs. In single-side mode scanEnd runs here unless authenticated liveness
        // follows.
        mOverlay.setScanInstructions("扫描完毕");
        if(mOcr_Check_side == CardScanner.CARD_SIDE_BOTH){
            mIvBackAnimation.setImageBitmap(mDetectionInfo.backBitmap);
            startBackAnimationSet();
        }else {
            if (!mAuth || mOcr_first)
                scanEnd();
        }


        if (isCallIDCardService)
            ocrEventTrack(false,true,"");
        saveCardImage(false);
        callLivenessService();
    }
    else{
        // On failure the back image stays visible behind the retry prompt, with the same
        // errCode-based message as the front.
        mIvBackAnimation.setImageBitmap(mDetectionInfo.backBitmap);
        totalBackFailCount++;
        continuousBackFailCount++;

        mLl_retry_tip.setVisibility(View.VISIBLE);
        if(errCode.equals(ApiErrorCode.NET_ERROR.getCode()) || errCode.equals(ApiErrorCode.SERVER_EXCEPTION.getCode())){
            mTvScanErrorTip.setText("网络异常，请检查网络后重新拍摄");
        }else {
            mTvScanErrorTip.setText("照片模糊，请点击重新拍摄");
        }
        if (isCallIDCardService)
            ocrEventTrack(false,false,errCode);
        mCardBackDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        mCardBackDetect.setEvent_name("id_card_back_detect");
        mCardBackDetect.setEvent_start_time(mDetectStarttime +"");
        //界面展示提示图片，并且中断当前拍照
        mOverlay.setScanInstructions(" ");
        mOverlay.initBitmap(R.drawable.ic_tip_back,false,true);

       if(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getBackBitmap()!=null && !BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getBackBitmap().isRecycled()){
           BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getBackBitmap().isRecycled();
       }
    }
}

    /**
     * Event name and start time follow the side. The start time is the one stamped in
     * callIdCardService and reads "null" if that side was never sent. Failure codes map
     * NET_ERROR/SERVER_EXCEPTION, EXPIRED_ORDER_ID and OCR_TIMES_OUT to their own texts; anything
     * else gets the blurry-image text.
     */
    private void ocrEventTrack(boolean isFront, boolean isSuccess, String errCode) {
        String startTime = "";
        String name = "";
        if (isFront) {
            startTime = mFrontOcrStartTime + "";
            name = "id_card_front_ocr";
        } else {
            startTime = mBackOcrStartTime + "";
            name = "id_card_back_ocr";
        }
        TrackEventBean ocrFrontBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        ocrFrontBean.setEvent_name(name);
        ocrFrontBean.setEvent_start_time(startTime);
        ocrFrontBean.setEvent_end_time(System.currentTimeMillis() + "");
        if (isSuccess) {
            ocrFrontBean.setEvent_status("1");
        }else {
            ocrFrontBean.setEvent_status("0");
            if ((errCode.equals(ApiErrorCode.NET_ERROR.getCode())) || (errCode.equals(ApiErrorCode.SERVER_EXCEPTION.getCode()))) {
                ocrFrontBean.setEvent_error_message("网络异常");
            } else if (errCode.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())) {
                ocrFrontBean.setEvent_error_message("订单超时");
            } else if (errCode.equals(ApiErrorCode.OCR_TIMES_OUT.getCode())) {
                ocrFrontBean.setEvent_error_message("身份证扫描次数超限");
            } else {
                ocrFrontBean.setEvent_error_message("图片模糊");
            }
        }
    }




    /**
     * 访问后端接口获取相对应的字段
     */
    private void callIdCardService(boolean isFront,boolean onlyDetect,boolean idcard_last_step) {
        // Builds one request for one side. onlyDetect sends only the detect command; otherwise it
        // sends detect plus OCR. The front request also carries the cropped face image. The start
        // time is stamped first so ocrEventTrack can time the round trip.
        IdCardOcrRequest request = new IdCardOcrRequest();
        if (isFront){   // 识别的是正面
            mFrontOcrStartTime = System.currentTimeMillis();
        if(onlyDetect){
            request.setCommands("id_card_front_detect");
        }else{
            request.setCommands("id_card_front_detect,id_card_front_ocr");
        }
        request.setFrontImage(mDetectionInfo.frontBitmap);
        request.setFaceImage(mDetectionInfo.frontFaceBitmap);
        request.setFront(true);
          }else{   // 识别的是反面
            mBackOcrStartTime = System.currentTimeMillis();
        if(onlyDetect){
            request.setCommands("id_card_back_detect");
        }else{
            request.setCommands("id_card_back_detect,id_card_back_ocr");
        }
        request.setBackImage(mDetectionInfo.backBitmap);
        request.setFront(false);
         }
        // The last-step flag and the order id are sent for either side.
        request.setLastStep(idcard_last_step);
        request.setOrderId(mSpecifyParms.getZqOrderId());
         // Authenticated flows use FaceidIDCardService, which also takes the real-auth flag; all
         // others use IDCardService. Both are started asynchronously with this activity. If an
         // exception is thrown, its message goes to resultDetail and the activity finishes.
         if(mAuth){
             try {
                 new FaceidIDCardService(CommonEngine.zqEngineCallback,
                         CommonEngine.getRunEnv(),
                         mSpecifyParms.getAppKey(),
                         mSpecifyParms.getSecretKey(),
                         mSpecifyParms.getToken(),
                         mSpecifyParms.isRealAuth(),
                         request).invokeIDCardOcrAsyncTask(this);
            } catch (Exception e) {
                 e.printStackTrace();
                 resultDetail = e.getMessage();
                 finish();
            }
              }
         else {
              try {
                  new IDCardService(CommonEngine.zqEngineCallback,
                        CommonEngine.getRunEnv(),
                        mSpecifyParms.getAppKey(),
                        mSpecifyParms.getSecretKey(),
                        mSpecifyParms.getToken(),
                        request).invokeIDCardOcrAsyncTask(this);
            } catch (Exception e) {
                 e.printStackTrace();
                 resultDetail = e.getMessage();
                 finish();
            }
         }
    }

    /**
     * Debug-only image dump to /IDCard/ on external storage. The file name joins the detection
     * duration, model plus OS release with spaces removed, a random odd digit, the current millis,
     * and _f or _b. For example, a 2350 ms front on model "AB 1" with release "9" becomes
     * 2350_AB19_7<millis>_f.jpg.
     */
    private void saveCardImage(boolean isFront){
        if (!getDebug()) return;
        String fileSavePath = Environment.getExternalStorageDirectory().getPath().toString() + "/IDCard/";
        Random random =new Random();
        String[] num = {"1","3","5","7","9"};
        int index = random.nextInt(num.length);
        String scanNumber = num[index];
        String sdkVersion = Build.MODEL + Build.VERSION.RELEASE;
        sdkVersion = sdkVersion.replace(" ","");
        if(isFront) {
            ansycSaveBitmap(mDetectionInfo.frontBitmap, fileSavePath + mFrontTime + "_" + sdkVersion + "_" +scanNumber +  System.currentTimeMillis() +"_f.jpg");
            mIdCardFaceView.setImageBitmap(mDetectionInfo.frontFaceBitmap);
            // The logged path calls currentTimeMillis again, so its millis can differ from the
            // saved file's.
            ZQLog. i("cardpath", fileSavePath + mFrontTime + "_"  + sdkVersion + "_" +scanNumber +  System.currentTimeMillis() +"_f.jpg");
        }
        else{
            ansycSaveBitmap(mDetectionInfo.backBitmap, fileSavePath + mBackTime + "_" + sdkVersion + "_" +scanNumber + System.currentTimeMillis() +"_b.jpg");
            ZQLog. i("cardpath", fileSavePath + mBackTime + "_" + sdkVersion + "_" +scanNumber +  System.currentTimeMillis() +"_b.jpg");
        }
    }


    /**
     * 函数作用 : 展示身份证识别，时间，清晰度等参数显示
     */
    private void showDebugInfo(){
        // Debug-only text: focus and brightness scores to two decimals and the focus threshold to
        // one decimal, followed by device model, API level and OS release.
        if(!getDebug())
            return;
        String time = "清晰度：";
        time += String.format("%.2f", mDetectionInfo.focusScore);
        time += "  亮度：";
        time +=  String.format("%.2f", mDetectionInfo.brightScore);
        time += "  清晰度阈值：";
        time += String.format("%.1f", mDetectionInfo.minFocusScore);

        time += String.format("型号：%s,api version:%s,os version:%s", Build.MODEL,Build.VERSION.SDK_INT,Build.VERSION.RELEASE);

        mCardSuccessView.setText("截取成功：" + time );
    }


    @Override
    protected boolean restartPreview(){
        // While canResume is false (agreement unchecked or guide dialog pending) it reports
        // success without resuming. Otherwise it resumes on the preview surface, and any exception
        // becomes false.
        if(canResume) {
            try {
                SurfaceHolder previewObj = mPreview.getSurfaceHolder();
                return mCardScanner.resumeScanning(previewObj);
            }catch (Exception e){
                return  false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * 函数作用 : 点用相机旋转
     */
    private void setDeviceDegrees(int deviceDegrees) {
        // Lays out every view relative to the guide frame. Without a surface view it lays out
        // nothing and returns.
        View surfaceView = mPreview.getSurfaceView();
        if(surfaceView == null) {
            ZQLog.w("com.belleria", "surface view is null.. recovering... rotation might be weird.");
            return;
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int hight = wm.getDefaultDisplay().getHeight();
        // The scanner's getGuideFrame receives the surface size and mGuideFrame. mGuideFrame then
        // positions the overlay and every view below.
        mCardScanner.getGuideFrame(surfaceView.getWidth(), surfaceView.getHeight(), mGuideFrame);
        mOverlay.setGuideAndRotation(mGuideFrame, deviceDegrees);
        mLl_pic.setVisibility(View.VISIBLE);
        mLl_tip.setVisibility(View.VISIBLE);
        mLl_scan_line.setVisibility(View.VISIBLE);
        if(mOcr_Check_side ==  CardScanner.CARD_SIDE_BOTH) {
            mLl_card_content.setVisibility(View.VISIBLE);
        }else{
            mLl_card_content.setVisibility(View.GONE);
        }
        // Example on a 1080x1920 display with the frame still at (40,330)-(1040,960): the picture
        // strip starts 970 down and is 960 tall, the tip strip is 315 tall, and the frame-sized
        // views are 1000x630 at (40,330).
        ViewGroup.MarginLayoutParams  margin1 = new ViewGroup.MarginLayoutParams(mLl_pic.getLayoutParams());
        margin1.setMargins(0,mGuideFrame.bottom + 10,0, 0);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(margin1);
        params1.height = hight - mGuideFrame.bottom ;
        params1.width = width;
        mLl_pic.setLayoutParams(params1);

        ViewGroup.MarginLayoutParams  margin2 = new ViewGroup.MarginLayoutParams(mLl_tip.getLayoutParams());
        margin2.setMargins(0,0,0, 0);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(margin2);
        params2.height = mGuideFrame.top - 15 ;
        params2.width = width;
        mLl_tip.setLayoutParams(params2);


        // One LayoutParams object, params3, is shared by six views so they all cover exactly the
        // guide frame.
        ViewGroup.MarginLayoutParams  margin = new ViewGroup.MarginLayoutParams(mIvFrontAnimation.getLayoutParams());
        margin.setMargins(mGuideFrame.left,mGuideFrame.top,0, 0);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(margin);
        params3.height = mGuideFrame.bottom - mGuideFrame.top ;
        params3.width = mGuideFrame.right - mGuideFrame.left;
        mIvFrontAnimation.setLayoutParams(params3);
        mIvBackAnimation.setLayoutParams(params3);
        mLl_wait.setLayoutParams(params3);
        mLl_scan_line.setLayoutParams(params3);
        mLl_retry_tip.setLayoutParams(params3);
        mRl_animator.setLayoutParams(params3);

        // Starts the scan-line animation and the upload spinner's frame animation. The spinner is
        // seen only when mLl_wait is made visible.
        scaleUpDowm(mLl_scan_line);
        mIvWait.setImageResource(R.drawable.upload_gif);
        AnimationDrawable ad = (AnimationDrawable) mIvWait.getDrawable();
        ad.start();


    }


    /**
     * Scales the view's height from 0 to full over 3 seconds around the default top-left pivot, so
     * the line grows downward from the top of the frame. It restarts until it is cancelled.
     */
    public void scaleUpDowm(View view){
        mScaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
        mScaleAnimation.setRepeatCount(-1);
        mScaleAnimation.setRepeatMode(Animation.RESTART);
        mScaleAnimation.setInterpolator(new LinearInterpolator());
        mScaleAnimation.setDuration(3000);
        view.startAnimation(mScaleAnimation);
    }


    @Override
    protected void showCameraWaitingView() {
        // Placeholder screen while the camera is not ready. It has a 330-pixel tip strip and a
        // frame inset 40 pixels on each side whose height is 0.63 of its width, the same numbers
        // as mGuideFrame; width 1080 gives a 1000x630 frame.
        setContentView(R.layout.ac_zq_permission_ocr);
        LinearLayout ll_card_content = (LinearLayout) findViewById(R.id.ll_pemission_card);
        LinearLayout ll_tip = (LinearLayout) findViewById(R.id.ll_permission_tip);
        RelativeLayout rl_frame = (RelativeLayout) findViewById(R.id.rl_frame);
        if (mOcr_Check_side == CardScanner.CARD_SIDE_BOTH) {
            ll_card_content.setVisibility(View.VISIBLE);
        } else {
            ll_card_content.setVisibility(View.GONE);
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.MarginLayoutParams margin2 = new ViewGroup.MarginLayoutParams(ll_tip.getLayoutParams());
        margin2.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(margin2);
        params2.height = 330;
        params2.width = width;
        ll_tip.setLayoutParams(params2);


        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(rl_frame.getLayoutParams());
        margin.setMargins(20 * 2, 0, 20 * 2, 0);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(margin);
        params3.height = (int)((float)(width - 2 * 20 * 2) * 0.63f);
        params3.width = (width - 2 * 20 * 2);
        rl_frame.setLayoutParams(params3);
    }


    /////////////////////////////set UI
    private void setPreviewLayout() {
        // Swaps in the scan layout and binds every view field, so it must run before anything uses
        // mOverlay or the other views. The first prompt asks for the back only in back-only mode.
        setContentView(R.layout.ac_zq_ocr);
        mIvLight = (ImageView) findViewById(R.id.iv_light);
        mCardNowScoreView = (TextView) findViewById(R.id.ocr_id_card_now_score);
        mCardSuccessView = (TextView) findViewById(R.id.ocr_id_card_success_score);
        mIdCardBackView = (ImageView) findViewById(R.id.ocr_id_card_back);
        mIdCardView = (ImageView) findViewById(R.id.ocr_id_card);
        mIdCardFaceView = (ImageView) findViewById(R.id.ocr_id_card_face);
        mPreview = (Preview) findViewById(R.id.ocr_preview);
        mLl_pic = (LinearLayout) findViewById(R.id.ll_pic);
        mTvLight = (TextView) findViewById(R.id.tv_light);
        mLl_protocal = (LinearLayout) findViewById(R.id.ll_protocal);
        mIvCheck = (ImageView) findViewById(R.id.iv_check);
        mLl_check = (LinearLayout) findViewById(R.id.ll_check);
        mLl_scan_line = (LinearLayout) findViewById(R.id.ll_scan_line);

        mOverlay = (OverlayView) findViewById(R.id.ocr_overlay);
        mLl_back = (LinearLayout) findViewById(R.id.ll_back);
        mLl_tip = (LinearLayout) findViewById(R.id.ll_tip);
        mIvFrontAnimation = (ImageView) findViewById(R.id.iv_bitmap);
        mIvBackAnimation = (ImageView) findViewById(R.id.iv_backbitmap);
        mLl_card_content = (LinearLayout) findViewById(R.id.ll_card_content);
        mLl_wait = (LinearLayout) findViewById(R.id.ll_upload) ;
        mIvWait = (ImageView) findViewById(R.id.iv_upload);
        mLl_front_finish_tip = (LinearLayout) findViewById(R.id.ll_front_tip);
        mLl_back_finish_tip = (LinearLayout) findViewById(R.id.ll_back_tip);
        mLl_retry_tip = (LinearLayout) findViewById(R.id.ll_retry_tip);
        mLl_retry_botton = (LinearLayout) findViewById(R.id.ll_retry_botton);

        ImageView mIvRetry = (ImageView) findViewById(R.id.iv_retry);

        mRl_animator  = (RelativeLayout) findViewById(R.id.rl_animator);
        mIv_animator_front = (ImageView) findViewById(R.id.iv_animator_front);
        mIv_animator_back = (ImageView) findViewById(R.id.iv_animator_back);
        mTvScanErrorTip = (TextView) findViewById(R.id.tv_scan_error_tip);
        mIvRetry.setOnClickListener(this);
        mLl_retry_botton.setOnClickListener(this);
        mLl_check.setOnClickListener(this);
        findViewById(R.id.ll_light).setOnClickListener(this);
        findViewById(R.id.tv_apply_commit).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        mLl_back.setOnClickListener(this);


        // The overlay's own guide border is drawn transparent.
        mOverlay.setGuideColor(Color.TRANSPARENT);
        if(mOcr_Check_side == CardScanner.CARD_SIDE_BACK){
            mOverlay.setScanInstructions("请拍摄身份证国徽面");
            mOverlay.initBitmap(R.drawable.ic_tip_back, false,false);
        }else {
            mOverlay.setScanInstructions("请拍摄身份证人像面");
            mOverlay.initBitmap(R.drawable.ic_tip_front, false,false);
        }
        SurfaceView surfaceView = mPreview.getSurfaceView();

        mPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        // The preview rectangle is taken from the surface view's bounds at this point in setup.
        if (mOverlay != null) {
            mOverlay.setCameraPreviewRect(new Rect(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom()));
        }
        // Passes rotation 0. This call also starts the scan-line and upload animations.
        setDeviceDegrees(0);

        if (getDebug()){
            mCardSuccessView.setVisibility(View.VISIBLE);
            mCardNowScoreView.setVisibility(View.VISIBLE);
            mIdCardFaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view){
        // ll_light toggles the torch through the scanner, then refreshes its icon and label from
        // the scanner's state.
        if(view.getId() == R.id.ll_light){
            mCardScanner.openCloseLight();

            lightSwitch();
        }
        else if(view.getId() == R.id.ll_check){
            // The agreement checkbox gates scanning. Checking it resumes scanning and shows the
            // prompt for the next pending side. Unchecking it pauses scanning, refreshes the torch
            // label, and shows the forbid image with the agree prompt. canResume follows the
            // checkbox so restartPreview keeps the user's choice.
            isCheck = !isCheck;
            if(isCheck){
                setScanStatus(true);
                canResume = true;
                mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_green));
                mCardScanner.resumeScanning(mPreview.getSurfaceHolder());
                if (hasFront){
                    mOverlay.setScanInstructions("请拍摄身份证国徽面");
                    mOverlay.initBitmap(R.drawable.ic_tip_back, false,false);
                }else {
                    if(mOcr_Check_side != CardScanner.CARD_SIDE_BACK){
                        mOverlay.setScanInstructions("请拍摄身份证人像面");
                        mOverlay.initBitmap(R.drawable.ic_tip_front, false,false);
                    }else {
                        mOverlay.setScanInstructions("请拍摄身份证国徽面");
                        mOverlay.initBitmap(R.drawable.ic_tip_back, false,false);
                    }
                }
            }
            else{
                setScanStatus(false);
                canResume = false;
                mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheckgray));
                mCardScanner.pauseScanning(false);
                lightSwitch();
                mOverlay.setScanInstructions("请同意用户使用及授权协议");
                mOverlay.initBitmap(R.drawable.ic_forbid, true, false);
            }
        }
        else if(view.getId() == R.id.tv_apply_commit){
            // Opens the licence page for this order; tv_privacy below opens the privacy page the
            // same way.
            Intent intent = new Intent(this, ZQH5Activity.class);
            intent.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
            intent.putExtra("licence_type", "license");
            startActivity(intent);
        }
        else if(view.getId() == R.id.tv_privacy){
            Intent intent = new Intent(this, ZQH5Activity.class);
            intent.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
            intent.putExtra("licence_type", "privacy");
            startActivity(intent);
        }
        else if(view.getId() == R.id.ll_back){
            // Back button: the same close as onBackPressed. It marks a user cancel, which
            // onDestroy reports ahead of any other error.
            userCancel = true;
            closeSdkType = 1;
            closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
            sendCloseCommand = true;

            finish();
        }
        else if(view.getId() == R.id.iv_retry){
            //重试次数达到上限后不再允许重试
            if(mSpecifyParms.getOcrRetryTimes() >= 5) {
                // Once the stored retry count is 5 or more, a tap ends the flow with a front
                // retry-limit error if the front is still pending (and the mode is not back-only).
                // Otherwise it ends with a back error if the back is pending (and the mode is not
                // front-only). A count of 4 still retries and becomes 5.
                if (!hasFront && mOcr_Check_side != CardScanner.CARD_SIDE_BACK) {
                    notifyUserRetryTimesOut(true);
                    return;
                }
                if (!hasBack && mOcr_Check_side != CardScanner.CARD_SIDE_FRONT) {
                    notifyUserRetryTimesOut(false);
                    return;
                }
            }
            // The count lives in mSpecifyParms, so it travels with the parameters that
            // startActiivty passes to later screens.
            mSpecifyParms.setOcrRetryTimes(mSpecifyParms.getOcrRetryTimes()+1);

            // Clears the retry prompt and the rejected images and turns recognition back on before
            // choosing which side to retry.
            mLl_retry_tip.setVisibility(View.GONE);
            mIvBackAnimation.setImageBitmap(null);
            mIvFrontAnimation.setImageBitmap(null);
            mCardScanner.setRecognize(true);

            // A pending front is retried first, with the scanner set back to the configured side.
            if (!hasFront && mOcr_Check_side != CardScanner.CARD_SIDE_BACK) {
                setScanStatus(true);
                canResume = true;
                mCardScanner.setCardside(mOcr_Check_side);
                mOverlay.setScanInstructions("请拍摄身份证人像面");
                mOverlay.initBitmap(R.drawable.ic_tip_front, false, false);

                return;
            }

            // Otherwise the pending back is retried, passing the scanner side value 2.
            if (!hasBack && mOcr_Check_side != CardScanner.CARD_SIDE_FRONT) {
                setScanStatus(true);
                canResume = true;
                mCardScanner.setCardside(2);
                mOverlay.setScanInstructions("请拍摄身份证国徽面");
                mOverlay.initBitmap(R.drawable.ic_tip_back, false, false);
            }
        }
        else if(view.getId() == R.id.ll_retry_botton){
            //弹出指引框
            OCRGuideDialog ocrGuideDialog = new OCRGuideDialog(this,mSpecifyParms.getZqOrderId());
            // The help button opens the OCR guide dialog for this order and leaves the scan state
            // unchanged.
            ocrGuideDialog.show();

        }
    }


    /**
     *   函数作用:控制手电筒
     */
    private void  lightSwitch(){
        // Only syncs the torch icon and label with the scanner's state; it never switches the
        // torch itself. When the torch is on, the label offers to close it in white; otherwise it
        // offers to open it in the accent colour.
        if (mCardScanner != null) {
            if (mCardScanner.isLightOpen()) {
                mIvLight.setImageDrawable(getResources().getDrawable(R.drawable.ic_light_close));
                mTvLight.setText("关闭手电筒");
                mTvLight.setTextColor(Color.parseColor("#ffffff"));
            } else {
                mIvLight.setImageDrawable(getResources().getDrawable(R.drawable.ic_light_open));
                mTvLight.setText("打开手电筒");
                mTvLight.setTextColor(Color.parseColor("#6BC7B8"));
            }
        }
    }




    /**
     * 函数作用 : resume弹出指引页
     */
    @Override
    protected void onResume() {
        // When the base class sets needHangResume, the guide logic is skipped entirely.
        super.onResume();

        if(needHangResume)
            return;

        // On the first resume with OCR-first and the user guide enabled, the protocol bar is
        // hidden. After 400 ms the guide dialog opens with size 3 when authenticating and 1
        // otherwise, and scanning is paused with the forbid prompt shown.
        if(mOcr_first && mUser_guide &&isFirstshow){
            isFirstshow = false;
            mLl_protocal.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    int size = 1;
                    if(mAuth)
                    {
                        size = 3;
                    }
                        GuideDialog guideDialog = new GuideDialog(ZQOcrActivity.this,size,mSpecifyParms.getZqOrderId());
                        guideDialog.setOnCancelLisenter(new GuideDialog.OnCancleLisenter() {
                            @Override
                            public void sure() {
                                    // Confirming resumes scanning, sets canResume and shows the
                                    // prompt for the next pending side, as checking the agreement
                                    // box does.
                                    mCardScanner.resumeScanning(mPreview.getSurfaceHolder());
                                    setScanStatus(true);
                                    canResume = true;
                                    if (hasFront){
                                        mOverlay.setScanInstructions("请拍摄身份证国徽面");
                                        mOverlay.initBitmap(R.drawable.ic_tip_back, false,false);
                                    }else {
                                        if(mOcr_Check_side != CardScanner.CARD_SIDE_BACK){
                                            mOverlay.setScanInstructions("请拍摄身份证人像面");
                                            mOverlay.initBitmap(R.drawable.ic_tip_front, false,false);
                                        }else {
                                            mOverlay.setScanInstructions("请拍摄身份证国徽面");
                                            mOverlay.initBitmap(R.drawable.ic_tip_back, false,false);
                                        }
                                    }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        guideDialog.show();
                        // Scanning pauses after the dialog is shown and stays paused, with
                        // canResume false, until sure is chosen. cancel leaves it paused.
                        mCardScanner.pauseScanning(true);
                        setScanStatus(false);
                        canResume = false;
                        lightSwitch();
                        mOverlay.setScanInstructions("请同意用户使用及授权协议");
                        mOverlay.initBitmap(R.drawable.ic_forbid, true, false);

                }
            }, 400);
        }


    }

    /**
     * 函数作用 : 退出暂停取景
     */
    @Override
    protected void onPause() {
        // Pauses the scanner if one exists and refreshes the torch label.
        super.onPause();
        if(mCardScanner != null ) {
            mCardScanner.pauseScanning(true);
        }
        lightSwitch();

    }

    /**
     *   函数作用: 显示或隐藏扫描线动画
     */
    private void setScanStatus(boolean isScan){
        // Showing restarts the scan-line animation from the beginning; hiding also cancels the
        // current one.
        if(isScan) {
           mLl_scan_line.setVisibility(View.VISIBLE);
            scaleUpDowm(mLl_scan_line);
        }
        else{
            mLl_scan_line.setVisibility(View.GONE);
           if(mScaleAnimation!=null)
               mScaleAnimation.cancel();
        }
    }


    @Override
    protected void onDestroy() {
        // Dismisses any liveness wait dialog. The callback is detached before scanning ends, so
        // the scanner no longer holds this activity's callback.
        if(mLivenessWaitDialog != null){
            mLivenessWaitDialog.dismissLoading();
        }

        if(mCardScanner!=null){
            mCardScanner.setScanCallBack(null);
            mCardScanner.endScanning();
            mCardScanner = null;
        }

        // View cleanup is wrapped in try because the views are never bound if the camera setup
        // failed before setPreviewLayout.
        try{
            mOverlay = null;
            mIdCardView.setImageBitmap(null);
            mIdCardBackView.setImageBitmap(null);
            mIdCardFaceView.setImageBitmap(null);

        }catch(Exception e){
            ZQLog.w("com.belleria", e.getMessage());
        }

        // Operation type 1 skips all result reporting and bitmap cleanup.
        if (mSpecifyParms.getIdCardOperationType() == 1) {
            super.onDestroy();
            return;
        }

        try {
            int errorCode;
            String errorInfo;
            // The error is chosen in priority order: user cancel, camera not opened, user timeout,
            // retry limit, and otherwise a process error. The process error keeps any resultDetail
            // already set, for example by a service exception.
            if (userCancel) {

                // 被点击返回主动取消的错误
                errorCode = ErrorCode.USER_CANCEL.getCode();
                errorInfo = ErrorCode.USER_CANCEL.getErrorDesp();
                resultDetail = ErrorCode.USER_CANCEL.getErrorDetail();
            } else if (!openCameraSuccess) { // 开启相机出现问题
                errorCode = ErrorCode.CAMERA_ERROR.getCode();
                errorInfo = ErrorCode.CAMERA_ERROR.getErrorDesp();
                resultDetail = ErrorCode.CAMERA_ERROR.getErrorDetail();
            } else if (userTimeOut) { // 调用超时
                errorCode = ErrorCode.USER_TIMEOUT.getCode();
                errorInfo = ErrorCode.USER_TIMEOUT.getErrorDesp();
                resultDetail = ErrorCode.USER_TIMEOUT.getErrorDetail();
            } else if (ocrTimesOut) {
                errorCode = ErrorCode.OCR_TIMESOUT.getCode();
                errorInfo = ErrorCode.OCR_TIMESOUT.getErrorDesp();
                resultDetail = ErrorCode.OCR_TIMESOUT.getErrorDetail();
            } else { // 流程执行发生问题

                errorCode = ErrorCode.PRO_ERROR.getCode();
                errorInfo = ErrorCode.PRO_ERROR.getErrorDesp();
                if (TextUtils.isEmpty(resultDetail))
                    resultDetail =  ErrorCode.PRO_ERROR.getErrorDetail();
            }

            // A failure result, carrying the null info, is sent for each side the mode needs that
            // produced no info. callFrontResult becomes true if either side is reported. In
            // both-sides mode with nothing read, both sides are reported.
            boolean callFrontResult = false;
            //(只做前面，只做后面，两者都做)
            if (this.mIdCardFrontInfo == null && (mOcr_Check_side == CardScanner.CARD_SIDE_FRONT
                    || mOcr_Check_side == CardScanner.CARD_SIDE_BOTH) ){
                try {
                    CommonEngine.zqEngineCallback.notifyIDCardFrontResult(errorCode,errorInfo,resultDetail,mSpecifyParms.getZqOrderId(),this.mIdCardFrontInfo);
                }catch (Exception e){
                    ZQLog.w(TAG,e.getMessage(),e);
                }
                callFrontResult = true;
            }

            if (this.mIdCardBackInfo == null && (mOcr_Check_side == CardScanner.CARD_SIDE_BACK
                    || mOcr_Check_side == CardScanner.CARD_SIDE_BOTH)){
                try {
                    CommonEngine.zqEngineCallback.notifyIDCardBackResult(errorCode,errorInfo,resultDetail,mSpecifyParms.getZqOrderId(),mIdCardBackInfo);
                }catch (Exception e){
                    ZQLog.w(TAG,e.getMessage(),e);
                }
                callFrontResult = true;
            }

            // Decides whether to request closing the SDK. Without auth it does so when text
            // display is off or the operation is 1, 16 or 17; with auth, when the flow is neither
            // OCR-first nor displaying text. Close type 4 is set only if no type was set before.
            if (!mAuth) {
                if (!mOcr_text_display
                        || (idCardOperation == 1
                                || idCardOperation == 16
                                || idCardOperation == 17)) {
                    if (this.closeSdkType == 0) this.closeSdkType = 4;
                    sendCloseCommand = true;
                }

            } else if (!mOcr_first && !mOcr_text_display) {
                if (this.closeSdkType == 0) this.closeSdkType = 4;
                sendCloseCommand = true;
            }

            // After a reported failure in an authenticated flow, the order's liveness bitmap and
            // action bitmaps are recycled.
            if (callFrontResult && mAuth) {
                // 回收活体图片
                if (BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap() != null && !BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap().isRecycled()) {
                    BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap().recycle();
                }
                if(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap()!=null){
                    Bitmap[] bitmaps = BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap();
                    for (Bitmap bitmap : bitmaps) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }catch (Exception e){
            ZQLog.w("com.belleria", e.getMessage());
        }
        // After the base teardown, the log cache is flushed, logging returns to the default file,
        // and a garbage collection is requested.
        super.onDestroy();
        ZQLog.flushLogCache();
        ZQLog.setLogFile("default", true);
        System.gc();
    }

    @Override
    public void notifyUserTimeout(boolean isIdCardStep, boolean hasFront, boolean isSuccess, String errorCode) {
        // Timeout from the base flow. It closes with type 2 and the user-timeout code, files an
        // event for the step that was running (OCR for the given side, or liveness), and finishes.
        // onDestroy then reports user timeout unless a cancel or camera failure takes priority.
        userTimeOut = true;
        closeSdkType = 2;
        closeErrorCode = ErrorCode.USER_TIMEOUT.getCode()+"";
        sendCloseCommand = true;
        if (isIdCardStep) {
            ocrEventTrack(hasFront,isSuccess,errorCode);
        }else {
            livenessDetectTrackEvent(isSuccess,errorCode);
        }
        finish();
    }


    private void notifyUserRetryTimesOut(boolean hasFront) {
        // Retry limit reached. It closes with type 2 and the OCR times-out code and files a failed
        // OCR event for the blocked side; ocrEventTrack gives that event the scan-count message.
        ocrTimesOut = true;
        closeSdkType = 2;
        closeErrorCode = ErrorCode.OCR_TIMESOUT.getCode()+"";
        sendCloseCommand = true;
        ocrEventTrack(hasFront,false, ApiErrorCode.OCR_TIMES_OUT.getCode());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed. It marks a user cancel and finishes, exactly like the
        // ll_back button.
        userCancel = true;
        closeSdkType = 1;
        closeErrorCode = ErrorCode.USER_CANCEL.getCode()+"";
        sendCloseCommand = true;
        finish();
    }

    @Override
    protected boolean getDebug() {
        // Debug mode depends only on the host package name prefix. It turns on the debug views,
        // image dumps and file logging.
        return AppUtils.getPackageName(this).startsWith("com.belleria.faceu.debug");
    }


    private void initLog() {
        Calendar calendar = Calendar.getInstance();
        // Year times 1000 plus day of year is a per-day key, because the day is at most 366. A
        // launch on the stored day gets the stored number plus one; a new day starts again at 0,
        // so the third launch of a day uses ocr-2.
        int dateHash = calendar.get(Calendar.YEAR)*1000+calendar.get(Calendar.DAY_OF_YEAR);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        int logNumber = 0;
        if (dateHash == pref.getInt("log_day_ocr", 0)) {
            logNumber = pref.getInt("log_number_ocr", -1);
            logNumber++;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("log_number_ocr", logNumber); // Storing Integer
        editor.putInt("log_day_ocr", dateHash);
        editor.commit();
        // In debug mode, logs go to external storage in a file named after today's launch number.
        if (getDebug()) {
            ZQLog.setLogPath(Environment.getExternalStorageDirectory().getPath());
            FileUtil.makeDir(Environment.getExternalStorageDirectory()+"/ZQLog");
            // 设置log名
            ZQLog.setLogFile("ocr" + "-" + logNumber, true);
        }
    }


    public void startFrontAnimationSet() {
        // Shrinks the captured front from guide-frame size to the thumbnail's size around its
        // centre, while moving it left and down by the distance between their on-screen centres.
        // For example, a 300x189 thumbnail against a 1000x630 frame scales by 0.3 both ways.
        lightSwitch();
        AnimationSet animationSet = new AnimationSet(true);

        float ScaleX = (float) mIdCardView.getWidth() / (float) (mGuideFrame.right - mGuideFrame.left);
        float ScaleY = (float) mIdCardView.getHeight() / (float) (mGuideFrame.bottom - mGuideFrame.top);
        Animation scaleAnimation = new ScaleAnimation(1f, ScaleX, 1f, ScaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);

        //获取控件的绝对坐标
        int[] location = new int[2];
        mIdCardView.getLocationOnScreen(location);
        int iv1_x = location[0];
        int iv1_y = location[1];
        mIvFrontAnimation.getLocationOnScreen(location);
        int iv2_x = location[0];
        int iv2_y = location[1];
        int guideCenterX = iv2_x + mIvFrontAnimation.getWidth() / 2;
        int guideCenterY = iv2_y + mIvFrontAnimation.getHeight() / 2;
        int imageCenterX = iv1_x + mIdCardView.getWidth() / 2;
        int imageCenterY = iv1_y + mIdCardView.getHeight() / 2;
        // abs drops the direction. The signs passed to TranslateAnimation fix it: left and down
        // for the front, right and down for the back.
        float toXDealtaValue = Math.abs(guideCenterX - imageCenterX);
        float toYDealtaValue = Math.abs(guideCenterY - imageCenterY);
        TranslateAnimation translateAnimationY = new TranslateAnimation(
                0, -toXDealtaValue, 0, toYDealtaValue);
        animationSet.addAnimation(translateAnimationY);

        // 400 ms, linear, reversing and repeating with no limit. cancel and reset clear any
        // earlier state before the animation starts.
        animationSet.setDuration(400);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillAfter(false);
        animationSet.setFillBefore(false);
        animationSet.setRepeatMode(Animation.REVERSE);
        animationSet.setRepeatCount(-1);


        animationSet.cancel();
        animationSet.reset();

        mIvFrontAnimation.startAnimation(animationSet);

        // The listener is attached after startAnimation. Its end handler shows the lit front icon
        // and the finish tip, hides the flying image, restores the front tip on the overlay, then
        // loads the flip animators, sets camera distance and flips to the back face.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                mIdCardView.setImageDrawable(getResources().getDrawable(R.drawable.ic_front_bright));
                mLl_front_finish_tip.setVisibility(View.VISIBLE);
                mIvFrontAnimation.setVisibility(View.INVISIBLE);
                mOverlay.setScanInstructions(" ");
                mOverlay.initBitmap(R.drawable.ic_tip_front,false,true);
                setAnimators();
                setCameraDistance();
                flipCard();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
       });
    }

    public void startBackAnimationSet() {
        // Stops the scan line and pauses scanning first, because no side is left after the back.
        // It then runs the same shrink-and-move as the front, but moves right instead of left.
        if(mScaleAnimation!=null)
            mScaleAnimation.cancel();
        mCardScanner.pauseScanning(true);

        lightSwitch();
        AnimationSet animationSet = new AnimationSet(true);

        float ScaleX = (float) mIdCardBackView.getWidth() / (float) (mGuideFrame.right - mGuideFrame.left);
        float ScaleY = (float) mIdCardBackView.getHeight() / (float) (mGuideFrame.bottom - mGuideFrame.top);
        Animation scaleAnimation = new ScaleAnimation(1f, ScaleX, 1f, ScaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        int[] location = new int[2];
        mIdCardBackView.getLocationOnScreen(location);
        int iv1_x = location[0];
        int iv1_y = location[1];

        mIvBackAnimation.getLocationOnScreen(location);
        int iv2_x = location[0];
        int iv2_y = location[1];
        int guideCenterX = iv2_x + mIvBackAnimation.getWidth() / 2;
        int guideCenterY = iv2_y + mIvBackAnimation.getHeight() / 2;
        int imageCenterX = iv1_x + mIdCardBackView.getWidth() / 2;
        int imageCenterY = iv1_y + mIdCardBackView.getHeight() / 2;
        float toXDealtaValue = Math.abs(guideCenterX - imageCenterX);
        float toYDealtaValue = Math.abs(guideCenterY - imageCenterY);

        TranslateAnimation translateAnimationY = new TranslateAnimation(
                0, toXDealtaValue, 0, toYDealtaValue);
        animationSet.addAnimation(translateAnimationY);


        // Same timing and repeat settings as the front animation.
        animationSet.setDuration(400);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillAfter(false);
        animationSet.setFillBefore(false);
        animationSet.setRepeatMode(Animation.REVERSE);
        animationSet.setRepeatCount(-1);

        animationSet.cancel();
        animationSet.reset();

        mIvBackAnimation.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                // End handler: shows the lit back icon and the finish tip. When authenticating
                // without OCR-first it stops here, because callLivenessService already continues
                // the flow; otherwise it calls scanEnd.
                mIdCardBackView.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_light));
                mIvBackAnimation.setVisibility(View.INVISIBLE);
                setScanStatus(false);
                mLl_back_finish_tip.setVisibility(View.VISIBLE);
                if(mAuth && !mSpecifyParms.isOcr_first())
                    return;
                scanEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Authenticated OCR-first flows go to the card-info screen when text is displayed. Otherwise
     * they show a finish dialog after 500 ms and, 3 seconds later, close it and open the liveness
     * screen. Other flows open the card-info screen only for operations 3, 19, 51, or 48 with
     * display item 7 or 8, and only when text is displayed; all else just finishes.
     */
    private void scanEnd(){
        if(mAuth &&
                mOcr_first){
            if(mOcr_text_display){
                startActiivty(ZQCardInfoActivity.class);
            }else{
                // 显示
                LivenessFinishDialog livenessFinishDialog = new LivenessFinishDialog(ZQOcrActivity.this, true);
                {
                    Activity activity = livenessFinishDialog.getOwnerActivity();
                    if (activity != null && !activity.isFinishing()) {
                        livenessFinishDialog.showDelay(500);
                    }
                }
                // Runs 3 seconds later. The isFinishing check stops the liveness screen from
                // opening after this activity has already been closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(livenessFinishDialog != null && livenessFinishDialog.isShowing()){
                            Activity activity = livenessFinishDialog.getOwnerActivity();
                            if(activity != null && !activity.isFinishing()){
                                livenessFinishDialog.dismissLoading();
                            }
                        }
                        if (!isFinishing())
                            startActiivty(ZQFaceLivenessActivity.class);
                    }
                }, 3000);
            }
        }else {

            if( (idCardOperation == 3
                    || (idCardOperation == 48
                        && (mSpecifyParms.getDisplayInfo().contains(7) || mSpecifyParms.getDisplayInfo().contains(8)))
                    || idCardOperation == 19
                    || idCardOperation == 51)
                        && mOcr_text_display) {
                startActiivty(ZQCardInfoActivity.class);

            } else {
                finish();
            }
        }
    }


    private void startActiivty(Class clz){
        // Passes the parameters, including the updated retry count, whichever card sides were
        // read, and the liveness start time as a string ("null" if liveness never started). It
        // then finishes, so this screen is removed from the back stack.
        Intent intent = new Intent(this,clz);
        Bundle bundle = new Bundle();
        bundle.putSerializable("specify_parms", mSpecifyParms);

        IDCardText idCardText = new IDCardText();
        if(mIdCardBackInfo != null)
            idCardText.addBackText(mIdCardBackInfo);
        if(mIdCardFrontInfo != null)
            idCardText.addFrontText(mIdCardFrontInfo);

        bundle.putSerializable("idcardtext",idCardText);
        bundle.putString("mStartLivenessTime",mStartLivenessTime+"");

        intent.putExtras(bundle);
        startActivity(intent);

        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the scanner whenever one exists, and the event still reaches the default
        // handler.
        if(mCardScanner != null){
            mCardScanner.notifyTouch(event);
        }
        return super.onTouchEvent(event);
    }


    /**
     * 翻转相关变量
     */
    private void setAnimators() {
        // Loads fresh animator sets on every call. The out set shows the flip container when it
        // starts. The in set hides the container when it ends and resumes the scan line,
        // recognition and the back-side prompt, which is how the back scan begins in both-sides
        // mode.
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_out);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_in);
        mRightOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mRl_animator.setVisibility(View.VISIBLE);
            }
        });
        mLeftInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mRl_animator.setVisibility(View.GONE);
                setScanStatus(true);
                mCardScanner.setRecognize(true);
                mOverlay.setScanInstructions("请拍摄身份证国徽面");
                mOverlay.initBitmap(R.drawable.ic_tip_back, false, false);
            }
        });
    }
    /**
     * 翻转相关变量
     */
    private void setCameraDistance() {
        // Camera distance is scaled by screen density, so it is given in density-independent
        // terms; density 3 gives 48000.
        int distance = 16000;
        float scale = getResources().getDisplayMetrics().density * distance;
        mIv_animator_front.setCameraDistance(scale);
        mIv_animator_back.setCameraDistance(scale);
    }

    /**
     *   函数作用:翻转动画
     */
    public void flipCard() {
        // Both sets get their targets and start together, so the front face rotates out while the
        // back face rotates in.
        mRightOutSet.setTarget(mIv_animator_front);
        mLeftInSet.setTarget(mIv_animator_back);
        mRightOutSet.start();
        mLeftInSet.start();
    }


}
