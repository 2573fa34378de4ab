package com.mc.mcpartner.points;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Small look-ups shared by the coin and points tests: stand-in data, calls, rows, dialogs and popups. */
final class PointsViews {

    private PointsViews() {
    }

    static JSONObject points() {
        return TestSupport.backend().section("points");
    }

    /**
     * Keeps what the coin and points tests change at the stand-in (the points data, the user's
     * balances, the machine area's orders, applications and devices); running the result puts
     * it back, so other tests find the seed data.
     */
    static Runnable keepStandInState() {
        JSONObject p = points();
        JSONObject m = TestSupport.backend().section("machines");
        JSONObject u = user();
        String savedPoints = p.toJSONString();
        String savedMachines = m.toJSONString();
        String savedUser = u.toJSONString();
        return () -> {
            synchronized (TestSupport.backend()) {
                p.clear();
                p.putAll(com.alibaba.fastjson.JSON.parseObject(savedPoints));
                JSONObject machines = com.alibaba.fastjson.JSON.parseObject(savedMachines);
                for (String key : new String[]{"orders", "applies", "devices", "allos"}) {
                    if (machines.containsKey(key)) {
                        m.put(key, machines.get(key));
                    }
                }
                JSONObject user = com.alibaba.fastjson.JSON.parseObject(savedUser);
                for (String key : new String[]{"credit", "balance", "micion", "micoinpos", "micoinScanCode", "payPwd"}) {
                    u.put(key, user.get(key));
                }
            }
        };
    }

    static android.content.SharedPreferences sp() {
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("mchb", android.content.Context.MODE_PRIVATE);
    }

    static JSONObject user() {
        return TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0);
    }

    /** The first row of the stand-in list whose key has the value. */
    static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The calls with this action (a "*.do" call) or path ending, oldest first. */
    static List<Backend.Call> calls(String action) {
        Backend b = TestSupport.backend();
        List<Backend.Call> out = new ArrayList<>();
        synchronized (b) {
            for (Backend.Call c : b.calls) {
                if (action.equals(c.param("action")) || c.path.endsWith(action)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row views built by the list's adapter, as the list would show them. */
    static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    static int rows(ListView listView) {
        return listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
    }

    /** Lays the screen out as a 1080x1920 window would, so pagers and recycler views fill. */
    static void layout(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The list of the pager page whose fragment was given an argument containing the text. */
    static ListView page(android.support.v4.app.FragmentActivity activity, String argPart) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && f.getArguments().toString().contains(argPart)) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** Whether a dialog with this message is showing. */
    static boolean dialogShown(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.isShowing() ? (TextView) d.findViewById(R.id.message_text) : null;
            if (text != null && text.getText().toString().startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    /** A view in the topmost shown window that has it, popups included. */
    static View window(int id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && roots.get(i).isShown()) {
                return v;
            }
        }
        return null;
    }
}
