package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;

/**
 * The guide shown before the first step: what the session will ask for (type 1 ID card, 2 face,
 * 3 ID card then face, 4 face then ID card) and the user's consent to the agreement.
 */
public class GuideDialog extends ZQDialog {

    public interface OnCancleLisenter {
        void sure();

        void cancel();
    }

    private OnCancleLisenter lisenter;

    public GuideDialog(Activity activity, int type, String zqOrderId) {
        super(activity, "认证指引", message(type), "取消", "同意并开始");
        setCancelable(false);
    }

    private static String message(int type) {
        switch (type) {
            case 1:
                return "请准备好本人二代身份证，依次拍摄人像面和国徽面。\n继续即表示同意《用户使用及授权协议》。";
            case 2:
                return "请正对手机，按提示完成动作。\n继续即表示同意《用户使用及授权协议》。";
            case 4:
                return "认证分两步：先进行人脸活体检测，再拍摄身份证。\n继续即表示同意《用户使用及授权协议》。";
            default:
                return "认证分两步：先拍摄身份证，再进行人脸活体检测。\n继续即表示同意《用户使用及授权协议》。";
        }
    }

    public void setOnCancelLisenter(OnCancleLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    void onCancelClick() {
        dismiss();
        if (lisenter != null) {
            lisenter.cancel();
        }
    }

    @Override
    void onSureClick() {
        dismiss();
        if (lisenter != null) {
            lisenter.sure();
        }
    }
}
