/*
 * Hosts FindFragment in a bare Activity and checks that it shows the user's balance and credit
 * from the backend. It then checks that the withdraw button passes the shown balance on in the yue
 * extra.
 */
package com.mc.mcpartner.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.fragment.FindFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mc.mcpartner.wallet.WalletViews.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void showsTheWalletAndPassesTheBalanceToWithdraw() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FindFragment fragment = new FindFragment();
        // commitNow attaches the fragment synchronously, so getView is already non-null on the
        // next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        String balance = WalletViews.user().getString("balance");
        // The balance loads asynchronously, so credit is asserted only once the balance is shown.
        TestSupport.waitUntil(() -> balance.equals(text(view, R.id.tv_yue)));
        assertEquals(WalletViews.user().getString("credit"), text(view, R.id.jifen_text));

        view.findViewById(R.id.btn_tixian).performClick();
        Intent withdraw = shadowOf(host).getNextStartedActivity();
        // The extra must carry the balance string exactly as stored, which is also what
        // TiXianTest's open() passes.
        assertEquals(balance, withdraw.getStringExtra("yue"));
    }
}
