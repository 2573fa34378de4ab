/*
 * Lists price options from a JSONArray, labelling each row with the item's "name" and, when one is
 * given, its "price". Only the text view is filled; the image view is looked up but not set here.
 */
package com.mc.mcpartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.ViewHolder;

public class VipPriceAdapter extends BaseAdapter {

    private JSONArray jsonArray;

    /**
     * No Context is kept; getView inflates with the parent's context instead.
     */
    public  VipPriceAdapter(JSONArray jsonArray) {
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
            convertView = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_vip_price,parent,false);
        }
        TextView tvPrice = ViewHolder.getView(convertView , R.id.tv_price);
        ImageView ivPrice = ViewHolder.getView(convertView , R.id.iv_price);
       // "name" must be present, because contains is called on it below.
       String name = jsonArray.getJSONObject(position).getString("name");
       String price = jsonArray.getJSONObject(position).getString("price");
        // For example, name "A" with price "9.9" shows "A（￥9.9）". A name containing the trial
        // marker, or a null or empty price, shows the name alone.
        if (name.contains("试用") || price == null || "".equals(price)){
          tvPrice.setText(name);
        }else {
          tvPrice.setText(name+"（￥"+ price+"）");
        }

        return convertView;
    }
}
