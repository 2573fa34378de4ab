/*
 * Tests the deposit warehouse shipment screen and the business leads screen against the backend's
 * machines section. The shipment test holds the backend's stock entry for the first row. That lets
 * it force a shortage mid-flow, restore the count, and then check both the deduction and the
 * stored shipment. The leads test writes the cached credit in the mchb preferences before opening
 * the screen. It uses a high value to reach the claim page and a low one to get the refusal.
 */
package com.mc.mcpartner.machines;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.AddressActivity;
import com.mc.mcpartner.activity.JicunFactoryActivity;
import com.mc.mcpartner.activity.MyBusinessActivity;
import com.mc.mcpartner.activity.MyShenlingActivity;
import com.mc.mcpartner.activity.ShenlingActivity;
import com.mc.mcpartner.fragment.JicunFactoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Deposit warehouse: pick stock and quantities, pick an address, ship; business leads. */
@RunWith(RobolectricTestRunner.class)
public class DepositAndLeadsTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void shipPickedStockToAPickedAddress() {
        JicunFactoryActivity activity = Robolectric.buildActivity(JicunFactoryActivity.class).setup().get();
        // Fragment 0 must be a JicunFactoryFragment. A filled list and noAddress_text going
        // INVISIBLE show that both the stock and an address have loaded.
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(JicunFactoryFragment.class, tab.getClass());
        View root = tab.getView();
        ListView listView = root.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> listView.getAdapter().getCount() > 0
                && root.findViewById(R.id.noAddress_text).getVisibility() == View.INVISIBLE);

        // Sending with no goods checked is refused with a toast.
        root.findViewById(R.id.send_text).performClick();
        assertEquals("请先选择商品！", ShadowToast.getTextOfLatestToast());

        View row = Ui.row(listView, 0);
        // Rows are matched to backend stock by goods name; before is the backend quantity at this
        // point.
        JSONObject stock = Ui.data("stock", "goodsName", Ui.text(row, R.id.goodsName_text));
        int before = stock.getIntValue("number");
        // Checking a row selects one unit, and add_img raises it to 2 only if stock allows, so a
        // single unit in stock stays at 1.
        row.findViewById(R.id.checkBox).performClick();
        Ui.row(listView, 0).findViewById(R.id.add_img).performClick();
        assertEquals(before >= 2 ? "2" : "1", Ui.text(Ui.row(listView, 0), R.id.buyNumber_text));

        root.findViewById(R.id.address_layout).performClick();
        // The address is chosen in a separately built AddressActivity, and its result is handed
        // back with receiveResult the way a real result would arrive.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
        AddressActivity picker = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        ListView addresses = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> addresses.getAdapter().getCount() > 1);
        // The picked row's address comes back in the result Intent and must replace the text in
        // address_text.
        Ui.row(addresses, 1).findViewById(R.id.address_layout).performClick();
        Intent chosen = shadowOf(picker).getResultIntent();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), chosen);
        assertEquals(chosen.getStringExtra("address"), Ui.text(root, R.id.address_text));

        // stock that ran out after the list loaded: the server's reason is shown
        stock.put("number", 0);
        // The send request is refused, and the server's 库存不足 text appears as the toast. The count
        // is then restored so the next send can succeed.
        root.findViewById(R.id.send_text).performClick();
        TestSupport.waitUntil(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        stock.put("number", before);

        root.findViewById(R.id.send_text).performClick();
        TestSupport.waitUntil(() -> "发货成功！".equals(ShadowToast.getTextOfLatestToast()));
        // sent repeats the quantity rule above: with before = 5 the row showed 2, so stock falls
        // to 3 and the shipment records 2.
        int sent = before >= 2 ? 2 : 1;
        assertEquals(before - sent, stock.getIntValue("number"));
        // The newest shipment is the last in the array and must carry the picked address and the
        // per-item quantity.
        JSONArray shipments = TestSupport.backend().section("machines").getJSONArray("shipments");
        JSONObject shipment = shipments.getJSONObject(shipments.size() - 1);
        assertEquals(chosen.getStringExtra("address"), shipment.getString("address"));
        assertEquals(sent, shipment.getJSONArray("data").getJSONObject(0).getIntValue("number"));
    }

    @Test
    public void leadsListAndClaimNeedsCredit() {
        // Credit is read from the mchb preferences, so storing 3200 before opening makes the
        // header show it and lets the claim through.
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).edit().putString("credit", "3200").commit();
        MyBusinessActivity activity = TestSupport.openFromMenu("我的商机", MyBusinessActivity.class);
        ListView listView = activity.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        assertEquals("3200", Ui.text(activity.getWindow().getDecorView(), R.id.jifen_text));
        // Counts backend leads whose stat is S; the list must show exactly that many.
        int open = 0;
        for (Object o : TestSupport.backend().section("machines").getJSONArray("leads")) {
            open += "S".equals(((JSONObject) o).getString("stat")) ? 1 : 0;
        }
        assertEquals(open, listView.getAdapter().getCount());
        String id = Ui.text(Ui.row(listView, 0), R.id.id_text);
        // Claiming passes the lead's id and its phoneNum to ShenlingActivity as extras.
        Ui.row(listView, 0).findViewById(R.id.shenling_text).performClick();
        Intent claim = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShenlingActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(id, claim.getStringExtra("id"));
        assertEquals(Ui.data("leads", "id", id).getString("phoneNum"), claim.getStringExtra("phone"));

        // The more menu is a popup window, and its shenling entry opens MyShenlingActivity.
        activity.findViewById(R.id.more_layout).performClick();
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        more.findViewById(R.id.shenling_text).performClick();
        assertEquals(MyShenlingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A credit of 80 is below the 100 named in the message, so a claim from a freshly built
        // screen is answered with the refusal dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).edit().putString("credit", "80").commit();
        MyBusinessActivity poor = Robolectric.buildActivity(MyBusinessActivity.class).setup().get();
        ListView poorList = poor.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> poorList.getAdapter() != null && poorList.getAdapter().getCount() > 0);
        Ui.row(poorList, 0).findViewById(R.id.shenling_text).performClick();
        assertEquals("您的积分不足100，无法申领，现在去赚取积分吗？", Ui.message());
    }
}
