/*
 * Shows each JSON entry as a machine row with an image loaded from goodsImgSrc, the goods name,
 * and its count prefixed with "X".
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;

public class MyMachinesAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;

    public MyMachinesAdapter(Context context, JSONArray jsonArray) {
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
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_machines, null);

        SmartImageView logo_img = (SmartImageView) view.findViewById(R.id.logo_img);
        TextView goods_text = (TextView) view.findViewById(R.id.goods_text);
        TextView goodsNumber_text = (TextView) view.findViewById(R.id.goodsNumber_text);

        logo_img.setImageUrl(jsonArray.getJSONObject(position).getString("goodsImgSrc"));
        goods_text.setText(jsonArray.getJSONObject(position).getString("goodsName"));
        // The count is shown as its string value, so "5" becomes "X5".
        goodsNumber_text.setText("X" + jsonArray.getJSONObject(position).getString("count"));

        return view;
    }
}
