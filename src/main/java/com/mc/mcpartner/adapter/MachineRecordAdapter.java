/*
 * Shows device transfer records with expandable detail rows. Each row shows the date, an avatar,
 * who transferred to whom with a label for the transfer type, the counterpart's phone, the device
 * name and the count. Tapping the arrow image rotates it and toggles the detail area; expanding
 * requests that record's devices by alloId and fills the row's inner ListView with a
 * MachineRDetailAdapter. Because rows are recycled, the inner ListView carries the alloId as a
 * keyed tag, and DetailRequest drops any response whose tag no longer matches, so a late reply
 * cannot fill a row that now shows another record.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.CircleImageView;

public class MachineRecordAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;
    /**
     * Current merchant id from the "mchb" preferences, or "" when absent. It is compared with each
     * record's holderId to decide which phone to show.
     */
    private String merId;

    public MachineRecordAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        SharedPreferences preferences = context.getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = preferences.getString("merId", "");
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_machine_record, null);
            holder = new ViewHolder();
            holder.date_text = (TextView)convertView.findViewById(R.id.date_text);
            holder.head_img = (CircleImageView)convertView.findViewById(R.id.head_img);
            holder.name_text = (TextView)convertView.findViewById(R.id.name_text);
            holder.phone_text = (TextView)convertView.findViewById(R.id.phone_text);
            holder.posName_text = (TextView)convertView.findViewById(R.id.posName_text);
            holder.number_text = (TextView)convertView.findViewById(R.id.number_text);
            holder.rangle_img = (ImageView)convertView.findViewById(R.id.rangle_img);
            holder.detail_layout = (LinearLayout)convertView.findViewById(R.id.detail_layout);
            holder.listView = (ListView)convertView.findViewById(R.id.listView);
            convertView.setTag(holder);
        } else {
            // A recycled row may have been expanded for another record. Its arrow rotation is
            // cleared, the detail area collapsed and the old device list detached before the row
            // is bound again.
            holder = (ViewHolder)convertView.getTag();
            holder.rangle_img.clearAnimation();
            holder.detail_layout.setVisibility(View.GONE);
            holder.listView.setAdapter(null);
        }
        holder.date_text.setText(jsonArray.getJSONObject(position).getString("date"));
        holder.head_img.setImageUrl(jsonArray.getJSONObject(position).getString("headImg"));
        String holderId = jsonArray.getJSONObject(position).getString("holderId");
        String pushName = jsonArray.getJSONObject(position).getString("pushName");
        String receiveName = jsonArray.getJSONObject(position).getString("receiveName");
        String alloType = jsonArray.getJSONObject(position).getString("alloType");
        // alloType picks the suffix: mibiApply and alloBack get their own labels, and any other
        // value gets only the sender-to-receiver text.
        if ("mibiApply".equals(alloType)) {
            holder.name_text.setText(pushName + "调拨给" + receiveName + "-米币交易");
        } else if ("alloBack".equals(alloType)) {
            holder.name_text.setText(pushName + "调拨给" + receiveName + "-代理回调");
        } else {
            holder.name_text.setText(pushName + "调拨给" + receiveName);
        }
        // When the current merchant is the holder, the receiver's phone is shown; otherwise the
        // sender's is. For example, merId "100" with holderId "100" shows receivePhone.
        if (holderId.equals(merId)) {
            holder.phone_text.setText(jsonArray.getJSONObject(position).getString("receivePhone"));
        } else {
            holder.phone_text.setText(jsonArray.getJSONObject(position).getString("pushPhone"));
        }
        holder.posName_text.setText(jsonArray.getJSONObject(position).getString("deviceName"));
        // getIntValue gives 0 for a missing number, so the count then reads x0.
        holder.number_text.setText("x" + jsonArray.getJSONObject(position).getIntValue("number"));
        // The alloId tag, keyed by R.id.listView, records which record this row's inner list
        // belongs to now; DetailRequest compares against it.
        holder.listView.setTag(R.id.listView, jsonArray.getJSONObject(position).getString("alloId"));
        // The holder is copied to a final local so the anonymous listener reaches the views of
        // this row.
        final ViewHolder viewHolder = holder;
        holder.rangle_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail area's visibility serves as the expanded flag: GONE means collapsed,
                // so this tap expands the row.
                if (viewHolder.detail_layout.getVisibility() == View.GONE) {
                    //顺时针90旋转
                    RotateAnimation animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(100);
                    animation.setFillAfter(true);//动画终止时停留在最后一帧~不然会回到没有执行前的状态
                    viewHolder.rangle_img.startAnimation(animation);
                    viewHolder.detail_layout.setVisibility(View.VISIBLE);
                    // A new request is sent on every expand, so collapsing and expanding again
                    // fetches the device list again.
                    String url = Constants.service_1 + "allo.do?action=getAlloDeviceById&alloId=" + jsonArray.getJSONObject(position).getString("alloId");
                    new Request(context).replacedView(viewHolder.listView).url(url).start(new DetailRequest(viewHolder.listView));
                } else {
                    //逆时针旋转90度
                    RotateAnimation animation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(100);
                    animation.setFillAfter(true);//动画终止时停留在最后一帧~不然会回到没有执行前的状态
                    viewHolder.rangle_img.startAnimation(animation);
                    viewHolder.detail_layout.setVisibility(View.GONE);
                }
            }
        });
        return convertView;
    }

    private class DetailRequest implements Request.OnSuccessListener {

        private ListView listView;

        private Object tag;

        /**
         * Captures the row's alloId tag when the request starts, so onSuccess can tell whether the
         * row was bound to another record in the meantime.
         */
        public DetailRequest(ListView listView) {this.listView = listView; this.tag = listView.getTag(R.id.listView);}

        @Override
        public void onSuccess(Request request) {
            Object current = listView.getTag(R.id.listView);
            // Null-aware comparison that drops the response when the current tag differs from the
            // captured one, including when exactly one of them is null.
            if (current == null ? tag != null : !current.equals(tag)) return;
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            // The response's data array becomes the inner list's new adapter and replaces whatever
            // the list showed before.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            MachineRDetailAdapter adapter = new MachineRDetailAdapter(context, jsonArray);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Caches a row's child views, including the inner ListView that holds the transfer's device
     * details.
     */
    private class ViewHolder {
        private TextView date_text;
        private CircleImageView head_img;
        private TextView name_text;
        private TextView phone_text;
        private TextView posName_text;

        private TextView number_text;
        private ImageView rangle_img;
        private LinearLayout detail_layout;
        private ListView listView;
    }
}
