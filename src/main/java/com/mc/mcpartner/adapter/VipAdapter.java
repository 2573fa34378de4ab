/*
 * Binds each JSON object in a membership list to a recycled row. Each row gets an optional section
 * header from "type", a background chosen by whether "role" contains "VIP", the role and remark
 * texts, an optional expiry line and a status label. getCount sizes the list from the array given
 * to the constructor, and getView reads that same array at each position on every call.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.ViewHolder;

public class VipAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArray;
	
	public VipAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// The array must not be null, since its size is read directly.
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
		// Rows are reused, so each branch below sets both visibility and content; skipping either
		// would leave values from an earlier row showing.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vip,parent, false);
		}
		LinearLayout llTitle = ViewHolder.getView(convertView, R.id.ll_title);
		TextView tvTitle = ViewHolder.getView(convertView, R.id.tv_title);
		ImageView ivBg = ViewHolder.getView(convertView, R.id.iv_bg);
		TextView vipTitleText = ViewHolder.getView(convertView, R.id.vipTitle_text);
		TextView vipContentText = ViewHolder.getView(convertView, R.id.vipContent_text);
		TextView vipTimeText = ViewHolder.getView(convertView, R.id.vipTime_text);
		TextView vipStatusText = ViewHolder.getView(convertView, R.id.vipStatus_text);

		JSONObject object = jsonArray.getJSONObject(position);
		String type = object.getString("type");
		// Only null hides the header, so an empty "type" string still shows an empty header.
		if (type==null){
			llTitle.setVisibility(View.GONE);
		}else {
			llTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(type);
		}
		// "role" must be present: getString returns null for a missing key, and contains would
		// then throw.
		if (object.getString("role").contains("VIP")){
			ivBg.setImageResource(R.mipmap.bg_vip_gz);
		}else {
			ivBg.setImageResource(R.mipmap.bg_vip_partner);
		}
		vipTitleText.setText(object.getString("role"));
		vipContentText.setText(object.getString("remark"));
		String endTime = object.getString("endTime");
		// The expiry line shows only when endTime is neither null nor empty; otherwise it is
		// hidden so a recycled row loses its old date.
		if (endTime != null && !"".equals(endTime)) {
			vipTimeText.setVisibility(View.VISIBLE);
			vipTimeText.setText("有效期至：" + object.getString("endTime"));
		} else {
			vipTimeText.setVisibility(View.GONE);
		}
		// getBooleanValue gives false for a missing key, so a row without "isCanPay" gets an
		// activated label. A payable row gets an empty status, and a role containing the partner
		// marker text picks the partner label over the other one.
		if (object.getBooleanValue("isCanPay")) {
			vipStatusText.setText("");
		} else {
			if (object.getString("role").contains("伙伴")) {
				vipStatusText.setText("已激活伙伴身份");
			} else {
				vipStatusText.setText("已激活贵族身份");
			}
		}

		return convertView;
	}
}
