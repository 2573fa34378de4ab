/*
 * Both button labels are null, so the dialog has no buttons. Being non-cancelable, it closes only
 * through dismissLoading or dismiss.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A message dialog that can be shown after a delay and dismissed before it appears. */
class TimedDialog extends ZQDialog {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            Activity owner = getOwnerActivity();
            // Skips showing when the owner activity is already finishing by the time the delay
            // ends.
            if (owner != null && !owner.isFinishing()) {
                show();
            }
        }
    };

    TimedDialog(Activity activity, String title, String message) {
        super(activity, title, message, null, null);
        setCancelable(false);
    }

    public void showDelay(int millis) {
        handler.postDelayed(showRunnable, millis);
    }

    public void dismissLoading() {
        // Removing the pending show first keeps a dialog dismissed before its delay from appearing
        // later.
        handler.removeCallbacks(showRunnable);
        if (isShowing()) {
            dismiss();
        }
    }
}
