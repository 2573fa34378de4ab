/*
 * Adds loading show and hide hooks to the Callback result methods.
 */
package com.mc.mcpartner.test;

/**
 * view层的基类，所有view都继承此类，该类定义了两个方法：
 * 所有的view层要实现的
 */
public interface BaseView extends Callback {

    void showLoading();
    void hideLoading();
}
