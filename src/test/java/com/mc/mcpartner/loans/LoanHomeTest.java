/*
 * Robolectric tests of three loan home screens: the menu-opened home with the user's newest offer
 * and its guide, an older tabbed home that lists open offers, and a newer tab host with its entry
 * buttons. Except for the fixed ￥3000 available amount, the expected figures are read from
 * LoanData at test time, so changes made by earlier tests in the JVM don't break the checks.
 */
package com.mc.mcpartner.loans;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.JieRuRequestActivity;
import com.mc.mcpartner.activity.LoanActivity;
import com.mc.mcpartner.activity.NewbieGuide;
import com.mc.mcpartner.activity.RenNiDai;
import com.mc.mcpartner.activity.RenNiDaiActivity;
import com.mc.mcpartner.activity.UpAmountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanHomeTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void homeShowsMyCurrentOfferAndEntries() {
        RenNiDai home = TestSupport.openFromMenu("任你贷", RenNiDai.class);
        // loan_layout becomes visible once the offer has loaded, so the text checks wait for it.
        TestSupport.waitUntil(() -> home.findViewById(R.id.loan_layout).getVisibility() == View.VISIBLE);

        JSONObject newest = LoanData.newestLetterOf("M10001");
        assertEquals("任你贷", text(home, R.id.tv_title));
        // The amount and rate come from M10001's newest letter; the amount gets a ￥ prefix and the
        // rate is shown as stored.
        assertEquals("￥" + newest.getString("flimit"), text(home, R.id.tv_kedaijine));
        assertEquals(newest.getString("frate"), text(home, R.id.tv_yuelilv));

        home.findViewById(R.id.ll_liaojie).performClick();
        Intent guideIntent = shadowOf(home).getNextStartedActivity();
        NewbieGuide guide = Robolectric.buildActivity(NewbieGuide.class, guideIntent).setup().get();
        ViewPager pages = guide.findViewById(R.id.view_pager);
        // The guide pager must hold 3 pages, and the second has the handling-flow title.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("贷款办理流程", pages.getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void olderHomeShowsTabsAndOpenOffers() {
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class).setup().get();
        TabLayout tabs = loan.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("我要贷款", tabs.getTabAt(0).getText().toString());
        assertEquals("查帐还款", tabs.getTabAt(1).getText().toString());

        ListView list = loan.findViewById(R.id.listView);
        int open = LoanData.openLetters();
        // The list shows at most 10 open offers: with 14 letters at fstate "0" it waits for 10
        // rows, with 4 it waits for 4.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == Math.min(open, 10));
        assertEquals("￥3000", text(loan, R.id.canLoan_text));
    }

    @Test
    public void newerHomeSwitchesTabs() {
        RenNiDaiActivity host = Robolectric.buildActivity(RenNiDaiActivity.class).setup().get();
        host.findViewById(R.id.ll_market).performClick();
        TestSupport.waitUntil(() -> host.findViewById(R.id.viewPager) != null);
        host.findViewById(R.id.ll_own).performClick();
        // Opening the own tab brings the fragment count to 3, and the third fragment must be the
        // visible one.
        TestSupport.waitUntil(() -> host.getSupportFragmentManager().getFragments().size() == 3);
        assertTrue(host.getSupportFragmentManager().getFragments().get(2).isVisible());

        host.findViewById(R.id.ll_home).performClick();
        TestSupport.waitUntil(() -> true);
        // The upgrade button and the borrow-request button each start their screen directly,
        // checked through the next started activity.
        host.findViewById(R.id.iv_upAmount).performClick();
        assertEquals(UpAmountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.ll_jieru).performClick();
        assertEquals(JieRuRequestActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
