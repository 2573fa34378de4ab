/*
 * Robolectric tests for two coin flows: a partner spends coins to apply for machines, and an
 * approver allocates devices to an application. The tests read and change the backend data that
 * TestSupport holds. setUp logs in, keeps a live handle on the first account user plus a copy of
 * it, and opens the "mchb" preferences. Tests seed a balance there, click through ApplyForActivity
 * or ApplyForDbActivity, and then check toasts, the message dialog, the preferences and the
 * backend's "machines" rows. Because the account row outlives each test, restoreAccount copies the
 * two coin fields back from the copy.
 */
package com.mc.mcpartner.machines;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.ApplyForActivity;
import com.mc.mcpartner.activity.ApplyForDbActivity;
import com.mc.mcpartner.activity.MachineRecordActivity;
import com.mc.mcpartner.util.MibiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Exchanging coins for machines, and the approver allocating machines to an application. */
@RunWith(RobolectricTestRunner.class)
public class MibiApplyTest {

    /**
     * The live backend row, not a copy, so coin deductions the app makes through the backend can
     * be asserted on it directly.
     */
    private JSONObject user;
    /**
     * Taken before any test action; teardown reads only "micion" and "micoinpos" back from it.
     */
    private JSONObject saved;
    /**
     * The app's preferences file; the tests write the coin balance the screen starts from into it,
     * and later read the balance the screen wrote back.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        TestSupport.login();
        user = TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0);
        // Cloned here rather than in teardown, so the copy holds the values from before the test.
        saved = (JSONObject) user.clone();
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE);
    }

    @After
    public void restoreAccount() {
        // the account is shared with the other areas' tests
        user.put("micion", saved.get("micion"));
        // Only the two coin fields are put back; other account fields are left as the test leaves
        // them.
        user.put("micoinpos", saved.get("micoinpos"));
    }

    /**
     * Thin alias for Ui.text, so assertions stay short.
     */
    private static String text(View root, int id) {
        return Ui.text(root, id);
    }

    @Test
    public void applyingLowersTheCoinBalanceByWhatWasUsed() {
        // The account's "micion" is read as a count of units, and the preference balance is seeded
        // as that count times MibiUtil.QPOSMibi. For example, with 5 units and a QPOSMibi of Q,
        // the balance is 5Q, two tv_add clicks consume 2Q, and 3Q is left.
        int units = user.getIntValue("micion");
        sp.edit().putString("micoin", units * MibiUtil.QPOSMibi + "").commit();
        Intent intent = new Intent().putExtra("goodsName", "支付通").putExtra("goodsId", "G2001");
        ApplyForActivity activity = Robolectric.buildActivity(ApplyForActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // Submitting while the count is still zero gives the enter-a-quantity toast, and no apply
        // is sent.
        activity.findViewById(R.id.tv_sureApplyFor).performClick();
        assertEquals("请输入兑换数量！", ShadowToast.getTextOfLatestToast());
        // Each tv_add click adds one unit, so two clicks must show a spend of 2 × QPOSMibi and a
        // remainder of (units − 2) × QPOSMibi.
        activity.findViewById(R.id.tv_add).performClick();
        activity.findViewById(R.id.tv_add).performClick();
        assertEquals(2 * MibiUtil.QPOSMibi + "", text(root, R.id.tv_consumeMicoin));
        assertEquals("剩余米币：" + (units - 2) * MibiUtil.QPOSMibi, text(root, R.id.tv_leftMicoin));
        ((TextView) activity.findViewById(R.id.et_acceptPhone)).setText("1390013");
        // A 7-digit phone number is refused with the format toast. Only the 11-digit number set
        // next gets past that check.
        activity.findViewById(R.id.tv_sureApplyFor).performClick();
        assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.et_acceptPhone)).setText("13900139001");
        // A valid submission must lower the balance by the same two units in the preferences and
        // in the backend account row, and must add an apply that names accepter M10002 with number
        // 2.
        activity.findViewById(R.id.tv_sureApplyFor).performClick();
        assertEquals("申请成功，等待审批", Ui.message());
        assertEquals((units - 2) * MibiUtil.QPOSMibi + "", sp.getString("micoin", ""));
        assertEquals(units - 2, user.getIntValue("micion"));
        // The test expects the new apply at index 0 of "applies".
        JSONObject apply = TestSupport.backend().section("machines").getJSONArray("applies").getJSONObject(0);
        assertEquals("M10002", apply.getString("accepterId"));
        assertEquals(2, apply.getIntValue("number"));
        // Confirming the success dialog is what finishes the activity.
        Ui.messageDialog().findViewById(R.id.sure_text).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyingBeyondTheBalanceResetsTheCount() {
        // For this POS goods the test seeds "micoinpos", not "micoin", and each unit costs
        // MibiUtil.POSMibi.
        sp.edit().putString("micoinpos", "300").commit();
        Intent intent = new Intent().putExtra("goodsName", "海科融通POS").putExtra("goodsId", "G2002");
        ApplyForActivity activity = Robolectric.buildActivity(ApplyForActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_add).performClick();
        // One unit leaves 300 − POSMibi. The second click must exceed the balance, so the test
        // relies on 2 × POSMibi being more than 300; the screen then shows the not-enough toast
        // and resets the count to "0".
        assertEquals("剩余米币：" + (300 - MibiUtil.POSMibi), text(activity.getWindow().getDecorView(), R.id.tv_leftMicoin));
        activity.findViewById(R.id.tv_add).performClick();
        assertEquals("米币数量不足！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.et_machineNumber));
    }

    @Test
    public void approvingAllocatesExactlyTheRequestedDevicesAndIsRecorded() {
        // Ui.data compares the values as strings, so the apply's id is looked up as "1" while the
        // intent carries the int 1.
        JSONObject apply = Ui.data("applies", "id", "1");
        // "number" 2 is the device count the screen requires before it will approve.
        Intent intent = new Intent().putExtra("number", 2).putExtra("goodsName", "支付通").putExtra("id", 1);
        ApplyForDbActivity activity = Robolectric.buildActivity(ApplyForDbActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.lv_machine);
        // The device list loads asynchronously, so the adapter is polled for until it appears.
        TestSupport.waitUntil(() -> listView.getAdapter() != null);
        int inactive = listView.getAdapter().getCount();
        assertTrue(inactive >= 3);

        // Approving with nothing selected gives the needs-2 toast.
        activity.findViewById(R.id.tv_dbMachine).performClick();
        assertEquals("需要2台机具才可调拨", ShadowToast.getTextOfLatestToast());
        // Device numbers are captured before selection so that, after approval, their backend rows
        // can be found by deviceId.
        String first = text(Ui.row(listView, 0), R.id.tv_machineNumber);
        String second = text(Ui.row(listView, 1), R.id.tv_machineNumber);
        Ui.row(listView, 0).findViewById(R.id.ll_machineNumber).performClick();
        Ui.row(listView, 1).findViewById(R.id.ll_machineNumber).performClick();
        // The third pick is refused with the at-most-2 toast, and the counter still reads 2 of 2.
        Ui.row(listView, 2).findViewById(R.id.ll_machineNumber).performClick();
        assertEquals("最多选择2台", ShadowToast.getTextOfLatestToast());
        assertEquals("需要2台，已选2台", text(activity.getWindow().getDecorView(), R.id.tv_selectedNumber));

        // Approval sets the apply's status to 1 and reassigns both picked devices' merId to
        // accepter M10002.
        activity.findViewById(R.id.tv_dbMachine).performClick();
        assertEquals("审批成功，机具已调拨", Ui.message());
        assertEquals(1, apply.getIntValue("status"));
        assertEquals("M10002", device(first).getString("merId"));
        assertEquals("M10002", device(second).getString("merId"));

        // The record screen must list this transfer first, with quantity "x2". Clicking rangle_img
        // loads that record's nested device list, whose first row is the first picked device.
        MachineRecordActivity records = Robolectric.buildActivity(MachineRecordActivity.class).setup().get();
        ListView recordList = records.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> recordList.getAdapter() != null);
        View row = Ui.row(recordList, 0);
        assertEquals("张伙伴调拨给李伙伴-米币交易", text(row, R.id.name_text));
        assertEquals("x2", text(row, R.id.number_text));
        row.findViewById(R.id.rangle_img).performClick();
        ListView devices = row.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> devices.getAdapter() != null);
        assertEquals(first, text(Ui.row(devices, 0), R.id.number_text));
    }

    @Test
    public void approvingTwiceIsRefused() {
        JSONObject apply = JSONObject.parseObject("{\"id\":901,\"merId\":\"M10003\",\"accepterId\":\"M10001\",\"goodId\":\"G2002\","
                + "\"goodName\":\"海科融通POS\",\"number\":1,\"applyName\":\"王伙伴\",\"applyPhone\":\"13900139002\","
                + "\"accepterName\":\"张伙伴\",\"accepterPhone\":\"13800138000\",\"status\":1,\"createTime\":\"2026-12-02 10:00:00\"}");
        TestSupport.backend().section("machines").getJSONArray("applies").add(apply);
        Intent intent = new Intent().putExtra("number", 1).putExtra("goodsName", "海科融通POS").putExtra("id", 901);
        ApplyForDbActivity activity = Robolectric.buildActivity(ApplyForDbActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.lv_machine);
        TestSupport.waitUntil(() -> listView.getAdapter() != null);
        String id = text(Ui.row(listView, 0), R.id.tv_machineNumber);
        Ui.row(listView, 0).findViewById(R.id.ll_machineNumber).performClick();
        // Approving is refused in the message dialog, the picked device keeps merId M10001, and
        // the activity stays open.
        activity.findViewById(R.id.tv_dbMachine).performClick();
        assertEquals("该申请不能审批", Ui.message());
        assertEquals("M10001", device(id).getString("merId"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Returns the backend "devices" row with this deviceId, or null if there is none.
     */
    private static JSONObject device(String id) {
        return Ui.data("devices", "deviceId", id);
    }
}
