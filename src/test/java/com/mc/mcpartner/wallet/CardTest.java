/*
 * Covers the bank-card screens against the wallet data. CardActivity lists the cards,
 * AddCardActivity adds a card after a bank is picked in CardListActivity, and rows can be made
 * default or deleted through a confirm dialog. Each screen is built separately with Robolectric,
 * and addCard hands intents and results between them by hand. cardsOfUser counts backend cards
 * whose miUId is M10001, and the list length is checked against it. The Runnable returned by
 * WalletViews.keep() in setUp is run in tearDown.
 */
package com.mc.mcpartner.wallet;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.AddCardActivity;
import com.mc.mcpartner.activity.CardActivity;
import com.mc.mcpartner.activity.CardListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.mc.mcpartner.wallet.WalletViews.calls;
import static com.mc.mcpartner.wallet.WalletViews.row;
import static com.mc.mcpartner.wallet.WalletViews.rows;
import static com.mc.mcpartner.wallet.WalletViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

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

    /**
     * Counts backend data, not screen rows, so it shows what the server holds after an add or a
     * delete.
     */
    private static int cardsOfUser() {
        int n = 0;
        for (Object o : WalletViews.wallet().getJSONArray("cards")) {
            n += "M10001".equals(((JSONObject) o).getString("miUId")) ? 1 : 0;
        }
        return n;
    }

    /** Adds a card through AddCardActivity, picking the bank in CardListActivity; returns the add screen. */
    private static AddCardActivity addCard(Intent start, int bank, String number) {
        // start carries the size extra; the first test takes it from CardActivity's intent, and
        // the second test builds its own.
        AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, start).setup().get();
        add.findViewById(R.id.choose_layout).performClick();
        // choose_layout must start an activity for a result; that same intent is used to build the
        // bank list screen.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class, pick.intent).setup().get();
        ListView banks = list.findViewById(R.id.listView);
        // The bank index is passed as both position and id; for example, index 3 is expected to
        // give 中国建设银行 with the code CCB.
        banks.performItemClick(row(banks, bank), bank, bank);
        // Separately built Robolectric activities do not deliver results to each other, so the
        // list's result is passed in by hand.
        shadowOf(add).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ((EditText) add.findViewById(R.id.zBank_edit)).setText("上海张江支行");
        ((EditText) add.findViewById(R.id.bankNumber_edit)).setText(number);
        ((EditText) add.findViewById(R.id.phone_edit)).setText("13800138000");
        // May return before the add request completes, so callers wait on isFinishing or a toast.
        add.findViewById(R.id.addCard_text).performClick();
        return add;
    }

    @Test
    public void listsAddsDeletesAndSetsDefault() {
        // The controller is kept so that the screen can be paused and resumed later to show the
        // new card.
        ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class).setup();
        CardActivity cards = controller.get();
        ListView listView = cards.findViewById(R.id.listView);
        int before = cardsOfUser();
        TestSupport.waitUntil(() -> rows(listView) == before);
        assertEquals("默认卡", text(row(listView, 0), R.id.default_text));

        // add a card: the add screen gets the count, the bank comes from the bank list
        cards.findViewById(R.id.addCard_text).performClick();
        Intent start = shadowOf(cards).getNextStartedActivity();
        // The add screen must receive a count equal to the number of cards shown.
        assertEquals(before, start.getIntExtra("size", -1));
        AddCardActivity add = addCard(start, 3, "6217001234567890");
        assertEquals("中国建设银行", text(add.getWindow().getDecorView(), R.id.bankName_text));
        TestSupport.waitUntil(add::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        // The latest addDepositCard call must carry the code of the picked bank.
        assertEquals("CCB", calls("userApi/addDepositCard", null).get(calls("userApi/addDepositCard", null).size() - 1).param("bank"));

        controller.pause().resume();
        // The new card appears only after the pause and resume above.
        TestSupport.waitUntil(() -> rows(listView) == before + 1);
        // The new card is taken to be the last row.
        int added = rows(listView) - 1;
        // Masked to the first four and last four digits: 6217001234567890 becomes 6217 **** ****
        // 7890.
        assertEquals("6217 **** **** 7890", text(row(listView, added), R.id.bankNumber_text));

        // set it as the default: it moves to the top; then the first card again
        setDefault(listView, added, "6217 **** **** 7890");
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        // The previous default moves down to row 1 and loses its default label.
        assertEquals("设为默认", text(row(listView, 1), R.id.default_text));
        // Sets the card that was first back as the default, moving it from row 1 to the top again.
        setDefault(listView, 1, "6222 **** **** 3334");

        // delete the added card
        row(listView, added).findViewById(R.id.delete_img).performClick();
        assertEquals("确定要删除？", TestSupport.dialogMessage());
        WalletViews.dialogSure();
        // The delete waits until the row count is back to the starting count, and the backend
        // count must then match it.
        TestSupport.waitUntil(() -> rows(listView) == before);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, cardsOfUser());
    }

    private static void setDefault(ListView listView, int position, String number) {
        // The count is kept so that the wait below also rules out a list caught mid-reload.
        int count = rows(listView);
        row(listView, position).findViewById(R.id.default_text).performClick();
        WalletViews.dialogSure();
        // Done when the list is back to full size and the chosen number sits in row 0.
        TestSupport.waitUntil(() -> rows(listView) == count && number.equals(text(row(listView, 0), R.id.bankNumber_text)));
        assertEquals("默认卡", text(row(listView, 0), R.id.default_text));
    }

    @Test
    public void defaultCardAndBadInputAreRefused() {
        CardActivity cards = Robolectric.buildActivity(CardActivity.class).setup().get();
        ListView listView = cards.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(listView) > 0);
        // Row 0 is already the default, so tapping it must show a dialog and send no defaultCard
        // call.
        int defaults = calls("userApi/defaultCard", null).size();
        row(listView, 0).findViewById(R.id.default_text).performClick();
        assertEquals("当前卡已是默认卡", TestSupport.dialogMessage());
        assertEquals(defaults, calls("userApi/defaultCard", null).size());

        // A hand-made intent with size 2 is enough to open the add screen without a list screen.
        Intent start = new Intent().putExtra("size", 2);
        int adds = calls("userApi/addDepositCard", null).size();
        // A six-digit number is refused by the form before any addDepositCard call.
        addCard(start, 0, "622202");
        assertEquals("银行卡号过短！", ShadowToast.getTextOfLatestToast());
        assertEquals(adds, calls("userApi/addDepositCard", null).size());

        // a card that is already bound: the stand-in refuses and the form stays open
        AddCardActivity again = addCard(start, 0, "6222021001112223334");
        // The backend's refusal arrives asynchronously as a toast, and the form must stay open.
        TestSupport.waitUntil(() -> "该银行卡已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }
}
