/*
 * Renders partner rows with an avatar, a nickname and a masked phone number, taken from the JSON
 * array by position. Row views are inflated once and then recycled through a ViewHolder kept in
 * the view tag. getItem and getItemId return placeholders, so callers read records straight from
 * the array.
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

public class DbPartnerAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    public DbPartnerAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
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
        ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_db_partner,null);
            viewHolder=new ViewHolder();
            viewHolder.head_img=(CircleImageView)convertView.findViewById(R.id.head_img);
            viewHolder.name_text=(TextView)convertView.findViewById(R.id.name_text);
            viewHolder.phone_text=(TextView)convertView.findViewById(R.id.phone_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.head_img.setImageUrl(jsonArray.getJSONObject(position).getString("faceImgSrc"),R.mipmap.touxiang);
        viewHolder.name_text.setText(jsonArray.getJSONObject(position).getString("nickname"));
        // Masking keeps the first three and last four characters, e.g. "13812345678" becomes
        // "138****5678". The username must have at least four characters, or one of the substring
        // calls throws.
        String phone=jsonArray.getJSONObject(position).getString("username");
        String phoneNumber=phone.substring(0,3)+"****"+phone.substring(phone.length()-4);
        viewHolder.phone_text.setText(phoneNumber);
        return convertView;
    }
    private class ViewHolder{
        private CircleImageView head_img;
        private TextView name_text,phone_text;
    }
}
