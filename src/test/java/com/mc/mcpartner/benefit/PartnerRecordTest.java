/*
 * Checks the trade record screen for two record types and the adapter's activation mode. The
 * screen takes an int type extra, sends a letter code for it with the merchant id, and lists
 * monthly rows; rows are kept, so the next visit shows them at once. A type without rows replaces
 * the list with a no-data message. The adapter test builds its rows by hand and needs no backend.
 */
package com.mc.mcpartner.benefit;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.PartnerRecordActivity;
import com.mc.mcpartner.adapter.PartnerRecordAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** 交易记录: the partners' monthly trade amounts by partner type, and the activation rows of the adapter. */
@RunWith(RobolectricTestRunner.class)
public class PartnerRecordTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /**
     * The int type extra decides the request's type code: 0 goes out as X and 2 as H in the tests
     * below.
     */
    private static PartnerRecordActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartnerRecordActivity.class);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(PartnerRecordActivity.class, intent).setup().get();
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMonthlyAmountsAndKeepsThemForTheNextVisit() {
        PartnerRecordActivity activity = open(0);
        ListView list = activity.findViewById(R.id.listView);
        // The adapter is null until the first rows arrive, so the wait checks for it before
        // counting three rows.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("交易记录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("交易数据", rowText(list, 0, R.id.type_text));
        assertEquals("2026年12月", rowText(list, 0, R.id.time_text));
        assertEquals("486000.00元", rowText(list, 0, R.id.money_text));
        Backend.Call last = TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1);
        // Type 0 is sent as X together with the logged-in merchant id M10001.
        assertEquals("X", last.param("type"));
        assertEquals("M10001", last.param("merId"));

        // the next visit shows the cached rows before its request returns
        PartnerRecordActivity again = open(0);
        ListView cached = again.findViewById(R.id.listView);
        // Asserted without waiting: the three rows must already be there after setup, before the
        // new request can answer.
        assertEquals(3, cached.getAdapter().getCount());
    }

    @Test
    public void typeWithoutRecordsShowsNoData() {
        PartnerRecordActivity activity = open(2);
        // The message view may not exist until the empty response is handled, so the wait checks
        // for null first.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.resp_text) != null
                && "暂时没有相关数据！".equals(((TextView) activity.findViewById(R.id.resp_text)).getText().toString()));
        // Once the no-data message shows, the list view is no longer in the layout.
        assertNull(activity.findViewById(R.id.listView));
        assertEquals("H", TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1).param("type"));
    }

    @Test
    public void activationRowsShowCountsWithoutTheLabel() {
        JSONArray rows = new JSONArray();
        JSONObject row = new JSONObject();
        row.put("month", "202611");
        row.put("trans", "351000.00");
        row.put("activeNum", "4");
        rows.add(row);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // In "active" mode the adapter shows activation counts instead of amounts.
        list.setAdapter(new PartnerRecordAdapter(RuntimeEnvironment.getApplication(), rows, "active"));
        View view = list.getAdapter().getView(0, null, list);
        // activeNum 4 renders as 4户 in the money field.
        assertEquals("4户", ((TextView) view.findViewById(R.id.money_text)).getText().toString());
        assertEquals("2026年11月", ((TextView) view.findViewById(R.id.time_text)).getText().toString());
        // The six-digit month value is shown with 年 and 月, and the type label is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.type_text).getVisibility());
    }
}
