/*
 * A popup window that dims the given activity's window to half alpha while it shows and restores
 * full alpha on dismiss, unless cancelTransParent has been called. It is focusable and closes on
 * an outside touch.
 */
package com.mc.mcpartner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出时背景变暗的PopupWindow
 */
public class BasePopupWindow extends PopupWindow {

    private final Activity activity;
    private boolean transParent = true;

    public BasePopupWindow(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // The restoring listener is installed up front, so alpha is reset even when the caller
        // never sets a listener.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
    }

    /**
     * 不改变背景透明度（叠在另一个弹窗上时使用）
     */
    public void cancelTransParent() {
        transParent = false;
    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        // Wraps the caller's listener instead of replacing the restore step, so alpha is always
        // reset first; a null listener is allowed.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dims only after the popup has been shown by super.
        setAlpha(0.5f);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        setAlpha(0.5f);
    }

    private void setAlpha(float alpha) {
        // Call cancelTransParent before showing, because the flag is checked both when dimming and
        // when restoring.
        if (!transParent) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
