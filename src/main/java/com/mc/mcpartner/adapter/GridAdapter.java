/*
 * Supplies grid cells for a JSON array of menu objects and shows each object's menuName in the
 * cell's text view. getItem returns the whole JSON object at that position, not just the name.
 */
package com.mc.mcpartner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.ViewHolder;

/**
 * 首页菜单宫格：每格显示菜单名称(menuName)
 */
public class GridAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray jsonArray;

    public GridAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_grid, parent, false);
        }
        // The shared ViewHolder.getView helper is called on every bind, whether the cell was just
        // inflated or recycled.
        TextView menuText = ViewHolder.getView(convertView, R.id.menu_text);
        menuText.setText(jsonArray.getJSONObject(position).getString("menuName"));
        return convertView;
    }
}
