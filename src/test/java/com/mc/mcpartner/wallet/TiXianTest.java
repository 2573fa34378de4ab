/*
 * Drives TiXianActivity's withdraw flow, with the screen opened with the user's balance in the yue
 * extra. The first test picks a card through CardActivity and then taps withdraw three times. With
 * no pay password, the keypad popup sets one; a wrong password is refused without moving money;
 * the right one records an addWithdraw call, lowers the balance and opens TiXianRecordActivity.
 * The second test checks the all-balance button and the upper and lower amount limits, which are
 * refused before any getWithdrawDiscern call. The Runnable returned by WalletViews.keep() in setUp
 * is run in tearDown.
 */
package com.mc.mcpartner.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.CardActivity;
import com.mc.mcpartner.activity.TiXianActivity;
import com.mc.mcpartner.activity.TiXianRecordActivity;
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
import java.util.List;

import backend.Backend;

import static com.mc.mcpartner.wallet.WalletViews.row;
import static com.mc.mcpartner.wallet.WalletViews.rows;
import static com.mc.mcpartner.wallet.WalletViews.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiXianTest {

    /**
     * Indexed by digit, so KEYS['7' - '0'] is seven_text and payPassword maps each character
     * straight to its key.
     */
    private static final int[] KEYS = {R.id.zero_text, R.id.one_text, R.id.two_text, R.id.three_text, R.id.four_text,
            R.id.five_text, R.id.six_text, R.id.seven_text, R.id.eight_text, R.id.nine_text};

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

    private static TiXianActivity open() {
        // Passes the same extra that FindFragment's withdraw button sends.
        Intent intent = new Intent().putExtra("yue", WalletViews.user().getString("balance"));
        return Robolectric.buildActivity(TiXianActivity.class, intent).setup().get();
    }

    /** Types the password on the popup's keypad and confirms; returns the popup title shown. */
    private static String payPassword(String digits) {
        // The popup appears asynchronously and is ready once its password field exists.
        TestSupport.waitUntil(() -> WalletViews.window(R.id.password_edit) != null);
        // The title is read before typing, and callers use it to tell the set-password popup from
        // the enter-password one.
        String title = ((TextView) WalletViews.window(R.id.title_text)).getText().toString();
        for (char c : digits.toCharArray()) {
            WalletViews.window(KEYS[c - '0']).performClick();
        }
        // sure_text is looked up from the password field's root view because it sits in the same
        // popup window.
        WalletViews.window(R.id.password_edit).getRootView().findViewById(R.id.sure_text).performClick();
        return title;
    }

    private static Backend.Call lastWithdraw() {
        List<Backend.Call> calls = WalletViews.calls("user.do", "addWithdraw");
        // null when no withdrawal call has been made yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Test
    public void withdrawToAPickedCardWithThePayPassword() {
        // An empty payPwd makes the first withdraw tap ask for a new password instead of
        // withdrawing.
        WalletViews.user().put("payPwd", "");
        BigDecimal balance = new BigDecimal(WalletViews.user().getString("balance"));
        TiXianActivity t = open();
        View root = t.getWindow().getDecorView();
        assertEquals(balance.toPlainString(), text(root, R.id.tv_yue));
        // Waits for the default card label in the form bank(1234) and the tip text, both of which
        // load after setup.
        TestSupport.waitUntil(() -> text(root, R.id.tv_bank).endsWith(")") && text(root, R.id.tv_tip).startsWith("温馨提示"));

        // pick the second card in the card list
        t.findViewById(R.id.ll_choose_bank).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
        assertEquals("选择银行卡", pick.intent.getStringExtra("title"));
        CardActivity cards = Robolectric.buildActivity(CardActivity.class, pick.intent).setup().get();
        ListView list = cards.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(list) > 1);
        // Row 1, the second card, is picked so the test does not depend on the default card.
        list.performItemClick(row(list, 1), 1, 1);
        Intent picked = shadowOf(cards).getResultIntent();
        shadowOf(t).receiveResult(pick.intent, shadowOf(cards).getResultCode(), picked);
        String account = picked.getStringExtra("bankNumber");
        // The label is the bank name plus the account's last four digits in brackets; for example,
        // an account ending in 3334 gives name(3334).
        assertEquals(picked.getStringExtra("bankName") + "(" + account.substring(account.length() - 4) + ")", text(root, R.id.tv_bank));

        ((EditText) t.findViewById(R.id.et_amount)).setText("100");

        // no pay password yet: the popup sets it first and withdraws nothing
        int withdraws = WalletViews.calls("user.do", "addWithdraw").size();
        t.findViewById(R.id.tv_tixian).performClick();
        assertEquals("请先设置支付密码", payPassword("123456"));
        TestSupport.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend must store the MD5 of the typed digits, as produced by MD5Util for the same
        // string.
        assertEquals(MD5Util.MD5Encode("123456", "utf-8"), WalletViews.user().getString("payPwd"));
        assertEquals(withdraws, WalletViews.calls("user.do", "addWithdraw").size());

        // a wrong pay password: the stand-in refuses and the balance stays
        t.findViewById(R.id.tv_tixian).performClick();
        assertEquals("请输入支付密码", payPassword("654321"));
        // The wrong password is reported in a dialog, which is dismissed before the next tap.
        TestSupport.waitUntil(() -> "支付密码错误".equals(TestSupport.dialogMessage()));
        assertEquals(balance, new BigDecimal(WalletViews.user().getString("balance")));
        WalletViews.dialogSure();

        // the right one: the withdrawal is recorded, the balance drops, the record screen opens
        t.findViewById(R.id.tv_tixian).performClick();
        payPassword("123456");
        TestSupport.waitUntil(t::isFinishing);
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());
        // 100 is taken off the balance; for example, 500.00 becomes 400.00, and the scale must
        // match for BigDecimal.equals.
        assertEquals(balance.subtract(new BigDecimal("100")), new BigDecimal(WalletViews.user().getString("balance")));
        Backend.Call call = lastWithdraw();
        assertEquals(account, call.param("account"));
        assertEquals("100", call.param("amount"));
        assertEquals("0", call.param("wdMode"));

        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(TiXianRecordActivity.class.getName(), next.getComponent().getClassName());
        TiXianRecordActivity records = Robolectric.buildActivity(TiXianRecordActivity.class, next).setup().get();
        ListView recordList = records.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(recordList) > 0);
        View first = row(recordList, 0);
        // The new withdrawal is listed first, masked, formatted to two decimals and shown in the
        // processing state.
        assertEquals(account.substring(0, 4) + " **** **** " + account.substring(account.length() - 4), text(first, R.id.wdAccount));
        assertEquals("100.00", text(first, R.id.wdAmount));
        assertEquals("T1正在处理中", text(first, R.id.wdStat));
    }

    @Test
    public void withdrawAllFillsTheBalanceAndMoreIsRefused() {
        TiXianActivity t = open();
        String balance = WalletViews.user().getString("balance");
        TestSupport.waitUntil(() -> text(t.getWindow().getDecorView(), R.id.tv_bank).endsWith(")"));
        t.findViewById(R.id.tv_all_turnout).performClick();
        assertEquals(balance, ((EditText) t.findViewById(R.id.et_amount)).getText().toString());

        int discern = WalletViews.calls("shiming.do", "getWithdrawDiscern").size();
        ((EditText) t.findViewById(R.id.et_amount)).setText(new BigDecimal(balance).add(BigDecimal.ONE).toPlainString());
        t.findViewById(R.id.tv_tixian).performClick();
        assertEquals("请输入" + balance + "元以内的金额！", ShadowToast.getTextOfLatestToast());
        ((EditText) t.findViewById(R.id.et_amount)).setText("5");
        t.findViewById(R.id.tv_tixian).performClick();
        assertEquals("最低转出金额10元！", ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches getWithdrawDiscern.
        assertEquals(discern, WalletViews.calls("shiming.do", "getWithdrawDiscern").size());
    }
}
