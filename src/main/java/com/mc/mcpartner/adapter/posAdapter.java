/*
 * RecyclerView adapter showing an icon and a label for each index of two parallel arrays, with one
 * selected row at a time. The selected row plays a scale-up animation that holds its enlarged
 * state, and other rows have their animation cleared. A click first reports the bound position to
 * the listener, then rebinds the old and the new selected rows so the highlight moves.
 */
package com.mc.mcpartner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mcpartner.R;

public class posAdapter extends RecyclerView.Adapter<posAdapter.MyViewHolder> {
	private int[] icons;
	private String[] posStr;
	private OnItemClickListener listener = null;
	/**
	 * Starts at 0, so the first row shows as selected before any click.
	 */
	int select = 0;
	public posAdapter(int[] icons, String[] posStr) {
		this.icons = icons;
		this.posStr = posStr;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int onLineBoolean) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pos_list, viewGroup,false);
		MyViewHolder viewHolder = new MyViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		holder.iv_pos.setImageResource(icons[position]);
		holder.tv_posName.setText(posStr[position]);
		// Scales from 1 to 1.1 over 200 ms; setFillAfter keeps the row enlarged when the animation
		// ends.
		ScaleAnimation animation = new ScaleAnimation(1, 1.1f, 1, 1.1f, 0.5f, 0.5f);
		animation.setFillAfter(true);
		animation.setDuration(200);
		if (select == position) {
			holder.itemView.startAnimation(animation);
		} else {
			holder.itemView.clearAnimation();
		}
		// Click handlers are attached only while binding, so a listener set after rows are bound
		// takes effect only once those rows are bound again.
		if (listener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(v, position);
					// The old row is notified before select is reassigned, so it rebinds without
					// the animation. For example, with select 0 and a click on row 2, rows 0 and 2
					// rebind and only row 2 animates. Clicking the selected row notifies it twice.
					notifyItemChanged(select);
					notifyItemChanged(select = position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// The count comes from icons alone, so posStr must have at least as many entries or
		// binding throws.
		return icons == null ? 0 : icons.length;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {

		ImageView iv_pos;
		TextView tv_posName ;

		public MyViewHolder(View itemView) {
			super(itemView);
			iv_pos = (ImageView) itemView.findViewById(R.id.iv_pos);
			tv_posName = (TextView) itemView.findViewById(R.id.tv_posname);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
