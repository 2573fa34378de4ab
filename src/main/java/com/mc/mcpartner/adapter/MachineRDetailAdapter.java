/*
 * Lists the terminal numbers of one transfer record by showing the deviceId of each object in a
 * JSON array. Only the count and the views carry data: getItem returns null and every item id is
 * 0.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;

/**
 * 调拨记录中的机具号列表
 */
public class MachineRDetailAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;

    public MachineRDetailAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_machine_r_detail, parent, false);
        }
        // The text view is looked up again on every bind, since no holder is cached on the row.
        TextView number_text = convertView.findViewById(R.id.number_text);
        number_text.setText(jsonArray.getJSONObject(position).getString("deviceId"));
        return convertView;
    }
}
