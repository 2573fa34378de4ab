/*
 * Robolectric tests for the merchant screens: the MyMerchantActivity summary and its top three,
 * paging and the update action on AllMerchantActivity, MerchantDetailActivity, and the older
 * MyMerchant screen. Each test logs in, opens activities with extras, waits for the asynchronous
 * replies, and then checks the shown text and the parameters of the latest backend call for an
 * action. Rows are rendered straight from the adapter, so these checks never lay out the list.
 */
package com.mc.mcpartner.partners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.AllMerchantActivity;
import com.mc.mcpartner.activity.MerchantDetailActivity;
import com.mc.mcpartner.activity.MyMerchant;
import com.mc.mcpartner.activity.MyMerchantActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 我的商户: counters and top three, all merchants paged by volume with 更新数据, a merchant's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyMerchantsTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row by calling the adapter with a null convertView, so no measure or layout
     * of the list is needed.
     */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * Newest-first scan on "action" alone; throws AssertionError if no call matches.
     */
    private static Backend.Call lastCall(String action) {
        List<Backend.Call> calls = TestSupport.backend().calls;
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (action.equals(calls.get(i).param("action"))) {
                return calls.get(i);
            }
        }
        throw new AssertionError("no call " + action);
    }

    @Test
    public void summaryShowsCountersAndTopThreeAndOpensAMerchant() {
        // Type 1 must make getMyMerchants ask for postype "POS" and getMyMerchantSun ask for type
        // "D". chant_text reading "4" marks that the counters have arrived.
        MyMerchantActivity activity = open(MyMerchantActivity.class, new Intent().putExtra("type", 1));
        ListView list = activity.findViewById(R.id.listView);
        View screen = activity.getWindow().getDecorView();
        TestSupport.waitUntil(() -> list.getAdapter() != null && "4".equals(text(screen, R.id.chant_text)));
        assertEquals("862000.80", text(screen, R.id.mCount_text));
        assertEquals("1", text(screen, R.id.mChant_text));
        assertEquals("0", text(screen, R.id.dayNewMerchant_text));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("金鼎酒楼", row(list, 0, R.id.tv_merchantName));
        // Amounts are shown in the form they are returned, so this screen shows "512000.8" while
        // the counter above shows "862000.80".
        assertEquals("￥512000.8", row(list, 0, R.id.tv_merchantAmount));
        assertEquals("POS", lastCall("getMyMerchants").param("postype"));
        assertEquals("D", lastCall("getMyMerchantSun").param("type"));

        // Clicking row 1 starts MerchantDetailActivity, and that very intent is opened to check
        // the detail fields.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantDetailActivity.class.getName(), intent.getComponent().getClassName());
        MerchantDetailActivity detail = open(MerchantDetailActivity.class, intent);
        View d = detail.getWindow().getDecorView();
        assertEquals("海鲜大排档", text(d, R.id.tv_merchantName));
        assertEquals("店铺：海鲜大排档(浦东店)", text(d, R.id.tv_storeName));
        assertEquals("机具编码：P00010020", text(d, R.id.tv_machineNumber));
        assertEquals("本月T0交易额：￥160800.0", text(d, R.id.tv_monthT0Amount));

        // The all-merchants entry forwards the same "type".
        activity.findViewById(R.id.ll_allMerchant).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllMerchantActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(1, all.getIntExtra("type", -1));
    }

    @Test
    public void cachedTopThreeOpensItsRowBeforeTheReply() {
        MyMerchantActivity first = open(MyMerchantActivity.class, new Intent().putExtra("type", 2));
        ListView firstList = first.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> firstList.getAdapter() != null);

        // The second instance is clicked without waiting for any reply, so row 1 must already be
        // filled from what the first open loaded.
        MyMerchantActivity again = open(MyMerchantActivity.class, new Intent().putExtra("type", 2));
        ListView list = again.findViewById(R.id.listView);
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(again).getNextStartedActivity();
        assertEquals("悦享茶饮", JSONObject.parseObject(intent.getStringExtra("json")).getString("merchant"));
    }

    @Test
    public void allMerchantsPageByVolumeAndUpdateReloads() {
        // Pages hold 10 rows: 10, then 13, then the end toast with the count still 13.
        AllMerchantActivity activity = open(AllMerchantActivity.class, new Intent().putExtra("type", 0));
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("鲜果时光", row(list, 0, R.id.tv_merchantName));
        assertEquals("本月交易额：￥152300", row(list, 0, R.id.tv_merchantAmount));
        assertEquals("总交易额：￥1067100", row(list, 0, R.id.tv_allAmount));

        activity.onLoadMore(null);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 13);
        activity.onLoadMore(null);
        TestSupport.waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, list.getAdapter().getCount());

        // Position 12 is the last of the 13 rows.
        shadowOf(list).performItemClick(12);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("花语花店", JSONObject.parseObject(intent.getStringExtra("json")).getString("merchant"));

        // 更新数据 folds the uncounted trades in and reloads from page 1
        activity.findViewById(R.id.tv_record).performClick();
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已更新"));
        // The update action goes to members.do, not to the path that lists merchants.
        Backend.Call update = lastCall("unAutoMyMerchants");
        assertEquals("/McangPartner/members.do", update.path);
        // Waits for the reload to be back at 10 rows with the latest getMyMerchants asking for
        // page 1. The test then checks that row 9 shows the updated amount.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 10 && "1".equals(lastCall("getMyMerchants").param("page")));
        assertEquals("本月交易额：￥5000.5", row(list, 9, R.id.tv_merchantAmount));

        // nothing left to fold in: the server's message only
        activity.findViewById(R.id.tv_record).performClick();
        // When there is nothing new, only the server's message toast appears and the list keeps
        // its 10 rows.
        TestSupport.waitUntil(() -> "暂无新数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void olderMerchantScreenReadsTheConfiguredHost() {
        // This screen queries device.do with merId M10001. chant_text reading "19" marks that its
        // reply has arrived, and rows show a goods name with a count in brackets.
        MyMerchant activity = Robolectric.buildActivity(MyMerchant.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        TestSupport.waitUntil(() -> "19".equals(text(screen, R.id.chant_text)));
        assertEquals("/McangPartner/device.do", lastCall("getMyMerchantSun").path);
        assertEquals("M10001", lastCall("getMyMerchantSun").param("merId"));
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("QPOS(13)", row(list, 0, R.id.goods_text));
    }
}
