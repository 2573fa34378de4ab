package com.mc.mcpartner.tmp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mc.mcpartner.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllScreensTmp {
    @Test
    public void all() throws Exception {
        TestSupport.login();
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.mc.mcpartner", PackageManager.GET_ACTIVITIES);
        String only = System.getProperty("only", "");
        for (ActivityInfo a : info.activities) {
            if (!only.isEmpty() && !a.name.endsWith(only)) continue;
            Intent intent = new Intent();
            intent.setClassName("com.mc.mcpartner", a.name);
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(a.name);
                Robolectric.buildActivity(type, intent).setup();
                for (int i = 0; i < 10; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(30); }
                System.out.println("OPEN-OK " + a.name);
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                StackTraceElement where = null;
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.mc") || e.getClassName().startsWith("com.belleria")) { where = e; break; }
                System.out.println("OPEN-FAIL " + a.name + " :: " + c + " @ " + where);
            }
        }
    }
}
