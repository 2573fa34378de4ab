/*
 * Shows a modal loading dialog. The constructor inflates an image and a text line into a dialog
 * with the ProgressDialog style. Each show variant centres the window at wrap-content size, starts
 * a rotate animation on the image and sets the text. The back key dismisses the dialog and calls
 * the class's own OnDismissListener, which tells callers the user closed it with back.
 */
package com.mc.mcpartner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mcpartner.R;

/**
 * 加载dialog
 * 带有加载动画，可监听dismiss事件
 */
public class LoadingDialog extends Dialog {
    private Context context;
    private ImageView load_img;
    private TextView load_text;
    private OnDismissListener onDismissListener;

    public LoadingDialog(Context context) {
        super(context, R.style.ProgressDialog);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
        addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        load_img = view.findViewById(R.id.load_img);
        load_text = view.findViewById(R.id.load_text);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Removing the decor view's padding keeps the window the size of the inflated content.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        load_img.startAnimation(animation);
        // Default text, used when no tip is given.
        load_text.setText("请稍后...");
    }

    /**
     * Works like show(), but uses text from the caller; the animation restarts on every call.
     */
    public void show(String tip) {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        load_img.startAnimation(animation);
        load_text.setText(tip);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. The dialog is dismissed before the listener runs,
        // and the event still goes on to Dialog's own handling.
        if (keyCode == 4) {
            dismiss();
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This overload takes the nested interface, not DialogInterface.OnDismissListener. The
     * listener is called only from the back-key path above, not when dismiss() is called
     * elsewhere.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
