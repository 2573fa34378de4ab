/*
 * Exercises the 米币 exchange: choosing goods in MibiOptionActivity, the exchange popup in
 * MibiActivity, the server's balance check, the scan-code balance, and a balance that arrives by
 * push. setUp logs in and stores the balances the screens show, each one the user's backend count
 * multiplied by MibiUtil.QPOSMibi or QRPOSMibi. It also keeps a Runnable from
 * PointsViews.keepStandInState, which tearDown runs after each test. The popup's views are found
 * through PointsViews.window. Results are checked both on the backend user object and in the
 * preferences the screen reads.
 */
package com.mc.mcpartner.points;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.MibiActivity;
import com.mc.mcpartner.activity.MibiOptionActivity;
import com.mc.mcpartner.activity.MyOrdersActivity;
import com.mc.mcpartner.receiver.MyJPushNotificationReceiver;
import com.mc.mcpartner.util.MibiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.mc.mcpartner.points.PointsViews.calls;
import static com.mc.mcpartner.points.PointsViews.dialogShown;
import static com.mc.mcpartner.points.PointsViews.layout;
import static com.mc.mcpartner.points.PointsViews.page;
import static com.mc.mcpartner.points.PointsViews.row;
import static com.mc.mcpartner.points.PointsViews.rows;
import static com.mc.mcpartner.points.PointsViews.sp;
import static com.mc.mcpartner.points.PointsViews.text;
import static com.mc.mcpartner.points.PointsViews.user;
import static com.mc.mcpartner.points.PointsViews.window;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinExchangeTest {

    /**
     * Set in setUp and run in tearDown, because the tests change balances on the backend and in
     * the preferences.
     */
    private Runnable restore;

    @Before
    public void setUp() {
        TestSupport.login();
        // Taken after login and before the balance preferences below are written.
        restore = PointsViews.keepStandInState();
        // the balances as the "mine" tab stores them from getUserInfo
        sp().edit().putString("micoin", user().getIntValue("micion") * MibiUtil.QPOSMibi + "")
                .putString("micoinScanCode", user().getIntValue("micoinScanCode") * MibiUtil.QRPOSMibi + "")
                .apply();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /** Opens the exchange popup and waits for the default address. */
    private static MibiActivity openExchange(Intent intent) {
        // The caller's intent carries the type extra into the screen; trade_img opens the exchange
        // popup.
        MibiActivity screen = Robolectric.buildActivity(MibiActivity.class, intent).setup().get();
        screen.findViewById(R.id.trade_img).performClick();
        // The condition needs both the popup's address view and text other than the 点击添加地址
        // placeholder, so the trade is attempted only once a default address is filled in.
        TestSupport.waitUntil(() -> window(R.id.address_text) != null
                && !"点击添加地址".equals(((TextView) window(R.id.address_text)).getText().toString()));
        return screen;
    }

    @Test
    public void exchangeCoinsForGoodsListsTheCoinOrder() {
        // Three goods rows are expected; the exchange button of the first, 支付通, must start the
        // exchange with type 0.
        MibiOptionActivity options = Robolectric.buildActivity(MibiOptionActivity.class).setup().get();
        ListView goods = options.findViewById(R.id.lv_mibiOption);
        TestSupport.waitUntil(() -> rows(goods) == 3);
        assertEquals("支付通", text(row(goods, 0), R.id.tv_goodsName));
        row(goods, 0).findViewById(R.id.tv_micoinExchange).performClick();
        Intent start = shadowOf(options).getNextStartedActivity();
        assertEquals(0, start.getIntExtra("type", -1));

        int coins = user().getIntValue("micion");
        MibiActivity screen = openExchange(start);
        // The shown balance is the stored count times QPOSMibi, matching what setUp wrote.
        assertEquals("米币余额：" + coins * MibiUtil.QPOSMibi + "米币", text(screen.getWindow().getDecorView(), R.id.mibi_text));
        // jia_img raises the quantity from 1 to 2.
        window(R.id.jia_img).performClick();
        assertEquals("2", ((TextView) window(R.id.number_text)).getText().toString());
        window(R.id.trade_text).performClick();
        TestSupport.waitUntil(() -> "兑换成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Exchanging 2 items takes 2 from micion on the backend and rewrites micoin as (coins - 2)
        // * QPOSMibi; with 10 coins the preference would hold 8 * QPOSMibi.
        assertEquals(coins - 2, user().getIntValue("micion"));
        assertEquals((coins - 2) * MibiUtil.QPOSMibi + "", sp().getString("micoin", ""));
        // order_type mibi, together with stat X on the started intent, sends the order screen to
        // the coin orders.
        assertEquals("mibi", sp().getString("order_type", ""));
        Intent orders = shadowOf(screen).getNextStartedActivity();
        assertEquals("X", orders.getStringExtra("stat"));

        // the order lists under the coin orders, on the tab the exchange opens
        MyOrdersActivity list = Robolectric.buildActivity(MyOrdersActivity.class, orders).setup().get();
        // The intent the exchange started opens the order list; pages are looked up only after
        // layout has run.
        layout(list);
        ViewPager pager = list.findViewById(R.id.viewPager);
        assertEquals("米币兑换订单", text(list.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("待发货", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The 待发货 page is found by its stat=F argument and must list the new order: 2 items for 2
        // * QPOSMibi coins.
        TestSupport.waitUntil(() -> page(list, "stat=F") != null && rows(page(list, "stat=F")) > 0);
        ListView waiting = page(list, "stat=F");
        assertEquals("支付通", text(row(waiting, 0), R.id.goodsName_text));
        assertEquals("待发货", text(row(waiting, 0), R.id.dealStat_text));
        assertEquals("共2件商品，合计需" + 2 * MibiUtil.QPOSMibi + "米币", text(row(waiting, 0), R.id.total_text));
    }

    @Test
    public void tooFewCoinsIsRefusedOnTheScreenAndAtTheServer() {
        // With a stored balance of 1, the screen refuses a second item on its own: a toast appears
        // and the quantity stays at 1.
        sp().edit().putString("micoin", "1").apply();
        openExchange(new Intent().putExtra("type", 0));
        window(R.id.jia_img).performClick();
        assertEquals("米币数量不足！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) window(R.id.number_text)).getText().toString());

        // a balance shown higher than the server's is refused by the server
        int coins = user().getIntValue("micion");
        // A shown balance of 100000 lets the screen reach coins + 1 items (the starting 1 plus
        // coins clicks), one more than the server holds. The server must refuse and leave micion
        // unchanged.
        sp().edit().putString("micoin", "100000").apply();
        openExchange(new Intent().putExtra("type", 0));
        for (int i = 0; i < coins; i++) {
            window(R.id.jia_img).performClick();
        }
        window(R.id.trade_text).performClick();
        TestSupport.waitUntil(() -> dialogShown("米币余额不足，兑换失败"));
        assertEquals(coins, user().getIntValue("micion"));
    }

    @Test
    public void scanCodeExchangeKeepsTheScanCodeBalance() {
        int coins = user().getIntValue("micoinScanCode");
        String qposCoins = sp().getString("micoin", "");
        // type 3 is the scan-code exchange, whose balance is micoinScanCode times QRPOSMibi.
        MibiActivity screen = Robolectric.buildActivity(MibiActivity.class, new Intent().putExtra("type", 3)).setup().get();
        assertEquals("米币余额：" + coins * MibiUtil.QRPOSMibi + "米币", text(screen.getWindow().getDecorView(), R.id.mibi_text));
        screen.findViewById(R.id.trade_img).performClick();
        // tv_scanHe switches the popup's goods to 扫码盒; the condition also requires a filled-in
        // address before the trade.
        window(R.id.tv_scanHe).performClick();
        TestSupport.waitUntil(() -> window(R.id.tv_goodsName) != null
                && "扫码盒".equals(((TextView) window(R.id.tv_goodsName)).getText().toString())
                && !"点击添加地址".equals(((TextView) window(R.id.address_text)).getText().toString()));
        window(R.id.trade_text).performClick();
        TestSupport.waitUntil(() -> "兑换成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The newest addScanCodeExc call must carry the 扫码盒 goods id.
        assertEquals("G1906141211031004", calls("addScanCodeExc").get(calls("addScanCodeExc").size() - 1).param("goodsId"));
        // One item costs one scan-code coin. The QPOS balance string must be left exactly as it
        // was, and the screen's label updates without reopening.
        assertEquals((coins - 1) * MibiUtil.QRPOSMibi + "", sp().getString("micoinScanCode", ""));
        assertEquals(qposCoins, sp().getString("micoin", ""));
        assertEquals("米币余额：" + (coins - 1) * MibiUtil.QRPOSMibi + "米币", text(screen.getWindow().getDecorView(), R.id.mibi_text));
    }

    @Test
    public void aPushedCoinCountReachesTheExchangeScreen() {
        // The push extra carries micion "7" as a string; after onReceive, a MibiActivity built
        // afterwards shows 7 * QPOSMibi.
        Intent push = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"micion\":\"7\"}");
        new MyJPushNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        MibiActivity screen = Robolectric.buildActivity(MibiActivity.class, new Intent().putExtra("type", 0)).setup().get();
        assertEquals("米币余额：" + 7 * MibiUtil.QPOSMibi + "米币", text(screen.getWindow().getDecorView(), R.id.mibi_text));
    }
}
