/*
 * Binds a JSON array of address records to list rows, each showing name, phone and address, with a
 * checkbox ticked when the record's isDefault is "Y". The adapter itself is the one click listener
 * for four areas of every row, and each area's tag holds the row position so onClick can find the
 * record again. Picking a row passes the position to the activity's chooseResult, and editing
 * opens EditAddressActivity with the record's fields as extras. Setting a default or deleting
 * sends a server request, and on success activity.setUpdate is called to refresh the list.
 */
package com.mc.mcpartner.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.AddressActivity;
import com.mc.mcpartner.activity.EditAddressActivity;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;

public class AddressAdapter extends BaseAdapter implements View.OnClickListener{
	private AddressActivity activity;
	/**
	 * Held by reference and indexed by position at click time, so it must still hold the rows on
	 * screen when a click arrives.
	 */
	private JSONArray jsonArray;
	public AddressAdapter(AddressActivity activity, JSONArray jsonArray) {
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
	private class ViewHolder {
		private LinearLayout address_layout;
		private TextView name_text;
		private TextView phone_text;
		private TextView address_text;
		private CheckBox checkBox;
		private LinearLayout default_layout;
		private LinearLayout edit_layout;
		private LinearLayout delete_layout;
	}
	/**
	 * Inflates a row only when there is no recycled view, and caches its child views in a
	 * ViewHolder stored as the view's tag so recycled rows skip the findViewById lookups.
	 */
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if(null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_address_layout,null);
			holder = new ViewHolder();
			holder.address_layout = convertView.findViewById(R.id.address_layout);
			holder.name_text = convertView.findViewById(R.id.name_text);
			holder.phone_text = convertView.findViewById(R.id.phone_text);
			holder.address_text = convertView.findViewById(R.id.address_text);
			holder.checkBox = convertView.findViewById(R.id.checkBox);
			holder.default_layout = convertView.findViewById(R.id.default_layout);
			holder.edit_layout = convertView.findViewById(R.id.edit_layout);
			holder.delete_layout = convertView.findViewById(R.id.delete_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name_text.setText(jsonArray.getJSONObject(i).getString("name"));
		holder.phone_text.setText(jsonArray.getJSONObject(i).getString("phone"));
		holder.address_text.setText(jsonArray.getJSONObject(i).getString("address"));
		// Only the exact string "Y" ticks the box; null or any other value clears it. Both
		// branches are needed because a recycled row keeps the checked state of the record it last
		// showed.
		if("Y".equals(jsonArray.getJSONObject(i).getString("isDefault"))) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		addListener(i, holder);
		return convertView;
	}

	private void addListener(final int i, ViewHolder holder) {
		// Tags are rewritten on every bind because a recycled row would otherwise still carry its
		// previous position.
		holder.address_layout.setTag(i);
		holder.default_layout.setTag(i);
		holder.edit_layout.setTag(i);
		holder.delete_layout.setTag(i);
		holder.address_layout.setOnClickListener(this);
		holder.default_layout. setOnClickListener(this);
		holder.edit_layout. setOnClickListener(this);
		holder.delete_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag is the boxed Integer set in addListener, so the cast unboxes it to the row
		// index.
		int postion = (int) v.getTag();

		switch (v.getId()) {
			case R.id.address_layout:
				activity.chooseResult(postion);
				break;
			case R.id.default_layout:
				setDefaultAddress(postion);
				break;
			case R.id.edit_layout:
				// Copies name, phone, address, isDefault and id into the intent as strings. The
				// activity receives no result from here, so the list only changes after a later
				// refresh.
				Intent intent = new Intent(activity, EditAddressActivity.class);
				intent.putExtra("name", jsonArray.getJSONObject(postion).getString("name"));
				intent.putExtra("phone", jsonArray.getJSONObject(postion).getString("phone"));
				intent.putExtra("address", jsonArray.getJSONObject(postion).getString("address"));
				intent.putExtra("isDefault", jsonArray.getJSONObject(postion).getString("isDefault"));
				intent.putExtra("id", jsonArray.getJSONObject(postion).getString("id"));
				activity.startActivity(intent);
				break;
			case R.id.delete_layout:
				deleteAddress(postion);
				break;
		}
	}

	private void deleteAddress(final int postion) {
		// There are three cases. A default address that is the only entry needs a confirm dialog
		// before deletion. A default address among others gets an info dialog and no request. A
		// non-default address is deleted at once with no confirmation.
		if("Y".equals(jsonArray.getJSONObject(postion).getString("isDefault"))) {
			if (jsonArray.size() == 1) {
				MyDialog.Builder builder = new MyDialog.Builder(activity);
				builder.setTitle("提示");
				builder.setMessage("确定要删除默认地址吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is read when the confirm button is pressed, not when the dialog
						// opens.
						String url = Constants.service_1 + "user.do?action=delAddress&id=" + jsonArray.getJSONObject(postion).getString("id");
						new Request(activity).url(url).start(new Request.OnSuccessListener() {
							@Override
							public void onSuccess(Request request) {
								// Success is decided only by whether the response text contains
								// 成功. Any other reply is reported as a failure.
								if(request.getResult().contains("成功")) {
									activity.toastShort("删除成功！");
									activity.setUpdate();
								} else {
									activity.toastShort("删除失败！");
								}
							}
						});
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			} else {
				MyDialog.Builder builder = new MyDialog.Builder(activity);
				builder.setTitle("提示");
				builder.setMessage("默认地址不能删除！");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		} else {
			String url = Constants.service_1 + "user.do?action=delAddress&id=" + jsonArray.getJSONObject(postion).getString("id");
			new Request(activity).url(url).start(new Request.OnSuccessListener() {
				@Override
				public void onSuccess(Request request) {
					if(request.getResult().contains("成功")) {
						activity.toastShort("删除成功！");
						activity.setUpdate();
					} else {
						activity.toastShort("删除失败！");
					}
				}
			});
		}
	}

	/**
	 * If the record is already the default, only an info dialog is shown. Otherwise the request
	 * carries both merId and id from the record.
	 */
	private void setDefaultAddress(int postion) {
		if("Y".equals(jsonArray.getJSONObject(postion).getString("isDefault"))) {
			MyDialog.Builder builder = new MyDialog.Builder(activity);
			builder.setTitle("提示");
			builder.setMessage("当前已经是默认地址！");
			builder.setPositiveButton("确定", null);
			builder.create().show();
		} else {
			String url = Constants.service_1 + "user.do?action=setDefAds&merId=" + jsonArray.getJSONObject(postion).getString("merId")
					+ "&id=" + jsonArray.getJSONObject(postion).getString("id");
			new Request(activity).url(url).start(new Request.OnSuccessListener() {
				@Override
				public void onSuccess(Request request) {
					if(request.getResult().contains("成功")) {
						activity.toastShort("设置成功！");
						activity.setUpdate();
					} else {
						activity.toastShort("设置失败！");
					}
				}
			});
		}
	}
}
