/*
 * Launches one activity under Robolectric so its screen can be inspected from the command line.
 * With no activity property, only the backend is started and the package's launch intent is used.
 * Otherwise the test user is logged in first, and an intent is built for the named class with
 * extras parsed from the extras property. After setup, the main looper is drained for two seconds
 * so asynchronous loads can land; then the visible texts are printed and the decor view is drawn
 * into a PNG.
 */
package com.mc.mcpartner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app in its host, Robolectric: starts the backend stand-in, launches the launcher activity
 * (or -Dactivity=ClassName with -Dextras=key=value,key=int:1,...), prints the screen's visible texts
 * and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // Only the backend is started on this path; no session is stored first.
            TestSupport.backend();
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mc.mcpartner");
        } else {
            TestSupport.login();
            intent = new Intent();
            // A bare name such as MainActivity is looked up in the activity package, while a name
            // containing a dot is used as the full class name.
            intent.setClassName("com.mc.mcpartner", name.contains(".") ? name : "com.mc.mcpartner.activity." + name);
            for (String pair : System.getProperty("extras", "").split(",")) {
                // Pairs without an equals sign are skipped, so an empty extras property adds
                // nothing; only the first equals sign splits, so the value keeps any later ones.
                if (pair.contains("=")) {
                    extra(intent, pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
        }
        // The class to build comes from the intent's component, which on the launcher path is
        // whatever activity the manifest marks as launcher.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs queued main-thread work in 50 ms steps for two seconds, giving background requests
        // time to post their results before the screen is read.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName());
        print(root);
        // If the window was never laid out, a 1080x1920 screen is assumed; EXACTLY forces the root
        // to that size before layout and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is written under target/ relative to the working directory, with one name per
        // activity, so a later run for the same activity replaces it.
        File png = new File("target/screen-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /** A value is a string, or int:N, long:N, double:N or bool:B where the real caller passes that type. */
    private static void extra(Intent intent, String key, String value) {
        // A value with no colon gets the type "" and is stored as the whole string; an unknown
        // prefix such as a:b also falls to the default and keeps the full text, while count=int:3
        // stores the int 3.
        String type = value.contains(":") ? value.substring(0, value.indexOf(':')) : "";
        String v = value.substring(value.indexOf(':') + 1);
        switch (type) {
            case "int":
                intent.putExtra(key, Integer.parseInt(v));
                break;
            case "long":
                intent.putExtra(key, Long.parseLong(v));
                break;
            case "double":
                intent.putExtra(key, Double.parseDouble(v));
                break;
            case "bool":
                intent.putExtra(key, Boolean.parseBoolean(v));
                break;
            default:
                intent.putExtra(key, value);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, in depth-first tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
