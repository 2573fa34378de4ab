/*
 * Backs a grid of images whose addresses are the string items of a JSON array. Each cell view is
 * the inflated item layout itself, cast straight to ImageView, and Glide loads the address at that
 * position into it.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.R;

/**
 * Grid of share posters; each item of jsonArray is an image URL.
 */
public class FxAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public FxAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.getString(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and Glide replaces the earlier request on that same
        // view when it loads the new address.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fx, parent, false);
        }
        ImageView fx_img = (ImageView) convertView;
        Glide.with(context).load(jsonArray.getString(position)).into(fx_img);
        return convertView;
    }
}
