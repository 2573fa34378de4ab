/*
 * Lists loan market offers from a JSON array, each row showing miUName, remarks, and flimit after
 * a ￥ sign. When the array is null, the list shows five identical sample rows with fixed texts
 * instead, because getCount reports 5 and getView fills in the fixed texts.
 */
package com.mc.mcpartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;

/**
 * 任你贷市场列表。没有数据时（null）显示样例行。
 */
public class SendLoanAdapter extends BaseAdapter {
    private JSONArray jsonArray;

    public SendLoanAdapter(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // This null check and the one in getView must agree: a null array yields exactly 5 sample
        // rows, while an empty non-null array yields none.
        return jsonArray == null ? 5 : jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_loan, null);
        }
        TextView name_text = (TextView) convertView.findViewById(R.id.name_text);
        TextView note_text = (TextView) convertView.findViewById(R.id.note_text);
        TextView amount_text = (TextView) convertView.findViewById(R.id.amount_text);
        // The three views are looked up on every bind, so a recycled row works in either branch.
        if (jsonArray == null) {
            name_text.setText("米仓伙伴");
            note_text.setText("日利率0.05%");
            amount_text.setText("￥500");
        } else {
            name_text.setText(jsonArray.getJSONObject(position).getString("miUName"));
            note_text.setText(jsonArray.getJSONObject(position).getString("remarks"));
            amount_text.setText("￥" + jsonArray.getJSONObject(position).getString("flimit"));
        }
        return convertView;
    }
}
