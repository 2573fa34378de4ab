/*
 * Robolectric tests for DbPartnerActivity, the partner picker, and for ShenlingActivity, which
 * claims a business lead. setUp logs in and remembers the account's "credit" string, because a
 * claim deducts credit from the shared account row and teardown must put it back. The picker test
 * loads a first page of three, pages to the end, searches by name and picks a row, which returns
 * result code 2 with the full phone. The claim test picks a goods row, sends, and checks stock,
 * lead status, credit in the backend and in the preferences, then the list on MyShenlingActivity,
 * and finally that a second claim of the same lead is refused.
 */
package com.mc.mcpartner.machines;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.DbPartnerActivity;
import com.mc.mcpartner.activity.MyShenlingActivity;
import com.mc.mcpartner.activity.ShenlingActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking the partner to allocate to; claiming a business lead into my applications. */
@RunWith(RobolectricTestRunner.class)
public class PartnerPickAndClaimTest {

    private String credit;

    @Before
    public void setUp() {
        TestSupport.login();
        credit = TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0).getString("credit");
    }

    @After
    public void restoreAccount() {
        // the account is shared with the other areas' tests
        TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0).put("credit", credit);
    }

    @Test
    public void partnerPickerSearchesPagesAndReturnsThePick() {
        DbPartnerActivity activity = Robolectric.buildActivity(DbPartnerActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        // Exactly three rows, the whole first page.
        TestSupport.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
        assertEquals("139****9001", Ui.text(Ui.row(listView, 0), R.id.phone_text));

        ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadMore();
        // A load-more with nothing further gives the end toast and leaves the count at 3.
        TestSupport.waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, listView.getAdapter().getCount());

        // 孙伙伴 is a partner's partner, not one of mine
        ((TextView) activity.findViewById(R.id.search_edit)).setText("孙");
        // resp_text is waited on until it is shown, not just until it exists, because the
        // empty-result placeholder appears only after the search reply.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.resp_text) != null && activity.findViewById(R.id.resp_text).isShown());
        assertEquals("暂时没有相关数据！", Ui.text(activity.getWindow().getDecorView(), R.id.resp_text));

        ((TextView) activity.findViewById(R.id.search_edit)).setText("王");
        // Searching for one name narrows the list to that single partner.
        TestSupport.waitUntil(() -> listView.getAdapter().getCount() == 1);
        assertEquals("王伙伴", Ui.text(Ui.row(listView, 0), R.id.name_text));
        // The item click finishes the picker with result code 2 and the unmasked phone in "phone".
        listView.performItemClick(Ui.row(listView, 0), 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("13900139002", shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void claimingALeadListsItUnderMyApplications() {
        Intent intent = new Intent().putExtra("id", "B1").putExtra("name", "陈老板")
                .putExtra("phone", "13700137001").putExtra("address", "上海市徐汇区漕溪北路88号");
        ShenlingActivity activity = Robolectric.buildActivity(ShenlingActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> listView.getAdapter().getCount() > 0);
        // Sending before any goods is checked gives the choose-goods toast.
        activity.findViewById(R.id.send_text).performClick();
        assertEquals("请先选择商品！", ShadowToast.getTextOfLatestToast());

        // The stock row is found by the goods name shown in row 0 and then re-read by id, so the
        // checks follow that row whatever the list order.
        String stockId = Ui.data("stock", "goodsName", Ui.text(Ui.row(listView, 0), R.id.goodsName_text)).getString("id");
        int stock = Ui.data("stock", "id", stockId).getIntValue("number");
        Ui.row(listView, 0).findViewById(R.id.checkBox).performClick();
        // Checking the box lowers the shown stock by one at once. For example, a stock of 5 shows
        // 4.
        assertEquals("剩余数量" + (stock - 1) + "台", Ui.text(Ui.row(listView, 0), R.id.number_text));
        activity.findViewById(R.id.send_text).performClick();
        // The claim completes asynchronously, so the test waits for the activity to finish before
        // reading the next started activity.
        TestSupport.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyShenlingActivity.class.getName(), next.getComponent().getClassName());
        // The backend stock drops by one and the lead's "stat" becomes "D". Credit drops by 100 in
        // the account row, and the same new value is written to the "credit" preference.
        assertEquals(stock - 1, Ui.data("stock", "id", stockId).getIntValue("number"));
        assertEquals("D", Ui.data("leads", "id", "B1").getString("stat"));
        String left = TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0).getString("credit");
        assertEquals(Integer.parseInt(credit) - 100, Integer.parseInt(left));
        assertEquals(left, RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).getString("credit", ""));

        // Opened with the exact intent the claim started. count_text must equal the number of
        // rows.
        MyShenlingActivity mine = Robolectric.buildActivity(MyShenlingActivity.class, next).setup().get();
        ListView mineList = mine.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> mineList.getAdapter().getCount() > 0);
        assertEquals("陈老板", Ui.text(Ui.row(mineList, 0), R.id.name_text));
        assertEquals(String.valueOf(mineList.getAdapter().getCount()), Ui.text(mine.getWindow().getDecorView(), R.id.count_text));

        // the same lead cannot be claimed twice
        ShenlingActivity again = Robolectric.buildActivity(ShenlingActivity.class, intent).setup().get();
        ListView againList = again.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> againList.getAdapter().getCount() > 0);
        // A second claim of B1 is refused through the message dialog.
        Ui.row(againList, 0).findViewById(R.id.checkBox).performClick();
        again.findViewById(R.id.send_text).performClick();
        assertEquals("该商机已被申领", Ui.message());
    }
}
