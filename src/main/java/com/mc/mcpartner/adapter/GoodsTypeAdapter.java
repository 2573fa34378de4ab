/*
 * Shows goods categories as selectable text labels in a RecyclerView, with one label selected at a
 * time. selectedPosition records which row is selected, and lastSelectedView holds the label
 * currently drawn as selected. A click clears the old label's state, marks the new one with white
 * text, and passes the position to the optional OnItemClickListener. Binding restyles each label
 * from selectedPosition, so recycled views show the right state. The first bind of row 0 clicks it
 * automatically while nothing is selected.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;

public class GoodsTypeAdapter extends RecyclerView.Adapter<GoodsTypeAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private JSONArray jsonArray;
    /**
     * The label last drawn as selected; onClick uses it to restore the previous label's grey
     * colour and unselected state.
     */
    private View lastSelectedView;
    /**
     * -1 means nothing is selected yet; this is what lets the first bind of row 0 select it
     * automatically.
     */
    private int selectedPosition=-1;
    private OnItemClickListener onItemClickListener;
    public GoodsTypeAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_goods_type,null);
        return new GoodsTypeAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.goodsName_text.setText(jsonArray.getJSONObject(position).getString("subGoodsName"));
        holder.goodsName_text.setOnClickListener(this);
        // The tag carries the row position that onClick reads back.
        holder.goodsName_text.setTag(position);
        // Both the selected flag and the text colour are reset on every bind, so a recycled label
        // never keeps another row's styling.
        boolean selected=position==selectedPosition;
        holder.goodsName_text.setSelected(selected);
        holder.goodsName_text.setTextColor(selected?context.getResources().getColor(R.color.white):Color.parseColor("#4A4A4A"));
        if(selected){
            lastSelectedView=holder.goodsName_text;
        }
        // Binding row 0 selects it and notifies the listener, as long as nothing is selected yet.
        if(position==0&&selectedPosition==-1){
            holder.goodsName_text.performClick();
        }
    }
    @Override
    public int getItemCount() {
        return jsonArray.size();
    }
    @Override
    public void onClick(View v) {
        // The tag was set to the bound position in onBindViewHolder.
        int position=(int)v.getTag();

        switch (v.getId()){
            case R.id.goodsName_text:
                // For example, clicking row 2 while row 0 is selected turns row 0's label grey,
                // turns row 2's white, sets selectedPosition to 2 and reports 2 to the listener.
                if(lastSelectedView!=null){
                    lastSelectedView.setSelected(false);
                    ((TextView)lastSelectedView).setTextColor(Color.parseColor("#4A4A4A"));
                }
                lastSelectedView=v;
                selectedPosition=position;
                v.setSelected(true);
                ((TextView)v).setTextColor(context.getResources().getColor(R.color.white));
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(position);
                }
                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView goodsName_text;
        public ViewHolder(View itemView) {
            super(itemView);
            goodsName_text=(TextView)itemView.findViewById(R.id.goodsName_text);
        }
    }
    /**
     * Receives only the clicked position; the caller looks up the category in its own data.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
