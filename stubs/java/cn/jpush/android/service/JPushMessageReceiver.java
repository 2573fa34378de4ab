/*
 * Stand-in for the JPush SDK's message receiver base class (the SDK is not served here). Like the
 * SDK, it takes the service's RECEIVE_MESSAGE intent for a custom message and hands the message
 * on to the app's receivers as a MESSAGE_RECEIVED broadcast with the message text and its extras.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.setPackage(context.getPackageName());
        message.addCategory(context.getPackageName());
        message.putExtra(JPushInterface.EXTRA_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        message.putExtra(JPushInterface.EXTRA_EXTRA, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        context.sendBroadcast(message);
    }
}
