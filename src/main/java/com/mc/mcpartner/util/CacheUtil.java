/*
 * Stores and reads single Java-serialized objects as files named by key in the app's cache
 * directory. The overloads without a Context use the application instance instead.
 */
package com.mc.mcpartner.util;

import android.content.Context;

import com.mc.mcpartner.application.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 数据缓存（缓存目录下的对象文件）
 */
public class CacheUtil {

    private static File file(Context context, String key) {
        return new File(context.getCacheDir(), "cache_" + key);
    }

    public static Object getData(Context context, String key) {
        File file = file(context, key);
        // A missing file yields null, and so does any read or deserialization error, so callers
        // cannot tell a miss from an unreadable entry.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void setData(Context context, Object value, String key) {
        // Overwrites any earlier entry for the key; the value must be Serializable, otherwise the
        // write fails and is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            LogUtil.d("cache write failed: " + e);
        }
    }

    public static Object getData(String key) {
        return getData(App.getInstance(), key);
    }

    /**
     * Argument order differs: this overload takes the key first, while the Context overload takes
     * the value first.
     */
    public static void setData(String key, String value) {
        setData(App.getInstance(), value, key);
    }
}
