/*
 * Robolectric tests that open the three record screens of the points area, wait for each list to
 * fill from the backend, and check the texts in its rows. Each test builds its own activity, so
 * the only state they share is the login done in setUp.
 */
package com.mc.mcpartner.points;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.JifenRecordActivity;
import com.mc.mcpartner.activity.JifenTradeRecordActivity;
import com.mc.mcpartner.activity.MibiRecordActivity;
import com.mc.mcpartner.util.MibiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mc.mcpartner.points.PointsViews.calls;
import static com.mc.mcpartner.points.PointsViews.row;
import static com.mc.mcpartner.points.PointsViews.rows;
import static com.mc.mcpartner.points.PointsViews.text;
import static com.mc.mcpartner.points.PointsViews.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Before
    public void setUp() {
        // Logs in before every test, so each record screen opens with a session.
        TestSupport.login();
    }

    @Test
    public void coinRecordsListWithTheTypeRate() {
        // MibiActivity passes its type: 0 is the QPOS coin, 1 the POS coin
        Intent intent = new Intent().putExtra("type", 1);
        MibiRecordActivity screen = Robolectric.buildActivity(MibiRecordActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The list fills asynchronously. The wait is for exactly one row, so an extra coin record
        // stops the test here.
        TestSupport.waitUntil(() -> rows(list) == 1);
        assertEquals("激活机具号：BP2026000017", text(row(list, 0), R.id.from_text));
        // The expected amount is the plus sign followed by three times MibiUtil.POSMibi, so a
        // change to that constant moves the expectation with it.
        assertEquals("+" + 3 * MibiUtil.POSMibi, text(row(list, 0), R.id.number_text));
        // The screen was opened with type extra 1, and the last recorded getMiCion request must
        // have sent type "2". Taking the last call means earlier requests in the log do not count.
        assertEquals("2", calls("getMiCion").get(calls("getMiCion").size() - 1).param("type"));
    }

    @Test
    public void pointsHistoryShowsTheTotalAndTheNotes() {
        JifenRecordActivity screen = Robolectric.buildActivity(JifenRecordActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        TextView total = screen.findViewById(R.id.tv_jifen);
        // The wait is for at least three rows because the spent entry may sit in any of them.
        TestSupport.waitUntil(() -> rows(list) >= 3);
        // The header total must equal the logged-in user's credit, compared as text.
        assertEquals(user().getString("credit"), total.getText().toString());
        boolean spent = false;
        // Every row is scanned because the test does not fix where the "-500积分" note appears. The
        // |= keeps spent true once any row matches.
        for (int i = 0; i < rows(list); i++) {
            spent |= "-500积分".equals(text(row(list, i), R.id.tv_jifenNumber));
        }
        assertTrue(spent);
    }

    @Test
    public void exchangeRecordsList() {
        JifenTradeRecordActivity screen = Robolectric.buildActivity(JifenTradeRecordActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // Only row 0 is checked, so the exchange with these values must come first in the list the
        // screen receives.
        TestSupport.waitUntil(() -> rows(list) >= 1);
        assertEquals("不锈钢保温杯", text(row(list, 0), R.id.tv_goodsName));
        assertEquals("-500积分", text(row(list, 0), R.id.tv_orderJifen));
        assertEquals("已完成", text(row(list, 0), R.id.tv_orderStatus));
    }
}
