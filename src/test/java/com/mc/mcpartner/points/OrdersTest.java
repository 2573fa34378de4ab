/*
 * Checks the order list screen for the three kinds of orders selected through the order_type
 * preference: machine orders, points orders and coin orders. Each test seeds or reads orders in
 * the backend data and opens MyOrdersActivity on a status tab. It waits for that tab's fragment
 * list to fill, then clicks row buttons to cancel, confirm receipt or track. It asserts on the
 * stored order's dealStat and on the activity started next. setUp logs in and snapshots the
 * changed data, and tearDown restores it, so orders added here do not reach other tests.
 */
package com.mc.mcpartner.points;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.BannerActivity;
import com.mc.mcpartner.activity.MyOrdersActivity;
import com.mc.mcpartner.activity.WuliuActivity;
import com.mc.mcpartner.util.MibiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static com.mc.mcpartner.points.PointsViews.dialogShown;
import static com.mc.mcpartner.points.PointsViews.find;
import static com.mc.mcpartner.points.PointsViews.layout;
import static com.mc.mcpartner.points.PointsViews.page;
import static com.mc.mcpartner.points.PointsViews.points;
import static com.mc.mcpartner.points.PointsViews.row;
import static com.mc.mcpartner.points.PointsViews.rows;
import static com.mc.mcpartner.points.PointsViews.sp;
import static com.mc.mcpartner.points.PointsViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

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

    /**
     * Fetched anew on every call, because the restore puts a fresh orders array into the machines
     * section; a cached reference would point at the old array.
     */
    private static com.alibaba.fastjson.JSONArray machineOrders() {
        return TestSupport.backend().section("machines").getJSONArray("orders");
    }

    /** A machine-shop order of the user, as the shop's order call would store it. */
    private static JSONObject machineOrder(String id, String stat, String send) {
        // Only the id and the two status fields vary; everything else describes one fixed mall
        // order for merchant M10001.
        JSONObject o = Backend.obj("ordersId", id, "merId", "M10001", "type", "mall", "goodsId", "G2001",
                "goodsName", "支付通", "goodsImgSrc", "/img/goods_zft.png", "goodsInfo", "支付通智能POS",
                "price", "99.00", "number", 1, "total", "99.00", "dealStat", stat, "sendStat", send,
                "dealDate", "20261216", "dealTime", "101010");
        // Inserted at the front, and the same object is returned, so later assertions see the
        // status changes the screen's calls make to it.
        machineOrders().add(0, o);
        return o;
    }

    /** The row of the list that shows this order id. */
    private static View rowOf(ListView list, int idView, String id) {
        // Builds each row view in turn and compares its id text. A null result serves both as a
        // wait condition and as proof that an order is absent from a tab.
        for (int i = 0; i < rows(list); i++) {
            if (id.equals(text(row(list, i), idView))) {
                return row(list, i);
            }
        }
        return null;
    }

    private static MyOrdersActivity open(String type, String stat) {
        // Written before setup so the screen already sees the chosen kind of orders when it is
        // created.
        sp().edit().putString("order_type", type).apply();
        MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class, new Intent().putExtra("stat", stat)).setup().get();
        // The pager creates its page fragments only after a layout pass, and page() finds nothing
        // until those fragments have views.
        layout(screen);
        return screen;
    }

    @Test
    public void machineOrdersListByTabAndCancelConfirmAndTrack() {
        // X/W seeds an order awaiting payment and Y/Y one already sent; the shipping entry keyed
        // by the second id gives that order tracking data.
        JSONObject unpaid = machineOrder("O20261216T01", "X", "W");
        JSONObject sent = machineOrder("O20261216T02", "Y", "Y");
        points().getJSONObject("shipping").put("O20261216T02",
                Backend.obj("company", "顺丰速运", "companyEncode", "shunfeng", "expressId", "SF1234567890"));

        MyOrdersActivity screen = open("jiju", "X");
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Machine orders have four tabs, and stat X opens the tab for orders awaiting payment.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("待付款", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // Waits for both the page fragment and the seeded row, since the list loads asynchronously
        // after the pager builds the page.
        TestSupport.waitUntil(() -> page(screen, "stat=X") != null && rowOf(page(screen, "stat=X"), R.id.ordersId_text, "O20261216T01") != null);
        ListView toPay = page(screen, "stat=X");
        // The sent order is missing from the X tab, so the list is filtered by status.
        assertEquals(null, rowOf(toPay, R.id.ordersId_text, "O20261216T02"));
        View row = rowOf(toPay, R.id.ordersId_text, "O20261216T01");
        assertEquals("待付款", text(row, R.id.dealStat_text));
        row.findViewById(R.id.cancel_text).performClick();
        // Cancelling writes C into the stored order's dealStat.
        TestSupport.waitUntil(() -> "C".equals(unpaid.getString("dealStat")));

        // Tab 3 holds the Y orders; the new page needs another layout pass before its fragment has
        // a view.
        pager.setCurrentItem(3);
        layout(screen);
        TestSupport.waitUntil(() -> page(screen, "stat=Y") != null && rowOf(page(screen, "stat=Y"), R.id.ordersId_text, "O20261216T02") != null);
        View received = rowOf(page(screen, "stat=Y"), R.id.ordersId_text, "O20261216T02");
        assertEquals(View.VISIBLE, received.findViewById(R.id.sure_layout).getVisibility());

        // tracking opens the logistics screen with its timeline
        received.findViewById(R.id.wuliu_text).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(WuliuActivity.class.getName(), track.getComponent().getClassName());
        // companyCode carries the shipping entry's companyEncode value.
        assertEquals("shunfeng", track.getStringExtra("companyCode"));
        WuliuActivity wuliu = Robolectric.buildActivity(WuliuActivity.class, track).setup().get();
        ListView steps = wuliu.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(steps) == 3);
        assertTrue(text(row(steps, 2), R.id.tv_msg).contains("已收取快件"));

        received.findViewById(R.id.sure_text).performClick();
        // Confirming receipt shows a success dialog and turns the stored dealStat into S.
        TestSupport.waitUntil(() -> dialogShown("确认收货成功"));
        assertEquals("S", sent.getString("dealStat"));
    }

    @Test
    public void aNewIntentSwitchesToItsTab() {
        // Built but not yet set up, so the preference written next is in place before onCreate
        // runs.
        ActivityController<MyOrdersActivity> controller = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent().putExtra("stat", "A"));
        sp().edit().putString("order_type", "jiju").apply();
        controller.setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // stat A opens the first tab.
        assertEquals(0, pager.getCurrentItem());
        // newIntent delivers the intent to the running activity; the same pager moves to tab 3 for
        // stat Y.
        controller.newIntent(new Intent().putExtra("stat", "Y"));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void pointsOrdersCancelConfirmAndTrack() {
        // Both seeded orders share the backend's pointsPay object.
        JSONObject pointsPay = points().getJSONObject("pointsPay");
        JSONObject unpaid = Backend.obj("orderNumber", "J20261216T01", "merId", "M10001", "commodityId", 101,
                "title", "不锈钢保温杯", "image", "/img/commod_101.png", "goodsCredit", "500", "number", "1",
                "integral", "500", "money", "0", "dealStat", "X", "sendStat", "N", "dealDate", 1765850000000L,
                "deducted", false, "pointsPay", pointsPay);
        // This order needs 2000 points and 28 money, which the row shows as its total; its express
        // fields supply the tracking intent.
        JSONObject sent = Backend.obj("orderNumber", "J20261216T02", "merId", "M10001", "commodityId", 201,
                "title", "10000毫安充电宝", "image", "/img/commod_201.png", "goodsCredit", "2000", "number", "1",
                "integral", "2000", "money", "28", "dealStat", "Y", "sendStat", "Y", "dealDate", 1765850100000L,
                "deducted", true, "pointsPay", pointsPay, "expressage", "圆通速递", "companyEncode", "yuantong",
                "expressageId", "YT5550001112");
        points().getJSONArray("commOrders").add(unpaid);
        points().getJSONArray("commOrders").add(sent);

        // Points-order pages carry state= arguments instead of stat=, so page() is matched on
        // state=ALL.
        MyOrdersActivity screen = open("jifen", "A");
        assertEquals("积分兑换订单", text(screen.getWindow().getDecorView(), R.id.tv_title));
        TestSupport.waitUntil(() -> page(screen, "state=ALL") != null && rowOf(page(screen, "state=ALL"), R.id.orderId_text, "J20261216T02") != null);
        ListView all = page(screen, "state=ALL");
        View received = rowOf(all, R.id.orderId_text, "J20261216T02");
        assertEquals("待收货", text(received, R.id.dealStat_text));
        assertEquals("共1件商品，合计需2000积分、28元", text(received, R.id.total_text));

        received.findViewById(R.id.wuliu_text).performClick();
        // Read without waiting: tracking a points order starts the logistics screen at once, with
        // the order's expressageId.
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(WuliuActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("YT5550001112", track.getStringExtra("expressId"));

        received.findViewById(R.id.sure_text).performClick();
        TestSupport.waitUntil(() -> "S".equals(sent.getString("dealStat")));
        // Cancelling the unpaid points order sets its dealStat to C.
        rowOf(all, R.id.orderId_text, "J20261216T01").findViewById(R.id.cancel_text).performClick();
        TestSupport.waitUntil(() -> "C".equals(unpaid.getString("dealStat")));
    }

    @Test
    public void coinOrdersPriceEachRowAtItsOwnRateAndConfirm() {
        MyOrdersActivity screen = open("mibi", "A");
        // Coin-order pages are found by the getUserOrders text in their fragment arguments.
        TestSupport.waitUntil(() -> page(screen, "getUserOrders") != null && rowOf(page(screen, "getUserOrders"), R.id.orderId_text, "E2026120100005") != null);
        ListView all = page(screen, "getUserOrders");
        // the QPOS order is bound just before the scan-gun one, whose goods have no rate of their own
        View qpos = rowOf(all, R.id.orderId_text, "E2026120900004");
        // The QPOS row is priced at MibiUtil.QPOSMibi coins, and the scan-gun row at 1 coin, so
        // its one-item total is also 1.
        assertEquals(MibiUtil.QPOSMibi + "米币", text(qpos, R.id.price_text));
        View gun = rowOf(all, R.id.orderId_text, "E2026120100005");
        assertEquals("1米币", text(gun, R.id.price_text));
        assertEquals("共1件商品，合计需1米币", text(gun, R.id.total_text));

        qpos.findViewById(R.id.wuliu_text).performClick();
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent track = shadowOf(screen).getNextStartedActivity();
        // Coin orders are tracked through BannerActivity with a url whose query ends in the
        // tracking number, not through the logistics screen.
        assertEquals(BannerActivity.class.getName(), track.getComponent().getClassName());
        assertTrue(track.getStringExtra("url").endsWith("postid=ZT9876543210"));

        qpos.findViewById(R.id.sure_text).performClick();
        // Coin orders are stored in the machines orders array, so receipt is checked there.
        JSONObject order = find(TestSupport.backend().section("machines").getJSONArray("orders"), "ordersId", "E2026120900004");
        TestSupport.waitUntil(() -> "S".equals(order.getString("dealStat")));
    }
}
