/*
 * Renders a list of tracking entries as a timeline. Each row shows an entry's "context" message
 * and "ftime" time, between a top and a bottom connector line. Views are found once per inflated
 * row and kept in a private holder stored as the view's tag. The row position then decides which
 * connector lines show and what colour the message takes.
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

public class WuliuAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;
	public WuliuAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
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
		ViewHolder holder = null;
		// A new holder is built only for a freshly inflated row; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null root means the item's root layout_* attributes are not applied
			// against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_express_list, null);
			holder.tv_msg = ((TextView) convertView.findViewById(R.id.tv_msg));
			holder.lineTop = convertView.findViewById(R.id.view1);
			holder.lineBottom = convertView.findViewById(R.id.view2);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With three entries, row 0 shows only its bottom line in theme colour, row 1 shows both
		// lines in black, and row 2 shows only its top line in black. In a single-entry list,
		// position 0 is also the last, and the first branch wins, so its bottom line stays
		// visible.
		if (position == 0) {
			holder.lineTop.setVisibility(View.INVISIBLE);
			holder.lineBottom.setVisibility(View.VISIBLE);
			holder.tv_msg.setTextColor(context.getResources().getColor(R.color.themeColor));
		} else if (position == (jsonArray.size() - 1)) {
			holder.tv_msg.setTextColor(context.getResources().getColor(R.color.black));
			holder.lineTop.setVisibility(View.VISIBLE);
			holder.lineBottom.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_msg.setTextColor(context.getResources().getColor(R.color.black));
			holder.lineTop.setVisibility(View.VISIBLE);
			holder.lineBottom.setVisibility(View.VISIBLE);
		}
		holder.tv_msg.setText(jsonArray.getJSONObject(position).getString("context"));
		holder.tv_time.setText(jsonArray.getJSONObject(position).getString("ftime"));
		return convertView;
	}

	/**
	 * Holds the four child views of one row so getView does not repeat findViewById on recycled
	 * rows.
	 */
	private class ViewHolder {
		TextView tv_msg, tv_time;
		View lineTop, lineBottom;
	}
}
