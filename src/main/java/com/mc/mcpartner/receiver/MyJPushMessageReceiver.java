package com.mc.mcpartner.receiver;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送自定义消息
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {
}
