/*
 * Shows micoin records, each a map with "time", "from" and "number" keys, as rows giving the time,
 * the activated device number and the credited amount. Rows are recycled through a ViewHolder kept
 * as each view's tag, and getItem returns the map at the given position.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.mcpartner.R;

import java.util.List;
import java.util.Map;

public class MiBiAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String,String>> data;

    public MiBiAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_mibi, null);
            holder = new ViewHolder();
            holder.time_text = convertView.findViewById(R.id.time_text);
            holder.from_text = convertView.findViewById(R.id.from_text);
            holder.number_text = convertView.findViewById(R.id.number_text);
            holder.tv_micoin = convertView.findViewById(R.id.tv_micoin);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.time_text.setText(data.get(position).get("time"));
        holder.from_text.setText("激活机具号："+data.get(position).get("from"));
        // The amount is always shown as a gain: a number of "5" appears as "+5". The unit label is
        // also set on every bind.
        holder.number_text.setText("+"+data.get(position).get("number"));
        holder.tv_micoin.setText("米币");
        return convertView;
    }

    /**
     * Holds the child views, looked up once when a row is first inflated.
     */
    private class ViewHolder {
        TextView from_text,time_text,number_text,tv_micoin;
    }
}
