/*
 * Handles JPush broadcasts. First, the extras JSON updates profile values in the mchb
 * SharedPreferences and an RlState broadcast is sent. Then the intent action decides what is
 * shown. An opened notification starts NotificationActivity with the raw extras string. A received
 * custom message becomes a local notification whose sound follows the per-merchant sound setting
 * read from App. An intent with no extras, or with no EXTRA string, is ignored completely.
 */
package com.mc.mcpartner.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.NotificationActivity;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.util.MibiUtil;

/**
 * 极光自定义通知
 */
public class MyJPushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            if (extra != null) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(extra);
                    // Only fields that are present and non-empty are written, so missing fields
                    // keep their old stored values.
                    SharedPreferences sp = context.getSharedPreferences("mchb", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();

                    //更新实名状态
                    String isRealName = jsonObject.getString("isRealName");
                    if (isRealName != null && !"".equals(isRealName)) {
                        editor.putString("isRealName", isRealName);
                    }
                    //更新昵称
                    String nickname = jsonObject.getString("nickname");
                    if (nickname != null && !"".equals(nickname)) {
                        editor.putString("nickname", nickname);
                    }
                    //更新积分
                    String credit = jsonObject.getString("integral");
                    if (credit != null && !"".equals(credit)) {
                        editor.putString("credit", credit);
                    }
                    //更新米币
                    String micion = jsonObject.getString("micion");
                    if (micion != null && !"".equals(micion)) {
                        // The stored micoin is the pushed count multiplied by MibiUtil.QPOSMibi;
                        // for example, micion 3 stores 3 * QPOSMibi as a string. A non-numeric
                        // value throws NumberFormatException, which the catch below swallows, so
                        // apply and the RlState broadcast are skipped.
                        editor.putString("micoin", Integer.parseInt(micion) * MibiUtil.QPOSMibi + "");
                    }
                    editor.apply();

                    // RlState is sent only after apply, so receivers read the new values, because
                    // apply updates the in-memory preferences at once.
                    Intent intent2 = new Intent();
                    intent2.setAction("RlState");
                    context.sendBroadcast(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This dispatch sits outside the try, so it still runs when parsing or storing the
                // extras failed.
                String action = intent.getAction();
                if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
                    //自定义跳转通知内容页面
                    Intent intent1 = new Intent(context, NotificationActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has no
                    // activity task to start into.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The whole extras JSON string is passed under the id key, not a parsed field.
                    intent1.putExtra("id", extra);
                    context.startActivity(intent1);
                } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
                    //自定义通知声音
                    Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131558405");

                    Notification.Builder builder = new Notification.Builder(context)
                            .setContentTitle("米仓伙伴")
                            .setContentText(bundle.getString("cn.jpush.android.MESSAGE"))
                            .setSmallIcon(R.mipmap.icc_launcher)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    //Android O及以上版本通知声音处理
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On Android O and later the sound belongs to the channel, and a channel's
                        // sound cannot be changed once the channel exists. So the silent case uses
                        // its own channel id, the package name plus 0, instead of reusing the
                        // sounding channel.
                        String channelId = context.getPackageName();
                        // Sound stays on unless the value stored under "<merId>_isSoundOpen" is
                        // exactly the string 0.
                        if (!"0".equals(App.getString(App.getString("merId") + "_isSoundOpen"))) {
                            NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel_name", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.setSound(alarmSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                            notificationManager.createNotificationChannel(notificationChannel);
                            builder.setChannelId(channelId);
                        } else {
                            NotificationChannel silentChannel = new NotificationChannel(channelId + "0", "channel_name", NotificationManager.IMPORTANCE_HIGH);
                            silentChannel.setSound(null, null);
                            notificationManager.createNotificationChannel(silentChannel);
                            builder.setChannelId(channelId + "0");
                        }
                    } else {
                        if (!"0".equals(App.getString(App.getString("merId") + "_isSoundOpen"))) {
                            builder.setSound(alarmSound);
                        }
                    }

                    // Because the id is fixed at 1, each new message replaces the previous
                    // notification instead of adding another.
                    notificationManager.notify(1, builder.build());
                }
            }
        }
    }
}
