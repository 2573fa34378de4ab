/*
 * Holds application-wide state: a static reference to itself, static helpers over one private
 * preferences file, and a list of live activities kept current by lifecycle callbacks. The read
 * helpers return an empty string, 0 or false for missing keys. The put helpers share one cached
 * editor, so their writes take effect only after apply is called. login and exit use the tracked
 * list to finish every open activity.
 */
package com.mc.mcpartner.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    private static App instance;
    private static SharedPreferences.Editor editor;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Every static helper dereferences instance, so they fail if called before this line runs.
        instance = this;
        editor = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    private static SharedPreferences sp() {
        return instance.getSharedPreferences("mchb", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    /**
     * One editor is created lazily and kept, so several put calls are batched and committed by a
     * single apply.
     */
    private static SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = sp().edit();
        }
        return editor;
    }

    public static SharedPreferences.Editor putString(String key, String value) {
        return editor().putString(key, value);
    }

    public static SharedPreferences.Editor putBoolean(String key, boolean value) {
        return editor().putBoolean(key, value);
    }

    public static void apply() {
        editor().apply();
    }

    /**
     * 登录失效或退出登录：清除登录状态，回到登录页
     */
    public void login() {
        // A fresh editor is used here, not the cached one, so pending puts on the shared editor
        // are left untouched.
        sp().edit().remove("token").remove("isLogin").apply();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes the existing task so the launch activity starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAll();
    }

    /**
     * 退出应用
     */
    public void exit() {
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void finishAll() {
        // The loop runs over a copy because finishing leads to onActivityDestroyed, which removes
        // entries from the same list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
