/*
 * Shows one line per notice from a JSON array, reading only each object's message field into the
 * row's text view; getItem returns the whole object at that position.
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
import com.mc.mcpartner.util.ViewHolder;

/**
 * 通知列表：每行显示一条通知内容(message)
 */
public class NotifyAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;

    public NotifyAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated against the parent without being attached, so the parent's layout
        // params apply; recycled rows skip inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notify, parent, false);
        }
        TextView messageText = ViewHolder.getView(convertView, R.id.message_text);
        messageText.setText(jsonArray.getJSONObject(position).getString("message"));
        return convertView;
    }
}
