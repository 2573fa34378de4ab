/*
 * Covers the machine list and device allocation screens for merchant M10001, comparing what they
 * show with counts taken from the backend's devices array. The allocation test works in the third
 * tab of MachineActivity. It selects a device, feeds a partner back as a simulated activity result
 * and confirms. It then checks that the backend moved the device to M10003, what request was sent,
 * and the record MachineRecordActivity lists.
 */
package com.mc.mcpartner.machines;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.DbPartnerActivity;
import com.mc.mcpartner.activity.MachineActivity;
import com.mc.mcpartner.activity.MachineRecordActivity;
import com.mc.mcpartner.activity.MyMachinesActivity;
import com.mc.mcpartner.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My machines, and allocating inactive devices to a partner. */
@RunWith(RobolectricTestRunner.class)
public class AllocationTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void myMachinesListsEachGoodsTypeAndOpensTheProgressPage() {
        MyMachinesActivity activity = Robolectric.buildActivity(MyMachinesActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> listView.getAdapter() != null);
        // Two goods types are listed, and the first row's count is X followed by the number of
        // G2001 devices M10001 owns in the backend.
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("支付通", Ui.text(Ui.row(listView, 0), R.id.goods_text));
        assertEquals("X" + owned("G2001"), Ui.text(Ui.row(listView, 0), R.id.goodsNumber_text));

        activity.findViewById(R.id.tv_record).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The record link opens a WebViewActivity whose url ends with the list page path and the
        // merId.
        assertTrue(web.getStringExtra("url").endsWith("page/Hpos_list.html?merId=M10001"));

        // Clicking the second row starts the next screen with that row's goods name as its title.
        listView.performItemClick(Ui.row(listView, 1), 1, 0);
        assertEquals("海科融通POS", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void pickDevicesAndPartnerThenAllocate() {
        MachineActivity activity = Robolectric.buildActivity(MachineActivity.class,
                new Intent().putExtra("title", "支付通").putExtra("merId", "M10001").putExtra("goodsId", "G2001")).setup().get();
        View page = activity.getWindow().getDecorView();
        // The total reads 0 until the counts arrive, so a non-zero value shows they have loaded.
        TestSupport.waitUntil(() -> !"0".equals(Ui.text(page, R.id.allMachine_text)));
        assertEquals(String.valueOf(owned("G2001")), Ui.text(page, R.id.allMachine_text));
        // The inactive count in the header sets how many rows the third tab must list.
        int inactive = Integer.parseInt(Ui.text(page, R.id.noActive_text));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(2);
        View root = tab.getView();
        ListView listView = root.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == inactive);
        assertEquals(View.VISIBLE, root.findViewById(R.id.db_layout).getVisibility());

        // Send is checked in order: first a device must be selected, then a partner.
        root.findViewById(R.id.send_text).performClick();
        assertEquals("请选择机具！", ShadowToast.getTextOfLatestToast());
        String deviceId = Ui.text(Ui.row(listView, 0), R.id.number_text);
        Ui.row(listView, 0).performClick();
        assertEquals("已选1台", Ui.text(root, R.id.count_text));
        root.findViewById(R.id.send_text).performClick();
        assertEquals("请选择调拨人！", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.choosePartner_text).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DbPartnerActivity.class.getName(), pick.getComponent().getClassName());
        // The partner picker is not run. Its result, code 2 with name and phone, is delivered
        // directly, and the button then shows the name with the middle four phone digits masked.
        shadowOf(activity).receiveResult(pick, 2, new Intent().putExtra("name", "王伙伴").putExtra("phone", "13900139002"));
        assertEquals("王伙伴 139****9002", Ui.text(root, R.id.choosePartner_text));

        root.findViewById(R.id.send_text).performClick();
        assertEquals("确定要调拨吗？", Ui.message());
        Ui.messageDialog().findViewById(R.id.sure_text).performClick();
        // The backend sets the device's merId to the receiving partner's id, which marks the
        // request as finished.
        TestSupport.waitUntil(() -> "M10003".equals(Ui.data("devices", "deviceId", deviceId).getString("merId")));
        assertEquals("调拨成功", Ui.message());
        // The most recent allo call must go to allo.do and carry postype X.
        assertEquals("allo.do", lastCall().path.substring(lastCall().path.lastIndexOf('/') + 1));
        assertEquals("X", lastCall().param("postype"));
        // The allocated device leaves the inactive list and the selection count resets to zero.
        TestSupport.waitUntil(() -> listView.getAdapter().getCount() == inactive - 1);
        assertEquals("已选0台", Ui.text(root, R.id.count_text));

        MachineRecordActivity records = Robolectric.buildActivity(MachineRecordActivity.class).setup().get();
        ListView recordList = records.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> recordList.getAdapter() != null);
        assertEquals("张伙伴调拨给王伙伴", Ui.text(Ui.row(recordList, 0), R.id.name_text));
        assertEquals("13900139002", Ui.text(Ui.row(recordList, 0), R.id.phone_text));
    }

    /**
     * Scans the recorded calls from newest to oldest for action allo, so the latest one wins;
     * returns null when there is none.
     */
    private static backend.Backend.Call lastCall() {
        java.util.List<backend.Backend.Call> calls = TestSupport.backend().calls;
        for (int i = calls.size() - 1; i >= 0; i--) {
            if ("allo".equals(calls.get(i).param("action"))) {
                return calls.get(i);
            }
        }
        return null;
    }

    /**
     * Counts backend devices owned by M10001 with the given goodsId, so expected numbers follow
     * whatever the seed data holds.
     */
    private static int owned(String goodsId) {
        int n = 0;
        for (Object o : TestSupport.backend().section("machines").getJSONArray("devices")) {
            JSONObject d = (JSONObject) o;
            if ("M10001".equals(d.getString("merId")) && goodsId.equals(d.getString("goodsId"))) {
                n++;
            }
        }
        return n;
    }
}
