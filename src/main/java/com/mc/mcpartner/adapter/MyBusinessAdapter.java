/*
 * Lists businesses from a JSON array with a claim button on each row. The credit and count strings
 * passed in at construction gate that button. The adapter is itself the click listener for every
 * row's button and finds the row through the index stored in the button's tag. Each click checks
 * count first and then credit, so the user is sent to deposit goods, to earn points, or on to the
 * claim screen with the row's details.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.MachineTradeActivity;
import com.mc.mcpartner.activity.MyJifenActivity;
import com.mc.mcpartner.activity.ShenlingActivity;
import com.mc.mcpartner.view.MyDialog;

public class MyBusinessAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Credit and count arrive as strings and are parsed only on each click, so a value that is not
     * an integer throws NumberFormatException there.
     */
    private String credit;
    private String count;
    private JSONArray jsonArray;

    public MyBusinessAdapter(Context context, String credit, String count, JSONArray jsonArray) {
        this.context = context;
        this.credit = credit;
        this.count = count;
        this.jsonArray = jsonArray;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The holder's views are looked up only when a row is first inflated. Recycled rows reuse
        // them from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_business_layout, null);
            holder = new ViewHolder();
            holder.id_text = (TextView) convertView.findViewById(R.id.id_text);
            holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
            holder.address_text = (TextView) convertView.findViewById(R.id.address_text);
            holder.shenling_text = (TextView) convertView.findViewById(R.id.shenling_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.id_text.setText(jsonArray.getJSONObject(position).getString("id"));
        holder.name_text.setText(jsonArray.getJSONObject(position).getString("name"));
        holder.address_text.setText(jsonArray.getJSONObject(position).getString("address"));

        addListener(position, holder);

        return convertView;
    }

    /**
     * The position is stored in the tag on every bind so a recycled button always refers to its
     * current row. One listener instance (this) serves all rows.
     */
    private void addListener(int position, ViewHolder holder) {
        holder.shenling_text.setTag(position);
        holder.shenling_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();

        switch (v.getId()) {
            case R.id.shenling_text:
                // A count of 0 is checked before credit, so a user with no deposited goods gets
                // the deposit prompt regardless of points.
                if (Integer.parseInt(count) == 0) {
                    MyDialog.Builder builder = new MyDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("您暂时还没有寄存商品，无法申领，现在去寄存吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, MachineTradeActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                } else {
                    // Claiming needs at least 100 points: credit "99" gives the earn-points prompt
                    // and "100" proceeds. For example, count "2" with credit "80" takes this
                    // branch.
                    if (Integer.parseInt(credit) < 100) {
                        MyDialog.Builder builder = new MyDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("您的积分不足100，无法申领，现在去赚取积分吗？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, MyJifenActivity.class);
                                context.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create().show();
                    } else {
                        Intent intent = new Intent(context, ShenlingActivity.class);
                        // The row's phoneNum field is passed under the extra name "phone".
                        intent.putExtra("id", jsonArray.getJSONObject(position).getString("id"));
                        intent.putExtra("name", jsonArray.getJSONObject(position).getString("name"));
                        intent.putExtra("phone", jsonArray.getJSONObject(position).getString("phoneNum"));
                        intent.putExtra("address", jsonArray.getJSONObject(position).getString("address"));
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }


    /**
     * This holds the four row views so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        private TextView id_text, name_text, address_text, shenling_text;
    }

}
