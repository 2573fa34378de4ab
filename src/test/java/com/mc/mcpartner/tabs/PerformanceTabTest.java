/*
 * Drives the performance tab, whose ViewPager holds a daily and a monthly page, each a
 * RecyclerView inside a SmartRefreshLayout. The daily page is expected to load ten rows, then two
 * more on the next load-more, and then to report that nothing is left. The text helper reads one
 * row's field by creating and binding a holder itself, so assertions don't depend on which rows
 * are laid out.
 */
package com.mc.mcpartner.tabs;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTabTest {

    private static String text(RecyclerView list, int position, int id) {
        // A holder of view type 0 is created and bound to the position, so the text comes from the
        // adapter's binding for that row even when the row is not on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyAndMonthlyFiguresPageByTen() {
        TestSupport.login();
        MainActivity activity = TestSupport.main(R.id.find_layout);
        ViewPager pager = activity.findViewById(R.id.vp_performance);
        // Both pages must be attached before their lists can be looked up.
        TestSupport.waitUntil(() -> pager.getChildCount() == 2);

        RecyclerView daily = (RecyclerView) pager.getChildAt(0).findViewById(R.id.rv_performance);
        TestSupport.waitUntil(() -> daily.getAdapter().getItemCount() == 10);
        assertEquals("2026-12-17", text(daily, 0, R.id.tv_time));
        assertEquals("52000.00元", text(daily, 0, R.id.tv_allAmount));
        assertEquals("3个", text(daily, 0, R.id.tv_qposNumber));

        SmartRefreshLayout refresh = (SmartRefreshLayout) pager.getChildAt(0).findViewById(R.id.srl_performance);
        // autoLoadMore fires the load-more callback; the second page returns only 2 rows, for 10 +
        // 2 = 12 in all.
        refresh.autoLoadMore();
        TestSupport.waitUntil(() -> daily.getAdapter().getItemCount() == 12);
        // A third load finds nothing more, so only the toast changes and the count stays at 12.
        refresh.autoLoadMore();
        TestSupport.waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, daily.getAdapter().getItemCount());

        SlidingTabLayout tabs = activity.findViewById(R.id.tl_performance);
        ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView month = (RecyclerView) pager.getChildAt(1).findViewById(R.id.rv_performance);
        TestSupport.waitUntil(() -> month.getAdapter().getItemCount() == 3);
        assertEquals("2026-12", text(month, 0, R.id.tv_time));
        assertEquals("1260000.00元", text(month, 0, R.id.tv_allAmount));
    }
}
