/*
 * Checks TiXianRecordActivity's withdrawal list. The last row must match the last backend
 * withdraws entry, with a masked account and the T1 success state, and the getUserWithdraw request
 * must carry merId M10001.
 */
package com.mc.mcpartner.wallet;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.TiXianRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mc.mcpartner.wallet.WalletViews.row;
import static com.mc.mcpartner.wallet.WalletViews.rows;
import static com.mc.mcpartner.wallet.WalletViews.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TiXianRecordTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void listsTheWithdrawalsWithMaskedAccountAndState() {
        // Counted before the screen opens, so get(count) below is the request made by this screen.
        int count = WalletViews.calls("user.do", "getUserWithdraw").size();
        TiXianRecordActivity a = Robolectric.buildActivity(TiXianRecordActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(list) > 0);
        JSONObject last = WalletViews.wallet().getJSONArray("withdraws").getJSONObject(WalletViews.wallet().getJSONArray("withdraws").size() - 1);
        android.view.View row = row(list, rows(list) - 1);
        // The account is masked to its first four and last four digits.
        assertEquals("6222 **** **** 3334", text(row, R.id.wdAccount));
        assertEquals(last.getString("wdAmount"), text(row, R.id.wdAmount));
        assertEquals("T1提现成功", text(row, R.id.wdStat));
        assertEquals("M10001", WalletViews.calls("user.do", "getUserWithdraw").get(count).param("merId"));
    }
}
