/*
 * Pairs a feedback view that exposes the entered text through getFeedback with a presenter that
 * has a single submit action.
 */
package com.mc.mcpartner.contract;

import com.mc.mcpartner.test.BaseView;

/**
 * 意见反馈——view与presenter的约定
 */
public interface FeedbackContract {

    interface View extends BaseView {
        String getFeedback();
    }

    interface Presenter {
        void submit();
    }
}
