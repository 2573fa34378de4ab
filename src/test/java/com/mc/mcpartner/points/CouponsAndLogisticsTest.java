/*
 * Drives the coupon picker and the logistics screen under Robolectric against the shared backend
 * data, logging in before each test and restoring the points, machine and user data after it. The
 * coupon test opens the picker once for all of the user's coupons and twice for the same points
 * order. It checks that a pick finishes the screen with the reduced amount, and that a second pick
 * on that order is refused. The logistics test checks the timeline for a known tracking number and
 * the no-data layout for an unknown one, polling with TestSupport.waitUntil because both screens
 * load asynchronously.
 */
package com.mc.mcpartner.points;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.ElectronicCouponsActivity;
import com.mc.mcpartner.activity.WuliuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.mc.mcpartner.points.PointsViews.dialogShown;
import static com.mc.mcpartner.points.PointsViews.find;
import static com.mc.mcpartner.points.PointsViews.points;
import static com.mc.mcpartner.points.PointsViews.row;
import static com.mc.mcpartner.points.PointsViews.rows;
import static com.mc.mcpartner.points.PointsViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponsAndLogisticsTest {

    /**
     * Set in setUp and run in tearDown, so orders, credit and balances changed by a test are put
     * back before the next test.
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

    /**
     * Gives the recycler a 1080x1920 layout so it binds view holders; without measure and layout,
     * findViewHolderForAdapterPosition returns null and the click on it throws.
     */
    private static RecyclerView laidOut(ElectronicCouponsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_electronicCoupons);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void couponsListAndOneAppliedToAnOrderGoesBackToIt() {
        ElectronicCouponsActivity all = Robolectric.buildActivity(ElectronicCouponsActivity.class).setup().get();
        RecyclerView allList = all.findViewById(R.id.rv_electronicCoupons);
        // With no orderId extra the picker ends up listing four coupons; the wait is needed
        // because the adapter fills after an asynchronous load.
        TestSupport.waitUntil(() -> allList.getAdapter().getItemCount() == 4);

        // JifenMallPay opens the coupons for its order; only unused ones are offered
        JSONObject order = find(points().getJSONArray("commOrders"), "orderNumber", "J2026121200002");
        Intent intent = new Intent().putExtra("orderId", "J2026121200002");
        ElectronicCouponsActivity pick = Robolectric.buildActivity(ElectronicCouponsActivity.class, intent).setup().get();
        RecyclerView list = pick.findViewById(R.id.rv_electronicCoupons);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Clicking the first coupon applies it to the order, and the screen then finishes with
        // result code 1.
        laidOut(pick).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitUntil(pick::isFinishing);
        ShadowActivity shadow = shadowOf(pick);
        assertEquals(1, shadow.getResultCode());
        // Worked numbers: the picked coupon is worth 5 and the payable amount becomes 0.5, both in
        // the result intent and in the stored order.
        assertEquals("0.5", shadow.getResultIntent().getStringExtra("amount"));
        assertEquals("5", shadow.getResultIntent().getStringExtra("electronicCouponsAmount"));
        assertEquals("0.5", order.getString("money"));

        // a second coupon on the same order is refused with the server's message
        ElectronicCouponsActivity again = Robolectric.buildActivity(ElectronicCouponsActivity.class, intent).setup().get();
        RecyclerView list2 = again.findViewById(R.id.rv_electronicCoupons);
        // The list drops from two to one, so the coupon just applied is no longer offered.
        TestSupport.waitUntil(() -> list2.getAdapter().getItemCount() == 1);
        laidOut(again).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitUntil(() -> dialogShown("该订单已使用电子券"));
        // After the refusal the screen stays open and the order's money is still 0.5.
        assertFalse(again.isFinishing());
        assertEquals("0.5", order.getString("money"));
    }

    @Test
    public void logisticsShowsTheTimelineOrNoData() {
        Intent intent = new Intent().putExtra("company", "中通快递").putExtra("companyCode", "zhongtong")
                .putExtra("expressId", "ZT9876543210");
        WuliuActivity screen = Robolectric.buildActivity(WuliuActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The timeline fills asynchronously; the step texts and times are read from rows built by
        // the adapter.
        TestSupport.waitUntil(() -> rows(list) == 3);
        assertEquals("快递单号：ZT9876543210", text(screen.getWindow().getDecorView(), R.id.tv_expressId));
        assertEquals("【上海市】快件已到达 浦东新区网点", text(row(list, 0), R.id.tv_msg));
        assertEquals("2026-12-09 20:40:00", text(row(list, 2), R.id.tv_time));

        Intent unknown = new Intent().putExtra("company", "中通快递").putExtra("companyCode", "zhongtong")
                .putExtra("expressId", "ZT000");
        WuliuActivity none = Robolectric.buildActivity(WuliuActivity.class, unknown).setup().get();
        // resp_text exists only once the no-data view has been swapped in, so it is null-checked
        // before its text is read.
        TestSupport.waitUntil(() -> none.findViewById(R.id.resp_text) != null
                && "暂时没有相关数据！".equals(text(none.getWindow().getDecorView(), R.id.resp_text)));
        // In the no-data case the timeline list is no longer in the view hierarchy.
        assertEquals(null, none.findViewById(R.id.listView));
    }
}
