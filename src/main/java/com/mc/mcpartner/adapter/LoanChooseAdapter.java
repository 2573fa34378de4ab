/*
 * Lists plain text choices for a loan selection, one row per string in the given list. Each row is
 * a newly inflated item_loan_choose layout whose text is set from that string.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mc.mcpartner.R;

import java.util.List;

public class LoanChooseAdapter extends BaseAdapter {

    private Context context;
    private List<String> descList;

    public LoanChooseAdapter(Context context, List<String> descList) {
        this.context = context;
        this.descList = descList;
    }

    @Override
    public int getCount() {
        // One row per string in the list.
        return descList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is supplied; callers map the position back to their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates a new row.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_loan_choose, null);
        TextView desc_text = (TextView)convertView.findViewById(R.id.desc_text);
        desc_text.setText(descList.get(position));
        return convertView;
    }
}
