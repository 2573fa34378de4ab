package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;

/** Shown between the two steps: after the card scan (ocrDone) or after the face check. */
public class LivenessFinishDialog extends TimedDialog {

    public LivenessFinishDialog(Activity activity, boolean ocrDone) {
        super(activity, ocrDone ? "身份证识别完成" : "活体检测完成",
                ocrDone ? "即将进入人脸活体检测" : "即将进入身份证拍摄");
    }
}
