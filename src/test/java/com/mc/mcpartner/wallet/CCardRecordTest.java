/*
 * Checks CCardRecordActivity against the wallet data. With creditCard.commonIncome set to 88.00,
 * the list shows one row per history entry and the balance reads 88.00. Moving the balance out
 * adds 88.00 to the user's wallet and zeroes the screen, and a second move at zero is refused by
 * toast without any hPosWalletOutMoney call. The Runnable returned by WalletViews.keep() in setUp
 * is run in tearDown.
 */
package com.mc.mcpartner.wallet;

import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.CCardRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.mc.mcpartner.wallet.WalletViews.row;
import static com.mc.mcpartner.wallet.WalletViews.rows;
import static com.mc.mcpartner.wallet.WalletViews.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CCardRecordTest {

    private Runnable restore;

    @Before
    public void setUp() {
        restore = WalletViews.keep();
        TestSupport.login();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    @Test
    public void recordsAndBalanceShowAndTheBalanceMovesToTheWallet() {
        // Set before the screen is built, so its first load already sees 88.00.
        WalletViews.wallet().getJSONObject("creditCard").put("commonIncome", "88.00");
        CCardRecordActivity a = Robolectric.buildActivity(CCardRecordActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        JSONArray history = WalletViews.wallet().getJSONObject("creditCard").getJSONArray("history");
        // The rows and the balance both load asynchronously, so a single wait covers both.
        TestSupport.waitUntil(() -> rows(list) == history.size() && "88.00".equals(text(a.getWindow().getDecorView(), R.id.balance)));
        assertEquals("办卡人：" + history.getJSONObject(0).getString("name"), text(row(list, 0), R.id.name_text));
        assertEquals(history.getJSONObject(0).getString("bank"), text(row(list, 0), R.id.bank_text));

        // Read before the move, so the expected value is the old balance plus 88.00; for example,
        // 100.00 becomes 188.00. BigDecimal.equals also compares scale, so the backend must keep
        // two decimals.
        BigDecimal wallet = new BigDecimal(WalletViews.user().getString("balance"));
        a.findViewById(R.id.btn_tobalance).performClick();
        TestSupport.waitUntil(() -> "转出成功".equals(TestSupport.dialogMessage()));
        // Waiting for the success dialog is not enough: the screen's own balance must also reload
        // to 0.00 before the next tap.
        TestSupport.waitUntil(() -> "0.00".equals(text(a.getWindow().getDecorView(), R.id.balance)));
        assertEquals(wallet.add(new BigDecimal("88.00")), new BigDecimal(WalletViews.user().getString("balance")));

        // nothing left to move: the screen refuses without asking the server
        int moves = WalletViews.calls("wallet.do", "hPosWalletOutMoney").size();
        a.findViewById(R.id.btn_tobalance).performClick();
        assertEquals("余额为0无法转入余额", ShadowToast.getTextOfLatestToast());
        // An unchanged count proves the refusal happened on the device.
        assertEquals(moves, WalletViews.calls("wallet.do", "hPosWalletOutMoney").size());
    }
}
