/*
 * List adapter for points redemption records. Each jsonArray entry becomes a row with an image,
 * title, time and the points spent shown as negative. Every row's status shows the same fixed
 * completed label.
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

public class JifenMallRecordAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;

	public JifenMallRecordAdapter(Context context, JSONArray jsonArray) {
		super();
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// No item object or id is exposed; rows are read straight from jsonArray by position.
		return jsonArray.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		// Views are inflated and looked up once; recycled rows reuse the holder stored in the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_jifen_mall_record, null);
			viewHolder = new ViewHolder();
			viewHolder.goods_img = (CircleImageView) view
					.findViewById(R.id.goods_img);
			viewHolder.goodsName_text = (TextView) view
					.findViewById(R.id.goodsName_text);
			viewHolder.time_text = (TextView) view
					.findViewById(R.id.time_text);
			viewHolder.jifen_text = (TextView) view
					.findViewById(R.id.jifen_text);
			viewHolder.status_text = (TextView) view
					.findViewById(R.id.status_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.goods_img.setImageUrl(jsonArray.getJSONObject(position).getString("image"));
		viewHolder.goodsName_text.setText(jsonArray.getJSONObject(position).getString("title"));
		viewHolder.time_text.setText(jsonArray.getJSONObject(position).getString("time"));
		// For example, integral "500" displays as "-500积分".
		viewHolder.jifen_text.setText("-"+jsonArray.getJSONObject(position).getString("integral")+"积分");
		// Status is not read from the data, so every record shows the same text.
		viewHolder.status_text.setText("已完成");

		return view;
	}

	private class ViewHolder {
		private TextView goodsName_text;
		private TextView time_text;
		private TextView jifen_text;
		private CircleImageView goods_img;
		private TextView status_text;
	}

}
