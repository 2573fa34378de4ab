/*
 * Lists income records from a JSON array in a ListView adapter, one object per row, keeping a
 * ViewHolder on each view's tag so recycled rows skip the view lookups. Each row shows money,
 * type, order id, date and month. Its detail link opens one of five detail screens chosen by the
 * record's typeId, passing the record's id and its type text as the screen title.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.BenefitPoorActivity;
import com.mc.mcpartner.activity.GuanliJiangActivity;
import com.mc.mcpartner.activity.JieduanJiangActivity;
import com.mc.mcpartner.activity.MonthBenefitActivity;
import com.mc.mcpartner.activity.PeiyuJiangActivity;

/**
 * @desc   : 收益适配器
 */
public class SureIncomeAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;

    public SureIncomeAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // Row count is the JSON array size; getItem and getItemId return null and 0, so callers
        // must read records from the array itself.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the item XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sure_income, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_incomeDetail = (TextView) convertView.findViewById(R.id.tv_incomeDetail);
            viewHolder.tv_income = (TextView) convertView.findViewById(R.id.tv_income);
            viewHolder.tv_incomeType = (TextView) convertView.findViewById(R.id.tv_incomeType);
            viewHolder.tv_incomeCode = (TextView) convertView.findViewById(R.id.tv_incomeCode);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_jsTime = (TextView) convertView.findViewById(R.id.tv_jsTime);
            // The holder is stored on the view's tag and read back when the list passes in a
            // recycled convertView.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_income.setText(jsonArray.getJSONObject(position).getString("money"));
        viewHolder.tv_incomeType.setText(jsonArray.getJSONObject(position).getString("type"));
        viewHolder.tv_incomeCode.setText(jsonArray.getJSONObject(position).getString("orderId"));
        viewHolder.tv_time.setText(jsonArray.getJSONObject(position).getString("date"));
        viewHolder.tv_jsTime.setText(jsonArray.getJSONObject(position).getString("month"));
        // A new listener is set on every bind, replacing the one from the row this view showed
        // before, so the captured position matches the current row.
        viewHolder.tv_incomeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getIntValue gives 0 when typeId is absent; that value, like any value outside 1
                // to 5, matches no case and the click does nothing.
                int typeId = jsonArray.getJSONObject(position).getIntValue("typeId");
                Intent intent;
                // typeId 1 to 5 map to BenefitPoorActivity, MonthBenefitActivity,
                // PeiyuJiangActivity, GuanliJiangActivity and JieduanJiangActivity; each gets the
                // record's integer id under "id" and its type text under "title". For example,
                // typeId 3 with id 42 opens PeiyuJiangActivity with id 42.
                switch (typeId) {
                    case 1:
                        intent = new Intent(context, BenefitPoorActivity.class);
                        intent.putExtra("id", jsonArray.getJSONObject(position).getIntValue("id"));
                        intent.putExtra("title", jsonArray.getJSONObject(position).getString("type"));
                        context.startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(context, MonthBenefitActivity.class);
                        intent.putExtra("id", jsonArray.getJSONObject(position).getIntValue("id"));
                        intent.putExtra("title", jsonArray.getJSONObject(position).getString("type"));
                        context.startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, PeiyuJiangActivity.class);
                        intent.putExtra("id", jsonArray.getJSONObject(position).getIntValue("id"));
                        intent.putExtra("title", jsonArray.getJSONObject(position).getString("type"));
                        context.startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(context, GuanliJiangActivity.class);
                        intent.putExtra("id", jsonArray.getJSONObject(position).getIntValue("id"));
                        intent.putExtra("title", jsonArray.getJSONObject(position).getString("type"));
                        context.startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(context, JieduanJiangActivity.class);
                        intent.putExtra("id", jsonArray.getJSONObject(position).getIntValue("id"));
                        intent.putExtra("title", jsonArray.getJSONObject(position).getString("type"));
                        context.startActivity(intent);
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Six row views cached once per inflated row; tv_incomeDetail serves as the click target.
     */
    private class ViewHolder {
        private TextView tv_incomeDetail, tv_income, tv_incomeType, tv_incomeCode, tv_time, tv_jsTime;
    }
}
