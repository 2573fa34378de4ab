/*
 * Drives the login screen end to end under Robolectric against the test backend reached through
 * TestSupport. Each test launches LoginActivity, fills the phone and password fields, clicks login
 * and then checks toasts, dialogs, the next started activity and the saved preferences. Checks
 * that stay on the device are asserted right after the click, while outcomes that need a backend
 * answer are awaited with TestSupport.waitUntil. The seed user's device list is emptied before
 * every test, so a plain login skips the SMS step unless a test adds another device. The last test
 * moves on to the main screen's POS switch and back key.
 */
package com.mc.mcpartner.account;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.LoginActivity;
import com.mc.mcpartner.activity.MainActivity;
import com.mc.mcpartner.activity.WebViewActivity;
import com.mc.mcpartner.util.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The seed user's record as the backend holds it; tests change its devices list and read its
     * token, so edits here change what the server answers.
     */
    private JSONObject user;

    @Before
    public void setUp() {
        TestSupport.backend();
        user = TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0);
        // Takes the first user of the backend's account section and empties its devices; with no
        // device recorded, a login from this device needs no SMS code, and
        // newDeviceNeedsTheSmsCode adds a device to reach that branch.
        user.getJSONArray("devices").clear();
    }

    /**
     * Builds LoginActivity with the package's launch intent and runs setup(), so create, start and
     * resume have run and the views accept input.
     */
    private static LoginActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mc.mcpartner");
        return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Sets both fields and clicks the login button; validation, the request and navigation all
     * start from that click, so callers assert or wait afterwards.
     */
    private static void login(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.username_edit)).setText(phone);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        activity.findViewById(R.id.login_text).performClick();
    }

    /**
     * Returns the next intent the activity started, or null if none; Robolectric takes it off the
     * queue, so a second call sees only later starts.
     */
    private static Intent next(LoginActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appStartsOnTheLoginScreen() {
        LoginActivity activity = launch();
        // All six login controls, including remember-password, register and forgot-password, are
        // visible on first launch.
        for (int id : new int[]{R.id.username_edit, R.id.password_edit, R.id.cb_remember, R.id.login_text, R.id.register_text, R.id.tv_forget}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("登录", ((TextView) activity.findViewById(R.id.login_text)).getText().toString());
    }

    @Test
    public void emptyPhoneOrPasswordIsRefusedOnTheScreen() {
        LoginActivity activity = launch();
        // The phone is checked before the password: an empty phone gives the phone toast, then a
        // filled phone with an empty password gives the password toast. No request is sent, so the
        // toasts are read without waiting.
        login(activity, "", "123456");
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        login(activity, TestSupport.PHONE, "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts a screen or closes the login screen.
        assertNull(next(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = launch();
        login(activity, TestSupport.PHONE, "000000");
        // A wrong password is reported with the server's text in a dialog, not a toast, and it
        // arrives asynchronously, so the test polls for it.
        TestSupport.waitUntil(() -> "账号或密码错误".equals(TestSupport.dialogMessage()));
        assertNull(next(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void seedAccountLogsInAndOpensTheMainScreen() {
        LoginActivity activity = launch();
        login(activity, TestSupport.PHONE, TestSupport.PASSWORD);
        // Success finishes LoginActivity; waiting on isFinishing ensures the response was handled
        // before the intent and preferences are read.
        TestSupport.waitUntil(activity::isFinishing);
        Intent main = next(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The session lands in the activity's preferences: merchant id M10001, the token the
        // backend holds for the seed user, and the phone that was typed.
        assertEquals("M10001", activity.sp.getString("merId", ""));
        assertEquals(user.getString("token"), activity.sp.getString("token", ""));
        assertEquals(TestSupport.PHONE, activity.sp.getString("phoneNum", ""));

        // Starting MainActivity with the intent login produced must give four visible bottom tabs
        // and a fragment placed in frameLayout.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        for (int id : new int[]{R.id.mall_layout, R.id.find_layout, R.id.vip_layout, R.id.own_layout}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.frameLayout));
    }

    @Test
    public void rememberedPasswordIsFilledInOnTheNextStart() {
        LoginActivity activity = launch();
        ((CheckBox) activity.findViewById(R.id.cb_remember)).setChecked(true);
        login(activity, TestSupport.PHONE, TestSupport.PASSWORD);
        TestSupport.waitUntil(activity::isFinishing);

        LoginActivity again = launch();
        assertEquals(TestSupport.PHONE, ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
        assertEquals(TestSupport.PASSWORD, ((EditText) again.findViewById(R.id.password_edit)).getText().toString());
    }

    @Test
    public void newDeviceNeedsTheSmsCode() {
        // A device id other than this one makes the login count as a new device, so the first
        // click stops at the SMS prompt: a dialog message and the code field made visible.
        user.getJSONArray("devices").add("another-phone");
        LoginActivity activity = launch();
        login(activity, TestSupport.PHONE, TestSupport.PASSWORD);
        TestSupport.waitUntil(() -> "检测到您在新设备登录，需要填写验证码！".equals(TestSupport.dialogMessage()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.smsCode_layout).getVisibility());
        // The prompt is dismissed before the code is typed; the second click sends the code and
        // finishes login as usual.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.smsCode_edit)).setText("123456");
        activity.findViewById(R.id.login_text).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void wechatLoginWithoutWechatInstalled() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.wxlogin_text).performClick();
        // No WeChat app is installed under Robolectric, so the WeChat button only shows a toast.
        assertEquals("您暂未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatCodeOfAnUnboundAccountSwitchesToBinding() {
        LoginActivity activity = launch();
        HashMap<String, Object> data = new HashMap<>();
        data.put("wxcode", "abc");
        // Posts the event a WeChat callback would deliver, addressed to LoginActivity and carrying
        // the code; for an unbound account the login button turns into 绑定账户, the WeChat button
        // hides and the openid returned for code abc is stored.
        EventBus.getDefault().post(new MessageEvent("LoginActivity", data));
        TestSupport.waitUntil(() -> "绑定账户".equals(((TextView) activity.findViewById(R.id.login_text)).getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.wxlogin_text).getVisibility());
        assertEquals("wx-abc", activity.sp.getString("wxopenid", ""));
    }

    @Test
    public void registerOpensTheRegistrationPage() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.register_text).performClick();
        Intent web = next(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // Only the path suffix is checked, so the host does not matter; the url doubles as the
        // failure message.
        assertTrue(url, url.endsWith("/McangPartner/page/app_register.html"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("注册", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void posSwitchSavesTheTypeAndBackAsksBeforeExit() {
        // TestSupport.login() comes first so MainActivity can be built directly, with no login
        // intent.
        TestSupport.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.pos_tab_layout).performClick();
        // Choosing ll_hkPos in the POS chooser dialog stores 1 under showpos and confirms with a
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_hkPos).performClick();
        assertEquals(1, main.sp.getInt("showpos", 0));
        assertEquals("已切换为海科融通数据！", ShadowToast.getTextOfLatestToast());

        // Back goes straight to onKeyDown; the first press only asks to confirm exit, so the
        // activity is not finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确认退出程序？", TestSupport.dialogMessage());
        assertFalse(main.isFinishing());
        // Writes showpos back to 0, the fallback value the getInt above reads against.
        main.sp.edit().putInt("showpos", 0).apply();
    }
}
