/*
 * Multi-choice list adapter for picking goods and quantities. Rows show image, name, unit price
 * and total stock from jsonArray, while the check flag and chosen quantity live in the parallel
 * jicunList at the same index. Each bind attaches a new MyOnClickListener, carrying that row's
 * index and holder, to the checkbox and to the minus and plus images. The checkbox toggles only
 * its own row, and minus and plus step the chosen quantity between 1 and the row's stock. Callers
 * read the results through getJicunList.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.JicunUtil;

import java.util.List;

public class JicunFactoryAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;
	/**
	 * Holds the mutable per-row state: the check flag and the chosen quantity as a string that
	 * must parse as an int.
	 */
	private List<JicunUtil> jicunList;

	public JicunFactoryAdapter(Context context, JSONArray jsonArray,
			List<JicunUtil> jicunList) {
		super();
		this.context = context;
		this.jsonArray = jsonArray;
		this.jicunList = jicunList;
	}

	@Override
	public int getCount() {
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
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_jicun_factory, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			viewHolder.goods_img = (SmartImageView) view
					.findViewById(R.id.goods_img);
			viewHolder.goodsName_text = (TextView) view
					.findViewById(R.id.goodsName_text);
			viewHolder.price_text = (TextView) view
					.findViewById(R.id.price_text);
			viewHolder.number_text = (TextView) view
					.findViewById(R.id.number_text);
			viewHolder.delete_img = (ImageView) view
					.findViewById(R.id.delete_img);
			viewHolder.buyNumber_text = (TextView) view
					.findViewById(R.id.buyNumber_text);
			viewHolder.add_img = (ImageView) view.findViewById(R.id.add_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Every field is rebound because the view may be recycled from another row.
		viewHolder.checkBox.setChecked(jicunList.get(i).isCheck());
		viewHolder.goods_img.setImageUrl(jsonArray.getJSONObject(i).getString(
				"goodsImgSrc"));
		viewHolder.goodsName_text.setText(jsonArray.getJSONObject(i).getString(
				"goodsName"));
		viewHolder.price_text.setText("￥"
				+ jsonArray.getJSONObject(i).getString("price") + "/1台");
		viewHolder.number_text.setText("总数量"
				+ jsonArray.getJSONObject(i).getString("number") + "台");
		// Shows the chosen quantity from jicunList, not the stock from jsonArray.
		viewHolder.buyNumber_text.setText(jicunList.get(i).getNumber());

		// One listener class serves all three views and dispatches on the clicked view's id. A new
		// instance per bind keeps position matched to the row now shown.
		viewHolder.checkBox.setOnClickListener(new MyOnClickListener(i,
				viewHolder));
		viewHolder.delete_img
				.setOnClickListener(new MyOnClickListener(i, viewHolder));
		viewHolder.add_img
				.setOnClickListener(new MyOnClickListener(i, viewHolder));

		return view;
	}

	private class ViewHolder {
		private CheckBox checkBox;
		private SmartImageView goods_img;
		private TextView goodsName_text;
		private TextView price_text;
		private TextView number_text;
		private ImageView delete_img;
		private ImageView add_img;
		private TextView buyNumber_text;
	}

	/**
	 * Returns the same list the click handlers mutate, so the caller sees the current flags and
	 * quantities.
	 */
	public List<JicunUtil> getJicunList() {
		return jicunList;
	}

	private class MyOnClickListener implements View.OnClickListener {
		private ViewHolder viewHolder;
		private int position;

		private MyOnClickListener(final int i, ViewHolder viewHolder) {
			this.position = i;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.checkBox:
				JicunUtil jicunUtil = jicunList.get(position);
				if (jicunUtil.isCheck()) {
					jicunUtil.setCheck(false);
				} else {
					jicunUtil.setCheck(true);
				}
				// Redraws the rows so the checkbox shows the new flag; other rows keep their own
				// flags.
				notifyDataSetChanged();
				break;
			case R.id.delete_img:
				JicunUtil _jicunUtil = jicunList.get(position);
				int buyNumber = Integer.parseInt(_jicunUtil.getNumber());
				// The quantity cannot go below 1: at 1, a toast is shown and nothing changes.
				if (buyNumber > 1) {
					buyNumber--;
					jicunList.get(position).setNumber("" + buyNumber);
					// Only this holder's text is updated in place, with no full redraw.
					viewHolder.buyNumber_text.setText(""
							+ buyNumber);
				} else {
					Toast toast = Toast.makeText(context, "至少选择一台！",
							Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			case R.id.add_img:
				int number = Integer
						.parseInt(jsonArray.getJSONObject(position).getString(
								"number"));
				int buyNumber2 = Integer.parseInt(jicunList
						.get(position).getNumber());
				// Caps the chosen quantity at the row's stock. With stock 3 and chosen 2, a tap
				// gives 3, and a further tap only shows the toast.
				if (buyNumber2 < number) {
					buyNumber2++;
					jicunList.get(position).setNumber(
							"" + buyNumber2);
					viewHolder.buyNumber_text.setText(""
							+ buyNumber2);
				} else {
					Toast toast = Toast.makeText(context, "已经添加所有！",
							Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			}
		}
	}
}
