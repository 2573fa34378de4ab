/*
 * Shows each merchant record from a JSON array as a logo loaded from its "img" URL and a caption
 * of the name followed by a count in parentheses. Every getView call inflates a fresh
 * item_my_machant row and ignores convertView, so no row views are reused.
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

public class    MerchantAdapter extends BaseAdapter {
    private JSONArray jsonArray;
    private Context c;

    public MerchantAdapter(Context c,JSONArray jsonArray) {
        this.c = c;
        this.jsonArray=jsonArray;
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
        View view = LayoutInflater.from(c).inflate(R.layout.item_my_machant, null);
        SmartImageView logo_img = view.findViewById(R.id.logo_img);
        TextView goods_text = view.findViewById(R.id.goods_text);

        logo_img.setImageUrl(jsonArray.getJSONObject(position).getString("img"));
        // A record with name "A" and num "3" is captioned "A(3)"; both values are shown as sent,
        // with no number formatting.
        goods_text.setText(jsonArray.getJSONObject(position).getString("name")+"("+jsonArray.getJSONObject(position).getString("num")+")");
        return view;
    }
}
