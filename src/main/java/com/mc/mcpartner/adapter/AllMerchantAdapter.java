/*
 * Shows a ranked list of merchants with this month's and total transaction amounts. The first
 * three positions get rank images and the rest hide the image. Child views are looked up through
 * the util ViewHolder helper each time a row is bound.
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

import java.text.DecimalFormat;

public class AllMerchantAdapter extends BaseAdapter {
    private JSONArray jsonArray;
    public AllMerchantAdapter(JSONArray jsonArray) {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            // Inflating with the parent and false applies the layout params of the list without
            // attaching the row, which the ListView does itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_merchant,parent,false);
        }

        ImageView iv_sort = ViewHolder.getView(convertView, R.id.iv_sort);
        TextView tv_merchantName = ViewHolder.getView(convertView, R.id.tv_merchantName);
        TextView tv_merchantAmount = ViewHolder.getView(convertView, R.id.tv_merchantAmount);
        TextView tv_allAmount = ViewHolder.getView(convertView, R.id.tv_allAmount);

        // Rank comes purely from position, so the array is expected to arrive already sorted.
        // Every branch sets visibility because recycled rows may still show a previous medal.
        switch (position) {
            case 0:
                iv_sort.setVisibility(View.VISIBLE);
                iv_sort.setImageResource(R.mipmap.sort_merchant_first);
                break;
            case 1:
                iv_sort.setVisibility(View.VISIBLE);
                iv_sort.setImageResource(R.mipmap.sort_merchant_second);
                break;
            case 2:
                iv_sort.setVisibility(View.VISIBLE);
                iv_sort.setImageResource(R.mipmap.sort_merchant_third);
                break;
            default:
                // INVISIBLE rather than GONE keeps the image's space, so the names stay aligned
                // with those of the top three rows.
                iv_sort.setVisibility(View.INVISIBLE);
                break;
        }
        tv_merchantName.setText(jsonArray.getJSONObject(position).getString("merchant"));
        // "#.##" keeps at most two decimals and drops trailing zeros. For example, 1234.567
        // becomes "1234.57" and 100.0 becomes "100".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        tv_merchantAmount.setText("本月交易额：￥"+decimalFormat.format(jsonArray.getJSONObject(position).getDoubleValue("amounts")));
        tv_allAmount.setText("总交易额：￥"+decimalFormat.format(jsonArray.getJSONObject(position).getDoubleValue("allamounts")));

        return convertView;
    }
}
