/*
 * Tests the daily sign-in screen end to end. The first sign-in adds 10 points, marks today in the
 * week strip and stores today's date. The test then removes the screen's stored day key from
 * shared preferences, and a second screen's attempt reaches the server and is refused without
 * changing the credit. setUp logs in and keeps a Runnable that tearDown runs, so the sign data and
 * credit this test changes are put back afterwards.
 */
package com.mc.mcpartner.points;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.SignDetailActivity;
import com.mc.mcpartner.view.HorizontialListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.mc.mcpartner.points.PointsViews.calls;
import static com.mc.mcpartner.points.PointsViews.points;
import static com.mc.mcpartner.points.PointsViews.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set in setUp and run in tearDown. It must not be null when tearDown runs, so setUp has to
     * finish first.
     */
    private Runnable restore;

    @Before
    public void setUp() {
        TestSupport.login();
        restore = PointsViews.keepStandInState();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    @Test
    public void signingInMarksTodayAddsPointsAndIsRefusedTwice() {
        // Credit before signing in; every later check is this value or this value plus 10.
        int credit = user().getIntValue("credit");
        SignDetailActivity screen = Robolectric.buildActivity(SignDetailActivity.class).setup().get();
        TextView sign = screen.findViewById(R.id.sign_text);
        TextView jifen = screen.findViewById(R.id.jifen_text);
        HorizontialListView week = screen.findViewById(R.id.listView);
        // The screen shows the credit only after its request returns, so waiting for this exact
        // text confirms the first load finished.
        TestSupport.waitUntil(() -> jifen.getText().toString().equals("目前积分：" + credit + "积分"));
        // The week strip's adapter holds seven cells.
        assertEquals(7, week.getAdapter().getCount());

        sign.performClick();
        TestSupport.waitUntil(() -> jifen.getText().toString().equals("目前积分：" + (credit + 10) + "积分"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", sign.getText().toString());
        // After a successful sign-in the button shows "已签到" and stops taking clicks.
        assertFalse(sign.isClickable());
        // The date is stored under merchant M10001 in ISO form, because LocalDate.toString gives
        // yyyy-MM-dd.
        assertTrue(points().getJSONObject("signs").getJSONArray("M10001").contains(LocalDate.now().toString()));
        assertEquals(String.valueOf(credit + 10), user().getString("credit"));
        // today's cell in the week strip now shows as signed
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        // The strip's first child holds the weekday cells. Today's index counts from Monday:
        // getValue gives Monday 1, so its index is 0, and Sunday 7 gives index 6.
        ImageView cell = ((ViewGroup) week.getChildAt(0)).getChildAt(today).findViewById(R.id.sign_img);
        // Waits until the image's drawable was created from sign_detail_yes.
        TestSupport.waitUntil(() -> shadowOf(cell.getDrawable()).getCreatedFromResId() == R.mipmap.sign_detail_yes);
        // Exactly one checkIn request so far.
        assertEquals(1, calls("checkIn").size());

        // a second sign-in on the same day (the screen's own day lock cleared) is refused
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).edit()
                .remove("M10001_day").apply();
        // A fresh screen with the day key removed shows "签到" again, so the refusal below can only
        // come from the server's answer.
        SignDetailActivity again = Robolectric.buildActivity(SignDetailActivity.class).setup().get();
        TextView sign2 = again.findViewById(R.id.sign_text);
        assertEquals("签到", sign2.getText().toString());
        sign2.performClick();
        // Waits for the second checkIn request and the refusal toast. String.valueOf turns a
        // missing toast into "null" instead of throwing.
        TestSupport.waitUntil(() -> calls("checkIn").size() == 2 && "今天已经签到过了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refused sign-in leaves the credit at its value after the first sign-in.
        assertEquals(String.valueOf(credit + 10), user().getString("credit"));
    }
}
