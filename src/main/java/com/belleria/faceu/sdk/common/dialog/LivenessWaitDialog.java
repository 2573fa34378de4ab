package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;

/** Shown while the captured images are being checked by the server. */
public class LivenessWaitDialog extends TimedDialog {

    public LivenessWaitDialog(Activity activity) {
        super(activity, "请稍候", "正在上传认证，请勿退出…");
    }
}
