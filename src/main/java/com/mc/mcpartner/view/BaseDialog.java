/*
 * A Dialog that applies its stored width and height to the window every time it is shown; both
 * default to wrap content.
 */
package com.mc.mcpartner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 可设置宽高的Dialog：setLayoutParams的宽高(-1铺满，-2包裹)在show()时作用到窗口
 */
public class BaseDialog extends Dialog {

    private int width = WindowManager.LayoutParams.WRAP_CONTENT;
    private int height = WindowManager.LayoutParams.WRAP_CONTENT;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setLayoutParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void show() {
        // The size is written to the window attributes after super.show(), on every call.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        getWindow().setAttributes(lp);
    }
}
