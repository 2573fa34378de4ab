/*
 * Static helpers that read device and app state through the application instance: network
 * connectivity, dp-to-pixel conversion, status bar height, screen width and the installed version.
 */
package com.mc.mcpartner.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mc.mcpartner.application.App;

public class AppUtil {

    public static boolean isNotNetwork() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network, the same as having no active
        // network or an unconnected one.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel before truncating; for example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dp * App.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight() {
        int id = App.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform dimension cannot be found.
        return id > 0 ? App.getInstance().getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    private static PackageInfo packageInfo() {
        try {
            return App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (Exception e) {
            // Any lookup error is rethrown unchecked, so callers get either a version or an
            // exception, never null.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }
}
