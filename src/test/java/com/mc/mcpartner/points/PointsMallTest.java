/*
 * Walks through the points mall purchase: the points hub opens the mall, a goods item opens its
 * detail, and ordering creates a points order and shows a payment popup. Paying then ends
 * cancelled, completes with points alone, or completes from the balance after a six-digit
 * password. Popup views are found with PointsViews.window, which searches the shown windows
 * topmost first, and each step waits for asynchronous loads with TestSupport.waitUntil. Assertions
 * compare the popup texts with the last stored order, and the user's credit and balance in the
 * backend data with the shared preferences. setUp snapshots these data and tearDown restores them.
 */
package com.mc.mcpartner.points;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.ElectronicCouponsActivity;
import com.mc.mcpartner.activity.JMallDetailActivity;
import com.mc.mcpartner.activity.JifenMallActivity;
import com.mc.mcpartner.activity.MyJifenActivity;
import com.mc.mcpartner.activity.MyOrdersActivity;
import com.mc.mcpartner.util.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.mc.mcpartner.points.PointsViews.layout;
import static com.mc.mcpartner.points.PointsViews.page;
import static com.mc.mcpartner.points.PointsViews.points;
import static com.mc.mcpartner.points.PointsViews.row;
import static com.mc.mcpartner.points.PointsViews.rows;
import static com.mc.mcpartner.points.PointsViews.sp;
import static com.mc.mcpartner.points.PointsViews.text;
import static com.mc.mcpartner.points.PointsViews.user;
import static com.mc.mcpartner.points.PointsViews.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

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
     * Throws if no shown window holds the id, so callers wait for the popup before reading.
     */
    private static String popupText(int id) {
        return ((TextView) window(id)).getText().toString();
    }

    /** Opens the goods' detail, orders one and waits for the payment popup. */
    private static JMallDetailActivity order(Intent detail) {
        JMallDetailActivity screen = Robolectric.buildActivity(JMallDetailActivity.class, detail).setup().get();
        TextView jifen = screen.findViewById(R.id.jifen_text);
        // An empty points text means the detail's goods have not loaded yet.
        TestSupport.waitUntil(() -> jifen.getText().length() > 0);
        screen.findViewById(R.id.trade_text).performClick();
        // The order popup fills the address asynchronously; while the placeholder text shows, no
        // address has arrived.
        TestSupport.waitUntil(() -> window(R.id.address_text) != null && !"点击添加地址".equals(popupText(R.id.address_text)));
        window(R.id.submit_text).performClick();
        // pay_text appears only once the order has been created and the payment popup is up.
        TestSupport.waitUntil(() -> window(R.id.pay_text) != null);
        return screen;
    }

    /**
     * Takes the order just placed to be the last element of commOrders; an empty array throws.
     */
    private static JSONObject lastOrder() {
        return points().getJSONArray("commOrders").getJSONObject(points().getJSONArray("commOrders").size() - 1);
    }

    @Test
    public void mallShowsCategoriesAndGoodsAndAnOrderWithMoneyGoesToThePaymentUnpaid() {
        // the points hub shows the stored points and opens the mall
        sp().edit().putString("credit", user().getString("credit")).apply();
        MyJifenActivity hub = Robolectric.buildActivity(MyJifenActivity.class).setup().get();
        assertEquals(user().getString("credit"), text(hub.getWindow().getDecorView(), R.id.jifen_text));
        hub.findViewById(R.id.shenqing_text).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(JifenMallActivity.class.getName(), open.getComponent().getClassName());

        JifenMallActivity mall = Robolectric.buildActivity(JifenMallActivity.class, open).setup().get();
        ViewPager pager = mall.findViewById(R.id.vp_jifenMall);
        TestSupport.waitUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("数码配件", pager.getAdapter().getPageTitle(1));
        // Laid out once so the pager builds its first page, and again after the goods load so the
        // recycler binds holders for both items.
        layout(mall);
        RecyclerView goods = mall.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> goods.getAdapter().getItemCount() == 2);
        layout(mall);
        View tissue = goods.findViewHolderForAdapterPosition(1).itemView;
        // Goods 102 costs 300 points plus 5.5 money; the card and the detail word this
        // differently.
        assertEquals("积分300+5.5元", text(tissue, R.id.jifen_text));
        tissue.performClick();
        Intent detail = shadowOf(mall).getNextStartedActivity();
        assertEquals(102, detail.getIntExtra("id", 0));

        // Taken before ordering, because the points are deducted even though this payment is later
        // cancelled.
        int credit = user().getIntValue("credit");
        JMallDetailActivity screen = order(detail);
        assertEquals("300积分+5.5元", text(screen.getWindow().getDecorView(), R.id.jifen_text));
        assertEquals("￥29.90元", text(screen.getWindow().getDecorView(), R.id.price_text));
        JSONObject order = lastOrder();
        assertEquals(order.getString("orderNumber"), popupText(R.id.orderId_text));
        assertEquals("300", popupText(R.id.jifen_text));
        assertEquals("5.5", popupText(R.id.money_text));

        // a coupon picked for the order comes back to the payment
        window(R.id.electronicCoupons_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Request code 2 marks the coupon pick. The two activities are built separately, so the
        // picker's result is delivered with receiveResult.
        assertEquals(2, pick.requestCode);
        ElectronicCouponsActivity coupons = Robolectric.buildActivity(ElectronicCouponsActivity.class, pick.intent).setup().get();
        RecyclerView list = coupons.findViewById(R.id.rv_electronicCoupons);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        layout(coupons);
        View coupon = list.findViewHolderForAdapterPosition(0).itemView;
        // Drops the first character of the amount text, a prefix before the number.
        String amount = text(coupon, R.id.tv_amount).substring(1);
        coupon.performClick();
        TestSupport.waitUntil(coupons::isFinishing);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // Worked example: with a coupon worth 5, 5.5 - 5 leaves 0.5; stripTrailingZeros and
        // toPlainString match the popup's plain number format.
        String left = new BigDecimal("5.5").subtract(new BigDecimal(amount)).stripTrailingZeros().toPlainString();
        assertEquals(left, popupText(R.id.money_text));
        assertEquals(amount, popupText(R.id.electronicCoupons_text));
        assertEquals(left, order.getString("money"));

        window(R.id.payWays_layout).performClick();
        // Choosing z_layout sets the pay-way label read next.
        window(R.id.z_layout).performClick();
        assertEquals("支付宝", popupText(R.id.payWays_text));
        window(R.id.pay_text).performClick();
        TestSupport.waitUntil(() -> "支付已取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Though the payment ended cancelled, the credit is 300 lower in the backend user and in
        // preferences alike, and the order stays X, awaiting payment.
        assertEquals(credit - 300, user().getIntValue("credit"));
        assertEquals(String.valueOf(credit - 300), sp().getString("credit", ""));
        assertEquals("X", order.getString("dealStat"));

        // the unpaid order lists under the points orders awaiting payment
        assertEquals("jifen", sp().getString("order_type", ""));
        sp().edit().putString("order_type", "jifen").apply();
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, new Intent().putExtra("stat", "X")).setup().get();
        layout(orders);
        // Unpaid points orders appear on the state=X page.
        TestSupport.waitUntil(() -> page(orders, "state=X") != null && rows(page(orders, "state=X")) > 0);
        assertEquals(order.getString("orderNumber"), text(row(page(orders, "state=X"), 0), R.id.orderId_text));
    }

    @Test
    public void pointsOnlyOrderCompletesAndPayingByBalanceKeepsTheBalance() {
        int credit = user().getIntValue("credit");
        JMallDetailActivity screen = order(new Intent().putExtra("id", 101));
        // Goods 101 costs only points, so the money row is hidden.
        assertEquals(View.GONE, window(R.id.money_layout).getVisibility());
        window(R.id.pay_text).performClick();
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A points-only payment completes at once: the next screen gets stat F, the order is F,
        // 500 points are gone and an exchange record for the goods is added.
        assertEquals("F", shadowOf(screen).getNextStartedActivity().getStringExtra("stat"));
        assertEquals("F", lastOrder().getString("dealStat"));
        assertEquals(credit - 500, user().getIntValue("credit"));
        assertEquals("不锈钢保温杯", points().getJSONArray("exchanges").getJSONObject(points().getJSONArray("exchanges").size() - 1).getString("title"));

        // goods with a money part paid from the balance: the balance saved is the new balance
        user().put("payPwd", MD5Util.MD5Encode("123456", "utf-8"));
        sp().edit().putBoolean("M10001_isSetPayPwd", true).apply();
        String balance = user().getString("balance");
        JMallDetailActivity buy = order(new Intent().putExtra("id", 102));
        JSONObject order = lastOrder();
        window(R.id.payWays_layout).performClick();
        window(R.id.yue_layout).performClick();
        window(R.id.pay_text).performClick();
        TestSupport.waitUntil(() -> window(R.id.one_text) != null);
        // Enters 1 through 6 on the keypad, the password whose hash was stored above.
        for (int id : new int[]{R.id.one_text, R.id.two_text, R.id.three_text, R.id.four_text, R.id.five_text, R.id.six_text}) {
            window(id).performClick();
        }
        window(R.id.sure_text).performClick();
        TestSupport.waitUntil(() -> "F".equals(order.getString("dealStat")));
        TestSupport.waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
        // Worked example: a balance of 100.00 becomes 94.50; setScale(2) gives the two decimals
        // the stored string has.
        assertEquals(new BigDecimal(balance).subtract(new BigDecimal("5.5")).setScale(2).toPlainString(),
                user().getString("balance"));
        assertEquals(user().getString("balance"), sp().getString("balance", ""));
        // The value saved under balance is checked not to be the order number.
        assertNotEquals(order.getString("orderNumber"), sp().getString("balance", ""));
        // the password hash goes in the body, not in the address
        synchronized (TestSupport.backend()) {
            for (backend.Backend.Call call : TestSupport.backend().calls) {
                if ("balancePaymentApi".equals(call.param("action"))) {
                    // Each balance payment call carries the MD5 hash as pwd, and the raw query of
                    // its URI holds no pwd.
                    assertEquals(MD5Util.MD5Encode("123456", "utf-8"), call.param("pwd"));
                    assertFalse(call.exchange.getRequestURI().getRawQuery().contains("pwd"));
                }
            }
        }
    }
}
