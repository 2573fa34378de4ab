/*
 * Runs the independent home-screen requests, each a GET built on Constants.service_1 or service_2
 * and mostly keyed by the merchant id stored in App, and hands each response to a view setter.
 * Every success handler checks isViewActive first, so responses that arrive after the screen is
 * gone are dropped. Every failure handler is empty, so a failed request leaves the view as it was.
 * getUserInfo differs: instead of calling a view setter, it copies profile fields into App's
 * storage and then posts an EventBus message so another screen can refresh.
 */
package com.mc.mcpartner.presenter;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.contract.HomeContract;
import com.mc.mcpartner.test.BasePresenter;
import com.mc.mcpartner.test.Callback;
import com.mc.mcpartner.test.RequestUtil;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页——接口请求层
 */
public class HomePresenter extends BasePresenter<HomeContract.View> implements HomeContract.Presenter {

    public HomePresenter(HomeContract.View view) {
        super(view);
    }

    @Override
    public void getUnReadMessage() {
        RequestUtil.get().url(Constants.service_2 + "informApi/inform?miUId=" + App.getString("merId"))
                .start(new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        if (isViewActive()) {
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            // The unread count is the size of the response's data array minus the
                            // count stored under the key "<merId>_unReadNumber". For example, 12
                            // entries with 9 stored gives 3. Because the key includes the merchant
                            // id, each account keeps its own stored count.
                            int unReadNumber = jsonObject.getJSONArray("data").size() - App.getInt(App.getString("merId") + "_unReadNumber");
                            getView().setUnReadNumber(unReadNumber);
                        }
                    }

                    @Override
                    public void onFail(String result) {

                    }
                });
    }

    @Override
    public void getPosRedPackage() {
        String type;
        // A POS type of 0 sends type code X and any other value sends D.
        if (getView().getPosType() == 0) {
            type = "X";
        } else {
            type = "D";
        }
        RequestUtil.get().url(Constants.service_1 + "user.do?action=getSwipeStat&merId=" + App.getString("merId")
                + "&type=" + type).start(new Callback() {
            @Override
            public void onSuccess(String result) {
                if (isViewActive()) {
                    getView().setPosRedPackage(result);
                }
            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    @Override
    public void getBanner() {
        // Unlike getPosRedPackage, the banner request passes the numeric POS type unchanged.
        RequestUtil.get().url(Constants.service_1 + "picture.do?action=getPictureApp&type=" + getView().getPosType()).start(new Callback() {
            @Override
            public void onSuccess(String result) {
                if (isViewActive()) {
                    getView().setBanner(result);
                }
            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    @Override
    public void getNotify() {
        RequestUtil.get().url(Constants.service_1 + "app.do?action=getAllNotify").start(new Callback() {
            @Override
            public void onSuccess(String result) {
                if (isViewActive()) {
                    getView().setNotify(result);
                }
            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    @Override
    public void getUserInfo() {
        RequestUtil.get().url(Constants.service_1 + "user.do?action=getUserInfo&merId=" + App.getString("merId"))
                .start(new Callback() {
                    @Override
                    public void onSuccess(String result) {
                        if (isViewActive()) {
                            // The response is read as one flat JSON object. Most fields are stored
                            // in App under the same key, but smStat becomes isRealName, name
                            // becomes nickname and micion becomes micoin.
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            //身份证
                            App.putString("idCard", jsonObject.getString("idCard"));
                            //是否实名
                            App.putString("isRealName", jsonObject.getString("smStat"));
                            //昵称
                            App.putString("nickname", jsonObject.getString("name"));
                            //账户资金
                            App.putString("balance", jsonObject.getString("balance"));
                            //积分
                            App.putString("credit", jsonObject.getString("credit"));
                            //米币
                            App.putString("micoin", jsonObject.getString("micion"));
                            App.putString("level", jsonObject.getString("level"));
                            App.putString("level_POS", jsonObject.getString("level_POS"));
                            App.putString("level_HPOS", jsonObject.getString("level_HPOS"));
                            App.putString("identifying", jsonObject.getString("identifying"));
                            //POS机米币数量
                            App.putString("micoinpos", jsonObject.getString("micoinpos"));
                            App.putString("startSalesman", jsonObject.getString("startSalesman"));
                            App.putString("userVIP", jsonObject.getString("userVIP"));

                            // App.apply() is called once after all the puts and before the event
                            // is posted, so the OwnFragment message goes out only after the whole
                            // batch has been handed to App.
                            App.apply();

                            EventBus.getDefault().post(new MessageEvent("OwnFragment"));
                        }
                    }

                    @Override
                    public void onFail(String result) {

                    }
                });
    }

    @Override
    public void getMenu() {
        // The query carries the fixed brand android and the running app's version name from
        // AppUtil.
        RequestUtil.get().url(Constants.service_1 + "version.do?action=getAllAppMenu&brand=android&version="
                + AppUtil.getVersionName()).start(new Callback() {
            @Override
            public void onSuccess(String result) {
                if (isViewActive()) {
                    getView().setMenu(result);
                }
            }

            @Override
            public void onFail(String result) {

            }
        });
    }
}
