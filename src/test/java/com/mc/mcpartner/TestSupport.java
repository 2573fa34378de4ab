package com.mc.mcpartner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.activity.MainActivity;
import com.mc.mcpartner.util.MD5Util;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the backend stand-in once per JVM on a free loopback port, points the app's setting at it,
 * and logs in the way LoginActivity does.
 */
public final class TestSupport {

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    private static Backend backend;

    private TestSupport() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = new Backend();
                backend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("mcpartner.server", backend.base());
        }
        return backend;
    }

    /** Logs in at the stand-in (POST service_6/user/login) and stores the session as LoginActivity does. */
    public static JSONObject login() {
        backend();
        Context context = RuntimeEnvironment.getApplication();
        FormBody body = new FormBody.Builder()
                .add("username", PHONE)
                .add("password", MD5Util.MD5Encode(PASSWORD, "utf-8"))
                .add("phoneId", "test-device")
                .add("smsCode", "123456")
                .build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(backend.base() + "/s6/user/login").post(body).build()).execute()) {
            JSONObject data = JSON.parseObject(response.body().string()).getJSONObject("data");
            SharedPreferences.Editor editor = context.getSharedPreferences("mchb", Context.MODE_PRIVATE).edit();
            editor.putString("isLogin", "1");
            editor.putString("phoneId", "test-device");
            for (String key : new String[]{"headImgSrc", "isRealName", "merId", "nickname", "phoneNum", "isSalesman", "identity", "token"}) {
                editor.putString(key, data.getString(key));
            }
            editor.putString("D_address", data.getString("address"));
            editor.putString("userName", PHONE);
            editor.apply();
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the main screen after login, as LoginActivity does, and opens one of its tabs. */
    public static MainActivity main(int tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Taps the home grid's menu entry of that name, as a user does, and opens the screen that it starts. */
    public static <T extends Activity> T openFromMenu(String name, Class<T> screen) {
        MainActivity main = main(R.id.mall_layout);
        GridView grid = main.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((JSONObject) grid.getAdapter().getItem(i)).getString("menuName"))) {
                grid.performItemClick(null, i, i);
                Intent intent = shadowOf(main).getNextStartedActivity();
                Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** The latest of the app's message dialogs (MyDialog) still showing, or null; a progress dialog on top is passed over. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.message_text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The message of {@link #dialog()}, or null. */
    public static String dialogMessage() {
        Dialog d = dialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.message_text)).getText().toString();
    }

    /** Idles the main looper, with short sleeps, until the condition holds (at most 10 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
