/*
 * Shows a tickable list of devices by deviceId. The activity decides whether each selection is
 * accepted. A SparseBooleanArray keyed by position remembers which rows are ticked, because
 * recycled row views cannot hold that state themselves. Tapping a row toggles it, and each add or
 * remove is passed to the activity so the activity's own selection stays in step.
 */
package com.mc.mcpartner.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.ApplyForDbActivity;
import com.mc.mcpartner.util.ViewHolder;

public class ApplyForDbAdapter extends BaseAdapter {
    private ApplyForDbActivity activity;
    private JSONArray jsonArray;
    /**
     * Absent keys read as false, so untouched rows start unticked. The keys are positions, so they
     * go stale if the array is reordered or replaced.
     */
    private SparseBooleanArray statusArray = new SparseBooleanArray();
    public ApplyForDbAdapter(ApplyForDbActivity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }
    public int getCount() {
        return jsonArray.size();
    }
    public Object getItem(int i) {
        return null;
    }
    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apply_for_db,parent,false);
        }

        final LinearLayout ll_machineNumber = ViewHolder.getView(convertView, R.id.ll_machineNumber);
        TextView tv_machineNumber = ViewHolder.getView(convertView, R.id.tv_machineNumber);
        final CheckBox cb_machineNumber = ViewHolder.getView(convertView, R.id.cb_machineNumber);

        tv_machineNumber.setText(jsonArray.getJSONObject(position).getString("deviceId"));
        // The box is restored from statusArray and not from the recycled view, which may be
        // showing another row's tick.
        cb_machineNumber.setChecked(statusArray.get(position));

        // A new listener is attached on every bind so it captures this bind's position and views.
        ll_machineNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cb_machineNumber.isChecked()) {    //加
                    // The box and statusArray follow the activity's returned answer. If
                    // addMachineNumber refuses, for example when a limit is reached, the row stays
                    // unticked.
                    boolean state = activity.addMachineNumber(jsonArray.getJSONObject(position).getString("deviceId"));
                    cb_machineNumber.setChecked(state);
                    statusArray.put(position, state);
                } else {    //减
                    // Local state is cleared first, then the activity is told to drop the same
                    // deviceId.
                    cb_machineNumber.setChecked(false);
                    statusArray.put(position, false);
                    activity.removeMachineNumber(jsonArray.getJSONObject(position).getString("deviceId"));
                }
            }
        });

        return convertView;
    }
}
