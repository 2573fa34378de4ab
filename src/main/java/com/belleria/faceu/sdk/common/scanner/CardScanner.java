/*
 * Detects the front and back of an identity card in camera preview frames and reports progress to
 * the UI. onPreview copies each frame taken after a successful autofocus into a shared buffer
 * under threadLock. A worker thread started by onInitCamera polls about every 50 ms, runs
 * IDCardOCR front or back detection on the newest buffer, and turns the results held in dInfo into
 * timed status messages. The OCR listener stores captured bitmaps and scores in dInfo, and the
 * Handler passes every message on to ScanCallBack, FindCardCallBack or a toast. onReleaseCamera
 * stops the loop, which then releases the OCR module.
 */
package com.belleria.faceu.sdk.common.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.belleria.faceu.sdk.common.IDCardOCR;
import com.belleria.faceu.sdk.common.NativeException;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.model.DetectionInfo;
import com.belleria.faceu.sdk.common.model.OcrParam;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CardScanner extends BaseScanner implements Runnable {
    private static final String TAG = CardScanner.class.getSimpleName();
    /**
     * 检测卡身份证正面
     */
    public static final int CARD_SIDE_FRONT = 1;
    /**
     * 检测身份证反面
     */
    public static final int CARD_SIDE_BACK = 2;
    /**
     * 同时检测身份证正反面
     */
    public static final int CARD_SIDE_BOTH = 3;
    /**
     * Holds one of the CARD_SIDE_* values; the constructor rejects others, but setCardside stores
     * any value, and run then throws and logs for it.
     */
    private int mCardSide;
    /**
     * Shared by the worker loop, the OCR listener and the Handler; isHasFront and isHasBack mark
     * sides already captured so they are not detected again.
     */
    private DetectionInfo dInfo;
    private boolean isRunning = true;
    /**
     * The loop runs only while this equals the current thread, so nulling it or starting a new
     * worker ends the old loop.
     */
    private volatile Thread workerThread;
    /**
     * 摄像头预览帧计数
     */
    private int frameIndex = 0;
    /**
     * Last frameIndex the worker processed; frames that arrive between two iterations are skipped
     * and only the newest buffer is read.
     */
    private int threadIndex = 0;
    private Rect mGuideRect = null;
    private long copyCount = 0;
    private IDCardOCR ocr;
    /**
     * Each of these timestamps marks when a condition started without a break; 0 means the
     * condition is not being timed.
     */
    private long imageToDarkTime = 0;
    private long imageToBrightTime = 0;
    private long focusTime = 0;
    private long cardDetectedTime = 0;
    private long lastCameraFrameTime = 0;
    private long timeBefore = 0;
    private OcrParam ocrParam;
    private ScanCallBack scanCallBack;
    /**
     * What codes for the Handler; 999 is also handled and carries a Bitmap for FindCardCallBack.
     */
    private static final int CardDetected = 98;
    private static final int EdgeUpdate = 97;
    private static final int ImageTooDark = 96;
    private static final int ImageTooBright = 95;
    private static final int ImageTooFuzzy = 94;
    private static final int cardDetSuccessFront = 93;
    private static final int cardDetSuccessBack = 92;
    private static final int CardDetectedScore = 91;
    private static final int CardDetectException = 90;
    private DateFormat dataFormat;
    private FindCardCallBack findCardCallBack;

    /**
     * Created by the no-argument Handler constructor while the scanner is built, so messages run
     * on the Looper of the constructing thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EdgeUpdate:
                    ZQLog.i(TAG, "handleMessage: EdgeUpdate");
                    if (scanCallBack != null) {
                        scanCallBack.onEdgeUpdate(dInfo);
                    }
                    break;
                case CardDetected:
                    // Drops a fuzzy prompt that may still be queued with its 1 s delay, so it does
                    // not appear after a card is found.
                    handler.removeMessages(ImageTooFuzzy);
                    ZQLog.i(TAG, "handleMessage: CardDetected");
                    if (scanCallBack != null) {
                        scanCallBack.onCardDetected(dInfo);
                    }
                    break;
                case ImageTooDark:

                    Toast.makeText(context, "图片过暗", Toast.LENGTH_SHORT).show();
                    break;
                case ImageTooBright:
                    Toast.makeText(context, "图片过亮", Toast.LENGTH_SHORT).show();
                    break;
                case ImageTooFuzzy:
                    handler.removeMessages(ImageTooFuzzy);
                    toastShow();
                    try {
                        // A fuzzy image also triggers a fresh autofocus; a failure is only logged.
                        doAutoFocus();
                    } catch (Exception e) {
                        ZQLog.e(TAG, e.getMessage(), e);
                    }
                    break;
                case CardDetectedScore:
                    if (scanCallBack != null) {
                        scanCallBack.detSuccessScore((String) msg.obj);
                    }
                    break;
                case cardDetSuccessFront:
                    if (scanCallBack != null) {
                        // The front result passes type 0 and the face crop; the back result passes
                        // type 1 and no face bitmap.
                        scanCallBack.onCardDetSuccess(0, dInfo.frontBitmap, dInfo.frontFaceBitmap, dInfo);
                    }
                    break;

                case cardDetSuccessBack:
                    if (scanCallBack != null) {
                        scanCallBack.onCardDetSuccess(1, dInfo.backBitmap, null, dInfo);
                    }
                    break;
                // Native detection errors are posted here and ignored.
                case CardDetectException:
                    break;
                case 999:
                    if (findCardCallBack != null) {
                        findCardCallBack.drawCard((Bitmap) (msg.obj));
                    }
                    break;
            }
        }
    };

    public CardScanner(Context context, int cancontains, int mCardSide, OcrParam ocrParam, Rect guideRect) throws Exception {
        super(context, cancontains);
        findCardCallBack = null;
        // Only the three CARD_SIDE_* values are accepted here.
        if (mCardSide != CARD_SIDE_FRONT && mCardSide != CARD_SIDE_BACK && mCardSide != CARD_SIDE_BOTH) {
            throw new Exception("无效的检测面类型:" + mCardSide);
        }
        this.ocrParam = ocrParam;
        this.mGuideRect = guideRect;
        // A null parameter falls back to the shared OcrParam.getOcrParam() value.
        if (this.ocrParam == null) {
            this.ocrParam = OcrParam.getOcrParam();
        }
        this.mCardSide = mCardSide;
        ocr = new IDCardOCR();
        dInfo = new DetectionInfo();
        dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public void setRecognize(boolean recognize) {
        mRecognize = recognize;
    }

    /**
     * Clears the callback, so later messages that reach scanCallBack are dropped.
     */
    public void release() {
        context = null;
        scanCallBack = null;
    }

    /**
     * Maps the guide rectangle from screen coordinates onto the preview buffer, which is rotated a
     * quarter turn from the screen. Example: screen width 1080 gives height 1920; with a 1920x1080
     * preview both ratios are 1, so guide (90,300,990,870) becomes (300,90,870,990). The focus
     * rect is then centred on (585,540) with half the width and height: (443,315,727,765), since
     * integer division gives 570/4=142 and 900/4=225.
     */
    Rect getPreviewRoiRect(Rect guideRect) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        float screenWidth = wm.getDefaultDisplay().getWidth();
        // Screen height is derived as width divided by getH2wRatio, not read from the display.
        float screenHeight = 1 / this.getH2wRatio();
        screenHeight = screenWidth * screenHeight;
        float ratio1 = mPreviewWidth / screenHeight;
        float ratio2 = mPreviewHeight / screenWidth;
        float left = guideRect.left * ratio1;
        float right = guideRect.top * ratio2;
        float width = guideRect.width() * ratio1;
        float height = guideRect.height() * ratio2;
        Rect result = new Rect((int) right, (int) ((mPreviewHeight - width) / 2), (int) (right + height), (int) (mPreviewHeight - left));

        int x = result.centerX();
        int y = result.centerY();
        double left1 = x - result.width() / 4;
        double right1 = x + result.width() / 4;
        double top = y - result.height() / 4;
        double buttom = y + result.height() / 4;
        mFocusRect = new Rect((int) left1, (int) top, (int) right1, (int) buttom);
        return result;
    }

    /**
     * Clears the captured flag of the chosen side, or of both sides, so that detection starts
     * again; any other value leaves the flags as they are.
     */
    public void setCardside(int mCardSide) {
        this.mCardSide = mCardSide;
        if (mCardSide == CARD_SIDE_FRONT) {
            dInfo.isHasFront = false;
        } else if (mCardSide == CARD_SIDE_BACK) {
            dInfo.isHasBack = false;
        } else if (mCardSide == CARD_SIDE_BOTH) {
            dInfo.isHasBack = false;
            dInfo.isHasFront = false;
        }
    }

    @Override
    void onInitCamera(int sdkversion) {
        // OCR init, the listener and the ROI must be set before the worker starts, because the
        // worker calls detection straight away.
        ocr.init(context, ocrParam);
        ocr.setOcrDetectListener(ocrDetectListener);
        Rect roi = getPreviewRoiRect(mGuideRect);
        ocr.setCardRoi(roi.left, roi.top, roi.width(), roi.height());
        isRunning = true;
        Thread thread1 = new Thread(this);
        // Assigned before start() so the loop condition holds on the first check.
        workerThread = thread1;
        thread1.setName("NativeCardThread");
        thread1.start();
        ZQLog.d(TAG, "onInitCamera: ");
    }

    @Override
    void onReleaseCamera() {
        // The loop sees this on its next check, exits and releases the OCR module.
        isRunning = false;
        workerThread = null;
        ZQLog.d(TAG, "onReleaseCamera: ");
    }

    private byte[] dataBuffer;
    private final Object threadLock = new Object();

    @Override
    void onPreview(byte[] data, Camera camera) {
        /**
         *  检测对焦是否成功，如果对焦成功，才进行后续处理，保证图片是对焦可识别出的，不是模糊虚化图片
         */
        if (!mAutoFocusSuccess) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();

        if (lastCameraFrameTime != 0) {
            ZQLog.i(TAG, "收到的帧间隔=" + (currentTimeMillis - lastCameraFrameTime) + "ms");
        }
        lastCameraFrameTime = currentTimeMillis;

        // Counts only frames that pass the autofocus gate, so the worker wakes only for those.
        frameIndex++;
       /**
        *   主要是检测第一帧，在检测到第一帧时，需要将第一帧的角度存储
        */
        if (mFirstPreviewFrame) {
            mFirstPreviewFrame = false;
            // Orientation is fixed at 1 and reported once, on the first accepted frame.
            mFrameOrientation = 1;
            if (scanCallBack != null) {
                scanCallBack.onFirstFrame(mFrameOrientation);
            }
        }
        // The buffer is sized from the first frame and reused, so every later frame is expected to
        // have the same length.
        synchronized (threadLock) {
            if (dataBuffer == null) {
                dataBuffer = new byte[data.length];
            }
            System.arraycopy(data, 0, dataBuffer, 0, data.length);
        }

    }

    @Override
    public void run() {
        while (isRunning && Thread.currentThread() == workerThread) {
            // Both branches sleep 50 ms; the else branch also skips detection when no new frame
            // has arrived.
            if (threadIndex < frameIndex && dataBuffer != null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            long currentTimeMillis = System.currentTimeMillis();
            if (timeBefore != 0) {
                ZQLog.i(TAG, "处理的帧间隔=" + (currentTimeMillis - timeBefore) + "ms");
            }
            timeBefore = currentTimeMillis;

            threadIndex = frameIndex;

            // Holding the lock during detection stops onPreview from overwriting the buffer
            // mid-read; onPreview waits until detection ends.
            synchronized (threadLock) {
                Rect rect = new Rect();
                boolean cardDetectSuccess = false;
                try {
                    // In BOTH mode the front is detected until captured, then the back; once both
                    // are captured cardDetectSuccess stays false.
                    if (mCardSide == CARD_SIDE_FRONT || mCardSide == CARD_SIDE_BACK || mCardSide == CARD_SIDE_BOTH) {
                        if (mCardSide == CARD_SIDE_FRONT && !dInfo.isHasFront) {
                            cardDetectSuccess = ocr.idCardFrontDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, Bitmap.Config.ARGB_8888);
                        } else if (mCardSide == CARD_SIDE_BACK && !dInfo.isHasBack) {
                            cardDetectSuccess = ocr.idCardBackDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, Bitmap.Config.ARGB_8888);
                        } else if (mCardSide == CARD_SIDE_BOTH) {
                            if (!dInfo.isHasFront) {
                                cardDetectSuccess = ocr.idCardFrontDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, Bitmap.Config.ARGB_8888);
                            } else if (!dInfo.isHasBack) {
                                cardDetectSuccess = ocr.idCardBackDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, Bitmap.Config.ARGB_8888);
                            }
                        }
                    } else {
                        throw new Exception("参数错误，不支持的检测面:" + mCardSide);
                    }
                } catch (NativeException e) {
                    handler.sendEmptyMessage(CardDetectException);
                } catch (Exception e) {
                    ZQLog.e(TAG, e.getMessage(), e);
                }

                // Posted after every processed frame, whether detection succeeded or not.
                handler.sendEmptyMessage(EdgeUpdate);
                // lightType 1 must persist 2 s before a bright warning and -1 must persist 10 s
                // before a dark warning; each warning resets its timer, so it repeats while the
                // condition lasts. Any other lightType resets both timers.
                if (dInfo.lightType == 1) {
                    if (imageToBrightTime == 0) {
                        imageToBrightTime = System.currentTimeMillis();
                    } else {
                        long duration = System.currentTimeMillis() - imageToBrightTime;
                        if (duration >= 2000) {
                            imageToBrightTime = 0;
                            handler.sendEmptyMessage(ImageTooBright);
                        }
                    }
                } else if (dInfo.lightType == -1) {
                    if (imageToDarkTime == 0) {
                        imageToDarkTime = System.currentTimeMillis();
                    } else {
                        long duration = System.currentTimeMillis() - imageToDarkTime;
                        if (duration >= 10000) {
                            imageToDarkTime = 0;
                            handler.sendEmptyMessage(ImageTooDark);
                        }
                    }
                } else {
                    imageToDarkTime = 0;
                    imageToBrightTime = 0;
                }

                // After more than 5 s of needing focus, a fuzzy prompt is queued with a 1 s delay;
                // the Handler removes duplicates when it runs.
                if (dInfo.isNeedFocus) {
                    if (focusTime == 0) {
                        focusTime = System.currentTimeMillis();
                    } else {
                        long duration = System.currentTimeMillis() - focusTime;
                        if (duration > 5000) {
                            focusTime = 0;
                            handler.sendEmptyMessageDelayed(ImageTooFuzzy, 1000);
                        }
                    }
                } else {
                    focusTime = 0;
                }

                // CardDetected is posted only after successful detections spanning more than 2 s;
                // a single failed frame restarts the wait.
                if (cardDetectSuccess) {
                    if (cardDetectedTime == 0) {
                        cardDetectedTime = System.currentTimeMillis();
                    } else {
                        long duration = System.currentTimeMillis() - cardDetectedTime;
                        if (duration > 2000) {
                            handler.sendEmptyMessage(CardDetected);
                            cardDetectedTime = 0;
                        }

                    }
                } else {
                    cardDetectedTime = 0;
                }
            }
        }
        // The module is released only when the loop ended through isRunning; if a new worker
        // replaced this one, the module stays for it.
        if (!isRunning && ocr != null) {
            try {
                ocr.removeOcrDetectListener();
                ocr.releaseModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    IDCardOCR.OcrDetectListener ocrDetectListener = new IDCardOCR.OcrDetectListener() {

        @Override
        public void detectScore(final float clarity, final float brightness, final float clarityThreshold) {
            // Builds the score text with two decimals for clarity and brightness and one for the
            // threshold.
            String text = "清晰度：" + String.format("%.2f", clarity);
            text += "  亮度：";
            text += String.format("%.2f", brightness);
            text += "  清晰度阈值：";
            text += String.format("%.1f", clarityThreshold);
            Message message = new Message();
            message.obj = text;
            message.what = CardDetectedScore;
            handler.sendMessage(message);

        }

        @Override
        public boolean detectSuccess(int i, Bitmap idCardBitmap, Bitmap idCardHeadImageBitmap, float clarity, float brightness, float clarityThreshold) {
            ZQLog.e(TAG, "detectSuccess: CardScanner");
            // The side is chosen from dInfo.cardType, not the i argument; 0 is the front and 1 is
            // the back.
            switch (dInfo.cardType) {
                // front side
                case 0:
                    // A repeat capture of a side already held recycles the new bitmaps and keeps
                    // the first result.
                    if (dInfo.isHasFront) {
                        idCardBitmap.recycle();
                        idCardHeadImageBitmap.recycle();
                    } else {

                        dInfo.isHasFront = true;
                        dInfo.frontBitmap = idCardBitmap;
                        dInfo.frontFaceBitmap = idCardHeadImageBitmap;
                        dInfo.focusScore = clarity;
                        dInfo.minFocusScore = clarityThreshold;
                        dInfo.brightScore = brightness;
                        handler.sendEmptyMessage(cardDetSuccessFront);

                    }
                    break;
                // back side
                case 1:
                    if (dInfo.isHasBack) {
                        idCardBitmap.recycle();
                    } else {
                        dInfo.isHasBack = true;
                        dInfo.focusScore = clarity;
                        dInfo.minFocusScore = clarityThreshold;
                        dInfo.brightScore = brightness;
                        dInfo.backBitmap = idCardBitmap;
                        handler.sendEmptyMessage(cardDetSuccessBack);

                    }
                    break;

                default:
                    break;

            }
            // Returns true in every case.
            return true;
        }

    };

    private Toast mImageTooFuzzyToast;

    /**
     * Reuses one Toast so repeated fuzzy prompts replace its text instead of stacking up.
     */
    public void toastShow() {
        if (mImageTooFuzzyToast == null) {
            mImageTooFuzzyToast = Toast.makeText(context, "身份证照片质量低，请保持光线充足并重试", Toast.LENGTH_SHORT);
        } else {
            mImageTooFuzzyToast.setText("身份证照片质量低，请保持光线充足并重试");
        }
        mImageTooFuzzyToast.show();
    }

    @Override
    float getH2wRatio() {
        // 0.5625 is 9/16, so a width of 1080 gives a derived height of 1920 in getPreviewRoiRect.
        return 0.5625f;
    }

    /**
     * Ignores its arguments and returns the rectangle passed to the constructor.
     */
    public Rect getGuideFrame(int screenWidth, int screenHeight, Rect viewfinderRect) {
        ZQLog.i(TAG, "getGuideFrame: [left,right][right,bottom]=" + this.mGuideRect.toShortString()
                + ",mGuideRect.width=" + this.mGuideRect.width() + ",mGuideRect.height==" + this.mGuideRect.height());

        return this.mGuideRect;
    }

    @Override
    int getCameraId() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void setScanCallBack(ScanCallBack scanCallBack) {
        this.scanCallBack = scanCallBack;
    }

    public void setFindCardCallBack(FindCardCallBack findCardCallBack) {
        this.findCardCallBack = findCardCallBack;
    }

    public interface ScanCallBack {
        void onFirstFrame(int mFrameOrientation);

        void onEdgeUpdate(DetectionInfo dInfo);

        void onCardDetected(DetectionInfo dInfo);


        /**
         * cardType is 0 for the front with its face crop, 1 for the back with faceBitmap null.
         */
        void onCardDetSuccess(int cardType, Bitmap bitmap, Bitmap faceBitmap,DetectionInfo dInfo);

        void detSuccessScore(String msg);


    }


    public interface FindCardCallBack {
        void drawCard(Bitmap bitmap);
    }

    /**
     * Handle touch messgae, exectue AutoFocus
     */
    public void notifyTouch(MotionEvent motionEvent) {
        // Without a guide rectangle, touches are ignored.
        if (mGuideRect == null) {
            return;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            //check if in Region
            if (motionEvent.getX() > mGuideRect.left && motionEvent.getX() < mGuideRect.right && motionEvent.getY() > mGuideRect.top && motionEvent.getY() < mGuideRect.bottom) {
                try {
                    doAutoFocus();
                } catch (Exception e) {
                    ZQLog.e(TAG, e.getMessage(), e);
                }
            }

        }
    }

    @Override
    public void endScanning() {
        // Also drops any queued fuzzy prompt and hides a toast that is showing, so neither appears
        // after scanning ends.
        super.endScanning();
        try {
            if (handler != null) {
                handler.removeMessages(ImageTooFuzzy);
            }
            if (mImageTooFuzzyToast != null) {
                mImageTooFuzzyToast.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
