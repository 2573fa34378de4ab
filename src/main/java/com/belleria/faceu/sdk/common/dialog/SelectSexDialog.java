/*
 * The left (cancel) button, labelled 女, calls woman and the right (sure) button, labelled 男, calls
 * man. The message is null, so only the title and the buttons show.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;

/** Picks the gender on the card review screen. */
public class SelectSexDialog extends ZQDialog {

    public interface OnSelectSexLisenter {
        void man();

        void woman();
    }

    private OnSelectSexLisenter lisenter;

    public SelectSexDialog(Activity activity) {
        super(activity, "选择性别", null, "女", "男");
    }

    public void setOnSelectSexLisenter(OnSelectSexLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    void onCancelClick() {
        dismiss();
        // With no listener set, a tap only closes the dialog.
        if (lisenter != null) {
            lisenter.woman();
        }
    }

    @Override
    void onSureClick() {
        dismiss();
        if (lisenter != null) {
            lisenter.man();
        }
    }
}
