/*
 * Tests the profit share record screen and its four POS tabs: default, hk, hpos and scan. setUp
 * opens the screen and waits for the default tab's total, so every test starts from loaded data;
 * each tab click reloads totals and rows from the backend. Record details open in a dialog: POS
 * and scan records fetch their details by order id, while hpos records use fields already in the
 * row and send no request. Load-more appends pages until the backend returns none.
 */
package com.mc.mcpartner.benefit;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.BenefitActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 分润记录: totals and records per POS tab, paging, and the detail dialog of each record type. */
@RunWith(RobolectricTestRunner.class)
public class ProfitShareTest {

    /**
     * Shared by all helpers and rebuilt in setUp for each test.
     */
    private BenefitActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.login();
        activity = Robolectric.buildActivity(BenefitActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
        // 107700.00 is the default tab's amount total; once it shows, the tests read that tab's
        // benefit total and rows without waiting further.
        waitText(R.id.amount_text, "107700.00");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitText(int id, String expected) {
        TestSupport.waitUntil(() -> expected.equals(text(id)));
    }

    /**
     * Binds a new row view for position with no view to recycle, so any row can be read without
     * layout.
     */
    private String rowText(int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the detail button on a newly bound row view, whose listener the adapter set, then
     * waits until the latest dialog is showing and holds merchantName_text, which marks it as the
     * detail dialog.
     */
    private Dialog openDetail(int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.detail_text).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.merchantName_text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Detail fields may be filled only after a further request, so tests wait on one field before
     * reading the rest directly.
     */
    private static void waitDialogText(Dialog dialog, int id, String expected) {
        TestSupport.waitUntil(() -> expected.equals(((TextView) dialog.findViewById(id)).getText().toString()));
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabShowsItsTotalsAndRecords() {
        assertEquals("615.70", text(R.id.benefit_text));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("2026-12-15", rowText(0, R.id.date_text));
        assertEquals("75.00", rowText(0, R.id.benefit_text));

        activity.findViewById(R.id.hk_layout).performClick();
        // The hk tab brings its own totals and two rows.
        waitText(R.id.amount_text, "50500.00");
        assertEquals("284.50", text(R.id.benefit_text));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("192.00", rowText(0, R.id.benefit_text));

        activity.findViewById(R.id.hpos_layout).performClick();
        waitText(R.id.amount_text, "14000.00");
        assertEquals("79.90", text(R.id.benefit_text));
        assertEquals("59.40", rowText(0, R.id.benefit_text));

        activity.findViewById(R.id.scan_layout).performClick();
        waitText(R.id.amount_text, "2360.00");
        assertEquals("7.08", text(R.id.benefit_text));
        // Scan row 0: 4.50 is 0.30% of its 1500.00 amount.
        assertEquals("4.50", rowText(0, R.id.benefit_text));
        assertEquals("1500.00", rowText(0, R.id.amount_text));
    }

    @Test
    public void loadMoreAppendsTheNextPageUntilNoneIsLeft() {
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // Load-more sends getZft for page 2 with the merchant id; two more rows make 12.
        refresh.autoLoadMore();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
        Backend.Call last = TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1);
        assertEquals("getZft", last.param("action"));
        assertEquals("2", last.param("page"));
        assertEquals("M10001", last.param("merId"));

        refresh.autoLoadMore();
        // The next page is empty: a toast says so and the count stays at 12.
        TestSupport.waitUntil(() -> "没有更多数据了！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void posRecordDetailAsksForTheDeviceAndShowsItsRates() {
        // The first POS record's detail is fetched with getDevice and the row's order id.
        Dialog dialog = openDetail(0);
        waitDialogText(dialog, R.id.merchantName_text, "商户名称：浦东便利店");
        assertEquals("机具编号：ZFT00081234", dialogText(dialog, R.id.machineNumber_text));
        assertEquals("机具费率：0.60%", dialogText(dialog, R.id.machineRate_text));
        assertEquals("机具返佣：0.06%", dialogText(dialog, R.id.machineBack_text));
        assertEquals("刷卡种类：小额双免", dialogText(dialog, R.id.swipeCardType_text));
        Backend.Call last = TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1);
        assertEquals("getDevice", last.param("action"));
        assertEquals("ZFT202612150001", last.param("orderId"));

        // a record without a merchant name shows 无, and no double-free shows 无优惠
        dialog.dismiss();
        // Row 2 has no merchant name, so 无 is shown, and no double-free discount, so 无优惠.
        dialog = openDetail(2);
        waitDialogText(dialog, R.id.machineNumber_text, "机具编号：ZFT00081236");
        assertEquals("商户名称：无", dialogText(dialog, R.id.merchantName_text));
        assertEquals("刷卡种类：无优惠", dialogText(dialog, R.id.swipeCardType_text));
    }

    @Test
    public void hposRecordDetailComesFromTheRowItself() {
        activity.findViewById(R.id.hpos_layout).performClick();
        waitText(R.id.amount_text, "14000.00");
        // Counts backend calls before opening, so the equal count afterwards shows the hpos detail
        // sent no request.
        int calls = TestSupport.backend().calls.size();

        Dialog dialog = openDetail(0);
        assertEquals("商户名称：北蔡汽配", dialogText(dialog, R.id.merchantName_text));
        assertEquals("机具编号：HPOS7710021", dialogText(dialog, R.id.machineNumber_text));
        assertEquals("激活时间：2026-06-06 09:09:00", dialogText(dialog, R.id.activeTime_text));
        assertEquals("卡类型：贷记卡", dialogText(dialog, R.id.cardType_text));
        assertEquals("机具费率：0.63%", dialogText(dialog, R.id.machineRate_text));
        assertEquals("机具返佣：0.06%", dialogText(dialog, R.id.machineBack_text));
        assertEquals(calls, TestSupport.backend().calls.size());
    }

    @Test
    public void scanRecordDetailReadsTheNestedData() {
        activity.findViewById(R.id.scan_layout).performClick();
        waitText(R.id.amount_text, "2360.00");

        // The scan detail is fetched with getQpayDetails by order id and read from nested data;
        // the dialog is still showing once it is filled.
        Dialog dialog = openDetail(1);
        waitDialogText(dialog, R.id.merchantName_text, "商户名称：合庆小吃");
        assertEquals("卡类型：支付宝", dialogText(dialog, R.id.cardType_text));
        assertEquals("机具返佣：0.30%", dialogText(dialog, R.id.machineBack_text));
        assertEquals("终端类型：扫码牌", dialogText(dialog, R.id.swipeCardType_text));
        Backend.Call last = TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1);
        assertEquals("getQpayDetails", last.param("action"));
        assertEquals("QP202612140302", last.param("orderId"));
        assertTrue(dialog.isShowing());
    }
}
