/*
 * Shows one list row per JSON record in the array, with the holder's name after a fixed label, a
 * formatted timestamp, a bank string and a state string. Each row view is inflated once and then
 * reused. Its TextViews are cached in a ViewHolder that is stored in the view's tag. getItem
 * returns null and getItemId returns 0, so rows can only be reached through the array the caller
 * passed in.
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

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CCardRecordAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public CCardRecordAdapter(Context context, JSONArray jsonArray) {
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
        ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_ccard_record,null);
            viewHolder=new ViewHolder();
            viewHolder.name_text=(TextView)convertView.findViewById(R.id.name_text);
            viewHolder.time_text=(TextView)convertView.findViewById(R.id.time_text);
            viewHolder.bank_text=(TextView)convertView.findViewById(R.id.bank_text);
            viewHolder.status_text=(TextView)convertView.findViewById(R.id.status_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.name_text.setText("办卡人："+jsonArray.getJSONObject(position).getString("name"));
        // The "time" field is treated as epoch milliseconds. It is formatted with a two-digit
        // year, dots between date parts and 24-hour time, in the device's default locale and time
        // zone.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yy.MM.dd HH:mm", Locale.getDefault());
        String time=simpleDateFormat.format(jsonArray.getJSONObject(position).getLong("time"));
        viewHolder.time_text.setText(time);
        viewHolder.bank_text.setText(jsonArray.getJSONObject(position).getString("bank"));
        viewHolder.status_text.setText(jsonArray.getJSONObject(position).getString("state"));
        return convertView;
    }
    /**
     * Caches the four row TextViews so a reused row skips findViewById.
     */
    private class ViewHolder{
        private TextView name_text,time_text,bank_text,status_text;
    }
}
