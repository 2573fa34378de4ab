/*
 * RecyclerView adapter for points-mall items. Each jsonArray entry becomes an item with an image,
 * a name, a points price, a struck-through original price and a redeemed percentage shown as text
 * and on a progress bar. The points price adds a cash part when mustpay is non-zero. Tapping an
 * item opens JMallDetailActivity with that item's id.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.JMallDetailActivity;

public class JifenMallAdapter extends RecyclerView.Adapter<JifenMallAdapter.ViewHolder> {

    private Context context;
    private JSONArray jsonArray;

    public JifenMallAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent with attachToRoot false, so layout params come from the
        // RecyclerView and the RecyclerView itself adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_jifen_mall,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Glide.with(context).load(jsonArray.getJSONObject(position).getString("image")).into(holder.goods_img);
        // A mustpay of 0 shows points only; otherwise the cash part is appended, so integral 100
        // and mustpay 9.9 give "积分100+9.9元".
        if (jsonArray.getJSONObject(position).getDoubleValue("mustpay") == 0){
            holder.jifen_text.setText("积分" + jsonArray.getJSONObject(position).getString("integral"));
        }else {
            holder.jifen_text.setText("积分" + jsonArray.getJSONObject(position).getString("integral") + "+" + jsonArray.getJSONObject(position).getDoubleValue("mustpay") +"元");
        }
        holder.tv_originalPrice.setText("￥"+ jsonArray.getJSONObject(position).getString("money")+"元");
        holder.tv_originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        try {
            int half = Integer.parseInt(jsonArray.getJSONObject(position).getString("percentage"));
            int all = Integer.parseInt(jsonArray.getJSONObject(position).getString("num"));
            // percentage is used as the amount left and num as the total, so the redeemed share is
            // (num - percentage) / num. For example, num 200 and percentage 50 give 75; the int
            // cast truncates any fraction.
            int i = (int) ((all - half) / (double) all * 100);
            holder.change_text.setText("已换"+ i +"%");
            holder.progressBar.setProgress(i);
        }catch (NumberFormatException e){
            holder.change_text.setText("数据异常");
        }

        holder.goodsName_text.setText(jsonArray.getJSONObject(position).getString("name"));
        // position is captured at bind time, and the id is read from jsonArray only when the item
        // is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, JMallDetailActivity.class);
                intent.putExtra("id",jsonArray.getJSONObject(position).getInteger("id"));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jsonArray.size();
    }

    /**
     * Looks up the row's views once per holder, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView goods_img;
        private TextView goodsName_text;
        private TextView change_text;
        private TextView jifen_text;
        private TextView tv_originalPrice;
        private ProgressBar progressBar;
        public ViewHolder(View view) {
            super(view);
            goods_img = view.findViewById(R.id.goods_img);
            jifen_text = view.findViewById(R.id.jifen_text);
            change_text = view.findViewById(R.id.change_text);
            progressBar = view.findViewById(R.id.progressBar);
            goodsName_text = view.findViewById(R.id.goodsName_text);
            tv_originalPrice = view.findViewById(R.id.tv_originalPrice);
        }
    }
}
