/*
 * Lists notifications from a JSON array, one object per row, showing its title, content and time.
 * A row is inflated only when no recycled view is offered; its three text views are then cached in
 * a holder kept as the view's tag. Later binds only read the object at that position and set the
 * three texts.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;

/**
 * 通知列表：标题、内容、时间
 */
public class NotificationAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public NotificationAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // The array must be non-null, because size() is called on it directly.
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, null);
            holder = new ViewHolder();
            holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
            holder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The object is fetched once and read three times.
        JSONObject item = jsonArray.getJSONObject(position);
        holder.title_text.setText(item.getString("title"));
        holder.content_text.setText(item.getString("content"));
        holder.time_text.setText(item.getString("time"));
        return convertView;
    }

    private class ViewHolder {
        private TextView title_text, content_text, time_text;
    }
}
