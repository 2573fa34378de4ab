/*
 * Lists terminals (StatusBean items) by number, with a checkbox that mirrors each bean's checked
 * flag. Only beans whose position field is 2 show the checkbox and react to row clicks. A click
 * hands the row index to the owning MachineFragment: removeMachine when the bean is already
 * checked, addMachine otherwise. The adapter never sets the bean's flag itself; the checkbox just
 * reads it on each bind.
 */
package com.mc.mcpartner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.MachineFragment;
import com.mc.mcpartner.util.StatusBean;

import java.util.List;

/**
 * 机具列表，未激活页可勾选调拨
 */
public class MachineAdapter extends BaseAdapter {

    private Activity activity;
    private MachineFragment fragment;
    private List<StatusBean> list;

    public MachineAdapter(Activity activity, MachineFragment fragment, List<StatusBean> list) {
        this.activity = activity;
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_machine, parent, false);
            holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(R.id.checkBox);
            holder.number_text = convertView.findViewById(R.id.number_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StatusBean bean = list.get(position);
        holder.number_text.setText(bean.getNumber());
        // The box is set from the bean on every bind, since a recycled row may still show the
        // previous item's state.
        holder.checkBox.setChecked(bean.isChecked());
        //只有未激活页可选择
        if (bean.getPosition() == 2) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // position and bean are captured as finals, so each click refers to the item bound to
            // this row at that moment.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isChecked()) {
                        fragment.removeMachine(position);
                    } else {
                        fragment.addMachine(position);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Clearing the listener matters because the row may be recycled from a selectable one,
            // whose old click would otherwise act on another index.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    private class ViewHolder {
        private CheckBox checkBox;
        private TextView number_text;
    }
}
