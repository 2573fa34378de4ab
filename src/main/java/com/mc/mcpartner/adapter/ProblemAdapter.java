/*
 * Feeds a RecyclerView with collapsible question rows read from a JSON array, one object per row.
 * onBindViewHolder fills the question, an optional answer text, an optional picture decoded from
 * the app's assets and a block of description lines, then restores the row's expanded or collapsed
 * look from statusArray. Tapping the question row animates the arrow, flips the detail panel and
 * writes the new state back into statusArray, so a reused holder shows the right state when the
 * row is bound again.
 */
package com.mc.mcpartner.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;

import java.io.IOException;
import java.io.InputStream;

public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.ViewHolder> {

    private Context context;
    private JSONArray jsonArray;
    /**
     * Expanded flag per row position; a position never put reads as false, so every row starts
     * collapsed.
     */
    private SparseBooleanArray statusArray = new SparseBooleanArray();

    public ProblemAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but with attachToRoot false, because
        // RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_problem, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.tv_problem.setText(jsonArray.getJSONObject(position).getString("problem"));
        String str_answer = jsonArray.getJSONObject(position).getString("answer");
        // An empty answer hides the text view; the other branch sets it visible again because the
        // holder may have been hidden for an earlier row.
        if ("".equals(str_answer)) {
            viewHolder.tv_answer.setVisibility(View.GONE);
        } else {
            viewHolder.tv_answer.setVisibility(View.VISIBLE);
            viewHolder.tv_answer.setText(str_answer);
        }
        String img = jsonArray.getJSONObject(position).getString("img");
        // img is a path inside the assets folder; an empty value hides the picture.
        if ("".equals(img)) {
            viewHolder.iv_answer.setVisibility(View.GONE);
        } else {
            viewHolder.iv_answer.setVisibility(View.VISIBLE);
            InputStream in = null;
            try {
                in = context.getAssets().open(img);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                viewHolder.iv_answer.setImageBitmap(bitmap);
            } catch (IOException e) {
                viewHolder.iv_answer.setVisibility(View.GONE);
            }
        }
        JSONArray array = jsonArray.getJSONObject(position).getJSONArray("description");
        if (array.size() == 0) {
            viewHolder.tv_description.setVisibility(View.GONE);
        } else {
            viewHolder.tv_description.setVisibility(View.VISIBLE);
        }
        // Each description line gets a trailing newline, so ["a", "b"] becomes "a\nb\n"; an empty
        // array gives an empty string, and the view was already hidden above.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < array.size(); i++) {
            stringBuffer.append(array.getString(i) + "\n");
        }
        viewHolder.tv_description.setText(stringBuffer.toString());
        // Expanded rows show the arrow turned 90 degrees and the detail panel; collapsed rows
        // reset both, which matters because holders are reused.
        if (statusArray.get(position)) {
            viewHolder.iv_point.setRotation(90);
            viewHolder.ll_detail.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_point.setRotation(0);
            viewHolder.ll_detail.setVisibility(View.GONE);
        }
        viewHolder.ll_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's current visibility picks the direction: a hidden panel opens with a
                // 0 to 90 degree turn over 200 ms, a shown one closes with 90 to 0, and
                // statusArray is updated under the position captured at bind time.
                if (viewHolder.ll_detail.getVisibility() == View.GONE) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewHolder.iv_point, "rotation", new float[]{0f, 90f});
                    objectAnimator.setDuration(200);
                    objectAnimator.start();
                    viewHolder.ll_detail.setVisibility(View.VISIBLE);
                    statusArray.put(position, true);
                } else {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewHolder.iv_point, "rotation", new float[]{90f, 0f});
                    objectAnimator.setDuration(200);
                    objectAnimator.start();
                    viewHolder.ll_detail.setVisibility(View.GONE);
                    statusArray.put(position, false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return jsonArray.size();
    }

    /**
     * Looks up the row's views once so each bind skips the view tree search.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_problem, ll_detail;
        private TextView tv_problem, tv_answer, tv_description;
        private ImageView iv_point, iv_answer;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_problem = (LinearLayout) itemView.findViewById(R.id.ll_problem);
            tv_problem = (TextView) itemView.findViewById(R.id.tv_problem);
            iv_point = (ImageView) itemView.findViewById(R.id.iv_point);
            ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            iv_answer = (ImageView) itemView.findViewById(R.id.iv_answer);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }
}
