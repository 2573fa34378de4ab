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
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.AuthenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Verify by hand: three ID photos from the camera, uploaded, then submitted for review. */
@RunWith(RobolectricTestRunner.class)
public class ManualVerifyTest {

    private Backend backend;

    /** FileProvider keeps its roots in a static cache; each test has its own external storage dir. */
    static void clearFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        clearFileProviderRoots();
        TestSupport.login();
        backend = TestSupport.backend();
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).edit().putString("isRealName", "").commit();
    }

    /** Taps a photo slot; the camera answers with a photo written where the screen asked for it; the slot shows it. */
    static void takePhoto(Activity activity, int slot) throws Exception {
        android.widget.ImageView view = activity.findViewById(slot);
        android.graphics.drawable.Drawable before = view.getDrawable();
        view.performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String name = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
        File file = new File(new File(Environment.getExternalStorageDirectory(), "mcpartner"), name.substring(name.lastIndexOf('/') + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> view.getDrawable() != before);
    }

    private int uploads() {
        int n = 0;
        for (Backend.Call call : backend.calls) {
            n += call.path.equals("/upload/img") ? 1 : 0;
        }
        return n;
    }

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
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private AuthenActivity fill() {
        AuthenActivity activity = Robolectric.buildActivity(AuthenActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_edit)).setText("张伙伴");
        ((EditText) activity.findViewById(R.id.authen_edit)).setText("11010519491231002X");
        return activity;
    }

    @Test
    public void threePhotosAreUploadedAndTheSubmissionIsUnderReview() throws Exception {
        AuthenActivity activity = fill();
        int before = uploads();
        for (int slot : new int[]{R.id.front_img, R.id.back_img, R.id.hand_img}) {
            takePhoto(activity, slot);
        }
        assertEquals(before + 3, uploads());
        activity.findViewById(R.id.submit_text).performClick();
        TestSupport.waitUntil(() -> dialogShows("提交成功，正在审核中！"));

        JSONObject state = backend.section("verify").getJSONObject("users").getJSONObject("M10001");
        assertEquals("S", state.getString("state"));
        assertEquals("11010519491231002X", state.getString("idCard"));
        assertTrue(state.getString("faceImg").startsWith("/img/sm/"));
        assertTrue(state.getString("personImg").startsWith("/img/sm/"));

        Robolectric.buildActivity(AuthenActivity.class).setup();
        assertTrue(dialogShows("正在审核中！"));
    }

    @Test
    public void aMissingPhotoIsAskedFor() throws Exception {
        AuthenActivity activity = fill();
        takePhoto(activity, R.id.front_img);
        int calls = backend.calls.size();
        activity.findViewById(R.id.submit_text).performClick();
        assertEquals("请上传身份证背面照", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.calls.size());
    }
}
