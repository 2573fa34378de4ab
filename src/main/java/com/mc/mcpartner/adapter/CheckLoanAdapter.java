/*
 * Binds loan-application records to list rows: a circular portrait loaded from a URL, a name, the
 * amount as a negative yuan figure, and a status label. The label is chosen from the record's
 * string state code. Views are inflated once and reused through a ViewHolder kept in the view tag.
 * getItem and getItemId return placeholders, so callers work with the JSON array directly.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.view.CircleImageView;

public class CheckLoanAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    public CheckLoanAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray=jsonArray;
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
        ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_check_loan,null);
            viewHolder=new ViewHolder();
            viewHolder.head_img=(CircleImageView)convertView.findViewById(R.id.head_img);
            viewHolder.name_text=(TextView)convertView.findViewById(R.id.name_text);
            viewHolder.amount_text=(TextView)convertView.findViewById(R.id.amount_text);
            viewHolder.status_text=(TextView)convertView.findViewById(R.id.status_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.head_img.setImageUrl(jsonArray.getJSONObject(position).getString("portrait"));
        viewHolder.name_text.setText(jsonArray.getJSONObject(position).getString("name"));
        // The "limit" string is prefixed with a minus sign and the yuan sign, e.g. "500" is shown
        // as "-￥500".
        viewHolder.amount_text.setText("-￥"+jsonArray.getJSONObject(position).getString("limit"));
        // Codes "1" to "8" cover the approval flow: admin review, lender review, success,
        // withdrawn, rejected by either party, transfer in progress and repaid. Any other code
        // matches no case, and the status text is not set on this bind.
        switch (jsonArray.getJSONObject(position).getString("state")){
            case "1":viewHolder.status_text.setText("管理员正在审批");break;
            case "2":viewHolder.status_text.setText("发贷人正在审批");break;
            case "3":viewHolder.status_text.setText("贷款成功");break;
            case "4":viewHolder.status_text.setText("已撤销");break;
            case "5":viewHolder.status_text.setText("管理员已拒绝");break;
            case "6":viewHolder.status_text.setText("发贷人已拒绝");break;
            case "7":viewHolder.status_text.setText("正在转账！");break;
            case "8":viewHolder.status_text.setText("还款成功！");break;
        }
        return convertView;
    }
    private class ViewHolder{
        private CircleImageView head_img;
        private TextView name_text,amount_text,status_text;
    }
}
