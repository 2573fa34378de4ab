/*
 * Defines what the home screen's view and presenter must offer. The presenter has six fetch
 * methods. The view receives the banner, menu, notice and POS red package results as raw strings,
 * takes an unread count, and reports its POS type.
 */
package com.mc.mcpartner.contract;

/**
 * 首页——view与presenter的约定
 */
public interface HomeContract {

    interface View {
        void setBanner(String result);

        void setMenu(String result);

        void setNotify(String result);

        void setUnReadNumber(int unReadNumber);

        void setPosRedPackage(String result);

        Integer getPosType();
    }

    interface Presenter {
        void getUnReadMessage();

        void getPosRedPackage();

        void getBanner();

        void getNotify();

        void getUserInfo();

        void getMenu();
    }
}
