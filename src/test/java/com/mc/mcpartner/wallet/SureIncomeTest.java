/*
 * Checks SureIncomeActivity's paged list of monthStatistics entries and its offline message. The
 * first page holds 10 rows, each autoLoadMore adds a page until every entry is shown, and one more
 * load gives a no-more-data toast. Rows open BenefitPoorActivity or MonthBenefitActivity depending
 * on their entry. The second test removes the active network in ConnectivityManager so that the
 * screen writes its failure text into resp_text.
 */
package com.mc.mcpartner.wallet;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.BenefitPoorActivity;
import com.mc.mcpartner.activity.MonthBenefitActivity;
import com.mc.mcpartner.activity.SureIncomeActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.mc.mcpartner.wallet.WalletViews.row;
import static com.mc.mcpartner.wallet.WalletViews.rows;
import static com.mc.mcpartner.wallet.WalletViews.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SureIncomeTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void pagesLoadOnScrollAndARowOpensItsDetailByType() {
        SureIncomeActivity a = Robolectric.buildActivity(SureIncomeActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        // The waits below need between 21 and 30 entries, because pages of 10 give 10 rows, then
        // 20, then all of them.
        int all = WalletViews.wallet().getJSONArray("monthStatistics").size();
        TestSupport.waitUntil(() -> rows(list) == 10);
        JSONObject first = WalletViews.wallet().getJSONArray("monthStatistics").getJSONObject(0);
        // Row 0 must match the first entry, so the rows follow backend order.
        assertEquals(first.getString("money"), text(row(list, 0), R.id.tv_income));
        assertEquals(first.getString("orderId"), text(row(list, 0), R.id.tv_incomeCode));

        refresh.autoLoadMore();
        TestSupport.waitUntil(() -> rows(list) == 20);
        refresh.autoLoadMore();
        TestSupport.waitUntil(() -> rows(list) == all);
        refresh.autoLoadMore();
        // A load past the end adds no rows and only shows a toast.
        TestSupport.waitUntil(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(all, rows(list));

        // typeId 1 opens the benefit detail, typeId 2 the month benefit, with the row's id and type
        row(list, 0).findViewById(R.id.tv_incomeDetail).performClick();
        // Row 0 is expected to be typeId 1 and row 1 typeId 2 in the backend data.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BenefitPoorActivity.class.getName(), detail.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(first.getIntValue("id"), detail.getIntExtra("id", -1));
        assertEquals(first.getString("type"), detail.getStringExtra("title"));
        row(list, 1).findViewById(R.id.tv_incomeDetail).performClick();
        assertEquals(MonthBenefitActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheListPlaceShowsWhy() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SureIncomeActivity a = Robolectric.buildActivity(SureIncomeActivity.class).setup().get();
        // resp_text may not exist until the failure is handled, so it is checked for null before
        // its text is read.
        TestSupport.waitUntil(() -> a.findViewById(R.id.resp_text) != null && text(a.getWindow().getDecorView(), R.id.resp_text).length() > 0);
        assertEquals("网络连接失败！", text(a.getWindow().getDecorView(), R.id.resp_text));
    }
}
