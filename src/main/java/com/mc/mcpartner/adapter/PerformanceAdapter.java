/*
 * RecyclerView adapter that shows one performance card per JSONArray element. The position given
 * at construction chooses the time field: 0 uses createDate, and any other value uses month. The
 * element's nested "partnerPerformance" object supplies the amounts and new-device counts. Each
 * value goes through getDataVal, which substitutes zero when the value is missing or empty and
 * pairs the value with its unit through Util.stringAdd.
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
import com.mc.mcpartner.util.Util;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.ViewHolder> {
    private JSONArray mJSONArray;
    /**
     * Fixed at construction. Only zero versus non-zero matters, and it selects the time key for
     * every card.
     */
    private int mPosition;

    public PerformanceAdapter(JSONArray JSONArray, int position) {
        mJSONArray = JSONArray;
        mPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout params apply while
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_performance, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject object = mJSONArray.getJSONObject(position);
        if (mPosition == 0) {
            holder.tvTime.setText(object.getString("createDate"));
        } else {
            holder.tvTime.setText(object.getString("month"));
        }
        // object now refers to the nested record. If the key is absent, fastjson returns null, and
        // getDataVal then yields zero for every field.
        object = object.getJSONObject("partnerPerformance");
        holder.tvAllAmount.setText(getDataVal(object, "total_amount", String.class, "元"));
        holder.tvQposAmount.setText(getDataVal(object, "QPOS_amount", String.class, "元"));
        holder.tvPosAmount.setText(getDataVal(object, "POS_amount", String.class, "元"));
        holder.tv_hposAmount.setText(getDataVal(object, "HPOS_amount", String.class, "元"));
        holder.tvScanAmount.setText(getDataVal(object, "SweepCode_amount", String.class, "元"));
        holder.tvQposNumber.setText(getDataVal(object, "QPOS_New", String.class, "个"));
        holder.tvPosNumber.setText(getDataVal(object, "POS_New", String.class, "个"));
        holder.tv_hposNumber.setText(getDataVal(object, "HPOS_New", String.class, "个"));
        holder.tvScanNumber.setText(getDataVal(object, "SweepCode_New", String.class, "个"));
        holder.tvVipAmount.setText(getDataVal(object, "vipTran", String.class, "元"));
    }

    @Override
    public int getItemCount() {
        // One card per element of the array.
        return mJSONArray.size();
    }

    /**
     * Returns the value under key s, combined with the given unit by Util.stringAdd. A null object
     * or an absent key gives zero. Every call in this adapter passes String.class, so only the
     * string branch runs here.
     */
    public String getDataVal(JSONObject object, String s, Class c, String replace) {
        JSONObject resultMap = object;
        if (resultMap == null || resultMap.get(s) == null) {
            return Util.stringAdd(0, replace);
        }

        if (c == String.class) {
            // An empty string is treated like a missing value, so the field shows zero instead of
            // a bare unit.
            if ("".equals(resultMap.getString(s))) {
                return Util.stringAdd(0, replace);
            } else {
                return Util.stringAdd(resultMap.getString(s), replace);
            }
        }
        if (c == Integer.class) {
            // The Integer branch goes through fastjson's getInteger; any other class passes the
            // raw stored value.
            return Util.stringAdd(resultMap.getInteger(s), replace);
        } else {
            return Util.stringAdd(resultMap.get(s), replace);
        }
    }

    /**
     * Looks up all eleven text views once in the constructor. onBindViewHolder then only sets text
     * on them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvAllAmount;
        private TextView tvQposAmount;
        private TextView tvPosAmount;
        private TextView tv_hposAmount;
        private TextView tvScanAmount;
        private TextView tvQposNumber;
        private TextView tvPosNumber;
        private TextView tv_hposNumber;
        private TextView tvScanNumber;
        private TextView tvVipAmount;

        public ViewHolder(View inflate) {
            super(inflate);
            tvTime = (TextView) inflate.findViewById(R.id.tv_time);
            tvAllAmount = (TextView) inflate.findViewById(R.id.tv_allAmount);
            tvQposAmount = (TextView) inflate.findViewById(R.id.tv_qposAmount);
            tvPosAmount = (TextView) inflate.findViewById(R.id.tv_posAmount);
            tv_hposAmount = (TextView) inflate.findViewById(R.id.tv_hposAmount);
            tvScanAmount = (TextView) inflate.findViewById(R.id.tv_scanAmount);
            tvQposNumber = (TextView) inflate.findViewById(R.id.tv_qposNumber);
            tvPosNumber = (TextView) inflate.findViewById(R.id.tv_posNumber);
            tv_hposNumber = (TextView) inflate.findViewById(R.id.tv_hposNumber);
            tvScanNumber = (TextView) inflate.findViewById(R.id.tv_scanNumber);
            tvVipAmount = (TextView) inflate.findViewById(R.id.tv_vipAmount);
        }
    }
}
