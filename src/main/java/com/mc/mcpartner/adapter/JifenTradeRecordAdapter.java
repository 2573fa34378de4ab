/*
 * Shows points trade records from a fastjson array, one row per record, with image, title, time,
 * points spent and a fixed status label. getView reuses rows through a ViewHolder and loads each
 * image with Glide.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.R;

public class JifenTradeRecordAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;

    public JifenTradeRecordAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // One row per element of the array.
        return jsonArray.size();
    }

    /**
     * No item object or stable id is supplied; rows are addressed by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A row is inflated and its views cached only when convertView is null. Otherwise the holder
     * comes from the tag, and all five views are overwritten for the new position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_jifen_trade_record, null);
            holder = new ViewHolder();
            holder.iv_goodsImg = (ImageView) convertView.findViewById(R.id.iv_goodsImg);
            holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
            holder.tv_orderTime = (TextView) convertView.findViewById(R.id.tv_orderTime);
            holder.tv_orderJifen = (TextView) convertView.findViewById(R.id.tv_orderJifen);
            holder.tv_orderStatus = (TextView) convertView.findViewById(R.id.tv_orderStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Glide is bound to the constructor's context. Loading into a reused ImageView replaces
        // any earlier load aimed at that view.
        Glide.with(context).load(jsonArray.getJSONObject(position).getString("image")).into(holder.iv_goodsImg);
        holder.tv_goodsName.setText(jsonArray.getJSONObject(position).getString("title"));
        // The time string is shown exactly as the record holds it, with no formatting here.
        holder.tv_orderTime.setText(jsonArray.getJSONObject(position).getString("time"));
        // Points are shown as spent, with a minus sign before the integral value and the points
        // suffix after it. For example, integral "120" becomes -120 followed by the suffix.
        holder.tv_orderJifen.setText("-" + jsonArray.getJSONObject(position).getString("integral") + "积分");
        // Every record gets the same status label; no field of the record is checked.
        holder.tv_orderStatus.setText("已完成");
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_goodsImg;
        private TextView tv_goodsName;
        private TextView tv_orderTime;
        private TextView tv_orderJifen;
        private TextView tv_orderStatus;
    }
}
