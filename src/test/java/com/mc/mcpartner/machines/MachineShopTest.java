/*
 * Walks the machine shop from the goods grid to the detail page, the buy popup, order confirmation
 * and the payment popup. Along the way it checks the backend's goods, orders and recorded calls.
 * Popups are found as the latest PopupWindow the application has shown, so the waits compare
 * against the previous popup to spot a new one. confirmOneBigPos skips the grid and detail steps
 * by building SureMachineOrdersActivity from a ready Intent for G2002, and returns the payment
 * popup's view for two tests. The balance test also checks how the payment password is sent.
 */
package com.mc.mcpartner.machines;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.MachineDetailActivity;
import com.mc.mcpartner.activity.MachineTradeActivity;
import com.mc.mcpartner.activity.MyOrdersActivity;
import com.mc.mcpartner.activity.SureMachineOrdersActivity;
import com.mc.mcpartner.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Machine shop: goods, detail with images and types, order confirmation, payment popup. */
@RunWith(RobolectricTestRunner.class)
public class MachineShopTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /**
     * Measures and lays out a view that is not attached to a window, at 1080 pixels wide and at
     * most 1920 tall. Without a layout pass a RecyclerView has no child views to click.
     */
    private static View layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    @Test
    public void buyingOpensTheOrderAndPayingLeavesItUnpaid() {
        MachineTradeActivity shop = Robolectric.buildActivity(MachineTradeActivity.class).setup().get();
        GridView grid = shop.findViewById(R.id.gridView);
        // The grid fills after loading and holds two goods; the cell is built straight from the
        // adapter so its texts can be read.
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("支付通", Ui.text(cell, R.id.tv_goodsName));
        assertEquals("￥99.00", Ui.text(cell, R.id.tv_goodsPrice));
        assertEquals("100积分", Ui.text(cell, R.id.tv_goodsCredit));
        // Tapping a goods cell starts the detail page with that goods' id.
        grid.performItemClick(cell, 0, 0);
        Intent toDetail = shadowOf(shop).getNextStartedActivity();
        assertEquals("G2001", toDetail.getStringExtra("goodsId"));

        MachineDetailActivity detail = Robolectric.buildActivity(MachineDetailActivity.class, toDetail).setup().get();
        View page = detail.getWindow().getDecorView();
        TestSupport.waitUntil(() -> "支付通".equals(Ui.text(page, R.id.name_text)));
        assertEquals("99.00", Ui.text(page, R.id.price_text));
        assertEquals("兑换获得100积分", Ui.text(page, R.id.goodsCredit_text));
        ViewPager pictures = detail.findViewById(R.id.viewPager);
        // The detail pages through three pictures.
        assertEquals(3, pictures.getAdapter().getCount());
        // the first banner picture loads from the stand-in
        TestSupport.waitUntil(() -> pictures.getChildCount() > 0 && ((ImageView) pictures.getChildAt(0)).getDrawable() != null);

        detail.findViewById(R.id.buy_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The buy popup's content is laid out before reading so its texts and type list are in
        // place.
        View buy = layout(popup.getContentView());
        assertEquals("库存：120", Ui.text(buy, R.id.residue_text));
        RecyclerView types = buy.findViewById(R.id.recyclerView);
        // A second layout pass gives the type list its child rows before one is clicked.
        layout(buy);
        assertEquals("支付通标准版", Ui.text(buy, R.id.goodsName_text));
        // Choosing the second type switches the shown name and price to that type's values.
        types.getChildAt(1).findViewById(R.id.goodsName_text).performClick();
        assertEquals("支付通电签版", Ui.text(buy, R.id.goodsName_text));
        assertEquals("129.00", Ui.text(buy, R.id.price_text));
        // jia_img raises the quantity from 1 to 2. The order Intent then carries that quantity and
        // the chosen type as JSON with id 12.
        buy.findViewById(R.id.jia_img).performClick();
        buy.findViewById(R.id.trade_text).performClick();
        Intent toOrder = shadowOf(detail).getNextStartedActivity();
        assertEquals(2, toOrder.getIntExtra("goodsNumber", 0));
        assertEquals(12, JSONObject.parseObject(toOrder.getStringExtra("jsonString")).getIntValue("id"));

        SureMachineOrdersActivity order = Robolectric.buildActivity(SureMachineOrdersActivity.class, toOrder).setup().get();
        View sure = order.getWindow().getDecorView();
        // The total is worked out on screen before any request: 2 × 129.00 = 258, shown here
        // without decimals and stored later as 258.00.
        assertEquals("共2件商品，合计：￥258", Ui.text(sure, R.id.total_text));
        // The consignee line fills once the address has loaded.
        TestSupport.waitUntil(() -> Ui.text(sure, R.id.name_text).startsWith("收货人："));
        int orders = TestSupport.backend().section("machines").getJSONArray("orders").size();
        order.findViewById(R.id.submit_text).performClick();
        // The payment popup is a new PopupWindow, so once the latest one differs from the buy
        // popup, the order request has returned.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup);
        // The placed order is read at index 0, the newest first, and the size check confirms
        // exactly one was added.
        JSONObject placed = TestSupport.backend().section("machines").getJSONArray("orders").getJSONObject(0);
        assertEquals(orders + 1, TestSupport.backend().section("machines").getJSONArray("orders").size());
        assertEquals("258.00", placed.getString("total"));
        // Placing the order deducts the quantity from the goods stock: 120 - 2 = 118.
        assertEquals(120 - 2, Ui.data("goods", "goodsId", "G2001").getIntValue("stock"));

        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View payView = pay.getContentView();
        assertEquals("￥258.00", Ui.text(payView, R.id.price_text));
        assertEquals(placed.getString("ordersId"), Ui.text(payView, R.id.orderId_text));
        assertEquals("支付宝", Ui.text(payView, R.id.payWays_text));
        // Pay closes the popup and stores order_type jiju in the mchb preferences.
        payView.findViewById(R.id.pay_text).performClick();
        assertFalse(pay.isShowing());
        assertEquals("jiju", RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).getString("order_type", ""));
        // the payment stand-in answers unpaid: the order waits for payment
        assertEquals("X", placed.getString("dealStat"));
    }

    @Test
    public void anUnpaidOrderShowsInMyOrdersAwaitingPayment() {
        // Leaves the order unpaid, then opens MyOrdersActivity with stat X and looks for the
        // order's row in the visible tab.
        View payView = confirmOneBigPos();
        String ordersId = Ui.text(payView, R.id.orderId_text);
        payView.findViewById(R.id.pay_text).performClick();

        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, new Intent().putExtra("stat", "X")).setup().get();
        TestSupport.waitUntil(() -> orderRow(orders, ordersId) != null);
        assertEquals("待付款", Ui.text(orderRow(orders, ordersId), R.id.dealStat_text));
    }

    @Test
    public void payingFromTheBalanceSendsThePasswordInTheBody() {
        // Setting M10001_isSetPayPwd marks the pay password as set, so the balance payment brings
        // up the password keypad.
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).edit().putBoolean("M10001_isSetPayPwd", true).commit();
        View payView = confirmOneBigPos();
        String ordersId = Ui.text(payView, R.id.orderId_text);
        // Switches the payment way to the balance through the chooser popup's yue_layout.
        payView.findViewById(R.id.payWays_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yue_layout).performClick();
        payView.findViewById(R.id.pay_text).performClick();
        // The keypad is a newer popup; the wait ends once the latest popup contains one_text.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.one_text) != null);
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Six key taps enter the password 123456.
        for (int id : new int[]{R.id.one_text, R.id.two_text, R.id.three_text, R.id.four_text, R.id.five_text, R.id.six_text}) {
            keys.findViewById(id).performClick();
        }
        keys.findViewById(R.id.sure_text).performClick();
        TestSupport.waitUntil(() -> paymentCall(ordersId) != null);
        // pwd must be the MD5 hash of 123456, and the raw query string must not contain pwd, so
        // the password can only travel in the body.
        assertEquals(MD5Util.MD5Encode("123456", "utf-8"), paymentCall(ordersId).param("pwd"));
        assertFalse(paymentCall(ordersId).exchange.getRequestURI().getRawQuery().contains("pwd"));
    }

    /** Confirms an order for one 大POS and returns the payment popup that it opens. */
    private static View confirmOneBigPos() {
        // A ready Intent for one G2002 unit of type 21 at 159.00 replaces the grid and detail
        // steps.
        Intent intent = new Intent().putExtra("goodsNumber", 1).putExtra("jsonString",
                "{\"id\":21,\"goodsId\":\"G2002\",\"subGoodsName\":\"大POS\",\"subGoodsImg\":\"/img/hk_pos.png\",\"subGoodsPrice\":\"159.00\",\"subGoodsDetail\":\"传统大POS\"}");
        SureMachineOrdersActivity order = Robolectric.buildActivity(SureMachineOrdersActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> Ui.text(order.getWindow().getDecorView(), R.id.name_text).startsWith("收货人："));
        // The popup shown before submitting is kept so the wait can recognise the payment popup as
        // a newer one.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        order.findViewById(R.id.submit_text).performClick();
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        View payView = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return payView;
    }

    private static Backend.Call paymentCall(String ordersId) {
        // Iterates the recorded calls while holding the backend's lock, so no other holder of that
        // lock can add to the list mid-scan.
        synchronized (TestSupport.backend()) {
            for (Backend.Call call : TestSupport.backend().calls) {
                // Matches a balancePaymentApi call for this order number; returns null until that
                // request has been recorded.
                if ("balancePaymentApi".equals(call.param("action")) && ordersId.equals(call.param("orderNumber"))) {
                    return call;
                }
            }
        }
        return null;
    }

    private static View orderRow(MyOrdersActivity activity, String ordersId) {
        // Only fragments with a view, a listView with an adapter and the user-visible hint are
        // searched, so rows in hidden tabs are ignored.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listView);
            if (list == null || list.getAdapter() == null || !f.getUserVisibleHint()) {
                continue;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = Ui.row(list, i);
                // Rows are matched by ordersId_text, and a null row is skipped.
                if (row != null && ordersId.equals(Ui.text(row, R.id.ordersId_text))) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void orderWithoutAnAddressIsNotSent() {
        // The addresses are saved as a JSON string before the array is cleared; finally re-adds
        // them parsed from that string, as new objects.
        String saved = TestSupport.backend().section("machines").getJSONArray("addresses").toJSONString();
        TestSupport.backend().section("machines").getJSONArray("addresses").clear();
        try {
            Intent intent = new Intent().putExtra("goodsNumber", 1).putExtra("jsonString",
                    "{\"id\":21,\"goodsId\":\"G2002\",\"subGoodsName\":\"大POS\",\"subGoodsImg\":\"/img/hk_pos.png\",\"subGoodsPrice\":\"159.00\",\"subGoodsDetail\":\"传统大POS\"}");
            SureMachineOrdersActivity order = Robolectric.buildActivity(SureMachineOrdersActivity.class, intent).setup().get();
            // With no addresses the screen shows noAddress_layout.
            TestSupport.waitUntil(() -> order.findViewById(R.id.noAddress_layout).getVisibility() == View.VISIBLE);
            // The call count is taken before submit to prove the refusal sends no request.
            int calls = TestSupport.backend().calls.size();
            order.findViewById(R.id.submit_text).performClick();
            assertEquals("请先添加地址！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals(calls, TestSupport.backend().calls.size());
            // Tapping noAddress_layout opens the address picker with the title 请选择地址.
            order.findViewById(R.id.noAddress_layout).performClick();
            assertEquals("请选择地址", shadowOf(order).getNextStartedActivity().getStringExtra("title"));
        } finally {
            TestSupport.backend().section("machines").getJSONArray("addresses").addAll(com.alibaba.fastjson.JSON.parseArray(saved));
        }
    }
}
