/*
 * Binds a fastjson JSONArray to list rows, one row per element, filling the id, creation date,
 * name and address text fields from that element's keys. Each row's text views are looked up once
 * and kept in a view holder stored as the row view's tag, so recycled rows skip the lookups.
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

public class MyShenlingAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes made to the same array show up after the list is
     * told its data changed.
     */
    private JSONArray jsonArray;

    public MyShenlingAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;

    }

    @Override
    public int getCount() {
        // Row count comes straight from the array, so an empty array gives an empty list.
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

        ViewHolder holder;

        // Inflation and lookups happen only when the list has no recycled row to hand over;
        // otherwise the holder saved in the tag is reused.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_shenling_layout, null);
            holder = new ViewHolder();
            holder.id_text = (TextView) convertView.findViewById(R.id.id_text);
            holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
            holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
            holder.address_text = (TextView) convertView.findViewById(R.id.address_text);
            holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bound field is set on every call because a recycled row still shows the values of
        // the element it displayed before.
        holder.id_text.setText(jsonArray.getJSONObject(position).getString("id"));
        holder.date_text.setText(jsonArray.getJSONObject(position).getString("createDate"));
        holder.name_text.setText(jsonArray.getJSONObject(position).getString("name"));
        holder.address_text.setText(jsonArray.getJSONObject(position).getString("address"));

        return convertView;
    }



    private class ViewHolder {
        private TextView id_text;
        private TextView date_text;
        private TextView name_text;
        private TextView address_text;
        private TextView status_text;
    }

}
