/*
 * Shows a short toast using the application context, so no activity is needed.
 */
package com.mc.mcpartner.util;

import android.widget.Toast;

import com.mc.mcpartner.application.App;

public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
