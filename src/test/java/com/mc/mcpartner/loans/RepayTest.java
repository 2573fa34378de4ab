/*
 * Drives the loan repayment flow through Robolectric against the test backend: the loan list, then
 * the repayment screen, then the payment screen, each built from the Intent the previous screen
 * started. The second test empties the backend's "applies" array to check the empty-list message.
 * It then checks that a pause and resume brings the list back once the data is restored. Each test
 * logs in first.
 */
package com.mc.mcpartner.loans;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.HuanKuanActivity;
import com.mc.mcpartner.activity.PayActivity;
import com.mc.mcpartner.activity.RepayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.mc.mcpartner.loans.BorrowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepayTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void repaymentShowsAndPayingGoesToPayment() {
        HuanKuanActivity mine = Robolectric.buildActivity(HuanKuanActivity.class).setup().get();
        ListView rows = mine.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows.getAdapter().getCount() > 0);
        // pos stays -1 when no row has the status 贷款成功, and the loop keeps the last matching index
        // rather than the first.
        int pos = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convertView, so its status can be
            // read without laying out the ListView.
            View row = rows.getAdapter().getView(i, null, rows);
            if ("贷款成功".equals(((TextView) row.findViewById(R.id.status_text)).getText().toString())) {
                pos = i;
            }
        }
        // The click goes through the ListView's item listener, which must start RepayActivity with
        // the loan's oddNumbers extra.
        rows.performItemClick(null, pos, 0);
        Intent repayIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(RepayActivity.class.getName(), repayIntent.getComponent().getClassName());
        assertEquals("RND2026121221", repayIntent.getStringExtra("oddNumbers"));

        // RepayActivity is built from the captured Intent, so it gets the same extras a real start
        // would pass.
        RepayActivity repay = Robolectric.buildActivity(RepayActivity.class, repayIntent).setup().get();
        TestSupport.waitUntil(() -> text(repay, R.id.amount_text).length() > 0);
        assertEquals("李伙伴", text(repay, R.id.name_text));
        assertEquals("￥621.00", text(repay, R.id.amount_text));
        assertEquals("2026-12-19前还款", text(repay, R.id.date_text));
        assertTrue(text(repay, R.id.time_text).contains("还款日"));

        // Tapping repay starts PayActivity with the loan number as outTradeNo and the amount
        // without its currency sign: the screen shows ￥621.00 while the extra is 621.00.
        repay.findViewById(R.id.repay_text).performClick();
        Intent pay = shadowOf(repay).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("RND2026121221", pay.getStringExtra("outTradeNo"));
        assertEquals("621.00", pay.getStringExtra("totalAmount"));

        // the payment stand-in answers unpaid
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals("621.00", text(payScreen, R.id.price_text));
        payScreen.findViewById(R.id.pay_text).performClick();
        // The cancel toast shows the backend answered unpaid, so the loan's state in LoanData must
        // still be 3 afterwards.
        TestSupport.waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", LoanData.byId("applies", "21").getString("state"));
    }

    @Test
    public void listComesBackAfterAnEmptyResult() {
        JSONObject loans = LoanData.section();
        // The original array is kept so the finally block can put it back even if the empty-state
        // assertion fails; later tests then see the seeded loans.
        Object applies = loans.remove("applies");
        loans.put("applies", new com.alibaba.fastjson.JSONArray());
        ActivityController<HuanKuanActivity> controller = Robolectric.buildActivity(HuanKuanActivity.class).setup();
        HuanKuanActivity mine = controller.get();
        try {
            // With no rows the activity swaps the list for a resp_text view, so the ListView
            // lookup must return null.
            TestSupport.waitUntil(() -> mine.findViewById(R.id.listView) == null && mine.findViewById(R.id.resp_text) != null);
            assertEquals("暂时没有相关数据！", text(mine, R.id.resp_text));
        } finally {
            loans.put("applies", applies);
        }
        // pause().resume() runs onResume, which must reload the data and put a filled ListView
        // back in place of the message.
        controller.pause().resume();
        TestSupport.waitUntil(() -> mine.findViewById(R.id.listView) != null
                && ((ListView) mine.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.listView).getVisibility());
    }
}
