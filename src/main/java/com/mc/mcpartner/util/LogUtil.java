/*
 * Writes debug logs; String.valueOf turns a null message into the text "null" before logging.
 */
package com.mc.mcpartner.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "mcpartner";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void json(String tag, String json) {
        Log.d(tag, String.valueOf(json));
    }
}
