package com.belleria.faceu.sdk.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** The one loading dialog that the SDK shows while it waits for its server. */
public class DialogUtils {

    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }
}
