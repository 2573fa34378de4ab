/*
 * Returns the platform ANDROID_ID if it is non-empty. Otherwise it falls back to a random UUID
 * stored under "deviceId" in the "mchb" preferences, so later calls get the same value.
 */
package com.mc.mcpartner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class GetDeviceId {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("mchb", Context.MODE_PRIVATE);
        id = sp.getString("deviceId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
