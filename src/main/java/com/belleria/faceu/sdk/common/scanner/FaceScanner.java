/*
 * Runs a front-camera liveness check. Camera preview frames are copied into a shared buffer, and a
 * detection thread passes each new frame to FaceLiveness while it steps through a randomly drawn
 * sequence of actions. Two more threads turn selected frames into cropped face bitmaps. Frame
 * counters (frameIndex against threadIndex and the two save indices) tell each worker whether a
 * newer frame is waiting, and lockObject guards the shared preview buffer. Status changes go
 * through a Handler that calls FaceScannerCallBack. A lost face, a wrong action or a 10-second
 * action timeout restarts the whole sequence after a 2-second delay.
 */
package com.belleria.faceu.sdk.common.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belleria.faceu.sdk.common.FaceLiveness;
import com.belleria.faceu.sdk.common.ImageUtil;
import com.belleria.faceu.sdk.common.NativeException;
import com.belleria.faceu.sdk.common.ZQBitmap;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.model.FaceInfo;
import com.belleria.faceu.sdk.common.model.LivenessParam;
import com.belleria.faceu.sdk.common.model.Pose;
import com.belleria.faceu.sdk.common.model.PoseUtil;
import com.belleria.faceu.sdk.common.tool.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

public class FaceScanner extends BaseScanner implements Runnable {

    /**
     * These codes double as Handler message ids and as values getType() returns, so all ids here
     * and the derived ones below must stay distinct: TYPE_CHANGE works out to 95 and
     * ADD_TYPE_INDEX to 99.
     */
    public static final int RESTART = 98;//重来
    public static final int ACTION_ALL_SUCCESS = -1;//所有动作全部成功
    public static final int ACTION_SUCCESS = -2;//动作成功，下一个动作还没开始的状态
    public static final int ACTION_ERROR = 97;//动作错误
    public static final int ACTION_TIME_OUT = 94;//动作超时
    private static final int DETECT_SUCCESS = 96;//人脸检测结果通知
    private static final int TYPE_CHANGE = ACTION_TIME_OUT + 1;//收集类型改变了就通知界面显示
    private static final int ADD_TYPE_INDEX = TYPE_CHANGE + 4;//给动作序号加1
    /**
     * Longest time in milliseconds an action may take, measured from actionStartTime, before run()
     * flags a timeout and restarts.
     */
    private static final long TIME_OUT = 10000;
    private static final String TAG = FaceScanner.class.getSimpleName();
    /**
     * 保存照片所需的最低清晰度
     */
    public static final float MIN_FOCUS_SCORE = 9f;
    /**
     * Added to MIN_FOCUS_SCORE when crops are checked; the constructor sets it to -1 on API level
     * 21 and below, so the threshold there becomes 8.
     */
    private float MIN_FOCUS_SCORE_OFFSET = 0f;
    /**
     * Set by the front-photo thread while it converts saveFrontFaceImageBuffer; run() will not
     * overwrite that buffer while it is true.
     */
    private boolean isSavingImage;
    private Rect saveFrontFaceRect;

    @Override
    int getCameraId() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private String timeString = "";
    private boolean isRunning = true;
    private long actionStartTime = 0;//动作开始时间
    private boolean isStart = false;//动作开始了吗？
    private boolean isRestarting = false;//正在重启
    private boolean isLoseFace = false;//是否已经丢失人脸
    private boolean isErrorAction = false;
    private boolean isActionTimeout = false;
    /**
     * Becomes true once the front-photo thread has picked its sharpest crop; action checking in
     * run() and the last faceDetect argument wait for it, and restart() clears it so a new photo
     * is taken.
     */
    private boolean hasFirstImage;
    private float nowScore = 0;
    /**
     * Index into poses of the current action; only ADD_TYPE_INDEX advances it and doRestart resets
     * it.
     */
    private int typeIndex = 0;
    private int videoIndex = 1;
    private FaceInfo faceInfo;
    private byte[] saveFrontFaceImageBuffer;
    private int saveFrontFaceImageIndex = 0;
    private int saveFrontFaceImageThreadIndex;
    /**
     * Latest preview frame, written by onPreview and copied by run() under lockObject.
     */
    private byte[] data;
    private long timeBefore;
    /**
     * frameIndex counts copied frames, threadIndex is the last frame the detection loop took, and
     * sendMessageFrame is threadIndex at the last DETECT_SUCCESS.
     */
    private int frameIndex = 0;
    private int threadIndex = 0;
    private int sendMessageFrame = 0;


    private Bitmap saveFaceBitmap;
    private ArrayList<Pose> poses = new ArrayList<Pose>();
    FaceLiveness faceLiveness;
    private long cameraTimeBefore;
    private FaceScannerCallBack faceScannerCallBack;

    /**
     * Starts far from every status code, so the first status checkType() sees is reported.
     */
    private int nowType = -1000000;

    private boolean isSavingActionFaceImage;
    private byte[] saveActionFaceImageBuffer;
    private int saveActionFaceImageThreadIndex;
    private int saveActionFaceImageIndex;

    /**
     * Falls back to the default parameters when none are given and creates the ZQFace folder under
     * external storage.
     */
    public FaceScanner(Context context, int cameraIndex, LivenessParam livenessParam) {
        super(context, cameraIndex);
        if (Build.VERSION.SDK_INT <= 21) {
            MIN_FOCUS_SCORE_OFFSET = -1;
        }
        faceLiveness = new FaceLiveness();
        this.livenessParam = livenessParam;
        if (this.livenessParam == null) {
            this.livenessParam = LivenessParam.getDefaultLivenessParam();
        }
        random = new Random();
        mFaceDir = Environment.getExternalStorageDirectory().toString() + "/ZQFace";
        FileUtil.makeDir(mFaceDir);
    }

    Random random;
    LivenessParam livenessParam;
    String mFaceDir;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the scanner, so
     * callbacks and the delayed restart and advance steps run there rather than on the detection
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DETECT_SUCCESS:
                    if (faceScannerCallBack != null) {
                        faceScannerCallBack.detSuccess(hasFirstImage, faceInfo);
                    }
                    break;
                case TYPE_CHANGE:
                    // When every action has passed, the front photo and, if enabled, the action
                    // photos in the map's insertion order are handed over; needRecycleBitmap is
                    // cleared so onReleaseCamera leaves those bitmaps alone.
                    if (nowType == ACTION_ALL_SUCCESS) {
                        if (saveFaceBitmap != null) {
                            faceScannerCallBack.postImage(saveFaceBitmap);
                            if (livenessParam.isSaveActionImage()) {
                                faceScannerCallBack.postActionImage(actionFaceBitmapList.values().toArray(new Bitmap[actionFaceBitmapList.size()]));
                            }
                            needRecycleBitmap = false;
                        }
                    }
                    if (faceScannerCallBack != null) {
                        faceScannerCallBack.typeChanged(nowType, poses);
                    }
                    break;
                case RESTART:
                    doRestart();
                    break;
                case ACTION_ERROR:
                    doRestart();
                    break;
                case ADD_TYPE_INDEX:
                    // A pending advance is dropped during a restart, since the pose list is being
                    // rebuilt.
                    if(isRestarting) {
                        return;
                    }
                    // Moves to the next action and tells FaceLiveness to look for it; past the end
                    // the index is pinned to the last pose, e.g. with three poses 2 becomes 3 and
                    // is set back to 2, so getType() reports from that pose's success flag.
                    typeIndex++;
                    if (typeIndex < poses.size()) {
                        faceLiveness.setType(poses.get(typeIndex).getType());
                    } else {
                        typeIndex = poses.size() - 1;
                    }
                    checkType(getType());
                    break;
            }
        }
    };

    protected void generateActionList() {
        ZQLog.d(TAG, livenessParam.toString());
        randomTypeByMachine(livenessParam.getActionNum());
    }

    @Override
    void onInitCamera(int cameraIndex) {
        // onReleaseCamera removes pending RESTART and ADD_TYPE_INDEX messages, so they are
        // scheduled again here when the camera returns mid-restart or just after an action passed.
        faceLiveness.initModule(context, faceChangeListener);
        if (isRestarting) {
            handler.sendEmptyMessageDelayed(RESTART, 2000);
        } else if (isStart && typeIndex < poses.size() - 1 && poses.get(typeIndex).isSuccess()) {
            handler.sendEmptyMessageDelayed(ADD_TYPE_INDEX, 2000);
        }
        // isRunning must be true before the threads start, because every worker loop exits as soon
        // as it reads false.
        isRunning = true;
        Thread thread = new Thread(this);
        thread.setName("DetectFaceLivenessThread");
        thread.start();

        Thread saveFrontFaceImageThread = new Thread(saveFrontFaceImageRunnable);
        saveFrontFaceImageThread.setName("saveFrontFaceImageThread");
        saveFrontFaceImageThread.start();

        if (livenessParam.isSaveActionImage()) {
            Thread saveActionFaceThread = new Thread(saveActionFaceThreadRunnable);
            saveActionFaceThread.setName("saveActionFaceThread");
            saveActionFaceThread.start();
        }
    }

    /**
     * Builds a new action list and starts the timer for the first action; generateActionList must
     * yield at least one pose, as poses.get(0) throws on an empty list.
     */
    public void start() {
        ZQLog.i(TAG, "facescanner start: ====================");
        // The first start keeps its time stamp; restart() sets a fresh one before doRestart calls
        // start() again.
        if ("".equals(timeString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            timeString = sdf.format(System.currentTimeMillis());
        }
        generateActionList();
        actionStartTime = System.currentTimeMillis();
        faceLiveness.setType(poses.get(0).getType());
        isStart = true;
    }

    private int lastSaveTypeIndex = -1;
    final int MAX_ACTION_NUM = 3;
    HashMap<Integer, Bitmap> actionFaceBitmapList = new LinkedHashMap<Integer, Bitmap>();
    private final int[] allAction = {0, 2, 3, 6, 1};

    /**
     * Does nothing with no poses, after the last action passed, or while a restart is already
     * pending; otherwise schedules doRestart through RESTART in 2 seconds and clears the poses and
     * front-photo state at once.
     */
    private void restart() {
        if (poses == null || poses.size() == 0) {
            return;
        }
        if (poses.get(poses.size() - 1).isSuccess()) {
            //已经完成了所有的动作了，直接返回，不重置
            return;
        }
        if (isRestarting) {
            return;
        }
        if (handler != null) {
            // Removing first leaves at most one pending RESTART.
            handler.removeMessages(RESTART);
            handler.sendEmptyMessageDelayed(RESTART, 2000);
        }
        isRestarting = true;
        //清空动作列表
        poses.clear();
        hasFirstImage = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        timeString = sdf.format(System.currentTimeMillis());
        nowScore = 0;
        // getType() here gives ACTION_ERROR or ACTION_TIME_OUT if the caller set those flags,
        // otherwise RESTART, and that is what the UI is told.
        checkType(getType());
    }

    /**
     * Runs on the handler's thread after the delay: resets indices and action photos, builds a
     * fresh list through start(), and clears the flags so getType() reports the new first action.
     */
    private void doRestart() {
        typeIndex = 0;
        videoIndex = 1;
        lastSaveTypeIndex = -1;
        // The map owns its bitmaps, so they are recycled before the entries are dropped.
        for (Bitmap bitmap : actionFaceBitmapList.values()) {
            bitmap.recycle();
        }
        actionFaceBitmapList.clear();
        start();
        isRestarting = false;
        isErrorAction = false;
        isActionTimeout = false;
        checkType(getType());
    }

    /**
     * nowType is updated even when no callback is set, so a change made then is not reported
     * later.
     */
    private void checkType(int type) {
        if (type != nowType) {
            nowType = type;
            if (faceScannerCallBack != null) {
                if (handler != null) {
                    handler.sendEmptyMessage(TYPE_CHANGE);
                }
            }
        }
    }

    /**
     * Flags are tested in priority order, so an error or timeout shows instead of RESTART while
     * restarting. With three poses, typeIndex 2 and the third passed, the result is
     * ACTION_ALL_SUCCESS; with typeIndex 0 and the first passed it is ACTION_SUCCESS until
     * ADD_TYPE_INDEX advances.
     */
    public int getType() {
        if (!isStart) {
            //没开始
            return -99;
        }
        if (isErrorAction) {
            //动作错误
            return ACTION_ERROR;
        }
        if (isActionTimeout) {
            //动作超时
            return ACTION_TIME_OUT;
        }
        if (isRestarting) {
            //动作重置
            return RESTART;
        }
        if (poses == null || poses.size() == 0) {
            //没有动作
            return -99;
        }
        if (typeIndex >= poses.size()) {
            return ACTION_ALL_SUCCESS;
        }
        if (poses.get(typeIndex).isSuccess()) {
            if (typeIndex == poses.size() - 1) {
                return ACTION_ALL_SUCCESS;
            }
            return ACTION_SUCCESS;
        } else {
            return poses.get(typeIndex).getType();
        }
    }

    /**
     * Cleared once bitmaps are handed to the callback or already recycled, so onReleaseCamera
     * recycles them at most once.
     */
    boolean needRecycleBitmap = true;

    /**
     * Always true, so the shake checks in run() never fail.
     */
    private boolean checkSensor() {
        //默认不监测角度
        return true;
    }

    @Override
    void onReleaseCamera() {
        // Clearing isRunning ends all three worker loops at their next check; dropped delayed
        // steps are rescheduled by onInitCamera.
        isRunning = false;
        if (handler != null) {
            handler.removeMessages(RESTART);
            handler.removeMessages(ADD_TYPE_INDEX);
        }

        if (needRecycleBitmap) {
            if (saveFaceBitmap != null) {
                saveFaceBitmap.recycle();
                saveFaceBitmap = null;
            }
            for (Bitmap bitmap : actionFaceBitmapList.values()) {
                bitmap.recycle();
            }
            actionFaceBitmapList.clear();
            needRecycleBitmap = false;
        }


        faceLiveness.releaseModule();
    }

    /**
     * A lost face restarts the sequence once per loss, only after start() and before the last
     * action passed; a detected face clears isLoseFace so a later loss counts again.
     */
    private FaceLiveness.FaceChangeListener faceChangeListener = new FaceLiveness.FaceChangeListener() {
        @Override
        public void onLoseFace() {
            if (isStart && !isRestarting && !isLoseFace) {
                if (!poses.get(poses.size() - 1).isSuccess()) {
                    isLoseFace = true;
                    restart();
                }
            }
        }

        @Override
        public void onDetectFace(boolean exist) {
            if (exist) {
                isLoseFace = false;
            }
        }
    };


    /**
     * Ring of the last 20 preview intervals in milliseconds.
     */
    private int[] cameraUseTime = new int[20];
    private int cameraUseTimeIndex = 0;

    @Override
    void onPreview(byte[] mData, Camera camera) {
        long nowTime = System.currentTimeMillis();
        // The sum is always divided by 20, so until 20 frames arrive the average is low: five 33
        // ms intervals give 165 / 20 = 8 ms.
        cameraUseTime[cameraUseTimeIndex % cameraUseTime.length] = (int) (nowTime - cameraTimeBefore);
        ZQLog.i(TAG, "摄像头上一帧到当前帧间隔采集时间=" + cameraUseTime[cameraUseTimeIndex % cameraUseTime.length] + "ms");
        cameraTimeBefore = nowTime;
        cameraUseTimeIndex++;
        int aveTime = 0;
        for (int onceTime : cameraUseTime) {
            aveTime += onceTime;
        }
        if (faceInfo == null) {
            faceInfo = new FaceInfo();
        }
        faceInfo.cameraTime = aveTime / cameraUseTime.length;
        // Resetting the three counters together keeps threadIndex and sendMessageFrame no greater
        // than frameIndex, so the workers' comparisons still hold after the wrap.
        if (frameIndex == Integer.MAX_VALUE) {
            threadIndex = 0;
            sendMessageFrame = 0;
            frameIndex = 0;
        }
        // Allocated once from the first frame's length and reused for later frames.
        if (data == null) {
            data = new byte[mData.length];
        }
        // Copying under the lock stops run() from reading a half-written frame.
        synchronized (lockObject) {
            frameIndex++;
            System.arraycopy(mData, 0, data, 0, mData.length);
        }
        System.gc();
    }

    private int[] useTime = new int[20];
    private int useTimeIndex = 0;
    private final Object lockObject = new Object();

    /**
     * Polls every 5 ms until frameIndex passes threadIndex, then handles only the newest frame,
     * skipping any that arrived meanwhile.
     */
    @Override
    public void run() {
        while (isRunning) {//相机预览中...
            if (threadIndex >= frameIndex || data == null) {
                //睡眠
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            long nowTime = System.currentTimeMillis();
            useTime[useTimeIndex % useTime.length] = (int) (nowTime - timeBefore);
            ZQLog.i(TAG, "摄像头上一帧到当前帧间隔处理时间=" + useTime[useTimeIndex % useTime.length] + "ms");
            timeBefore = nowTime;
            useTimeIndex++;
            int aveTime = 0;
            for (int onceTime : useTime) {
                aveTime += onceTime;
            }
            faceInfo.frameTime = aveTime / useTime.length;
            // Claiming frameIndex before the copy means a frame arriving during detection is seen
            // on the next pass.
            threadIndex = frameIndex;

            long start = System.currentTimeMillis();
            byte[] tmpBuffer;
            // Detection works on a private copy so onPreview can keep writing into data.
            synchronized (lockObject) {
                tmpBuffer = new byte[data.length];
                System.arraycopy(data, 0, tmpBuffer, 0, data.length);
            }

            int faceDetect = -99;
            try {
                // The last argument is true only after start() and once the front photo exists; a
                // native or other exception skips the frame.
                faceDetect = faceLiveness.faceDetect(tmpBuffer, mPreviewWidth, mPreviewHeight, faceInfo, isStart && hasFirstImage);
            } catch (NativeException e) {
                ZQLog.w(TAG, e.getMessage(), e);
                continue;
            } catch (Exception e) {
                ZQLog.w(TAG, e.getMessage(), e);
                continue;
            }

            faceInfo.errorString = "";
            if (!checkSensor()) {
                faceInfo.errorString += "\n手机有晃动";
            }
            if (!faceInfo.hasFace) {
                faceInfo.errorString += "\n没检测到人脸";
            }
            if (!faceInfo.isFaceToScreen) {
                faceInfo.errorString += "\n没正对屏幕";
            }
            faceInfo.errorString += "\n图像清晰度=" + String.format("%.2f", nowScore);
            ZQLog.d(TAG, "当前帧描述：" + faceInfo.errorString);

            // Until a front photo is chosen, a frontal face after the fifth frame is copied to the
            // front-photo buffer unless that thread is converting it. The crop widens the face box
            // by 10 px left and right and 100 px above and below: faceX 200, faceY 300, size 150
            // give Rect(190, 200, 360, 550).
            if (!hasFirstImage && checkSensor() && frameIndex > 5 && faceInfo.hasFace && faceInfo.isFaceToScreen && !isSavingImage) {
                if (saveFrontFaceImageBuffer == null) {
                    saveFrontFaceImageBuffer = new byte[tmpBuffer.length];
                }
                System.arraycopy(tmpBuffer, 0, saveFrontFaceImageBuffer, 0, tmpBuffer.length);
                saveFrontFaceRect = new Rect(faceInfo.faceX - 10, faceInfo.faceY - 100, faceInfo.faceX + faceInfo.faceSize + 10, faceInfo.faceY + faceInfo.faceSize + 100);
                saveFrontFaceImageIndex = frameIndex;
            } else if (hasFirstImage && livenessParam.isSaveActionImage() && faceInfo.hasFace) {
                // lastSaveTypeIndex records the action index, so the action-photo thread is handed
                // one frame per action.
                if (lastSaveTypeIndex != typeIndex && !isSavingActionFaceImage) {
                    lastSaveTypeIndex = typeIndex;
                    if (saveActionFaceImageBuffer == null) {
                        saveActionFaceImageBuffer = new byte[tmpBuffer.length];
                    }
                    System.arraycopy(tmpBuffer, 0, saveActionFaceImageBuffer, 0, tmpBuffer.length);
                    saveActionFaceImageIndex = frameIndex;
                }
            }

            // Action checks run only once started, with a front photo, and until every action
            // passed.
            if (isStart && hasFirstImage && getType() != ACTION_ALL_SUCCESS) {
                // A faceDetect result of -1 marks a wrong action.
                if (faceDetect == -1) {
                    isErrorAction = true;
                    restart();
                } else if (!isRestarting) {
                    // Timeout counts from the start of the current action, because actionStartTime
                    // is reset in start() and when an action passes.
                    if (actionStartTime > 0 && System.currentTimeMillis() - actionStartTime > TIME_OUT) {
                        isActionTimeout = true;
                        restart();
                    } else if (typeIndex < poses.size()) {
                        Pose nowPose = poses.get(typeIndex);
                        boolean lastSuccess = nowPose.isSuccess();
                        // A pose that passed stays passed; otherwise it passes only on a
                        // faceDetect result of 1.
                        if (lastSuccess || (faceDetect == 1 && checkSensor())) {
                            nowPose.setSuccess(true);
                        } else {
                            nowPose.setSuccess(false);
                        }
                        checkType(getType());
                        //动作成功
                        if (lastSuccess != nowPose.isSuccess()) {
                            actionStartTime = System.currentTimeMillis();
                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(ADD_TYPE_INDEX, 2000);
                                //接着发给UI显示对应的进度
                            }
                        }
                    }
                }
            }
            if (faceScannerCallBack != null) {
                // Throttled to more than 5 frames since the last send: with sendMessageFrame 10,
                // the next goes out at threadIndex 16.
                if (handler != null && threadIndex - sendMessageFrame > 5) {
                    handler.sendEmptyMessage(DETECT_SUCCESS);
                    sendMessageFrame = threadIndex;
                }
            }

            System.gc();
        }
    }

    /**
     * 清晰度达标的正脸帧保存为照片
     */
    private Runnable saveFrontFaceImageRunnable = new Runnable() {

        // A new frame is taken when saveFrontFaceImageIndex passes this thread's index. Crops
        // below the focus threshold, or arriving before start(), are recycled without advancing
        // the index, so the loop retries with the buffer's current contents.
        @Override
        public void run() {
            ArrayList<ZQBitmap> list = new ArrayList<ZQBitmap>();
            // Reset each time onInitCamera starts this thread.
            hasFirstImage = false;
            saveFaceBitmap = null;
            while (isRunning) {

                if (saveFrontFaceImageThreadIndex >= saveFrontFaceImageIndex || saveFrontFaceImageBuffer == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                isSavingImage = true;
                Rect mSelectedRect = saveFrontFaceRect;
                ZQBitmap originBitmap = new ZQBitmap();
                boolean checkResult = ImageUtil.byte2BitmapByCheck(originBitmap, saveFrontFaceImageBuffer, mPreviewWidth, mPreviewHeight, mSelectedRect, MIN_FOCUS_SCORE + MIN_FOCUS_SCORE_OFFSET, Bitmap.Config.ARGB_8888);
                ZQLog.d(TAG, "saveFrontFaceImageRunnable: 脸部照片清晰度=" + originBitmap.score);
                if (isStart && checkResult) {
                    isSavingImage = true;
                    saveFrontFaceImageThreadIndex = saveFrontFaceImageIndex;
                    long current = System.currentTimeMillis();
                    ZQLog.i(TAG, "上一帧检测到人脸到当前检测到有人脸间隔时间=" + (current - saveImageTimeBefore) + "ms");
                    saveImageTimeBefore = current;
                    ZQLog.i(TAG, "saveFrontFaceImageRunnable:开始获取脸部照片...");
                    if (originBitmap.score > 0) {
                        list.add(originBitmap);
                        // The best crop is chosen after 10 accepted crops, or sooner once more
                        // than 5 seconds have passed since actionStartTime and at least one is
                        // held.
                        if (list.size() >= 10 || (list.size() > 0 && System.currentTimeMillis() - actionStartTime > 5000)) {
                            ZQLog.d(TAG, "saveFrontFaceImageRunnable: 缓存数量达到阈值");
                            hasFirstImage = true;
                            //找最清晰的
                            int mIndex = -1;
                            String s = "[";
                            float max = 0;
                            // One pass keeps only the running maximum: lower or equal scores are
                            // recycled and removed, and when a higher score appears the previous
                            // keeper, then at i - 1, is removed. Scores [12, 10, 15] leave just
                            // 15; among ties the first stays.
                            for (int i = 0; i < list.size(); i++) {
                                s = s + list.get(i).score;
                                s = s + ",";
                                if (max < list.get(i).score) {
                                    max = list.get(i).score;
                                    if (mIndex != -1) {
                                        if (list.get(i - 1).bitmap != null) {
                                            list.get(i - 1).bitmap.recycle();
                                        }
                                        list.remove(i - 1);
                                        i--;
                                    }
                                    mIndex = i;
                                } else {
                                    if (list.get(i).bitmap != null) {
                                        list.get(i).bitmap.recycle();
                                    }
                                    list.remove(i);
                                    i--;
                                }
                            }
                            s = s + "]";
                            ZQLog.d(TAG, "saveFrontFaceImageRunnable: 缓存中清晰度分别为：" + s);
                            ZQLog.d(TAG, "saveFrontFaceImageRunnable: 缓存中清晰度最大为：" + max);
                            // Shown as the sharpness figure in each frame's errorString.
                            nowScore = max;
                            if (saveFaceBitmap == null) {
                                saveFaceBitmap = Bitmap.createBitmap(list.get(0).bitmap);
                            } else {
                                saveFaceBitmap.recycle();
                                saveFaceBitmap = Bitmap.createBitmap(list.get(0).bitmap);
                            }
                            list.get(0).bitmap.recycle();
                            list.clear();
                        }
                    }
                    isSavingImage = false;
                    System.gc();
                } else {
                    if (originBitmap.bitmap != null) {
                        originBitmap.bitmap.recycle();
                    }
                    isSavingImage = false;
                }
            }
            // Crops still held when the loop ends are recycled.
            for (ZQBitmap bitmap : list) {
                if (bitmap.bitmap != null) {
                    bitmap.bitmap.recycle();
                }
            }
            list.clear();
        }
    };

    private Runnable saveActionFaceThreadRunnable = new Runnable() {

        @Override
        public void run() {
            while (isRunning) {
                if (saveActionFaceImageThreadIndex >= saveActionFaceImageIndex || saveActionFaceImageBuffer == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                Rect mSelectedRect = new Rect(faceInfo.faceX - 10, faceInfo.faceY - 100, faceInfo.faceX + faceInfo.faceSize + 10, faceInfo.faceY + faceInfo.faceSize + 100);
                ZQBitmap zqBitmap = new ZQBitmap();
                boolean checkResult = false;
                try {
                    checkResult = ImageUtil.byte2BitmapByCheck(zqBitmap, saveActionFaceImageBuffer, mPreviewWidth, mPreviewHeight, mSelectedRect, MIN_FOCUS_SCORE + MIN_FOCUS_SCORE_OFFSET, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    ZQLog.e(TAG, e.getMessage(), e);
                }
                if (!checkResult) {
                    if (zqBitmap.bitmap != null) {
                        zqBitmap.bitmap.recycle();
                    }
                    continue;
                }
                ZQLog.d(TAG, "saveActionFaceThreadRunnable: 脸部照片清晰度=" + zqBitmap.score);
                // Blocks run() from setting aside a new frame while the map is updated.
                isSavingActionFaceImage = true;
                saveActionFaceImageThreadIndex = saveActionFaceImageIndex;

                if (zqBitmap.score > 0) {
                    Bitmap tempBitmap = Bitmap.createBitmap(zqBitmap.bitmap);
                    zqBitmap.bitmap.recycle();
                    // An earlier photo for the same index is recycled first, so the map holds one
                    // bitmap per action.
                    if (actionFaceBitmapList.get(lastSaveTypeIndex) != null) {
                        actionFaceBitmapList.remove(lastSaveTypeIndex).recycle();
                    }
                    actionFaceBitmapList.put(lastSaveTypeIndex, tempBitmap);
                }
                isSavingActionFaceImage = false;
            }
        }
    };
    private long saveImageTimeBefore;


    /**
     * Draws typeNum distinct actions from the specified list without replacement, in random order,
     * and makes a Pose for each. Once the list is empty Random.nextInt(0) throws
     * IllegalArgumentException, so typeNum must not exceed the list size; typeNum 0 gives an empty
     * pose list.
     */
    private void randomTypeByMachine(int typeNum) {
        int[] type = new int[typeNum];
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.clear();
        for (int actionType : livenessParam.getSpecifiedActions()) {
            list.add(actionType);
        }

        for (int i = 0; i < typeNum; i++) {
            int t = random.nextInt(list.size());
            type[i] = list.get(t);
            list.remove(t);
        }
        poses.clear();
        for (int i : type) {
            Pose pose = PoseUtil.newPose(i);
            poses.add(pose);
        }
        ZQLog.i(TAG, "randomTypeByMachine: " + Arrays.toString(type));
    }

    /**
     * Keeps the first typeNum specified actions, or all when there are fewer, and draws them in
     * random order: [0, 2, 3, 6] with typeNum 2 yields [0, 2] or [2, 0].
     */
    private void specifyTypeByUser(int typeNum) {
        int[] type;
        ArrayList<Integer> list = new ArrayList<Integer>();
        list = (ArrayList<Integer>) livenessParam.getSpecifiedActions().clone();
        int maxLen = list.size();
        if (maxLen <= typeNum) {
            typeNum = maxLen;
        } else {
            list = new ArrayList<Integer>(list.subList(0, typeNum));
        }
        type = new int[typeNum];

        for (int i = 0; i < typeNum; i++) {
            int t = random.nextInt(list.size());
            type[i] = list.get(t);
            list.remove(t);
        }
        poses.clear();
        for (int i : type) {
            Pose pose = PoseUtil.newPose(i);
            poses.add(pose);
        }
        ZQLog.i(TAG, "specifyTypeByUser: " + Arrays.toString(type));
    }

    @Override
    float getH2wRatio() {
        return 0.75f;
    }


    /**
     * Calls arrive on the handler's thread: postImage and postActionImage once every action
     * passed, typeChanged on each status change, detSuccess at least 6 frames apart.
     */
    public interface FaceScannerCallBack {

        //图片保存成功
        void postImage(Bitmap bitmap);

        //图片保存成功
        void postActionImage(Bitmap[] bitmaps);

        //动作类型改变了
        void typeChanged(int liveType, ArrayList<Pose> poses);


        void detSuccess(boolean hasFirstImage, FaceInfo faceInfo);
    }

    public void setFaceScannerCallBack(FaceScannerCallBack faceScannerCallBack) {
        this.faceScannerCallBack = faceScannerCallBack;
    }
}
