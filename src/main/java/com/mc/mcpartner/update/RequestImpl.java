package com.mc.mcpartner.update;

/**
 * 请求进行的过程
 * onSuccess - 成功
 * onFail - 失败
 * showProgress - 显示Process
 * dismissProgress - 隐藏Process
 */
public abstract class RequestImpl {

    public void showProgress(){

    }

    public void dismissProgress(){

    }

    /**
     * The only hook subclasses must implement. The others default to doing nothing.
     */
    public abstract void onSuccess(String content);

    public void onFail(Response response){

    }
}
