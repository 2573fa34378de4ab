/*
 * Builds a dialog from the zq_dialog layout and hides each text whose value is null. The two
 * button taps go to onCancelClick and onSureClick, which subclasses override; the defaults only
 * dismiss.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;

/** The SDK's plain dialog: a title, a message and up to two buttons. */
class ZQDialog extends Dialog {

    ZQDialog(Activity activity, String title, String message, String cancel, String sure) {
        super(activity);
        // Recorded so that getOwnerActivity, which TimedDialog checks before a delayed show,
        // returns this activity.
        setOwnerActivity(activity);
        setContentView(R.layout.zq_dialog);
        text(R.id.tv_dialog_title, title);
        text(R.id.tv_dialog_message, message);
        text(R.id.tv_dialog_cancel, cancel);
        text(R.id.tv_dialog_sure, sure);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
        findViewById(R.id.tv_dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSureClick();
            }
        });
    }

    private void text(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // A null label hides its view with GONE, so it takes no space in the dialog.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    void onCancelClick() {
        dismiss();
    }

    void onSureClick() {
        dismiss();
    }
}
