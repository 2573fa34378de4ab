/*
 * Fetches the current merchant's superior record with one GET request keyed by the merId stored in
 * App, and passes the raw response string to the view. The loading indicator is hidden in the
 * success and failure callbacks alike, and each callback first checks isViewActive.
 */
package com.mc.mcpartner.presenter;

import com.mc.mcpartner.application.App;
import com.mc.mcpartner.contract.RefereesContract;
import com.mc.mcpartner.test.BasePresenter;
import com.mc.mcpartner.test.Callback;
import com.mc.mcpartner.test.RequestUtil;
import com.mc.mcpartner.util.Constants;

/**
 * 我的推荐人——接口请求层
 */
public class RefereesPresenter extends BasePresenter<RefereesContract.View> implements RefereesContract.Presenter {

    public RefereesPresenter(RefereesContract.View view) {
        super(view);
    }

    @Override
    public void getData() {
        // showLoading is called before any isViewActive check, so getData must be called while the
        // view is attached.
        getView().showLoading();
        RequestUtil.get().url(Constants.service_1 + "members.do?action=getSuperior&merId=" + App.getString("merId"))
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
