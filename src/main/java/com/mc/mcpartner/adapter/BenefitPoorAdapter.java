/*
 * Shows one row per entry of a JSON array of rate-difference profit records. Seven text views are
 * filled from fixed keys, with no formatting beyond a 元 suffix on the two money amounts.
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

public class BenefitPoorAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getView read it directly.
     */
    private JSONArray jsonArray;

    private Context context;

    public BenefitPoorAdapter(Context context, JSONArray jsonArray) {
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
        // The position doubles as the row id, while getItem returns no item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates only when no recycled view is passed in; otherwise the holder stored as the tag
        // supplies the seven views.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_benefit_poor, null);
            holder = new ViewHolder();
            holder.tv_isZhitui = (TextView) convertView.findViewById(R.id.tv_isZhitui);
            holder.tv_benefitName = (TextView) convertView.findViewById(R.id.tv_benefitName);
            holder.tv_belongsName = (TextView) convertView.findViewById(R.id.tv_belongsName);
            holder.tv_validAmount = (TextView) convertView.findViewById(R.id.tv_validAmount);
            holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            holder.tv_benefitPoor = (TextView) convertView.findViewById(R.id.tv_benefitPoor);
            holder.tv_benefit = (TextView) convertView.findViewById(R.id.tv_benefit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each value is read as a string. A missing key gives null from getString, and string
        // concatenation turns a null amount into the text null元.
        holder.tv_isZhitui.setText(jsonArray.getJSONObject(position).getString("isZhiTui"));
        holder.tv_benefitName.setText(jsonArray.getJSONObject(position).getString("name"));
        holder.tv_belongsName.setText(jsonArray.getJSONObject(position).getString("zhiTuiName"));
        holder.tv_validAmount.setText(jsonArray.getJSONObject(position).getString("effectiveMonthBenefit") + "元");
        holder.tv_level.setText(jsonArray.getJSONObject(position).getString("rate"));
        holder.tv_benefitPoor.setText(jsonArray.getJSONObject(position).getString("rateDifference"));
        holder.tv_benefit.setText(jsonArray.getJSONObject(position).getString("poorFenRun")+"元");
        return convertView;
    }

    /**
     * Holds a row's seven text views and is stored as the row view's tag.
     */
    private class ViewHolder {
        private TextView tv_isZhitui;
        private TextView tv_level;
        private TextView tv_benefitName;
        private TextView tv_belongsName;
        private TextView tv_validAmount;
        private TextView tv_benefitPoor;
        private TextView tv_benefit;
    }
}
