/*
 * Lists points records from a JSON array, each row showing the remark, the time and the signed
 * points amount. Rows are inflated against the parent's context only when no recycled view is
 * offered, and the three looked-up text views are kept in a holder set as the view's tag.
 */
package com.mc.mcpartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;

/**
 * 积分记录适配器
 */
public class JifenRecordAdapter extends BaseAdapter {

    private JSONArray jsonArray;

    public JifenRecordAdapter(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // Requires a non-null array, because size() is called on it directly.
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jifen_record, parent, false);
            holder = new ViewHolder();
            holder.tv_jifenRemark = (TextView) convertView.findViewById(R.id.tv_jifenRemark);
            holder.tv_jifenTime = (TextView) convertView.findViewById(R.id.tv_jifenTime);
            holder.tv_jifenNumber = (TextView) convertView.findViewById(R.id.tv_jifenNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = jsonArray.getJSONObject(position);
        holder.tv_jifenRemark.setText(jsonObject.getString("remark"));
        holder.tv_jifenTime.setText(jsonObject.getString("time"));
        //积分为正是获得，为负是消耗
        int integral = jsonObject.getIntValue("integral");
        // Only positive values get an explicit plus sign; negatives already carry their minus and
        // zero shows as is, e.g. 10 gives +10积分, -5 gives -5积分, 0 gives 0积分. A missing integral
        // reads as 0 through getIntValue.
        holder.tv_jifenNumber.setText((integral > 0 ? "+" : "") + integral + "积分");
        return convertView;
    }

    private class ViewHolder {
        TextView tv_jifenRemark, tv_jifenTime, tv_jifenNumber;
    }
}
