/*
 * Robolectric tests of a lender answering a borrow application from the notification list.
 * openOrder opens the list, checks that the notice is titled as pending, taps it and builds the
 * detail screen from the started intent. The tests then accept or refuse it and check the approve
 * call's state parameter and the changed apply and letter entries in LoanData. openList also
 * checks that the row count equals the unread number stored for M10001.
 */
package com.mc.mcpartner.loans;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.NotificationActivity;
import com.mc.mcpartner.activity.NotificationDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mc.mcpartner.loans.BorrowTest.confirm;
import static com.mc.mcpartner.loans.BorrowTest.lastCall;
import static com.mc.mcpartner.loans.BorrowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void acceptingAnOrderChangesItsState() {
        NotificationDetailActivity detail = openOrder("李伙伴申请借款￥1500，15天");
        assertEquals("李伙伴", text(detail, R.id.name_text));
        assertEquals("￥1500", text(detail, R.id.amount_text));
        assertEquals("15天", text(detail, R.id.time_text));
        detail.findViewById(R.id.accept_text).performClick();
        // Both outcome messages begin with 已, so waiting for that prefix skips any other dialog
        // and ends once the reply is shown.
        TestSupport.waitUntil(() -> TestSupport.dialogMessage() != null && TestSupport.dialogMessage().startsWith("已"));
        confirm("已同意借款");
        // Confirming the outcome dialog closes the detail screen.
        assertTrue(detail.isFinishing());
        // The approve call carries state "0" for accept and "1" for refuse. After accepting, apply
        // 22 must be "3" and its letter 12 must be at fstate "1".
        assertEquals("0", lastCall("/api2/facilityApply/approve").param("state"));
        assertEquals("3", LoanData.byId("applies", "22").getString("state"));
        assertEquals("1", LoanData.byId("letters", "12").getString("fstate"));
        // In a reopened list the same notice is retitled with the acceptance message in place of
        // the pending title.
        assertEquals("已同意借款", titleOf(openList(), "李伙伴申请借款￥1500，15天"));
    }

    @Test
    public void refusingAnOrderChangesItsState() {
        NotificationDetailActivity detail = openOrder("王伙伴申请借款￥1000，7天");
        detail.findViewById(R.id.refuse_text).performClick();
        TestSupport.waitUntil(() -> TestSupport.dialogMessage() != null && TestSupport.dialogMessage().startsWith("已"));
        confirm("已拒绝借款");
        assertEquals("1", lastCall("/api2/facilityApply/approve").param("state"));
        assertEquals("6", LoanData.byId("applies", "23").getString("state"));
        // After refusing, apply 23 must be "6" and letter 17 back at fstate "0", so it counts as
        // open again.
        assertEquals("0", LoanData.byId("letters", "17").getString("fstate"));
    }

    private static NotificationActivity openList() {
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The adapter is set only after loading, so the wait is for its presence rather than for
        // rows, which allows an empty list.
        TestSupport.waitUntil(() -> ((ListView) list.findViewById(R.id.listView)).getAdapter() != null);
        assertEquals("通知", text(list, R.id.tv_title));
        ListView rows = list.findViewById(R.id.listView);
        // The default of -1 makes a missing unread number fail even for an empty list.
        assertEquals(rows.getAdapter().getCount(), list.sp.getInt("M10001_unReadNumber", -1));
        return list;
    }

    /**
     * Matches on the content text of freshly built row views; if nothing matches, an
     * AssertionError names the content.
     */
    private static int rowOf(ListView rows, String content) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (content.equals(((TextView) row.findViewById(R.id.content_text)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no notice " + content);
    }

    private static String titleOf(NotificationActivity list, String content) {
        ListView rows = list.findViewById(R.id.listView);
        View row = rows.getAdapter().getView(rowOf(rows, content), null, rows);
        return ((TextView) row.findViewById(R.id.title_text)).getText().toString();
    }

    private static NotificationDetailActivity openOrder(String content) {
        NotificationActivity list = openList();
        assertEquals("待审核订单", titleOf(list, content));
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(null, rowOf(rows, content), 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), intent.getComponent().getClassName());
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup().get();
        // The detail fills after a backend reply, so the wait is on the name text.
        TestSupport.waitUntil(() -> text(detail, R.id.name_text).length() > 0);
        assertEquals("待审核订单", text(detail, R.id.tv_title));
        return detail;
    }
}
