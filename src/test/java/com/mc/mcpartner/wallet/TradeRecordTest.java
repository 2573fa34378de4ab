/*
 * Checks with Robolectric that the trade record screen's pager tabs list the records held in the
 * backend's wallet section and show their total. Each test builds the activity and uses page() to
 * switch the pager and wait for that tab's fragment. It then waits until the list adapter's row
 * count equals the seed array's size before it reads the total and the first row. Expected values
 * come from the same wallet data the server answers with, read through WalletViews. The second
 * test sets the showpos preference first, expecting the tabs then to read the hposAwards lists and
 * their reward field.
 */
package com.mc.mcpartner.wallet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.TradeRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.mc.mcpartner.wallet.WalletViews.row;
import static com.mc.mcpartner.wallet.WalletViews.rows;
import static com.mc.mcpartner.wallet.WalletViews.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /**
     * Switches the pager, then takes the fragment at the same position in the fragment manager's
     * list, so it waits until that list holds more than index entries; this relies on fragments
     * being added in tab order.
     */
    private static View page(TradeRecordActivity a, int index) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(index);
        TestSupport.waitUntil(() -> a.getSupportFragmentManager().getFragments().size() > index);
        return a.getSupportFragmentManager().getFragments().get(index).getView();
    }

    @Test
    public void eachIncomeTabListsItsRecordsWithTheTotal() {
        TradeRecordActivity a = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        assertEquals("交易单", text(a.getWindow().getDecorView(), R.id.tv_title));

        View first = page(a, 0);
        JSONArray profit = WalletViews.wallet().getJSONObject("awards").getJSONArray("0");
        // Waits rather than asserting at once, in case the list is filled after setup returns;
        // rows() counts 0 while the list has no adapter.
        TestSupport.waitUntil(() -> rows(first.findViewById(R.id.listView)) == profit.size());
        assertEquals("总分润收益", text(first, R.id.tv_desc));
        assertEquals("￥" + sum(profit, "money"), text(first, R.id.tv_amount));
        View row = row(first.findViewById(R.id.listView), 0);
        assertEquals(profit.getJSONObject(0).getString("name"), text(row, R.id.one_text));
        assertEquals("+￥" + profit.getJSONObject(0).getString("money"), text(row, R.id.three_text));

        View active = page(a, 2);
        JSONArray activation = WalletViews.wallet().getJSONObject("awards").getJSONArray("2");
        ListView list = active.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(list) == activation.size());
        assertEquals("总激活收益", text(active, R.id.tv_desc));
        // Activation rows show the record's nickname field, where profit rows show its name field.
        assertEquals(activation.getJSONObject(0).getString("nickname"), text(row(list, 0), R.id.one_text));
    }

    @Test
    public void brandWalletReadsTheWrappedReply() {
        // Stored before the activity is built so that setup already finds showpos 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE)
                .edit().putInt("showpos", 2).commit();
        TradeRecordActivity a = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        View first = page(a, 0);
        JSONArray profit = WalletViews.wallet().getJSONObject("hposAwards").getJSONArray("0");
        TestSupport.waitUntil(() -> rows(first.findViewById(R.id.listView)) == profit.size());
        assertEquals("￥" + sum(profit, "reward"), text(first, R.id.tv_amount));
        assertEquals("HPOS分润", text(row(first.findViewById(R.id.listView), 0), R.id.one_text));
    }

    /**
     * Adds the field over all records as BigDecimal, so no floating-point error enters the total,
     * and formats it with two decimals: money values 12.5 and 3.25 give "15.75", and a single 10
     * gives "10.00". An empty list gives "0.00". setScale without a rounding mode throws
     * ArithmeticException if any value has more than two decimals.
     */
    private static String sum(JSONArray list, String field) {
        java.math.BigDecimal s = java.math.BigDecimal.ZERO;
        for (int i = 0; i < list.size(); i++) {
            s = s.add(list.getJSONObject(i).getBigDecimal(field));
        }
        return s.setScale(2).toPlainString();
    }
}
