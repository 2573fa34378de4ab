/*
 * Single-choice list adapter. Each row shows a goods image, name and remaining count from
 * jsonArray, and its check state comes from the parallel jicunList at the same index. Tapping a
 * checkbox clears every row and restores its count, then checks the tapped row and shows its count
 * one lower. The tapped index is then readable through getPosition.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.JicunUtil;

import java.util.List;

public class JicunAdapter extends BaseAdapter {
	private Context context;
	private List<JicunUtil> jicunList;
	private JSONArray jsonArray;
	/**
	 * Stays -1 until a checkbox is tapped; after that it holds the last tapped row index.
	 */
	private int currentPosition = -1;

	public JicunAdapter(Context context,
			List<JicunUtil> jicunList, JSONArray jsonArray) {
		super();
		this.context = context;
		this.jicunList = jicunList;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// Row count follows jsonArray, so jicunList needs at least as many entries.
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
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_jicun_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			viewHolder.goods_img = (SmartImageView) view
					.findViewById(R.id.goods_img);
			viewHolder.goodsName_text = (TextView) view
					.findViewById(R.id.goodsName_text);
			viewHolder.number_text = (TextView) view
					.findViewById(R.id.number_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Views may be recycled from another row, so every field is rebound; the check state comes
		// from jicunList, not from the CheckBox.
		viewHolder.checkBox.setChecked(jicunList.get(position).isCheck());
		viewHolder.goods_img.setImageUrl(jsonArray.getJSONObject(position)
				.getString("goodsImgSrc"));
		viewHolder.goodsName_text.setText(jsonArray.getJSONObject(position)
				.getString("goodsName"));
		viewHolder.number_text.setText("剩余数量"
				+ jsonArray.getJSONObject(position).getString("number") + "台");

		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Restores each row's shown count from jicunList, undoing the decrement made for
				// an earlier selection.
				for (int i = 0; i < jicunList.size(); i++) {
					JicunUtil jicunUtil = jicunList.get(i);
					jicunUtil.setCheck(false);
					String number = jicunUtil.getNumber();
					jsonArray.getJSONObject(i).put("number", number);
				}

				currentPosition = position;
				JicunUtil jicunUtil = jicunList.get(position);
				// The loop above just cleared this flag, so the toggle always leaves the tapped
				// row checked.
				jicunUtil.setCheck(!jicunUtil.isCheck());

				String number = jicunUtil.getNumber();
				int i = Integer.parseInt(number);
				i--;
				// For example, a stored count of "5" becomes "4"; number must parse as an int or
				// this throws NumberFormatException.
				jsonArray.getJSONObject(position).put("number", i + "");

				notifyDataSetChanged();
			}
		});
		return view;
	}

	public int getPosition() {
		return this.currentPosition;
	}

	private class ViewHolder {
		private CheckBox checkBox;
		private SmartImageView goods_img;
		private TextView goodsName_text;
		private TextView number_text;
	}
}
