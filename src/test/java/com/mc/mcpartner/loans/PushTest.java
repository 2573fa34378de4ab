/*
 * Robolectric tests of the app's push receiver, fed broadcasts with the push library's
 * receive-message and notification-opened actions, with the app package as both category and
 * target package. A received message must post a notification whose text is the message, on a
 * channel named after the package with the app's notify sound, and must store the nickname from
 * the extra JSON. An opened notification must start NotificationActivity.
 */
package com.mc.mcpartner.loans;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context app;

    @Before
    public void setUp() {
        TestSupport.login();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pushedMessagePostsTheNotification() {
        Intent push = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE");
        push.addCategory(app.getPackageName());
        push.setPackage(app.getPackageName());
        push.putExtra("cn.jpush.android.MESSAGE", "您有一笔新的借款申请待审核");
        push.putExtra("cn.jpush.android.EXTRA", "{\"nickname\":\"张老板\"}");
        app.sendBroadcast(push);
        // The test waits until the manager holds a notification before reading the first one.
        TestSupport.waitUntil(() -> shadowOf(manager()).size() > 0);

        Notification n = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals("米仓伙伴", shadowOf(n).getContentTitle().toString());
        assertEquals("您有一笔新的借款申请待审核", shadowOf(n).getContentText().toString());
        assertEquals(app.getPackageName(), n.getChannelId());
        Uri sound = manager().getNotificationChannel(app.getPackageName()).getSound();
        assertNotNull(sound);
        // The sound URI's last path segment is the raw resource id, so parsing it as an int must
        // give R.raw.notify_sound.
        assertEquals(R.raw.notify_sound, Integer.parseInt(sound.getLastPathSegment()));
        // The "nickname" field of the extra JSON is stored in the "mchb" preferences.
        assertEquals("张老板", app.getSharedPreferences("mchb", 0).getString("nickname", ""));
    }

    @Test
    public void openingTheNotificationShowsTheNotifications() {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.addCategory(app.getPackageName());
        opened.setPackage(app.getPackageName());
        opened.putExtra("cn.jpush.android.EXTRA", "{\"id\":\"22\"}");
        app.sendBroadcast(opened);
        // peekNextStartedActivity leaves the intent in place while waiting, so
        // getNextStartedActivity can still take it afterwards.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Gets the system NotificationManager, used both for the posted notifications and for the
     * channel lookup.
     */
    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
