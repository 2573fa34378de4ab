/*
 * Every call goes to logcat. When file logging is on, it is also added to an in-memory cache as a
 * timestamped "level/tag: msg" line. Nothing reaches disk until flushLogCache appends the whole
 * cache to the file and empties it. File logging turns on only in setLogFile, and only if
 * setLogPath ran first, so callers need that order.
 */
package com.belleria.faceu.sdk.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log: writes to logcat and, once a log file has been set, keeps the lines in a cache that
 * flushLogCache appends to {logPath}/ZQLog/{name}.log.
 */
public class ZQLog {

    private static String logPath;
    private static String logFile = "default";
    /**
     * Stays false until setLogFile runs with enable true and a non-null path; while false, keep
     * and flushLogCache both return at once and no lines are cached.
     */
    private static boolean toFile = false;
    private static final StringBuilder cache = new StringBuilder();

    public static void setLogPath(String path) {
        logPath = path;
    }

    public static synchronized void setLogFile(String name, boolean enable) {
        logFile = name;
        // The path is read only here, so calling setLogPath after this does not turn file logging
        // on.
        toFile = enable && logPath != null;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        keep("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        keep("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        keep("W", tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
        // The throwable is kept as its toString (class name and message), without the stack trace
        // that logcat gets.
        keep("W", tag, msg + " " + tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        keep("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        keep("E", tag, msg + " " + tr);
    }

    private static synchronized void keep(String level, String tag, String msg) {
        if (!toFile) {
            return;
        }
        cache.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()))
                .append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n');
    }

    public static synchronized void flushLogCache() {
        if (!toFile || cache.length() == 0) {
            return;
        }
        File dir = new File(logPath, "ZQLog");
        dir.mkdirs();
        // Opened in append mode, so each flush adds to the same {name}.log rather than replacing
        // it.
        try (FileWriter writer = new FileWriter(new File(dir, logFile + ".log"), true)) {
            writer.write(cache.toString());
        } catch (IOException e) {
            Log.w("ZQLog", e.getMessage());
        }
        // The cache is emptied even when the write failed, so those lines are dropped rather than
        // retried on the next flush.
        cache.setLength(0);
    }
}
