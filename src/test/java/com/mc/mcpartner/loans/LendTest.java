/*
 * Robolectric tests of the lending side: publishing an offer from the send form, finding it in the
 * lent-out history, cancelling it, opening a borrowed offer's borrower detail, and the form's
 * validation on the device. setUp logs in and copies the first account user's balance from the
 * backend data into the "mchb" preferences, where the send screen reads its available amount. The
 * tests compare against that copied value. Dialogs and text are handled with BorrowTest's helpers,
 * and loan state is checked through LoanData.
 */
package com.mc.mcpartner.loans;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.JieChuCancel;
import com.mc.mcpartner.activity.JieChuDetail;
import com.mc.mcpartner.activity.LoanHistoryActivity;
import com.mc.mcpartner.activity.SendLoanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.mc.mcpartner.loans.BorrowTest.confirm;
import static com.mc.mcpartner.loans.BorrowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LendTest {

    /**
     * The balance copied in setUp, used for the displayed cap and for the expected balance after
     * publishing.
     */
    private String balance;

    @Before
    public void setUp() {
        TestSupport.login();
        // the wallet screens keep the balance in preferences
        balance = TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0).getString("balance");
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", 0).edit().putString("balance", balance).commit();
    }

    @Test
    public void publishListCancel() {
        SendLoanActivity send = Robolectric.buildActivity(SendLoanActivity.class).setup().get();
        assertEquals("(最多可用" + balance + "元)", text(send, R.id.balance_text));
        fill(send, "600", "0.05", "伙伴急用");
        send.findViewById(R.id.sendLoan_text).performClick();
        // Publishing answers with a dialog after the backend call, so the test waits for any
        // dialog message before confirm checks its text.
        TestSupport.waitUntil(() -> TestSupport.dialogMessage() != null);
        confirm("您已成功发标，请您及时查看贷款信息");
        // The stored balance must drop by the offer amount and be written with two decimals; a
        // balance of "5000" is expected to become "4400.00".
        String left = new BigDecimal(balance).subtract(new BigDecimal("600")).setScale(2).toPlainString();
        assertEquals(left, send.getSharedPreferences("mchb", 0).getString("balance", ""));
        // newestLetterOf returns the last match in list order, so the offer just published is
        // found only if new letters are added at the end.
        JSONObject letter = LoanData.newestLetterOf("M10001");
        assertEquals("600", letter.getString("flimit"));
        assertEquals("伙伴急用", letter.getString("remarks"));

        // it lists first among my lent-out loans
        LoanHistoryActivity history = Robolectric.buildActivity(LoanHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.rc_loan_list);
        // The test waits for both the adapter count and laid-out children, because status reads
        // child views and getChildAt returns null before layout.
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        assertEquals("正常借出", status(rows, 0));
        rows.getChildAt(0).performClick();
        Intent cancelIntent = shadowOf(history).getNextStartedActivity();
        // An open offer opens the cancel screen rather than a borrower detail.
        assertEquals(JieChuCancel.class.getName(), cancelIntent.getComponent().getClassName());

        // its detail shows, and cancelling changes its state
        JieChuCancel cancel = Robolectric.buildActivity(JieChuCancel.class, cancelIntent).setup().get();
        TestSupport.waitUntil(() -> text(cancel, R.id.tv_amount).length() > 0);
        assertEquals("600", text(cancel, R.id.tv_amount));
        assertEquals("伙伴急用", text(cancel, R.id.tv_beizhu));
        cancel.findViewById(R.id.tv_cancel).performClick();
        // The cancel button hides once the cancel succeeds; the test waits for that before
        // checking the toast and fstate "2".
        TestSupport.waitUntil(() -> cancel.findViewById(R.id.tv_cancel).getVisibility() == View.GONE);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", LoanData.byId("letters", letter.getString("id")).getString("fstate"));

        LoanHistoryActivity again = Robolectric.buildActivity(LoanHistoryActivity.class).setup().get();
        RecyclerView rows2 = again.findViewById(R.id.rc_loan_list);
        // The reopened history shows the same offer first, now cancelled, and tapping it still
        // opens the cancel screen, with the statu extra saying cancelled.
        TestSupport.waitUntil(() -> rows2.getChildCount() > 0);
        assertEquals("已取消", status(rows2, 0));
        rows2.getChildAt(0).performClick();
        Intent cancelled = shadowOf(again).getNextStartedActivity();
        assertEquals(JieChuCancel.class.getName(), cancelled.getComponent().getClassName());
        assertEquals("已取消", cancelled.getStringExtra("statu"));
    }

    @Test
    public void borrowedOfferOpensItsBorrowerDetail() {
        LoanHistoryActivity history = Robolectric.buildActivity(LoanHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.rc_loan_list);
        TestSupport.waitUntil(() -> rows.getChildCount() > 0);
        // pos stays -1 when no laid-out row is in application or completed, and the test then
        // fails at the click. Earlier tests in the JVM can change which rows exist, which is why
        // both states and both borrower names are accepted.
        int pos = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("借出申请中".equals(status(rows, i)) || "借出完成".equals(status(rows, i))) {
                pos = i;
                break;
            }
        }
        rows.getChildAt(pos).performClick();
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertNotNull(detailIntent);
        assertEquals(JieChuDetail.class.getName(), detailIntent.getComponent().getClassName());
        JieChuDetail detail = Robolectric.buildActivity(JieChuDetail.class, detailIntent).setup().get();
        TestSupport.waitUntil(() -> text(detail, R.id.name_text).length() > 0);
        String borrower = text(detail, R.id.name_text);
        assertEquals(true, borrower.equals("李伙伴") || borrower.equals("王伙伴"));
        assertEquals(true, text(detail, R.id.time_text).endsWith("天"));
    }

    @Test
    public void formRulesRefuseBadInput() {
        SendLoanActivity send = Robolectric.buildActivity(SendLoanActivity.class).setup().get();
        // The call count must be unchanged at the end, showing that every refusal happens on the
        // device before any request.
        int calls = TestSupport.backend().calls.size();
        // Each case is amount, rate, note and expected toast. 499 is under the 500 minimum, 999999
        // exceeds the balance, "abc" is not a number, 0.02 and 0.11 fall outside the 0.03 to 0.1
        // rate range, and the empty note is refused.
        String[][] cases = {
                {"499", "0.05", "备注", "金额不能小于500！"},
                {"999999", "0.05", "备注", "超过可用余额！"},
                {"abc", "0.05", "备注", "金额输入格式不正确！"},
                {"600", "0.02", "备注", "费率需在0.03~0.1之间"},
                {"600", "0.11", "备注", "费率需在0.03~0.1之间"},
                {"600", "0.1", "", "请输入备注！"},
        };
        for (String[] c : cases) {
            fill(send, c[0], c[1], c[2]);
            send.findViewById(R.id.sendLoan_text).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // 500 and 0.03 sit exactly on the lower bounds, yet the only refusal left is the unticked
        // agreement, which shows both bounds are inclusive.
        fill(send, "500", "0.03", "备注");
        ((CheckBox) send.findViewById(R.id.checkBox)).setChecked(false);
        send.findViewById(R.id.sendLoan_text).performClick();
        assertEquals("请先同意任你贷使用协议！", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, TestSupport.backend().calls.size());
    }

    private static void fill(SendLoanActivity send, String amount, String rate, String note) {
        ((EditText) send.findViewById(R.id.amount_edit)).setText(amount);
        ((EditText) send.findViewById(R.id.rate_edit)).setText(rate);
        // The note field starts disabled and edit_text enables it; it is clicked only while
        // disabled, so later fills on the same screen don't click it again.
        EditText noteEdit = send.findViewById(R.id.note_edit);
        if (!noteEdit.isEnabled()) {
            send.findViewById(R.id.edit_text).performClick();
        }
        noteEdit.setText(note);
        ((CheckBox) send.findViewById(R.id.checkBox)).setChecked(true);
    }

    /**
     * Reads the status from a laid-out child, so i counts visible children, not adapter positions.
     */
    private static String status(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_status)).getText().toString();
    }
}
