/*
 * The left button, labelled 长期, calls longDate and the right, labelled 选择日期, calls chooseDate.
 * Both close the dialog first and do nothing more when no listener is set. The message is null, so
 * only the title and the two buttons show.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;

/** Picks how the card's end of validity is entered: a date, or long-term (长期). */
public class SelectValidDateDialog extends ZQDialog {

    public interface OnSelectDateLisenter {
        void chooseDate();

        void longDate();
    }

    private OnSelectDateLisenter lisenter;

    public SelectValidDateDialog(Activity activity) {
        super(activity, "有效期截止", null, "长期", "选择日期");
    }

    public void setOnSelectDateLisenter(OnSelectDateLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    void onCancelClick() {
        dismiss();
        if (lisenter != null) {
            lisenter.longDate();
        }
    }

    @Override
    void onSureClick() {
        dismiss();
        if (lisenter != null) {
            lisenter.chooseDate();
        }
    }
}
