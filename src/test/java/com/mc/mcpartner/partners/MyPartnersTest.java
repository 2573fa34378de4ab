/*
 * Drives the 我的伙伴 screens under Robolectric after a login, checking what they render against the
 * backend's partner data and which activities they start. The tests build each screen through
 * open, which binds the intent to the activity class and runs it through setup. Each test then
 * waits on adapter or text state before asserting, because the rows and counters appear only once
 * the screen has applied its responses. lastCall searches the recorded backend calls from the
 * newest back, so an assertion sees the parameters of the latest request for an action. The dial
 * test changes the backend's partners section and puts it back in a finally block, so later tests
 * see the default.
 */
package com.mc.mcpartner.partners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.MyFriends;
import com.mc.mcpartner.activity.MyFriendsDetail;
import com.mc.mcpartner.activity.MyFriendsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的伙伴: counters and top three, the full list with search and sort orders, a partner's detail, dialing. */
@RunWith(RobolectricTestRunner.class)
public class MyPartnersTest {

    @Before
    public void setUp() {
        // Runs before every test, so each activity built in a test body finds a login already in
        // place.
        TestSupport.login();
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setClass fills in the component on the caller's own intent, so extras put on it
        // beforehand, such as type, reach the activity; the intent passed in is changed in place.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // returned activity has its layout inflated and its onCreate work started.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View parent, int id) {
        // The cast is unchecked: the id must name a TextView inside parent, or the lookup fails
        // with ClassCastException or NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String name(ListView list, int position) {
        // Asks the adapter for a freshly built row with no recycled view, then reads its tv_name;
        // position must be below the adapter's count.
        return text(list.getAdapter().getView(position, null, list), R.id.tv_name);
    }

    private static Backend.Call lastCall(String action) {
        List<Backend.Call> calls = TestSupport.backend().calls;
        // Walks backwards so the newest matching call wins; for example, after two
        // getAllMembersPartnerII pages the call with page=2 is returned.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (action.equals(calls.get(i).param("action"))) {
                return calls.get(i);
            }
        }
        // Fails the test instead of returning null when no recorded call has this action.
        throw new AssertionError("no call " + action);
    }

    @Test
    public void summaryShowsCountersAndTopThreeAndMoreOpensTheList() {
        MyFriends activity = open(MyFriends.class, new Intent().putExtra("type", 0));
        ListView list = activity.findViewById(R.id.lv_friends);
        // The condition needs both the adapter and the new-partner counter reading 2, so the
        // counters below are read only after the summary response has reached the screen.
        TestSupport.waitUntil(() -> list.getAdapter() != null && "2".equals(text(activity.getWindow().getDecorView(), R.id.newPartner_text)));
        View screen = activity.getWindow().getDecorView();
        assertEquals("1557200.50", text(screen, R.id.mCount_text));
        assertEquals("19838200.50", text(screen, R.id.count_text));
        assertEquals("12", text(screen, R.id.allPartner_text));
        assertEquals("9", text(screen, R.id.zhitui_text));
        // Only three rows are expected here, in this fixed order, although the full list in the
        // next test holds at least 12.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("郑浩", name(list, 0));
        assertEquals("李明", name(list, 1));
        assertEquals("孙丽", name(list, 2));

        // ll_frdetail is the entry that opens the full list: it must start MyFriendsDetail with
        // the same type extra the summary was opened with.
        activity.findViewById(R.id.ll_frdetail).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFriendsDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
    }

    @Test
    public void fullListSearchesAndKeepsTheChosenOrderWhenLoadingMore() {
        MyFriendsDetail activity = open(MyFriendsDetail.class, new Intent().putExtra("type", 0));
        ListView list = activity.findViewById(R.id.lv_friends);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("郑浩", name(list, 0));

        // onLoadMore is called directly with no pull gesture; the second page is appended, so the
        // count grows from 10 to 12.
        activity.onLoadMore(null);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
        // isOn=0 is what the paging request carries in the default 刷卡量 order.
        assertEquals("0", lastCall("getAllMembersPartnerII").param("isOn"));

        // 注册时间排序 replaces the rows, newest first, and the next page keeps that order
        activity.findViewById(R.id.zhuceOrder_layout).performClick();
        // A count back at 10 with 赵强 first shows the rows were replaced by a new first page rather
        // than appended to.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 10 && "赵强".equals(name(list, 0)));
        assertEquals("陈晨", name(list, 1));
        activity.onLoadMore(null);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
        Backend.Call more = lastCall("getAllMembersPartnerII");
        // The next page must keep isOn=1 and ask for page 2; 郑浩, first in the default order, lands
        // last at index 11 in this one.
        assertEquals("1", more.param("isOn"));
        assertEquals("2", more.param("page"));
        assertEquals("郑浩", name(list, 11));

        // search matches names among the loaded rows; clearing restores them all
        EditText search = activity.findViewById(R.id.search_edit);
        // Filtering works on the rows already loaded and is asserted with no wait: 李 matches two
        // of the 12 names, and the clear icon appears.
        search.setText("李");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_img).getVisibility());
        // The space in the query is ignored, so "王 芳" matches 王芳.
        search.setText("王 芳");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王芳", name(list, 0));
        // clear_img empties the query and hides itself, bringing back all 12 loaded rows.
        activity.findViewById(R.id.clear_img).performClick();
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.clear_img).getVisibility());

        // back to 刷卡量排序
        activity.findViewById(R.id.shuakaOrder_layout).performClick();
        // Switching back reloads from the first page: 10 rows, 郑浩 first again, and isOn back at 0.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 10 && "郑浩".equals(name(list, 0)));
        assertEquals("0", lastCall("getAllMembersPartnerII").param("isOn"));
    }

    @Test
    public void partnerOpensItsDetailWithLevelTotalsAndHistory() {
        MyFriendsDetail list = open(MyFriendsDetail.class, new Intent().putExtra("type", 0));
        ListView lv = list.findViewById(R.id.lv_friends);
        TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 10);
        // The row at position 1 is clicked; its listener must pass that row's JSON as the
        // jsonString extra, here carrying merId M20001.
        lv.getAdapter().getView(1, null, lv).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MyFriendsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("M20001", JSONObject.parseObject(intent.getStringExtra("jsonString")).getString("merId"));

        // The captured intent goes straight to open, so the detail screen gets exactly the extras
        // the list produced.
        MyFriendsDetailActivity detail = open(MyFriendsDetailActivity.class, intent);
        View screen = detail.getWindow().getDecorView();
        ListView history = detail.findViewById(R.id.zftListView);
        // The texts below are asserted only once the history adapter is set, and the
        // getAllMembersDetails request must name the same merId.
        TestSupport.waitUntil(() -> history.getAdapter() != null);
        assertEquals("李明", text(screen, R.id.tv_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.level_img).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.noAuthen_text).getVisibility());
        assertEquals("本月新增商户：12", text(screen, R.id.newMerchant_text));
        assertEquals("8人", text(screen, R.id.otherPartner_text));
        assertEquals("2025-03-02", text(screen, R.id.time_text));
        assertEquals("5236800.00元", text(screen, R.id.zftAllMoney_text));
        assertEquals("46人", text(screen, R.id.zftAllMerchant_text));
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("M20001", lastCall("getAllMembersDetails").param("merId"));

        // Tapping the total expands the zftMoneyDetail breakdown.
        detail.findViewById(R.id.zftAllMoney_layout).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zftMoneyDetail_layout).getVisibility());
    }

    @Test
    public void dialOpensTheDialerOnlyWhenTheServerAllowsPhones() {
        MyFriends activity = open(MyFriends.class, new Intent().putExtra("type", 1));
        ListView list = activity.findViewById(R.id.lv_friends);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // Tapping the phone icon in a freshly built row shows a confirm dialog instead of dialing
        // at once.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("拨打电话：13910000001", text(dialog.getWindow().getDecorView(), R.id.message_text));
        // Confirming starts ACTION_DIAL, not ACTION_CALL, with the number as a tel: URI.
        dialog.findViewById(R.id.sure_text).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13910000001", dial.getDataString());

        // With showPhone false, the phone icon shows a toast and starts nothing; the finally block
        // sets it back to true so the change does not carry into later tests.
        TestSupport.backend().section("partners").put("showPhone", false);
        try {
            // A new activity is built so its rows are fetched after showPhone was changed.
            MyFriends again = open(MyFriends.class, new Intent().putExtra("type", 2));
            ListView list2 = again.findViewById(R.id.lv_friends);
            TestSupport.waitUntil(() -> list2.getAdapter() != null);
            list2.getAdapter().getView(0, null, list2).findViewById(R.id.iv_phone).performClick();
            assertEquals("暂不支持", ShadowToast.getTextOfLatestToast());
            assertTrue(shadowOf(again).getNextStartedActivity() == null);
        } finally {
            TestSupport.backend().section("partners").put("showPhone", true);
        }
    }
}
