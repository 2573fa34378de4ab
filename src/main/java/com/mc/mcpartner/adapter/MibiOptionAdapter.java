/*
 * Lists goods that can be exchanged for micoin or traded as micoin; each row has an image, a name
 * and two actions. getView reuses convertView when one is given and fetches child views through
 * the shared ViewHolder helper. It then rebinds the content and both click listeners for the row's
 * goodsId. The exchange action opens MibiActivity with an integer type chosen from the goodsId,
 * and the trade action opens MicoinTradeActivity with the goods name and id.
 */
package com.mc.mcpartner.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.MibiActivity;
import com.mc.mcpartner.activity.MicoinTradeActivity;
import com.mc.mcpartner.util.ViewHolder;

public class MibiOptionAdapter extends BaseAdapter {
    private JSONArray jsonArray;


    public MibiOptionAdapter(JSONArray jsonArray) {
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
    public View getView(int i, View view, final ViewGroup parent) {
        if (view == null) {
            // Inflating against parent without attaching keeps the layout parameters of
            // item_mibi_option.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mibi_option, parent, false);
        }
        ImageView iv_goodsImg = ViewHolder.getView(view, R.id.iv_goodsImg);
        TextView tv_goodsName = ViewHolder.getView(view, R.id.tv_goodsName);
        TextView tv_micoinExchange = ViewHolder.getView(view, R.id.tv_micoinExchange);
        TextView tv_micoinTrade = ViewHolder.getView(view, R.id.tv_micoinTrade);
        final String goodsName = jsonArray.getJSONObject(i).getString("goodsName");
        // One goodsId uses a bundled image and hides the trade action; all others load goodsImgSrc
        // through Glide and show that action. Both visibility states are set on every bind, so
        // recycled rows are reset.
        if ("G1906141211031004".equals(jsonArray.getJSONObject(i).getString("goodsId"))){
            tv_goodsName.setText(goodsName);
            iv_goodsImg.setImageResource(R.mipmap.scan_he_q);
            tv_micoinTrade.setVisibility(View.GONE);
        }else{
            tv_goodsName.setText(goodsName);
            Glide.with(parent.getContext()).load(jsonArray.getJSONObject(i).getString("goodsImgSrc")).into(iv_goodsImg);
            tv_micoinTrade.setVisibility(View.VISIBLE);
        }

        // Declared final so the listeners created below capture this row's goods. The listeners
        // are replaced on each bind, so a recycled view never keeps an older row's id.
        final String goodsId = jsonArray.getJSONObject(i).getString("goodsId");
        // 兑换米币
        tv_micoinExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(parent.getContext(), MibiActivity.class);
                // Three single ids map to types 0, 1 and 2, and either of two ids maps to 3. Any
                // id not listed falls back to 0, so an unknown goods opens the same type as the
                // first id.
                if ("G1805221004581004".equals(goodsId)) {
                    intent.putExtra("type", 0);
                }else if ("G1810171704361001".equals(goodsId)){
                    intent.putExtra("type",1);
                }else if ("G2004130951451001".equals(goodsId)){
                    intent.putExtra("type",2);
                }else if ("G1906141211031004".equals(goodsId)||"G1906141216341002".equals(goodsId)){
                    intent.putExtra("type",3);
                }else {
                    intent.putExtra("type", 0);
                }
                parent.getContext().startActivity(intent);
            }
        });

        // 交易米币
        tv_micoinTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(parent.getContext(), MicoinTradeActivity.class);
                // Name and id are handed over as extras; the trade screen gets nothing else from
                // this row.
                intent.putExtra("goodsName",goodsName);
                intent.putExtra("goodsId",goodsId);
                parent.getContext().startActivity(intent);
            }
        });
        return view;
    }
}
