package com.mc.mcpartner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.application.App;

/**
 * 数据缓存：保存字符串、JSONObject、JSONArray，下次进入界面时先显示缓存
 */
public class CacheUtil {

    private static final String NAME = "mchb_cache";

    public static Object getData(Context context, String key) {
        String text = prefs(context).getString(key, null);
        if (text == null || text.length() == 0) {
            return null;
        }
        String value = text.substring(1);
        switch (text.charAt(0)) {
            case 'O':
                return JSON.parseObject(value);
            case 'A':
                return JSON.parseArray(value);
            default:
                return value;
        }
    }

    public static void setData(Context context, Object value, String key) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof JSONObject) {
            editor.putString(key, "O" + ((JSONObject) value).toJSONString());
        } else if (value instanceof JSONArray) {
            editor.putString(key, "A" + ((JSONArray) value).toJSONString());
        } else {
            editor.putString(key, "S" + value);
        }
        editor.apply();
    }

    public static Object getData(String key) {
        return getData(App.getInstance(), key);
    }

    public static void setData(String key, String value) {
        setData(App.getInstance(), value, key);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
