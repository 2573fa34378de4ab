/*
 * Exercises the address book screens against the backend's machines section, where the addresses
 * under test belong to merchant M10001. Each test starts AddressActivity and captures the Intent
 * it fires for EditAddressActivity. It builds that activity from the Intent, then checks both the
 * UI and the stored JSON the screens change through their requests. The helpers find rows by
 * visible name and read addresses from the backend on every call, so they reflect the latest
 * writes. Tests that add or remove entries in the shared array either delete them again or restore
 * the array in a finally block.
 */
package com.mc.mcpartner.machines;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.AddressActivity;
import com.mc.mcpartner.activity.EditAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses: add one with the city picker, edit it, set the default, delete it; pick one. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /**
     * Returns M10001's addresses in backend order; the tests read index 0 as the default and the
     * last index as the newest. The list is rebuilt on each call but holds the backend's own
     * JSONObject instances, so a held entry sees later changes.
     */
    static List<JSONObject> addresses() {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : TestSupport.backend().section("machines").getJSONArray("addresses")) {
            if ("M10001".equals(((JSONObject) o).getString("merId"))) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    private static View row(ListView listView, int i) {
        return Ui.row(listView, i);
    }

    private static String text(View root, int id) {
        return Ui.text(root, id);
    }

    @Test
    public void addWithCityPickerAfterEmptyFieldMessages() {
        int before = addresses().size();
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        // Waits until the list shows as many rows as the backend holds, so row 0 lines up with
        // addresses().get(0).
        TestSupport.waitUntil(() -> listView.getAdapter().getCount() == before);
        assertEquals("Y", addresses().get(0).getString("isDefault"));
        assertEquals(addresses().get(0).getString("address"), text(row(listView, 0), R.id.address_text));

        list.findViewById(R.id.addAddress_text).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The add screen receives the current address count as its "size" extra.
        assertEquals(before, next.getIntExtra("size", -1));
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, next).setup().get();

        // Each submit checks one field in order: name, then phone presence, then phone format
        // (seven digits are refused, eleven pass), then address. The backend count must stay
        // unchanged throughout.
        edit.findViewById(R.id.submit_text).performClick();
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.name_edit)).setText("刘收货");
        edit.findViewById(R.id.submit_text).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.phone_edit)).setText("1390013");
        edit.findViewById(R.id.submit_text).performClick();
        assertEquals("手机号格式不对！", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.phone_edit)).setText("13900139088");
        edit.findViewById(R.id.submit_text).performClick();
        assertEquals("请输入地址！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, addresses().size());

        // The area picker opens one dialog per level. Each loop pass finds the wanted item's index
        // in the latest dialog and clicks it, and the next pass reads the dialog that click
        // opened.
        edit.findViewById(R.id.area_layout).performClick();
        for (String pick : new String[]{"广东省", "深圳市", "南山区"}) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListView items = dialog.getListView();
            int i = 0;
            while (!pick.equals(items.getAdapter().getItem(i))) {
                i++;
            }
            shadowOf(dialog).clickOnItem(i);
        }
        // The area text joins the three picks with no separator, and the stored address is that
        // prefix followed by the street.
        assertEquals("广东省深圳市南山区", text(edit.getWindow().getDecorView(), R.id.area_text));
        ((TextView) edit.findViewById(R.id.address_edit)).setText("科技园北路8号");
        edit.findViewById(R.id.submit_text).performClick();
        // The edit screen finishes only after its request completes, so the checks below see the
        // saved data.
        TestSupport.waitUntil(edit::isFinishing);

        // The new address is appended at index before, is not the default, and is handed back with
        // result code 1 and its phone.
        assertEquals(before + 1, addresses().size());
        JSONObject added = addresses().get(before);
        assertEquals("广东省深圳市南山区科技园北路8号", added.getString("address"));
        assertEquals("N", added.getString("isDefault"));
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("13900139088", shadowOf(edit).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void editSetDefaultDeleteAndPick() {
        // a spare address of this test's own
        TestSupport.backend().section("machines").getJSONArray("addresses").add(JSONObject.parseObject(
                "{\"id\":\"ADT\",\"merId\":\"M10001\",\"name\":\"临时\",\"phone\":\"13900139077\",\"address\":\"浙江省杭州市西湖区文三路1号\",\"isDefault\":\"N\"}"));
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rowOf(listView, "临时") != null);

        // edit
        rowOf(listView, "临时").findViewById(R.id.edit_layout).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("ADT", next.getStringExtra("id"));
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, next).setup().get();
        assertEquals("更新地址", text(edit.getWindow().getDecorView(), R.id.submit_text));
        ((TextView) edit.findViewById(R.id.address_edit)).setText("文二路2号");
        edit.findViewById(R.id.submit_text).performClick();
        TestSupport.waitUntil(edit::isFinishing);
        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        // Only the street field was filled, so the stored address becomes that text alone.
        assertEquals("文二路2号", find("ADT").getString("address"));

        // set default: the old default is unset
        String oldDefault = addresses().get(0).getString("name");
        JSONObject old = addresses().get(0);
        rowOf(listView, "临时").findViewById(R.id.default_layout).performClick();
        // The checkbox turns on once the request returns, and the old default's flag must have
        // been cleared to N.
        TestSupport.waitUntil(() -> checked(rowOf(listView, "临时")));
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", find("ADT").getString("isDefault"));
        assertEquals("N", old.getString("isDefault"));

        // the default cannot be deleted while there are others
        rowOf(listView, "临时").findViewById(R.id.delete_layout).performClick();
        assertEquals("默认地址不能删除！", Ui.message());
        assertNotNull(find("ADT"));

        // once another is default again, it is deleted
        rowOf(listView, oldDefault).findViewById(R.id.default_layout).performClick();
        TestSupport.waitUntil(() -> !checked(rowOf(listView, "临时")));
        rowOf(listView, "临时").findViewById(R.id.delete_layout).performClick();
        TestSupport.waitUntil(() -> rowOf(listView, "临时") == null);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(find("ADT"));

        // picker mode returns the tapped address
        Intent pick = new Intent().putExtra("title", "请选择地址");
        AddressActivity picker = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        ListView pickList = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> pickList.getAdapter().getCount() > 0);
        row(pickList, 0).findViewById(R.id.address_layout).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(old.getString("address"), shadowOf(picker).getResultIntent().getStringExtra("address"));
    }

    @Test
    public void deletingTheOnlyAddressEmptiesTheList() {
        // Works on the live backend array, with a copy restored in finally so later tests see
        // every address again.
        List<Object> all = TestSupport.backend().section("machines").getJSONArray("addresses");
        List<Object> saved = new ArrayList<>(all);
        List<JSONObject> mine = addresses();
        // Removes every M10001 address but the first, leaving one row; other merchants' entries
        // are untouched.
        all.removeAll(mine.subList(1, mine.size()));
        try {
            AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
            ListView listView = list.findViewById(R.id.listView);
            TestSupport.waitUntil(() -> listView.getAdapter().getCount() == 1);
            row(listView, 0).findViewById(R.id.delete_layout).performClick();
            // The delete goes through the confirmation dialog's sure button, and the list must
            // drop to zero rows.
            TestSupport.dialog().findViewById(R.id.sure_text).performClick();
            TestSupport.waitUntil(() -> listView.getAdapter().getCount() == 0);
        } finally {
            all.clear();
            all.addAll(saved);
        }
    }

    /**
     * Returns the first row whose name_text equals the name, or null. The waits use this to detect
     * a row appearing or disappearing, so names must be unique among the shown rows.
     */
    private static View rowOf(ListView listView, String name) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = row(listView, i);
            if (name.equals(text(row, R.id.name_text))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The row's checkBox reflects whether that address is the default.
     */
    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.checkBox)).isChecked();
    }

    /**
     * Looks up an M10001 address by id in the backend; returns null once it has been deleted.
     */
    private static JSONObject find(String id) {
        for (JSONObject a : addresses()) {
            if (id.equals(a.getString("id"))) {
                return a;
            }
        }
        return null;
    }
}
