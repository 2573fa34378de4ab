/*
 * Lists monthly merchant statistics from a JSON array, one row per month, giving the transaction
 * amount and the number of activated merchants. The type string passed to the constructor chooses
 * which product label prefixes both description lines. getView rewrites the record's month into a
 * year-and-month label before building those lines. Row views are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.mc.mcpartner.adapter;

import android.annotation.SuppressLint;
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

public class MerchantDetailAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    /**
     * Compared against "bigPos" in getView; any other value, including null, selects the second
     * set of labels.
     */
    private String type;

    public MerchantDetailAdapter(Context context, JSONArray jsonArray,String type) {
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_merchant_detail, null);
            holder = new ViewHolder();
            holder.moneyDesc_text = convertView.findViewById(R.id.moneyDesc_text);
            holder.moneyNumber_text = convertView.findViewById(R.id.moneyNumber_text);
            holder.merchantDesc_text = convertView.findViewById(R.id.merchantDesc_text);
            holder.merchantNumber_text = convertView.findViewById(R.id.merchantNumber_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String mouth;
        // The "month" field is read as four year digits followed by two month digits and
        // reformatted into the 年/月 form. When parsing fails, the raw string is shown instead, so a
        // row always has a month label.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        try{
            Date parse = format.parse(jsonArray.getJSONObject(position).getString("month"));
            SimpleDateFormat mouthDate = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
            mouth = mouthDate.format(parse);
        }catch (ParseException e){
            mouth =  jsonArray.getJSONObject(position).getString("month");
        }
        // Both descriptions are rewritten on every bind, so a recycled row takes the label set for
        // the current type.
        if ("bigPos".equals(type)){
            holder.moneyDesc_text.setText("海科融通传统POS机"+mouth+"交易数据");
            holder.merchantDesc_text.setText("海科融通传统POS机"+mouth+"已激活商户");
        }else{
            holder.moneyDesc_text.setText("支付通"+mouth+"交易数据");
            holder.merchantDesc_text.setText("支付通"+mouth+"已激活商户");
        }

        // The amount is shown as sent, followed by 元, and the count followed by 户; neither value
        // is parsed or formatted.
        holder.moneyNumber_text.setText(jsonArray.getJSONObject(position).getString("shTrans")+"元");
        holder.merchantNumber_text.setText(jsonArray.getJSONObject(position).getString("activeNum")+"户");
        return convertView;
    }

    private class ViewHolder {
        private TextView moneyDesc_text,moneyNumber_text,merchantDesc_text,merchantNumber_text;
    }
}
