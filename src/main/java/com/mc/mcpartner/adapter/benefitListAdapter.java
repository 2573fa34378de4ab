/*
 * RecyclerView adapter whose rows each show the time, amount, rate and benefit strings from one
 * map in a list. The data starts as null, so the list is empty until setData supplies a list.
 * setData also shows an optional placeholder image when there are no rows.
 */
package com.mc.mcpartner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mcpartner.R;

import java.util.ArrayList;
import java.util.HashMap;

public class benefitListAdapter extends RecyclerView.Adapter<benefitListAdapter.MyViewHolder>{
	private ArrayList<HashMap<String,String>> data = null;
	private ImageView iv_default;

	/**
	 * The given list is kept as passed in and the view is refreshed. The placeholder is visible
	 * for zero rows and hidden otherwise, and a null placeholder is skipped. Its visibility is set
	 * only here, so later changes to the list do not update it.
	 */
	public void setData(ArrayList<HashMap<String,String>> data,ImageView iv_default) {
    this.data = data;
    this.iv_default = iv_default;
    notifyDataSetChanged();
    if (iv_default != null) {
      if (getItemCount() == 0) iv_default.setVisibility(View.VISIBLE);
      else iv_default.setVisibility(View.GONE);
    }
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int onLineBoolean) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_benefit_list,viewGroup,false);
    MyViewHolder viewHolder = new MyViewHolder(view);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {
    holder.time.setText(data.get(position).get("time"));
    holder.amount.setText(data.get(position).get("amount"));
    holder.rate.setText(data.get(position).get("rate"));
    holder.benefit.setText(data.get(position).get("benefit"));
  }

  @Override
  public int getItemCount() {
    // Handles the state before setData, when data is null, by reporting zero rows.
    return data == null ? 0 : data.size();
  }
  class MyViewHolder extends RecyclerView.ViewHolder {
    private TextView time,amount,rate,benefit;
    public MyViewHolder(View itemView) {
      super(itemView);
      time = (TextView) itemView.findViewById(R.id.tv_time);
      amount = (TextView) itemView.findViewById(R.id.tv_amount);
      rate = (TextView) itemView.findViewById(R.id.tv_rate);
      benefit = (TextView) itemView.findViewById(R.id.tv_benefit);
    }
  }
}
