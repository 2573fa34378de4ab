/*
 * Tests the older brand menu and the paged detail it opens. A brand row starts MyBenefitDeatail
 * with an intent; the detail loads totals and a first page of ten records, then appends pages on
 * load-more until the backend returns none. A detail whose intent has no url loads nothing and
 * shows the no-data image, and the zhongfu row only shows a toast.
 */
package com.mc.mcpartner.benefit;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.MyBenefit;
import com.mc.mcpartner.activity.MyBenefitDeatail;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older 我的分润 menu and the paged 乐刷 detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyBenefitDetailTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void brandDetailShowsTotalsAndPagesThroughRecords() {
        MyBenefit menu = Robolectric.buildActivity(MyBenefit.class).setup().get();
        // The brand row does not load data itself; it starts the detail, and that intent is reused
        // below so the detail gets the same extras a real tap gives.
        menu.findViewById(R.id.ll_leshua).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MyBenefitDeatail.class.getName(), intent.getComponent().getClassName());

        MyBenefitDeatail detail = Robolectric.buildActivity(MyBenefitDeatail.class, intent).setup().get();
        TestSupport.waitUntil(() -> "73400.00(元)".equals(text(detail, R.id.amount_text)));
        assertEquals("乐刷", text(detail, R.id.tv_title));
        assertEquals("51.91(元)", text(detail, R.id.benefit_text));
        ListView list = detail.findViewById(R.id.listView);
        // The first page holds ten records.
        assertEquals(10, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("9.00", ((TextView) first.findViewById(R.id.benefit_text)).getText().toString());
        assertEquals("0.60%", ((TextView) first.findViewById(R.id.rate_text)).getText().toString());
        // a rate below the cost rate gives no benefit
        View low = list.getAdapter().getView(2, null, list);
        assertEquals("0.00", ((TextView) low.findViewById(R.id.benefit_text)).getText().toString());
        // The list request sends the logged-in phone.
        Backend.Call call = TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1);
        assertEquals(TestSupport.PHONE, call.param("phone"));

        SmartRefreshLayout refresh = detail.findViewById(R.id.refreshLayout);
        // autoLoadMore fires the load-more callback as a pull would; the second page adds two
        // rows, 10 to 12, and the request asks for currentPage 2.
        refresh.autoLoadMore();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("2", TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1).param("currentPage"));
        refresh.autoLoadMore();
        // The third page comes back empty: a toast says so and the count stays at 12.
        TestSupport.waitUntil(() -> "没有更多数据了！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void detailWithoutUrlShowsNoData() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBenefitDeatail.class);
        intent.putExtra("title", "乐刷");
        MyBenefitDeatail detail = Robolectric.buildActivity(MyBenefitDeatail.class, intent).setup().get();
        // With only a title and no url, no request is sent, so the no-data image is visible right
        // after setup and the list is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.noData_img).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void zhongfuRowAnswersLikeTheOtherBrands() {
        MyBenefit menu = Robolectric.buildActivity(MyBenefit.class).setup().get();
        menu.findViewById(R.id.ll_zhongfu).performClick();
        assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());
    }
}
