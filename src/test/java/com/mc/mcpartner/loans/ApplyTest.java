/*
 * Walks the two-step loan application and the older single-form application. Step one validates
 * its fields in order, takes the education level from a popup list and passes its answers to step
 * two in the intent. Step two validates the contacts, requires a signature from SignActivity and a
 * ticked checkbox, then posts a multipart request with the signature as a JPEG file. setUp sets
 * the merchant's registration state to "0" for each test, tearDown sets "1" again, and a full
 * submission moves it to "2".
 */
package com.mc.mcpartner.loans;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.RzLoan1Activity;
import com.mc.mcpartner.activity.RzLoan2Activity;
import com.mc.mcpartner.activity.RzLoanActivity;
import com.mc.mcpartner.activity.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import backend.Backend;

import static com.mc.mcpartner.loans.BorrowTest.lastCall;
import static com.mc.mcpartner.loans.BorrowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

    @Before
    public void setUp() {
        TestSupport.login();
        // Each test starts with the stored registration state at "0"; tearDown sets it back to "1"
        // even when a test fails.
        LoanData.setRegState("0");
    }

    @After
    public void tearDown() {
        LoanData.setRegState("1");
    }

    /**
     * A fixed 360x640dp xxhdpi screen and native graphics give the signature pad real dimensions
     * and let drawn strokes render into an image.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stepsOneAndTwoWithSignatureAreSubmitted() {
        RzLoan1Activity step1 = Robolectric.buildActivity(RzLoan1Activity.class).setup().get();
        step1.findViewById(R.id.next_text).performClick();
        // The first field checked when everything is empty is education.
        assertEquals("请输入教育程度！", ShadowToast.getTextOfLatestToast());

        step1.findViewById(R.id.educate_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.listView)).performItemClick(null, 4, 0);
        assertEquals("本科", text(step1, R.id.educate_text));
        ((RadioButton) step1.findViewById(R.id.yes_radio)).setChecked(true);
        type(step1, R.id.car_edit, "无");
        type(step1, R.id.zhiye_edit, "个体商户");
        type(step1, R.id.address_edit, "上海市浦东新区");
        type(step1, R.id.workName_edit, "米仓便利店");
        type(step1, R.id.workAddress_edit, "上海市浦东新区张江路1号");
        step1.findViewById(R.id.next_text).performClick();
        Intent step2Intent = shadowOf(step1).getNextStartedActivity();
        // The checked yes_radio reaches step two as the shebao extra 是.
        assertEquals("是", step2Intent.getStringExtra("shebao"));

        RzLoan2Activity step2 = Robolectric.buildActivity(RzLoan2Activity.class, step2Intent).setup().get();
        type(step2, R.id.aName_edit, "张父");
        type(step2, R.id.aRelationship_edit, "父子");
        type(step2, R.id.aPhone_edit, "1380013800");
        step2.findViewById(R.id.submit_text).performClick();
        // A 10-digit phone is refused with a format toast; the 11-digit number typed next passes.
        assertEquals("直属亲属联系方式格式不对！", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.aPhone_edit, "13800138001");
        type(step2, R.id.bName_edit, "李友");
        type(step2, R.id.bRelationship_edit, "朋友");
        type(step2, R.id.bPhone_edit, "13900139001");
        step2.findViewById(R.id.submit_text).performClick();
        // With every field valid, the missing signature is the next refusal.
        assertEquals("请签名！", ShadowToast.getTextOfLatestToast());

        // the signature pad
        step2.findViewById(R.id.sign_img).performClick();
        // The signature image starts SignActivity for a result, and that intent is used to build a
        // real SignActivity.
        Intent signIntent = shadowOf(step2).getNextStartedActivityForResult().intent;
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, signIntent).setup().get();
        RelativeLayout pad = sign.findViewById(R.id.sign_layout);
        // The pad gets its drawing view as a second child only after setup, so the test waits for
        // two children and draws on child 1.
        TestSupport.waitUntil(() -> pad.getChildCount() == 2);
        View drawView = pad.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // Down, move and up across three points make one stroke; once drawn, the tip text is
        // hidden.
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 30, 0));
        assertEquals(View.GONE, sign.findViewById(R.id.tip_text).getVisibility());
        sign.findViewById(R.id.sure_text).performClick();
        assertTrue(sign.isFinishing());
        // Confirming finishes SignActivity with result code 1.
        assertEquals(1, shadowOf(sign).getResultCode());
        // the result crosses the binder, whose buffer holds 1 MB
        Parcel parcel = Parcel.obtain();
        shadowOf(sign).getResultIntent().writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() < 1024 * 1024);
        parcel.recycle();
        // Delivers that same result to step two, as returning from the pad would.
        shadowOf(step2).receiveResult(signIntent, 1, shadowOf(sign).getResultIntent());

        ((android.widget.CheckBox) step2.findViewById(R.id.checkBox)).setChecked(true);
        step2.findViewById(R.id.submit_text).performClick();
        // With the checkbox ticked, submit sends the request and step two finishes once it is
        // answered.
        TestSupport.waitUntil(step2::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

        Backend.Call call = lastCall("/api2/userApi/addUserAudit");
        assertEquals("M10001", call.param("miUId"));
        assertEquals("本科", call.param("education"));
        assertEquals("个体商户", call.param("occupation"));
        assertEquals("13900139001", call.param("urgencyContactWay"));
        // The signature goes up as a file part named signImg with at least one byte.
        assertTrue(call.files.get("signImg").length > 0);
        // ISO-8859-1 maps every byte to one char, so the binary JPEG bytes cannot spoil decoding
        // and the part header can be searched as text.
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("filename=\"sign.jpg\"\r\nContent-Type: image/jpeg"));
        // The accepted submission sets the merchant's registration state to "2".
        assertEquals("2", LoanData.section().getJSONObject("regStates").getString("M10001"));
    }

    @Test
    public void olderFormSendsToTheConfiguredHost() {
        RzLoanActivity form = Robolectric.buildActivity(RzLoanActivity.class).setup().get();
        type(form, R.id.zhiye_edit, "个体商户");
        type(form, R.id.address_edit, "上海市浦东新区");
        form.findViewById(R.id.submit_text).performClick();
        // The older form refuses a missing email after occupation and address are filled.
        assertEquals("请输入邮箱！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.email_edit, "partner@example.com");
        form.findViewById(R.id.submit_text).performClick();
        TestSupport.waitUntil(form::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        Backend.Call call = lastCall("/micangloan/f/userApi/addUserAudit");
        assertEquals("partner@example.com", call.param("email"));
        // The phone was never typed into this form; it is sent from the logged-in session.
        assertEquals("13800138000", call.param("phone"));
    }

    /**
     * Sets the text directly, without key events, which is enough for the forms' checks on submit.
     */
    private static void type(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }
}
