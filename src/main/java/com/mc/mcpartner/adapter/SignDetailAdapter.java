/*
 * Drives a grid or list of sign-in day icons from an array of image resources and a JSON array of
 * day records indexed by the same positions. getView picks each icon from the record's isSign and
 * retroactive values and enables clicks only on missed days that can still be made up. A click
 * asks for confirmation in a MyDialog, then sends a request with the merchant id and that day's
 * date. SignRequest shows the server's reply and, when the reply reports success, calls the
 * registered UpdateDataListener so the owner can reload the data.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;

/**
 * @desc   : 签到详情适配器
 */
public class SignDetailAdapter extends BaseAdapter implements View.OnClickListener {

    private Context c;
    /**
     * Default icon per position; its length sets the item count, and the JSON array is read at the
     * same positions.
     */
    private int[] imgs;
    private JSONArray jsonArray;
    private String merId;

    public SignDetailAdapter(Context c, int[] imgs, JSONArray jsonArray) {
        this.c = c;
        this.imgs = imgs;
        this.jsonArray = jsonArray;
        // Read once from the "mchb" preferences, empty when never stored; a later change is not
        // seen by this adapter.
        merId = c.getSharedPreferences("mchb",Context.MODE_PRIVATE).getString("merId","");
    }
    
    @Override
    public int getCount() {
        return imgs.length;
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
            convertView = LayoutInflater.from(c).inflate(R.layout.item_sign_detail, null);
            viewHolder = new ViewHolder();
            viewHolder.sign_img = (ImageView) convertView.findViewById(R.id.sign_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row starts from its default icon, disabled, which also clears state left on a
        // recycled view; with an empty JSON array that is all the row shows.
        viewHolder.sign_img.setImageResource(imgs[position]);
        viewHolder.sign_img.setEnabled(false);
        if (jsonArray.size() > 0) {
            // isSign "1" marks the day as done: checked icon, no click.
            if ("1".equals(jsonArray.getJSONObject(position).getString("isSign"))) {
                viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_yes);
                viewHolder.sign_img.setEnabled(false);
            } else {
                // For an unsigned day at positions 0 to 5, retroactive "0" shows that day's own
                // icon and stays disabled; any other value shows the missed icon and enables it,
                // so only these rows can open the make-up dialog. For example, position 2 with
                // retroactive "1" shows sign_detail_no and is clickable.
                switch (position) {
                    case 0:
                        if ("0".equals(jsonArray.getJSONObject(position).getString("retroactive"))) {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_first);
                            viewHolder.sign_img.setEnabled(false);
                        } else {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_no);
                            viewHolder.sign_img.setEnabled(true);
                        }
                        break;
                    case 1:
                        if ("0".equals(jsonArray.getJSONObject(position).getString("retroactive"))) {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_second);
                            viewHolder.sign_img.setEnabled(false);
                        } else {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_no);
                            viewHolder.sign_img.setEnabled(true);
                        }
                        break;
                    case 2:
                        if ("0".equals(jsonArray.getJSONObject(position).getString("retroactive"))) {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_third);
                            viewHolder.sign_img.setEnabled(false);
                        } else {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_no);
                            viewHolder.sign_img.setEnabled(true);
                        }
                        break;
                    case 3:
                        if ("0".equals(jsonArray.getJSONObject(position).getString("retroactive"))) {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_forth);
                            viewHolder.sign_img.setEnabled(false);
                        } else {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_no);
                            viewHolder.sign_img.setEnabled(true);
                        }
                        break;
                    case 4:
                        if ("0".equals(jsonArray.getJSONObject(position).getString("retroactive"))) {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_fifth);
                            viewHolder.sign_img.setEnabled(false);
                        } else {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_no);
                            viewHolder.sign_img.setEnabled(true);
                        }
                        break;
                    case 5:
                        if ("0".equals(jsonArray.getJSONObject(position).getString("retroactive"))) {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_sixth);
                            viewHolder.sign_img.setEnabled(false);
                        } else {
                            viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_no);
                            viewHolder.sign_img.setEnabled(true);
                        }
                        break;
                    // Position 6 never offers a make-up sign; positions past 6 keep the default
                    // icon set above.
                    case 6:
                        viewHolder.sign_img.setImageResource(R.mipmap.sign_detail_redp);
                        viewHolder.sign_img.setEnabled(false);
                        break;
                }
            }
        }

        // The position goes into the tag so the shared onClick knows which day was tapped; a
        // disabled image does not deliver the click.
        viewHolder.sign_img.setOnClickListener(this);
        viewHolder.sign_img.setTag(position);

        return convertView;
    }

    private class ViewHolder {
        ImageView sign_img;
    }

    /**
     * Optional owner callback; when null, a successful make-up sign only shows the message.
     */
    private UpdateDataListener updateDataListener;

    public interface UpdateDataListener {
        void updateData();
    }

    public void setUpdateDataListener(UpdateDataListener updateDataListener) {
        this.updateDataListener = updateDataListener;
    }

    @Override
    public void onClick(View v) {
        // Reads back the Integer tag set in getView.
        final int position = (Integer) v.getTag();
        MyDialog.Builder builder = new MyDialog.Builder(c);
        builder.setTitle("提示");
        builder.setMessage("确定要补签？");
        builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener(){
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Built only when the user confirms, from the tapped day's date and the merId read
                // in the constructor; the reply arrives in SignRequest.
                String url = Constants.service_1 + "user.do?action=getBuQianCreditNotes&merId="+merId+"&signDate="+jsonArray.getJSONObject(position).getString("date");
                new Request(c)
                        .url(url)
                        .start(new SignRequest());
            }
        });
        builder.setNegativeButton("取消",null);
        builder.create().show();
    }

    private class SignRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            // The reply is parsed as a JSON object whose "return" text is both shown to the user
            // and checked for success.
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());

            MyDialog.Builder builder = new MyDialog.Builder(c);
            builder.setMessage(jsonObject.getString("return"));
            builder.setPositiveButton("确定",null);
            builder.create().show();

            // A reload runs only when the reply text contains "成功" and a listener has been set.
            if(jsonObject.getString("return").contains("成功") && updateDataListener != null){
                updateDataListener.updateData();
            }
        }
    }
}
