/*
 * Shows a RecyclerView list of coupons from a JSON array: amount, name, a status label, the
 * collection time and the expiry time. Each bound row gets a click listener. It calls the optional
 * OnItemClickListener with that row's JSON object and position. The listener is set separately
 * through setOnItemClickListener and checked for null at click time, so setting it before or after
 * binding both work.
 */
package com.mc.mcpartner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;

public class ElectronicCouponsAdapter extends RecyclerView.Adapter<ElectronicCouponsAdapter.ViewHolder> {
    private JSONArray mJsonArray;
    private OnItemClickListener onItemClickListener;

    public ElectronicCouponsAdapter(JSONArray mJsonArray) {
        this.mJsonArray = mJsonArray;
    }
    public interface OnItemClickListener{
        void onItemClick(JSONObject jsonObject, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the item the parent's layout
        // params. RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_electronic_coupons, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject jsonObject=mJsonArray.getJSONObject(position);
        holder.tvAmount.setText("￥"+jsonObject.getString("ticket_amount"));
        holder.tvName.setText(jsonObject.getString("ticket_name"));
        // fastjson's getIntValue gives 0 for a missing field, so only status codes 1 (unused), 2
        // (used) and 3 (expired) set a label. Any other value leaves the label as it was.
        switch (jsonObject.getIntValue("ticket_status")){
            case 1:
                holder.tvStatus.setText("待使用");
                break;
            case 2:
                holder.tvStatus.setText("已使用");
                break;
            case 3:
                holder.tvStatus.setText("已过期");
                break;
        }
        holder.tvGetTime.setText("领取时间：" + jsonObject.getString("collection_time"));
        holder.tvValidTime.setText("失效时间：" + jsonObject.getString("failure_time"));
        // A new click listener is attached on each bind. It captures the JSON object and position
        // as of this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(jsonObject,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mJsonArray.size();
    }

    /**
     * Holds the five TextViews found once per inflated item, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAmount;
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvGetTime;
        private TextView tvValidTime;

        public ViewHolder(View view) {
            super(view);
            tvAmount=view.findViewById(R.id.tv_amount);
            tvName=view.findViewById(R.id.tv_name);
            tvStatus=view.findViewById(R.id.tv_status);
            tvGetTime=view.findViewById(R.id.tv_getTime);
            tvValidTime=view.findViewById(R.id.tv_validTime);
        }
    }
    /**
     * Passing null stops click callbacks, because the click handler checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
