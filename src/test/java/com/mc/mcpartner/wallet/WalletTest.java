/*
 * Drives the wallet screen with Robolectric against the backend's seed data. It covers the balance
 * and income fields, moving one income tab's amount into the balance, the over-limit check, the
 * withdraw and record links, and the real-name gate on withdrawing. setUp snapshots the account
 * balance, pay password and wallet section through WalletViews.keep(), then marks the user as
 * real-name verified in the mchb preferences. tearDown runs the snapshot's restore step, so the
 * transfer made here does not carry into other tests. Expected values are read from the same data
 * the server answers with.
 */
package com.mc.mcpartner.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.TiXianActivity;
import com.mc.mcpartner.activity.TradeRecordActivity;
import com.mc.mcpartner.activity.WalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.mc.mcpartner.wallet.WalletViews.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Restore step returned by WalletViews.keep(); it puts back the balance, the pay password and
     * a JSON copy of the wallet section taken before login.
     */
    private Runnable restore;

    @Before
    public void setUp() {
        restore = WalletViews.keep();
        TestSupport.login();
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE)
                .edit().putString("isRealName", "T").commit();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    @Test
    public void balanceAndIncomeShowAndAnIncomeTabMovesItsAmountIn() {
        JSONObject income = WalletViews.wallet().getJSONObject("income");
        // Changes the live seed object before the activity is built, so the first tab shows
        // 300.00; tearDown's restore undoes it because keep() copied the wallet section
        // beforehand.
        income.put("activeIncome", "300.00");
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        String balance = WalletViews.user().getString("balance");
        TestSupport.waitUntil(() -> balance.equals(text(root, R.id.tv_yue)));
        assertEquals(income.getString("incomeCount") + "元", text(root, R.id.tv_zongshouru));
        assertEquals(income.getString("month") + "元", text(root, R.id.tv_monthIn));
        assertEquals(income.getString("profigIncome"), text(root, R.id.tv_fenrun));

        // the first tab holds the activation income: move all of it into the balance
        View tab = a.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("300.00", text(tab, R.id.tv_yue2));
        tab.findViewById(R.id.tv_allout).performClick();
        assertEquals("300.00", ((EditText) tab.findViewById(R.id.et_tixianyue)).getText().toString());
        tab.findViewById(R.id.tv_out).performClick();
        TestSupport.waitUntil(() -> "转出成功".equals(TestSupport.dialogMessage()));
        // Balance after the transfer, at two decimals: a seeded balance of "1200.5" gives
        // "1500.50". setScale(2) without a rounding mode throws if the seeded balance has more
        // than two decimals.
        String raised = new BigDecimal(balance).add(new BigDecimal("300.00")).setScale(2).toPlainString();
        // Waits for both the header balance and the tab's own amount, since the success dialog
        // alone does not show that either field was refreshed.
        TestSupport.waitUntil(() -> raised.equals(text(root, R.id.tv_yue)) && "0.00".equals(text(tab, R.id.tv_yue2)));
        // The latest outMoney call to wallet.do is the one just made, and for the first tab its
        // state parameter is expected to be "1".
        assertEquals("1", WalletViews.calls("wallet.do", "outMoney").get(WalletViews.calls("wallet.do", "outMoney").size() - 1).param("state"));

        // more than the tab holds
        View buy = a.getSupportFragmentManager().getFragments().get(1).getView();
        ((EditText) buy.findViewById(R.id.et_tixianyue)).setText("99999");
        buy.findViewById(R.id.tv_out).performClick();
        // 99999 is meant to exceed the seeded buyIncome, and the toast names that limit taken from
        // the same data.
        assertEquals("请输入" + income.getString("buyIncome") + "元以内的金额！", ShadowToast.getTextOfLatestToast());

        // the withdraw button passes the shown balance; the record link opens the income records
        a.findViewById(R.id.btn_tixian).performClick();
        // getNextStartedActivity removes the intent it returns, so the withdraw intent has to be
        // read before the record link is clicked.
        Intent withdraw = shadowOf(a).getNextStartedActivity();
        assertEquals(TiXianActivity.class.getName(), withdraw.getComponent().getClassName());
        // The extra must equal the raised balance, which shows that the screen passes its
        // refreshed value rather than the seeded one.
        assertEquals(raised, withdraw.getStringExtra("yue"));
        a.findViewById(R.id.record_text).performClick();
        assertEquals(TradeRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawAsksForRealNameFirst() {
        // Overrides the "T" stored in setUp; any other value is expected to block withdrawing.
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE)
                .edit().putString("isRealName", "S").commit();
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        a.findViewById(R.id.btn_tixian).performClick();
        assertEquals("您未实名，暂不能使用该功能！", TestSupport.dialogMessage());
        // No intent was queued, so the click did not open TiXianActivity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
