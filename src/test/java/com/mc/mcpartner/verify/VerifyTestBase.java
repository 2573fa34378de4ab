/*
 * Base class for the verification tests. setUp takes the shared backend from TestSupport, records
 * the M10001 fields that verification changes, clears FileProvider's root cache, logs in and
 * blanks the isRealName preference; restore writes the recorded values back after each test.
 * takePhoto plays a camera round trip by writing a JPEG under the file name that the capture
 * intent asked for. uploads counts /upload/img calls, and dialogShows searches the latest dialog's
 * view tree for a given text.
 */
package com.mc.mcpartner.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.TestSupport;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The verification tests' session, photo taking and dialog lookup; the stand-in's verification state is put back after each test. */
public abstract class VerifyTestBase {

    /**
     * Set in setUp from TestSupport.backend(). The same object is used across tests, which is why
     * its fields are saved and put back.
     */
    Backend backend;

    /** FileProvider keeps its roots in a static cache; each test has its own external storage dir. */
    static void clearFileProviderRoots() throws Exception {
        // sCache maps each authority to a path strategy built from storage directories, so a
        // leftover entry would resolve files under an earlier test's directory.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Each entry is {target object, key, old value}. A null old value means the key was absent,
     * and restore removes it.
     */
    private final java.util.List<Object[]> saved = new java.util.ArrayList<>();

    /** The objects whose fields the verification calls change: the user, the tabs' profile, the state. */
    private JSONObject[] shared() {
        // If several users have merId M10001, the last one found is used; if none matches, user
        // stays null and setUp fails when it reads from it.
        JSONObject user = null;
        for (Object o : backend.section("account").getJSONArray("users")) {
            if ("M10001".equals(((JSONObject) o).getString("merId"))) {
                user = (JSONObject) o;
            }
        }
        // The order is relied on by setUp: index 0 is the account user, 1 is the tabs profile, and
        // 2 is the verify users map.
        return new JSONObject[]{user, backend.section("tabs").getJSONObject("profiles").getJSONObject("M10001"),
                backend.section("verify").getJSONObject("users")};
    }

    /** The stand-in lives for the whole test run: the verification fields go back as they were, in place. */
    @org.junit.After
    public void restore() {
        // The saved pairs of target and key are all distinct, so the order in which entries are
        // applied does not change the outcome.
        for (Object[] entry : saved) {
            JSONObject target = (JSONObject) entry[0];
            if (entry[2] == null) {
                target.remove(entry[1]);
            } else {
                // For the verify map the saved value is a parsed copy, so the whole M10001 entry
                // is swapped back with its pre-test fields.
                target.put((String) entry[1], entry[2]);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        JSONObject[] shared = shared();
        for (String key : new String[]{"isRealName", "smStat"}) {
            saved.add(new Object[]{shared[0], key, shared[0].get(key)});
        }
        saved.add(new Object[]{shared[1], "smStat", shared[1].get("smStat")});
        // Copied by serialising and reparsing, because fields inside the entry may change during
        // the test and a bare reference would follow those changes.
        saved.add(new Object[]{shared[2], "M10001", com.alibaba.fastjson.JSON.parseObject(shared[2].getJSONObject("M10001").toJSONString())});
        // Cleared before login and before any screen builds a FileProvider URI.
        clearFileProviderRoots();
        TestSupport.login();
        // Blanked so that a value left in the preference by an earlier test cannot carry into this
        // one.
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).edit().putString("isRealName", "").commit();
    }

    /** Taps a photo slot; the camera answers with a photo written where the screen asked for it; the slot shows it. */
    static void takePhoto(Activity activity, int slot) throws Exception {
        android.widget.ImageView view = activity.findViewById(slot);
        android.graphics.drawable.Drawable before = view.getDrawable();
        view.performClick();
        // The tap must start an image-capture intent; the file named by its EXTRA_OUTPUT is where
        // the screen later reads the photo.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String name = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
        // The file is placed under external storage's mcpartner directory, named by the output
        // URI's last path segment; for example, a URI ending in /x.jpg gives mcpartner/x.jpg.
        File file = new File(new File(Environment.getExternalStorageDirectory(), "mcpartner"), name.substring(name.lastIndexOf('/') + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small blank 64x40 JPEG is enough for the screen to decode and display.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK is delivered with no data intent, because with EXTRA_OUTPUT the photo is read
        // from the file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // Compares drawable identity, so any new drawable counts and the wait ends once the slot
        // has been updated.
        TestSupport.waitUntil(() -> view.getDrawable() != before);
    }

    int uploads() {
        int n = 0;
        for (Backend.Call call : backend.calls) {
            // Counts every upload in the backend's call log since it began, so callers compare
            // values taken before and after.
            n += call.path.equals("/upload/img") ? 1 : 0;
        }
        return n;
    }

    /**
     * Collects every TextView's text depth-first, including buttons and views nested in layouts.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is inspected, and it must still be showing; an older dialog
        // containing the text does not count.
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

}
