/*
 * Exercises the VIP tab and its purchase flow. openFirstCard opens the tab, checks the three
 * cards, taps the first one, builds VipDetailActivity from the Intent the tab produced and taps
 * buy, which shows a popup with a price grid and a pay-way grid. Tests pick grid items with pick,
 * tap pay, and wait for the toast or dialog that follows the backend call. Orders recorded in the
 * backend's "tabs" section are read back to check what was sent. PayActivity is also started on
 * its own with order extras.
 */
package com.mc.mcpartner.tabs;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.PayActivity;
import com.mc.mcpartner.activity.VipDetailActivity;
import com.mc.mcpartner.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTabTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /** Opens the VIP tab, taps the first card and starts its detail screen with the extra the tab gave. */
    private VipDetailActivity openFirstCard() {
        MainActivity activity = TestSupport.main(R.id.vip_layout);
        ListView listView = activity.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
        TextView title = listView.getAdapter().getView(0, null, listView).findViewById(R.id.vipTitle_text);
        assertEquals("VIP贵族", title.getText().toString());
        TextView partner = listView.getAdapter().getView(1, null, listView).findViewById(R.id.vipStatus_text);
        assertEquals("已激活伙伴身份", partner.getText().toString());

        listView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started activities, so the detail screen is built from the
        // captured Intent to keep the extras the tab passed.
        VipDetailActivity detail = Robolectric.buildActivity(VipDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.buy_text).performClick();
        return detail;
    }

    /** The latest dialog is the app's message dialog, showing, with this text (a progress dialog may come in between). */
    private static boolean dialogSays(String message) {
        // Putting the expected text first makes a null message, meaning no dialog, give false.
        return message.equals(TestSupport.dialogMessage());
    }

    private static void pick(GridView grid, int position) {
        // A real item view from the adapter is passed, with the position as both position and id,
        // so the listener gets the same arguments as from a tap.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void choosingAPriceAndAPayWayEndsUnpaid() {
        VipDetailActivity detail = openFirstCard();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView prices = popup.getContentView().findViewById(R.id.gv_price);
        GridView payWays = popup.getContentView().findViewById(R.id.gv_payWays);
        TextView price = prices.getAdapter().getView(1, null, prices).findViewById(R.id.tv_price);
        assertEquals("1个月（￥19.9）", price.getText().toString());
        TextView way = payWays.getAdapter().getView(1, null, payWays).findViewById(R.id.tv_price);
        assertEquals("微信", way.getText().toString());

        TextView pay = popup.getContentView().findViewById(R.id.tv_pay);
        pay.performClick();
        // Validation checks the price before the pay way, so each missing choice shows its own
        // toast in turn.
        assertEquals("请选择开通时间", ShadowToast.getTextOfLatestToast());
        pick(prices, 1);
        pay.performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // Pay way 0 is the way other than 微信, which sits at position 1.
        pick(payWays, 0);
        pay.performClick();
        TestSupport.waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        com.alibaba.fastjson.JSONArray orders = TestSupport.backend().section("tabs").getJSONArray("vipOrders");
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        // Price position 1 (1个月, ￥19.9) must be sent as pid "12", and the cancelled payment leaves
        // the order unpaid.
        assertEquals("12", order.getString("pid"));
        assertFalse(order.getBooleanValue("paid"));
        // After the order attempt, the buy button must no longer be clickable.
        assertFalse(detail.findViewById(R.id.buy_text).isClickable());
    }

    @Test
    public void weChatPayOfTheOrderSaysWeChatIsMissing() {
        VipDetailActivity detail = openFirstCard();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView prices = popup.getContentView().findViewById(R.id.gv_price);
        // Price 2 with pay way 1 (微信) must reach the WeChat step and report that the client is
        // missing.
        pick(prices, 2);
        pick((GridView) popup.getContentView().findViewById(R.id.gv_payWays), 1);
        popup.getContentView().findViewById(R.id.tv_pay).performClick();
        TestSupport.waitUntil(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void freeTrialOpensOnceThenIsRefused() {
        openFirstCard();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Price position 0 is the free trial; the first request succeeds, and the backend must
        // refuse the same trial the second time.
        pick((GridView) popup.getContentView().findViewById(R.id.gv_price), 0);
        popup.getContentView().findViewById(R.id.tv_pay).performClick();
        TestSupport.waitUntil(() -> dialogSays("试用开通成功"));
        // Dismissing the success dialog makes sure the refusal's dialog is the one dialogSays
        // finds next.
        ShadowDialog.getLatestDialog().dismiss();
        popup.getContentView().findViewById(R.id.tv_pay).performClick();
        TestSupport.waitUntil(() -> dialogSays("您已试用过该身份"));
    }

    @Test
    public void payScreenWithEitherWayEndsUnpaid() {
        // PayActivity reads the order number and amount from these extras and shows the number in
        // its header.
        Intent intent = new Intent().putExtra("outTradeNo", "O20261217001").putExtra("totalAmount", "0.29");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals("订单号:O20261217001", ((TextView) pay.findViewById(R.id.goods_text)).getText().toString());
        // With the default pay way selected, paying ends with a cancelled toast.
        pay.findViewById(R.id.pay_text).performClick();
        TestSupport.waitUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));

        ((android.widget.RadioButton) pay.findViewById(R.id.weixin_radio)).setChecked(true);
        pay.findViewById(R.id.pay_text).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // When WeChat is chosen but not installed, only a toast appears and no activity is
        // started.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}
