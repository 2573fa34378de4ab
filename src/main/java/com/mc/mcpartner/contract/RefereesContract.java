/*
 * Pairs a referees view that adds nothing to BaseView with a presenter exposing a single getData
 * call.
 */
package com.mc.mcpartner.contract;

import com.mc.mcpartner.test.BaseView;

/**
 * 我的推荐人——view与presenter的约定
 */
public interface RefereesContract {

    interface View extends BaseView {
    }

    interface Presenter {
        void getData();
    }
}
