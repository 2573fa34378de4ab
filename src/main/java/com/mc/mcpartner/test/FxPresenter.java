/*
 * Loads share data with a fixed-query GET request. When the view is still active, success hides
 * loading and passes the text on, while failure only hides loading.
 */
package com.mc.mcpartner.test;

import com.mc.mcpartner.util.Constants;

public class FxPresenter extends BasePresenter<FxView> {
    public FxPresenter(FxView view) {
        super(view);
    }

    public void getData() {
        RequestUtil.get().url(Constants.service_1 + "appShare.do?action=getAppShareJK&index=10&goodId=1&page=1").start(new Callback() {
            @Override
            public void onSuccess(String content) {
                if (isViewActive()) {
                    getView().hideLoading();
                    getView().onSuccess(content);
                }
            }

            @Override
            public void onFail(String content) {
                // The view's onFail is not called, so no error text reaches it.
                if (isViewActive()) {
                    getView().hideLoading();
                }
            }
        });
    }
}
