/*
 * Checks the feedback text taken from the view, sends it as a GET request built from the merchant
 * id stored in App and the URL-encoded message, and passes the raw response string back to the
 * view. The loading indicator is shown before the request and hidden in both callbacks. Each
 * callback first checks isViewActive, so nothing is called on a screen that is no longer active.
 */
package com.mc.mcpartner.presenter;

import android.net.Uri;

import com.mc.mcpartner.application.App;
import com.mc.mcpartner.contract.FeedbackContract;
import com.mc.mcpartner.test.BasePresenter;
import com.mc.mcpartner.test.Callback;
import com.mc.mcpartner.test.RequestUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;

/**
 * 意见反馈——接口请求层
 */
public class FeedbackPresenter extends BasePresenter<FeedbackContract.View> implements FeedbackContract.Presenter {

    public FeedbackPresenter(FeedbackContract.View view) {
        super(view);
    }

    @Override
    public void submit() {
        final String content = getView().getFeedback();
        // An empty string stops here with a toast. The length check below counts Java chars, so
        // 500 characters pass and 501 are rejected.
        if ("".equals(content)) {
            ToastUtil.show("请填写意见反馈内容");
            return;
        }
        if (content.length() > 500) {
            ToastUtil.show("请填写500字以内的内容");
            return;
        }

        getView().showLoading();
        RequestUtil.get().url(Constants.service_1 + "userFeedback.do?action=add&merId=" + App.getString("merId") + "&message=" + Uri.encode(content))
                .start(new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        if (isViewActive()) {
                            getView().hideLoading();
                            getView().onSuccess(result);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        if (isViewActive()) {
                            getView().hideLoading();
                            getView().onFail(result);
                        }
                    }
                });
    }
}
