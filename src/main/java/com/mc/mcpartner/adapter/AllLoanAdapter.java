/*
 * Shows one row per loan record. It loads the avatar from the portrait URL, the name from miUName,
 * and the amount and rate from flimit and frate. The amount and rate are set as raw strings with
 * no formatting. Child views are cached in a ViewHolder kept in the row's tag, so a recycled row
 * only needs its four fields rebound.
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
import com.mc.mcpartner.view.CircleImageView;

public class AllLoanAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    public AllLoanAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }
    public int getCount() {
        return jsonArray.size();
    }
    public Object getItem(int i) {
        return null;
    }
    public long getItemId(int i) {
        return 0;
    }

    private class ViewHolder {
        private CircleImageView head_img;
        private TextView name_text;
        private TextView amount_text;
        private TextView rate_text;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_all_loan,null);
            holder = new ViewHolder();
            holder.head_img = convertView.findViewById(R.id.head_img);
            holder.name_text = convertView.findViewById(R.id.name_text);
            holder.amount_text = convertView.findViewById(R.id.amount_text);
            holder.rate_text = convertView.findViewById(R.id.rate_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four fields are set on every bind, so a recycled row shows nothing left over from
        // the record it held before.
        holder.head_img.setImageUrl(jsonArray.getJSONObject(position).getString("portrait"));
        holder.name_text.setText(jsonArray.getJSONObject(position).getString("miUName"));
        holder.amount_text.setText(jsonArray.getJSONObject(position).getString("flimit"));
        holder.rate_text.setText(jsonArray.getJSONObject(position).getString("frate"));

        return convertView;
    }
}
