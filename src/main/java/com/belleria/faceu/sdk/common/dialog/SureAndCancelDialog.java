/*
 * Only the 确定 button reaches the listener, after the dialog closes. 取消 keeps ZQDialog's default,
 * which only dismisses, so cancelling gives no callback.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;

/** Asks before leaving the card review screen. */
public class SureAndCancelDialog extends ZQDialog {

    public interface OnOkClickLisenter {
        void OnOK();
    }

    private OnOkClickLisenter lisenter;

    public SureAndCancelDialog(Activity activity) {
        super(activity, "提示", "确定放弃本次认证吗？", "取消", "确定");
    }

    public void setOnOkClickLisenter(OnOkClickLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    void onSureClick() {
        dismiss();
        if (lisenter != null) {
            lisenter.OnOK();
        }
    }
}
