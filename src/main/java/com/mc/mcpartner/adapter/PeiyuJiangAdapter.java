/*
 * Lists cultivation award rows from a JSON array, one object per row with name, level, amount and
 * bounty. getView inflates a row only when no recycled view is offered, caches its four text views
 * in a private holder kept as the view's tag, and on every bind writes the four fields, appending
 * 元 to the two money values.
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
 * 培育奖明细：伙伴、等级、交易额、培育奖。
 */
public class PeiyuJiangAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;

    public PeiyuJiangAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows instead of failing, so the adapter can be set before any
        // data is loaded.
        return jsonArray == null ? 0 : jsonArray.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_peiyu_jiang, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tv_bounty = (TextView) convertView.findViewById(R.id.tv_bounty);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(jsonArray.getJSONObject(position).getString("name"));
        holder.tv_level.setText(jsonArray.getJSONObject(position).getString("level"));
        // Values are shown as sent with 元 appended; a missing field shows as null元, because
        // concatenating a null string gives the text null.
        holder.tv_amount.setText(jsonArray.getJSONObject(position).getString("amount") + "元");
        holder.tv_bounty.setText(jsonArray.getJSONObject(position).getString("bounty") + "元");
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name, tv_level, tv_amount, tv_bounty;
    }
}
