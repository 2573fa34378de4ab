package com.mc.mcpartner.wallet;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;


import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Small look-ups shared by the wallet tests: stand-in data, calls, rows, dialogs and popups. */
final class WalletViews {

    private WalletViews() {
    }

    static JSONObject wallet() {
        return TestSupport.backend().section("wallet");
    }

    static JSONObject user() {
        return TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0);
    }

    /** Keeps the account's balance and pay password and the wallet data; the returned step puts them back. */
    static Runnable keep() {
        JSONObject user = user();
        String balance = user.getString("balance");
        String payPwd = user.getString("payPwd");
        JSONObject wallet = wallet();
        JSONObject copy = JSON.parseObject(wallet.toJSONString());
        return () -> {
            synchronized (TestSupport.backend()) {
                user.put("balance", balance);
                user.put("payPwd", payPwd);
                wallet.clear();
                wallet.putAll(copy);
            }
        };
    }

    /** The calls whose path ends with the given text and, if given, carry the action. */
    static List<Backend.Call> calls(String pathEnd, String action) {
        Backend b = TestSupport.backend();
        List<Backend.Call> out = new ArrayList<>();
        synchronized (b) {
            for (Backend.Call c : b.calls) {
                if (c.path.endsWith(pathEnd) && (action == null || action.equals(c.param("action")))) {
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

    static void dialogSure() {
        TestSupport.dialog().findViewById(R.id.sure_text).performClick();
    }

    /** A view in the topmost window that has it, popups included. */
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
