/*
 * Feeds a RecyclerView with loan lending history rows built from a list of string maps, each row
 * showing avatar, name, amount, note and a status label. setData swaps in the list and shows or
 * hides a separate empty-state image based on the new count. An optional click listener, set
 * before rows are bound, reports the tapped view and its position.
 */
package com.mc.mcpartner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贷款借款列表
 */

public class LoanListAdapter extends RecyclerView.Adapter<LoanListAdapter.MyViewHolder> {

    /**
     * Stays null until setData runs; getItemCount treats null as zero rows.
     */
    private ArrayList<HashMap<String, String>> list = null;

    private posAdapter.OnItemClickListener listener = null;
    private ImageView iv_nodata;

    /**
     * The empty image is toggled after notifyDataSetChanged using getItemCount. A null or empty
     * list shows it, and a list of 3 maps hides it.
     */
    public void setData(ArrayList<HashMap<String, String>> list, ImageView iv_nodata) {
        this.list = list;
        this.iv_nodata = iv_nodata;
        notifyDataSetChanged();
        if (getItemCount() == 0) {
            iv_nodata.setVisibility(View.VISIBLE);
        } else {
            iv_nodata.setVisibility(View.GONE);
        }
    }

    //利用RecyclerView必须实现的onCreateViewHolder和onBindViewHolder两个方法
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loan_histroy, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.civ_touxiang.setImageUrl(list.get(position).get("headUrl"));
        holder.tv_name.setText(list.get(position).get("name"));
        // The stored amount is shown with a minus and a currency sign in front.
        holder.tv_amount.setText("-￥ " + list.get(position).get("amount"));
        holder.tv_note.setText(list.get(position).get("note"));
        // Codes "0" to "3" map to four fixed labels; any other code is shown as its raw string.
        String status = list.get(position).get("status");
        if (status.equals("0")) {
            status = "正常借出";
        } else if (status.equals("1")) {
            status = "借出完成";
        } else if (status.equals("2")) {
            status = "已取消";
        } else if (status.equals("3")) {
            status = "借出申请中";
        }
        holder.tv_status.setText(status);
        // The click handler is attached only if a listener exists at bind time. Rows bound before
        // setOnItemClickListener get no handler until they are bound again, and each handler
        // reports the position captured when its row was bound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnItemClickListener(posAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView civ_touxiang;
        private TextView tv_name;
        private TextView tv_note;
        private TextView tv_amount;
        private TextView tv_status;

        public MyViewHolder(View view) {
            super(view);
            civ_touxiang = (CircleImageView)view.findViewById(R.id.civ_touxiang);
            tv_name = (TextView)view.findViewById(R.id.tv_name);
            tv_note = (TextView)view.findViewById(R.id.tv_note);
            tv_amount = (TextView)view.findViewById(R.id.tv_amount);
            tv_status = (TextView)view.findViewById(R.id.tv_status);
        }
    }

    public interface setOnItemClickListener {
        void OnItemClickListener(View v, int position);
    }

}
