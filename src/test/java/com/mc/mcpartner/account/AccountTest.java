/*
 * Drives the account screens against the test backend the way a user would: typing into fields,
 * tapping buttons and dialog buttons, then checking the dialog or toast shown, the activity
 * started next and the user record the backend keeps. Each test logs in first and takes the first
 * account user as a live JSON object, so changes the app makes through the backend show up in it
 * directly. Tests that change the login password or the version put the old value back in finally.
 */
package com.mc.mcpartner.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.ChangePwdActivity;
import com.mc.mcpartner.activity.ForgetPwdActivity;
import com.mc.mcpartner.activity.SettingActivity;
import com.mc.mcpartner.activity.SoundActivity;
import com.mc.mcpartner.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private JSONObject user;

    @Before
    public void setUp() {
        TestSupport.login();
        // The backend is started once per JVM, so this record is shared by every test in the run
        // and any change to it outlives the test that made it.
        user = TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0);
    }

    /**
     * Polls until the latest message dialog shows exactly this text, and fails once waitUntil's
     * ten seconds are up.
     */
    static void waitForDialog(String message) {
        TestSupport.waitUntil(() -> message.equals(TestSupport.dialogMessage()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the application's queue of started activities and removes the entry it returns;
     * returns null when nothing was started.
     */
    private static String launchedClass(Activity activity) {
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordAndChecksTheCode() {
        String old = user.getString("password");
        try {
            ForgetPwdActivity activity = Robolectric.setupActivity(ForgetPwdActivity.class);
            type(activity, R.id.et_phone, TestSupport.PHONE);
            // A wrong code must be rejected with a dialog and must leave the stored password
            // untouched.
            type(activity, R.id.et_smscode, "000000");
            type(activity, R.id.et_pwd, "654321");
            type(activity, R.id.et_pwd2, "654321");
            activity.findViewById(R.id.tv_submit).performClick();
            waitForDialog("验证码错误");
            assertEquals(old, user.getString("password"));

            // Only the code changes; the other fields keep their earlier values, so the same form
            // is submitted again.
            type(activity, R.id.et_smscode, "123456");
            activity.findViewById(R.id.tv_submit).performClick();
            waitForDialog("密码修改成功");
            // The backend stores the MD5 hex of the new password, not the plain text.
            assertEquals(MD5Util.MD5Encode("654321", "utf-8"), user.getString("password"));
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            // Restores the password even when an assertion failed, since later tests share this
            // record.
            user.put("password", old);
        }
    }

    @Test
    public void forgotPasswordRefusesTwoDifferentPasswords() {
        ForgetPwdActivity activity = Robolectric.setupActivity(ForgetPwdActivity.class);
        type(activity, R.id.et_phone, TestSupport.PHONE);
        type(activity, R.id.et_smscode, "123456");
        type(activity, R.id.et_pwd, "654321");
        type(activity, R.id.et_pwd2, "654322");
        // Counting backend calls before the click shows that the mismatch is caught on the device,
        // with no request sent.
        int calls = TestSupport.backend().calls.size();
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, TestSupport.backend().calls.size());
    }

    @Test
    public void changingTheLoginPasswordAsksForANewLogin() {
        String old = user.getString("password");
        try {
            // Going by the assertions below, type D changes the login password and type Z the pay
            // password.
            Intent intent = new Intent().putExtra("title", "修改登录密码").putExtra("type", "D");
            ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
            // The phone number is shown masked, keeping its first three and last four digits.
            assertEquals("138****8000", ((TextView) activity.findViewById(R.id.phone_text)).getText().toString());
            type(activity, R.id.smsCode_edit, "123456");
            type(activity, R.id.et_newpwd, "abc123");
            type(activity, R.id.et_newpwd2, "abc123");
            activity.findViewById(R.id.btn_submit).performClick();
            waitForDialog("密码修改成功，请重新登录！");
            assertEquals(MD5Util.MD5Encode("abc123", "utf-8"), user.getString("password"));
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
            // Confirming the dialog must start the login screen and finish this one.
            assertEquals("com.mc.mcpartner.activity.LoginActivity", launchedClass(activity));
            assertTrue(activity.isFinishing());
        } finally {
            user.put("password", old);
        }
    }

    @Test
    public void changingThePayPasswordStoresIt() {
        Intent intent = new Intent().putExtra("title", "修改支付密码").putExtra("type", "Z");
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        type(activity, R.id.smsCode_edit, "123456");
        type(activity, R.id.et_newpwd, "112233");
        type(activity, R.id.et_newpwd2, "112233");
        activity.findViewById(R.id.btn_submit).performClick();
        waitForDialog("密码修改成功！");
        assertEquals(MD5Util.MD5Encode("112233", "UTF-8"), user.getString("payPwd"));
    }

    @Test
    public void updateCheckShowsANewerVersionOrSaysUpToDate() {
        // While the backend's version is 1.0.0 the app reports that it is up to date; raising it
        // to 1.0.1 makes the app offer the update with its notes.
        JSONObject version = TestSupport.backend().section("account").getJSONObject("version");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.ll_update).performClick();
        TestSupport.waitUntil(() -> "当前已是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));

        version.put("version", "1.0.1");
        try {
            activity.findViewById(R.id.ll_update).performClick();
            TestSupport.waitUntil(() -> TestSupport.dialogMessage() != null && TestSupport.dialogMessage().contains("修复已知问题"));
            assertEquals("版本更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());

            // 更新 downloads the file that downSrc names and hands it to the installer
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
            // The download does not finish within the click, so the test polls until an activity
            // start has been queued.
            TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Puts the version back so that later tests again see the app as up to date.
            version.put("version", "1.0.0");
        }
    }

    @Test
    public void arrivalSoundChoiceIsKept() {
        // The controller is kept so the first instance can be taken through pause, stop and
        // destroy before a second one reads the stored setting.
        ActivityController<SoundActivity> controller = Robolectric.buildActivity(SoundActivity.class).setup();
        Switch sound = controller.get().findViewById(R.id.switch_sound);
        boolean before = sound.isChecked();
        sound.performClick();
        controller.pause().stop().destroy();
        SoundActivity again = Robolectric.setupActivity(SoundActivity.class);
        // A fresh activity showing the flipped state proves that the choice was saved rather than
        // only held by the first instance.
        assertNotEquals(before, ((Switch) again.findViewById(R.id.switch_sound)).isChecked());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.ll_login_out).performClick();
        // The confirmation is read without waiting, so it must already be showing when the click
        // returns.
        assertEquals("确认是否退出登录？", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        assertEquals("com.mc.mcpartner.activity.LoginActivity", launchedClass(activity));
        assertTrue(activity.isFinishing());
        // Logging out clears the stored token; a missing key also reads as an empty string here.
        assertEquals("", activity.getSharedPreferences("mchb", 0).getString("token", ""));
    }

    @Test
    public void anExpiredSessionOpensTheLoginScreen() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Overwrites the stored token so the next server call is answered as an expired session.
        activity.getSharedPreferences("mchb", 0).edit().putString("token", "expired").apply();
        activity.findViewById(R.id.ll_update).performClick();
        waitForDialog("登录已失效，请重新登录！");
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        // Confirming the expiry dialog must send the user to the login screen.
        assertEquals("com.mc.mcpartner.activity.LoginActivity", launchedClass(activity));
    }
}
