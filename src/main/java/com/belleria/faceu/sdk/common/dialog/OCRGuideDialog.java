package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;

/** Tips for a card photo that failed. */
public class OCRGuideDialog extends ZQDialog {

    public OCRGuideDialog(Activity activity, String zqOrderId) {
        super(activity, "拍摄指引", "1. 将身份证平放，四角完整置于框内\n2. 保持光线充足，避免反光\n3. 保持手机稳定，待对焦清晰后自动拍摄", null, "我知道了");
    }
}
