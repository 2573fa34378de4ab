/*
 * Lists monthly partner records from a JSONArray, and the type string given at construction
 * decides what each row shows. With "money", rows show a trade-data label and the "trans" value in
 * yuan. With any other type, the label is hidden and the row shows "activeNum" with a household
 * unit. The "month" value is reformatted from yyyyMM into year and month, and shown unchanged if
 * it cannot be parsed.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PartnerRecordAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;
    /**
     * Compared with equals, so null behaves like any non-"money" type.
     */
    private String type;

    public PartnerRecordAdapter(Context context, JSONArray jsonArray, String type) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.type = type;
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

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_partner_record, null);
            holder = new ViewHolder();
            holder.type_text = (TextView) convertView.findViewById(R.id.type_text);
            holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            holder.money_text = (TextView) convertView.findViewById(R.id.money_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Because type is fixed for the adapter's lifetime, every row takes the same branch. A
        // label hidden here is therefore never needed again on a recycled row.
        if ("money".equals(type)) {
            holder.type_text.setText("交易数据");
        } else {
            holder.type_text.setVisibility(View.GONE);
        }

        // A yyyyMM value is shown as yyyy年MM月. A ParseException falls back to the raw month string
        // instead of leaving the field blank.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM",Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(jsonArray.getJSONObject(position).getString("month"));
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy年MM月",Locale.getDefault());
            holder.time_text.setText(simpleDateFormat1.format(date));
        } catch (ParseException e) {
            holder.time_text.setText(jsonArray.getJSONObject(position).getString("month"));
        }

        // For example, trans "1500" becomes "1500元", and activeNum "3" becomes "3户".
        if ("money".equals(type)) {
            holder.money_text.setText(jsonArray.getJSONObject(position).getString("trans")+"元");
        } else {
            holder.money_text.setText(jsonArray.getJSONObject(position).getString("activeNum")+"户");
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView type_text;
        private TextView time_text;
        private TextView money_text;
    }

}
