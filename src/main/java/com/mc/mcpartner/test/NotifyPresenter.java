/*
 * Loads all notifications with a GET request and hands both success and failure text to the view's
 * Callback methods, without touching its loading hooks.
 */
package com.mc.mcpartner.test;

import com.mc.mcpartner.util.Constants;

public class NotifyPresenter extends BasePresenter<NotifyView> {
    public NotifyPresenter(NotifyView view) {
        super(view);
    }

    public void getData() {
        // Results reach the view only if it is still reachable when the request ends.
        RequestUtil.get().url(Constants.service_1 + "app.do?action=getAllNotify").start(new Callback() {
            @Override
            public void onFail(String content) {
                // Reads the weak reference once so the view cannot vanish between the check and
                // the call; cancel() is not consulted here.
                NotifyView view = getView();
                if (view != null) {
                    view.onFail(content);
                }
            }

            @Override
            public void onSuccess(String content) {
                NotifyView view = getView();
                if (view != null) {
                    view.onSuccess(content);
                }
            }
        });
    }
}
