/*
 * A loading dialog with a rotating image and a tip text; it ignores outside touches and reports a
 * cancel, such as the back key, to an optional listener.
 */
package com.mc.mcpartner.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mcpartner.R;

/**
 * 请求进度框，用户按返回键取消时通知监听
 */
public class MyProgress extends Dialog {

    private final ImageView load_img;
    private final TextView load_text;
    /**
     * Null until set; a cancel with no listener just closes the dialog.
     */
    private OnDialogDismissListener onDialogDismissListener;

    public MyProgress(Context context) {
        super(context, R.style.ProgressDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        load_img = view.findViewById(R.id.load_img);
        load_text = view.findViewById(R.id.load_text);
        setCanceledOnTouchOutside(false);
        // Only a cancel is reported; dismissProgress dismisses without cancelling, so it never
        // calls the listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onDialogDismissListener != null) {
                    onDialogDismissListener.onDialogDismiss();
                }
            }
        });
    }

    public void showProgress(String tip) {
        load_text.setText(tip);
        // Each call sets the tip, shows the dialog and restarts the rotation.
        show();
        load_img.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
    }

    public void dismissProgress() {
        // Dismisses only while showing, so repeated calls do nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        onDialogDismissListener = listener;
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }
}
