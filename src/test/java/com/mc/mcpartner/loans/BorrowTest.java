/*
 * Robolectric tests of borrowing against a published loan offer, run through the real activities
 * after TestSupport logs in before each test. One test follows an offer from the list through its
 * detail, the term choice, the agreement page, submission and the my-loans list. The other walks
 * the refusals that come before any application. The backend's recorded calls and loan data carry
 * over between tests in the JVM, so the gating test restores what it changed in a finally block,
 * and the call helpers scan from a saved index or for the last match.
 */
package com.mc.mcpartner.loans;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.HuanKuanActivity;
import com.mc.mcpartner.activity.JieRuActivity;
import com.mc.mcpartner.activity.LoanDetailActivity;
import com.mc.mcpartner.activity.RzLoan1Activity;
import com.mc.mcpartner.activity.XieyiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BorrowTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void borrowPicksOfferTermCardAgreesAndSubmits() throws Exception {
        JieRuActivity list = openList();
        // 王伙伴's 1000 offer (id 13) is within my quota and not mine
        click(list, "王伙伴", "1000");
        // The tap must start the detail screen with the offer id in the "id" extra;
        // getNextStartedActivity also consumes the intent, so later checks on this activity see
        // only newer starts.
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(LoanDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("13", detailIntent.getStringExtra("id"));

        LoanDetailActivity detail = Robolectric.buildActivity(LoanDetailActivity.class, detailIntent).setup().get();
        // The detail screen fills its card and totals after a backend reply, so the test waits for
        // the card text before reading any figure.
        TestSupport.waitUntil(() -> text(detail, R.id.bankNumber_text).length() > 0);
        assertEquals("招商银行(5678)", text(detail, R.id.bankNumber_text));
        // At the default term the 1000 offer totals 1000.90; after picking the 7-day term it
        // becomes 1002.10, and that same figure must reach the agreement URL and the addApply
        // call.
        assertEquals("1000.90", text(detail, R.id.allMoney_text));

        // term: 7 days
        detail.findViewById(R.id.time_layout).performClick();
        // The term picker is a popup window, found as the application's latest one; position 1 in
        // its list is the 7-day entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView terms = popup.getContentView().findViewById(R.id.listView);
        terms.performItemClick(null, 1, 0);
        assertEquals("7天", text(detail, R.id.time_text));
        assertEquals("1002.10", text(detail, R.id.allMoney_text));

        // submitting before agreeing is refused
        detail.findViewById(R.id.submit_text).performClick();
        // With the agreement checkbox unticked, the submit tap only shows a toast and sends
        // nothing.
        assertEquals("请先同意任你贷使用协议！", ShadowToast.getTextOfLatestToast());

        // the agreement opens with the figures of this loan
        detail.findViewById(R.id.xieyi_text).performClick();
        Intent xieyiIntent = shadowOf(detail).getNextStartedActivity();
        XieyiActivity xieyi = Robolectric.buildActivity(XieyiActivity.class, xieyiIntent).setup().get();
        String url = shadowOf((android.webkit.WebView) xieyi.findViewById(R.id.webView)).getLastLoadedUrl();
        // The agreement page is loaded by URL, with the loan terms as URL-encoded JSON after
        // "json="; that part is decoded and parsed so each term can be compared.
        assertTrue(url.startsWith(TestSupport.backend().base() + "/api2/facilityApply/agreeDetail?json="));
        JSONObject terms7 = JSONObject.parseObject(URLDecoder.decode(url.substring(url.indexOf("json=") + 5), "UTF-8"));
        assertEquals("1002.10", terms7.getString("m_value"));
        assertEquals("7", terms7.getString("daylength"));
        assertEquals("王伙伴", terms7.getString("jiafang"));

        ((CheckBox) detail.findViewById(R.id.checkBox)).setChecked(true);
        detail.findViewById(R.id.submit_text).performClick();
        confirm("确定要贷款吗？");
        TestSupport.waitUntil(() -> "申请成功，请等待发贷人审核！".equals(TestSupport.dialogMessage()));

        // lastCall takes the most recent addApply, so an application from an earlier test in the
        // same JVM can't be matched instead.
        Backend.Call call = lastCall("/api2/facilityApply/addApply");
        assertEquals("13", call.param("facilityId"));
        assertEquals("6225880212345678", call.param("cardId"));
        assertEquals("1002.10", call.param("estimated"));
        assertEquals("7", call.param("number"));
        // After the application the backend sets the offer's fstate to "3". In these tests "1"
        // follows acceptance, "0" follows refusal or means open, and "2" follows cancelling.
        assertEquals("3", LoanData.byId("letters", "13").getString("fstate"));

        // it lists under my loans, waiting for the lender
        HuanKuanActivity mine = Robolectric.buildActivity(HuanKuanActivity.class).setup().get();
        ListView rows = mine.findViewById(R.id.listView);
        // The list loads asynchronously, so rows are read only once the adapter has one; row 0 is
        // expected to be the application just made.
        TestSupport.waitUntil(() -> rows.getAdapter().getCount() > 0);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("王伙伴", ((TextView) first.findViewById(R.id.name_text)).getText().toString());
        assertEquals("发贷人正在审批", ((TextView) first.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void gatingChecksGiveTheirMessagesAndLeadToTheApplication() {
        // The finally block resets the registration state to "1" and clears isRealName even when
        // an assertion fails, because backend data and preferences carry over to later tests in
        // the JVM.
        try {
            // not registered and no real name
            LoanData.setRegState("0");
            // Removing isRealName, rather than setting it, is what makes the first tap refuse for
            // missing real-name verification.
            RuntimeEnvironment.getApplication().getSharedPreferences("mchb", 0).edit().remove("isRealName").commit();
            JieRuActivity list = openList();
            click(list, "李伙伴", "2000");
            assertEquals("您暂未实名，请先实名！", ShadowToast.getTextOfLatestToast());

            // not registered, real name done: the dialog leads to the application
            list.sp.edit().putString("isRealName", "T").commit();
            // The list is reopened after each state change so that openList waits for a new
            // getUser call that reflects the new state before tapping.
            list = openList();
            click(list, "李伙伴", "2000");
            confirm("请先填写申请信息！");
            // Confirming this dialog starts the application form RzLoan1Activity instead of the
            // offer detail.
            assertEquals(RzLoan1Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

            // application under review
            LoanData.setRegState("2");
            list = openList();
            click(list, "李伙伴", "2000");
            assertEquals("申请信息正在审核中！", ShadowToast.getTextOfLatestToast());

            // registered: my own offer, and one above my profit-share quota
            LoanData.setRegState("1");
            // With state "1" only the per-offer checks remain. A null amount matches the user's
            // own offer whatever its amount, and the 4000 offer is above the quota.
            list = openList();
            click(list, "张伙伴", null);
            assertEquals("不支持贷入本人发布的贷款！", ShadowToast.getTextOfLatestToast());
            click(list, "李伙伴", "4000");
            assertEquals("您的分润额度不够，暂不支持贷款！", TestSupport.dialogMessage());
            // A null next activity shows that the quota dialog did not also open a detail screen.
            assertEquals(null, shadowOf(list).getNextStartedActivity());
        } finally {
            LoanData.setRegState("1");
            RuntimeEnvironment.getApplication().getSharedPreferences("mchb", 0).edit().remove("isRealName").commit();
        }
    }

    /**
     * Returns only when the list has rows and a getUser call was recorded after the activity was
     * built. Taking the call count first keeps a getUser from an earlier screen from ending the
     * wait.
     */
    private static JieRuActivity openList() {
        int before = TestSupport.backend().calls.size();
        JieRuActivity list = Robolectric.buildActivity(JieRuActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows.getAdapter().getCount() > 0 && callsSince(before, "/api2/userApi/getUser"));
        return list;
    }

    /**
     * Looks for the path in the recorded calls from index from onward. The scan holds the
     * backend's lock, the same lock lastCall takes.
     */
    private static boolean callsSince(int from, String path) {
        java.util.List<Backend.Call> calls = TestSupport.backend().calls;
        synchronized (TestSupport.backend()) {
            for (int i = from; i < calls.size(); i++) {
                if (calls.get(i).path.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the first row with that lender (and amount, when given). */
    private static void click(Activity a, String name, String amount) {
        // Each row view is built fresh with getView, so matching also works on rows not yet laid
        // out; if no row matches, an AssertionError names the lender.
        ListView rows = a.findViewById(R.id.listView);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            if (name.equals(((TextView) row.findViewById(R.id.name_text)).getText().toString())
                    && (amount == null || amount.equals(((TextView) row.findViewById(R.id.amount_text)).getText().toString()))) {
                rows.performItemClick(row, i, 0);
                // The always-true wait gives the tap one waitUntil pass before the caller asserts.
                TestSupport.waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Checks the latest dialog's message, then taps its sure_text button; if the message differs,
     * it fails before anything is clicked.
     */
    static void confirm(String message) {
        assertEquals(message, TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        TestSupport.waitUntil(() -> true);
    }

    /**
     * Returns the last recorded call with that path, because each later match overwrites found
     * while scanning in order; with no match it fails with "no call to" and the path.
     */
    static Backend.Call lastCall(String path) {
        Backend.Call found = null;
        synchronized (TestSupport.backend()) {
            for (Backend.Call c : TestSupport.backend().calls) {
                if (c.path.equals(path)) {
                    found = c;
                }
            }
        }
        assertNotNull("no call to " + path, found);
        return found;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
