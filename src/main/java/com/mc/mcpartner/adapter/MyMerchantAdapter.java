/*
 * Lists merchants from a JSON array in the order given, with medal icons for the first three
 * positions and each merchant's amount formatted as money. Row views are looked up through the
 * util ViewHolder helper on each bind, and recycled rows are reused.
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

public class MyMerchantAdapter extends BaseAdapter {

    private JSONArray jsonArray;

    public MyMerchantAdapter(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_merchant, viewGroup,
                    false);
        }

        ImageView iv_sort = ViewHolder.getView(view, R.id.iv_sort);
        TextView tv_merchantName = ViewHolder.getView(view, R.id.tv_merchantName);
        TextView tv_merchantAmount = ViewHolder.getView(view, R.id.tv_merchantAmount);

        // Rank comes only from the position, so the array must already be sorted. Index 0, 1 and 2
        // get first, second and third icons, and later rows are INVISIBLE, which keeps alignment.
        switch (i) {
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
                iv_sort.setVisibility(View.INVISIBLE);
                break;
        }

        tv_merchantName.setText(jsonArray.getJSONObject(i).getString("merchant"));
        // "#.##" gives at most two decimals and drops trailing zeros, so 10.0 shows as "￥10" and
        // 3.456 as "￥3.46". fastjson's getDoubleValue gives 0 for a missing key, which shows "￥0".
        tv_merchantAmount.setText("￥" + new DecimalFormat("#.##").format(jsonArray.getJSONObject(i).getDoubleValue("amounts")));

        return view;
    }

}
