/*
 * Follows machine trades for one goods item through MicoinTradeActivity. It covers the applicant's
 * own list, a re-application through ApplyForActivity, and the approver's tab, where one
 * application is refused and another approved by allotting a device in ApplyForDbActivity.
 * Outcomes are checked against the applies array in the backend's machines section and against the
 * user's micion. rowOf finds rows by phone and status text, so the test does not depend on row
 * order. A Runnable taken in setUp is run in tearDown to restore the state the test changes.
 */
package com.mc.mcpartner.points;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.ApplyForActivity;
import com.mc.mcpartner.activity.ApplyForDbActivity;
import com.mc.mcpartner.activity.MicoinTradeActivity;
import com.mc.mcpartner.util.MibiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mc.mcpartner.points.PointsViews.dialogShown;
import static com.mc.mcpartner.points.PointsViews.find;
import static com.mc.mcpartner.points.PointsViews.layout;
import static com.mc.mcpartner.points.PointsViews.page;
import static com.mc.mcpartner.points.PointsViews.row;
import static com.mc.mcpartner.points.PointsViews.rows;
import static com.mc.mcpartner.points.PointsViews.sp;
import static com.mc.mcpartner.points.PointsViews.text;
import static com.mc.mcpartner.points.PointsViews.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinTradeTest {

    /**
     * Kept from setUp and read again after requests: the applies size is expected to grow on this
     * same object.
     */
    private JSONObject machines;
    private Runnable restore;

    @Before
    public void setUp() {
        TestSupport.login();
        // micoin is set from the backend count, so the screens start from a balance that matches
        // it.
        sp().edit().putString("micoin", user().getIntValue("micion") * MibiUtil.QPOSMibi + "").apply();
        machines = TestSupport.backend().section("machines");
        restore = PointsViews.keepStandInState();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    private static JSONObject apply(int id) {
        // Fetches the section anew on each call and returns the application whose id field equals
        // the given number as text.
        return find(TestSupport.backend().section("machines").getJSONArray("applies"), "id", String.valueOf(id));
    }

    /** The row of the list that shows the application with this phone and status text. */
    private static View rowOf(ListView list, String phone, String status) {
        // endsWith lets the phone text hold more than the number; with no match the result is
        // null, so a click on it fails with NullPointerException.
        for (int i = 0; i < rows(list); i++) {
            View row = row(list, i);
            if (text(row, R.id.tv_applyForPhone).endsWith(phone) && text(row, R.id.tv_applyForStatus).equals(status)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void applicationsAndApprovalsListAndTheirActionsChangeTheState() {
        // MibiOptionAdapter opens the trades of one goods item
        Intent intent = new Intent().putExtra("goodsName", "支付通").putExtra("goodsId", "G1805221004581004");
        MicoinTradeActivity screen = Robolectric.buildActivity(MicoinTradeActivity.class, intent).setup().get();
        layout(screen);
        // Pages are found by their position argument; the wait needs at least two rows in the
        // applicant's own list.
        TestSupport.waitUntil(() -> page(screen, "position=0") != null && rows(page(screen, "position=0")) >= 2);
        ListView mine = page(screen, "position=0");
        View refused = rowOf(mine, "13900139001", "已拒绝");
        // A refused application offers re-application and hides the refuse action.
        assertEquals(View.VISIBLE, refused.findViewById(R.id.tv_ApplyForAgain).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.tv_refuse).getVisibility());

        // re-apply: the application screen sends a new application for the same goods
        int coins = user().getIntValue("micion");
        int applies = machines.getJSONArray("applies").size();
        // Re-applying must start ApplyForActivity with the same goods id.
        refused.findViewById(R.id.tv_ApplyForAgain).performClick();
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals("G1805221004581004", again.getStringExtra("goodsId"));
        ApplyForActivity apply = Robolectric.buildActivity(ApplyForActivity.class, again).setup().get();
        ((EditText) apply.findViewById(R.id.et_machineNumber)).setText("1");
        ((EditText) apply.findViewById(R.id.et_acceptPhone)).setText("13900139001");
        // Applying for 1 machine puts a new application at index 0 of applies with status 0 and
        // takes one micion from the user.
        apply.findViewById(R.id.tv_sureApplyFor).performClick();
        TestSupport.waitUntil(() -> dialogShown("申请成功，等待审批"));
        assertEquals(applies + 1, machines.getJSONArray("applies").size());
        assertEquals(0, machines.getJSONArray("applies").getJSONObject(0).getIntValue("status"));
        assertEquals(coins - 1, user().getIntValue("micion"));

        // approvals: refuse one, accept another
        ((ViewPager) screen.findViewById(R.id.vp_micoinTrade)).setCurrentItem(1);
        // After the switch to tab 1, layout runs again so the approver's page can be looked up.
        layout(screen);
        TestSupport.waitUntil(() -> page(screen, "position=1") != null && rows(page(screen, "position=1")) >= 2);
        ListView approvals = page(screen, "position=1");
        View toRefuse = rowOf(approvals, "13900139001", "待审批");
        assertEquals(View.VISIBLE, toRefuse.findViewById(R.id.tv_accept).getVisibility());
        // Refusing application 203 must set its status to 2.
        toRefuse.findViewById(R.id.tv_refuse).performClick();
        TestSupport.waitUntil(() -> dialogShown("已拒绝"));
        assertEquals(2, apply(203).getIntValue("status"));

        // Accepting 204 starts the allotment screen with the application's id and its requested
        // number, 1.
        rowOf(approvals, "13900139002", "待审批").findViewById(R.id.tv_accept).performClick();
        Intent accept = shadowOf(screen).getNextStartedActivity();
        assertEquals(204, accept.getIntExtra("id", 0));
        assertEquals(1, accept.getIntExtra("number", 0));
        ApplyForDbActivity allot = Robolectric.buildActivity(ApplyForDbActivity.class, accept).setup().get();
        ListView devices = allot.findViewById(R.id.lv_machine);
        TestSupport.waitUntil(() -> rows(devices) > 0);
        // One device is chosen and tv_dbMachine submits it; approval sets the application's status
        // to 1.
        row(devices, 0).findViewById(R.id.ll_machineNumber).performClick();
        allot.findViewById(R.id.tv_dbMachine).performClick();
        TestSupport.waitUntil(() -> dialogShown("审批成功"));
        assertEquals(1, apply(204).getIntValue("status"));
    }
}
