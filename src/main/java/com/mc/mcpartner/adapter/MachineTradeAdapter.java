/*
 * Binds a JSON array of goods records to list rows that show an image, a name, a price, and either
 * a credit amount or an activity label. getView inflates item_goods_layout only when no row is
 * offered for reuse, caches its child views in a ViewHolder stored as the view's tag, and rebinds
 * every field from the record at that position on each call. getCount follows the array's size, so
 * the list shows exactly as many rows as the array holds.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.R;

public class MachineTradeAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public MachineTradeAdapter(Context context, JSONArray jsonArray) {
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
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_layout, null);
            holder = new ViewHolder();
            holder.iv_goods = convertView.findViewById(R.id.iv_goods);
            holder.tv_goodsName = convertView.findViewById(R.id.tv_goodsName);
            holder.tv_goodsPrice = convertView.findViewById(R.id.tv_goodsPrice);
            holder.grp_goodsCredit = convertView.findViewById(R.id.grp_goodsCredit);
            holder.tv_goodsCredit = convertView.findViewById(R.id.tv_goodsCredit);
            holder.tv_activity = convertView.findViewById(R.id.tv_activity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, including both visibility states below, because a
        // recycled row still holds the previous record's values.
        Glide.with(context).load(jsonArray.getJSONObject(position).getString("goodsImgSrc")).into(holder.iv_goods);
        holder.tv_goodsName.setText(jsonArray.getJSONObject(position).getString("goodsName"));
        holder.tv_goodsPrice.setText("￥"+jsonArray.getJSONObject(position).getString("price"));
        // fastjson's getIntValue gives 0 when "credit" is absent, so such goods take the activity
        // branch. A credit of 200 shows "200积分" and hides the activity label.
        int credit = jsonArray.getJSONObject(position).getIntValue("credit");
        if (credit!=0){
            holder.grp_goodsCredit.setVisibility(View.VISIBLE);
            holder.tv_activity.setVisibility(View.GONE);
            holder.tv_goodsCredit.setText(credit+"积分");
        }else{
            holder.grp_goodsCredit.setVisibility(View.GONE);
            holder.tv_activity.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    private class ViewHolder {
        private ImageView iv_goods;
        private TextView tv_goodsName;
        private TextView tv_goodsPrice;
        private Group grp_goodsCredit;
        private TextView tv_goodsCredit;
        private TextView tv_activity;
    }
}
