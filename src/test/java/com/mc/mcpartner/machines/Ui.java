package com.mc.mcpartner.machines;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;


/** Small view and data look-ups for this area's tests. */
final class Ui {

    private Ui() {
    }

    /** Row i of a list, laid out the way the screen would lay it out. */
    static View row(ListView listView, int i) {
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 4000);
        return listView.getChildAt(i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the app's message dialog (MyDialog) and gives it. */
    static Dialog messageDialog() {
        TestSupport.waitUntil(() -> TestSupport.dialog() != null);
        return TestSupport.dialog();
    }

    static String message() {
        return text(messageDialog().getWindow().getDecorView(), R.id.message_text);
    }

    /** The row of a list in the stand-in's "machines" data. */
    static JSONObject data(String list, String key, String value) {
        for (Object o : TestSupport.backend().section("machines").getJSONArray(list)) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
