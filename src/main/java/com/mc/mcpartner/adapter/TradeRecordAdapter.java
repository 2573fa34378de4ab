/*
 * Lists trade or reward records from a JSON array with four text slots per row, whose contents
 * depend on two values fixed at construction. posType 2 fills the slots from incomeName, nickname,
 * reward and create_time; any other posType uses name, nickname, date, money and deviceId. Within
 * each, state chooses which field goes into which slot and which slot is hidden. In every case
 * handled, the amount slot gets a '+' or '-' sign taken from the record's type.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Util;

/**
 * @desc   : 交易记录适配器
 */
public class TradeRecordAdapter extends BaseAdapter {

    private Context c;
    private JSONArray jsonArray;
    /**
     * Picks the field mapping in getView; it never changes, so all rows of one adapter use the
     * same case.
     */
    private int state;
    /**
     * 2 selects the reward fields; any other value selects the money fields.
     */
    private int posType;

    public TradeRecordAdapter(Context c, JSONArray jsonArray, int state, int posType) {
        this.c = c;
        this.jsonArray = jsonArray;
        this.state = state;
        this.posType = posType;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(c).inflate(R.layout.item_trade_record, null);
            viewHolder = new ViewHolder();
            viewHolder.one_text = (TextView) convertView.findViewById(R.id.one_text);
            viewHolder.two_text = (TextView) convertView.findViewById(R.id.two_text);
            viewHolder.three_text = (TextView) convertView.findViewById(R.id.three_text);
            viewHolder.four_text = (TextView) convertView.findViewById(R.id.four_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // From here on the local char c shadows the Context field c, so the context cannot be
        // reached by that name in the rest of this method.
        JSONObject jsonObject = jsonArray.getJSONObject(position);
        char c = '+';
        String type = jsonObject.getString("type");
        // Only the exact type "reduceFlag" turns the sign to '-'; any other or missing type keeps
        // '+'.
        if ("reduceFlag".equals(type)) {
            c = '-';
        }
        if (2 == posType) {
            // States 0 and 4 hide two_text and states 1 to 3 put the nickname there; this branch
            // never makes two_text visible, and because state is fixed a given adapter either
            // always or never hides it. A state outside 0 to 4 leaves the row's text untouched.
            switch (this.state) {
                case 0:
                    viewHolder.one_text.setText(jsonObject.getString("incomeName"));
                    viewHolder.two_text.setVisibility(View.GONE);
                    viewHolder.three_text.setText(Util.stringAdd(c, '\uffe5', jsonObject.getString("reward")));
                    viewHolder.four_text.setText(jsonObject.getString("create_time"));
                    break;
                case 1:
                    viewHolder.one_text.setText(jsonObject.getString("incomeName"));
                    viewHolder.two_text.setText(jsonObject.getString("nickname"));
                    viewHolder.three_text.setText(Util.stringAdd(c, '\uffe5', jsonObject.getString("reward")));
                    viewHolder.four_text.setText(jsonObject.getString("create_time"));
                    break;
                case 2:
                    viewHolder.one_text.setText(jsonObject.getString("incomeName"));
                    viewHolder.two_text.setText(jsonObject.getString("nickname"));
                    viewHolder.three_text.setText(Util.stringAdd(c, '\uffe5', jsonObject.getString("reward")));
                    viewHolder.four_text.setText(jsonObject.getString("create_time"));
                    break;
                case 3:
                    viewHolder.one_text.setText(jsonObject.getString("incomeName"));
                    viewHolder.two_text.setText(jsonObject.getString("nickname"));
                    viewHolder.three_text.setText(Util.stringAdd(c, '\uffe5', jsonObject.getString("reward")));
                    viewHolder.four_text.setText(jsonObject.getString("create_time"));
                    break;
                case 4:
                    viewHolder.one_text.setText(jsonObject.getString("incomeName"));
                    viewHolder.two_text.setVisibility(View.GONE);
                    viewHolder.three_text.setText(Util.stringAdd(c, '\uffe5', jsonObject.getString("reward")));
                    viewHolder.four_text.setText(jsonObject.getString("create_time"));
                    break;
            }
        } else {
            // State 0 shows name and date and hides four_text, states 1 and 2 swap name and
            // nickname between the first two slots, and state 3 shows the device number; states 1
            // to 3 set four_text visible explicitly.
            switch (this.state) {
                case 0:
                    viewHolder.one_text.setText(jsonObject.getString("name"));
                    viewHolder.two_text.setText(jsonObject.getString("date"));
                    viewHolder.three_text.setText(Util.stringAdd(c,'\uffe5',jsonObject.getString("money")));
                    viewHolder.four_text.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.one_text.setText(jsonObject.getString("name"));
                    viewHolder.two_text.setText(jsonObject.getString("nickname"));
                    viewHolder.three_text.setText(Util.stringAdd(c,'\uffe5',jsonObject.getString("money")));
                    viewHolder.four_text.setVisibility(View.VISIBLE);
                    viewHolder.four_text.setText(jsonObject.getString("date"));
                    break;
                case 2:
                    viewHolder.one_text.setText(jsonObject.getString("nickname"));
                    viewHolder.two_text.setText(jsonObject.getString("name"));
                    viewHolder.three_text.setText(Util.stringAdd(c,'\uffe5',jsonObject.getString("money")));
                    viewHolder.four_text.setVisibility(View.VISIBLE);
                    viewHolder.four_text.setText(jsonObject.getString("date"));
                    break;
                case 3:
                    viewHolder.one_text.setText(jsonObject.getString("name"));
                    String deviceId = jsonObject.getString("deviceId");
                    // A missing deviceId hides the second slot; otherwise the slot is shown with
                    // the "机具号：" label in front, so deviceId "A1" gives "机具号：A1".
                    if(deviceId == null){
                        viewHolder.two_text.setVisibility(View.GONE);
                    }else{
                        viewHolder.two_text.setVisibility(View.VISIBLE);
                        viewHolder.two_text.setText("机具号："+deviceId);
                    }
                    viewHolder.three_text.setText(Util.stringAdd(c,'\uffe5',jsonObject.getString("money")));
                    viewHolder.four_text.setVisibility(View.VISIBLE);
                    viewHolder.four_text.setText(jsonObject.getString("date"));
                    break;
            }
        }
        return convertView;
    }

    /**
     * Caches the four slots of one row; what each slot shows depends on posType and state.
     */
    private class ViewHolder {
        private TextView one_text;
        private TextView two_text;
        private TextView three_text;
        private TextView four_text;
    }
}
