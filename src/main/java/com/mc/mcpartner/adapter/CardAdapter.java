/*
 * Lists a user's bank cards with a masked number, a card image and a default-card label, and
 * offers delete and set-default actions. A row's index is stored in the tag of its delete icon and
 * default label. onClick reads that index back, asks for confirmation in a MyDialog, and only then
 * sends a request built from Constants.service_2. The two success listeners parse the JSON reply.
 * When the reply's state is "1" they call getData() on the owning CardActivity and show a toast.
 */
package com.mc.mcpartner.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.CardActivity;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.MyProgress;

public class CardAdapter extends BaseAdapter implements View.OnClickListener {
    private CardActivity cardActivity;
    private MyProgress myProgress;
    /**
     * Sent as the miUId query parameter of the set-default request.
     */
    private String merId;
    private JSONArray jsonArray;
    public CardAdapter(CardActivity cardActivity,String merId,JSONArray jsonArray) {
        this.cardActivity = cardActivity;
        this.merId=merId;
        this.jsonArray=jsonArray;
        myProgress=new MyProgress(cardActivity);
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
        if(convertView==null){
            convertView= LayoutInflater.from(cardActivity).inflate(R.layout.item_bank_layout,null);
            viewHolder=new ViewHolder();
            viewHolder.bank_img=(ImageView)convertView.findViewById(R.id.bank_img);
            viewHolder.delete_img=(ImageView)convertView.findViewById(R.id.delete_img);
            viewHolder.bankNumber_text=(TextView) convertView.findViewById(R.id.bankNumber_text);
            viewHolder.default_text=(TextView)convertView.findViewById(R.id.default_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        Glide.with(cardActivity).load(jsonArray.getJSONObject(position).getString("image")).into(viewHolder.bank_img);
        String cardId=jsonArray.getJSONObject(position).getString("cardId");
        // Numbers of eight or more characters keep only the first and last four, e.g.
        // "1234567890123456" becomes "1234 **** **** 3456". Shorter ones are shown as-is, because
        // the two four-character ends would overlap.
        if(cardId.length()<8){
            viewHolder.bankNumber_text.setText(cardId);
        }else{
            String bankNumber=cardId.substring(0,4)+" "+"****"+" "+"****"+" "+cardId.substring(cardId.length()-4);
            viewHolder.bankNumber_text.setText(bankNumber);
        }
        // A state of "1" marks the current default card; any other value offers to make this card
        // the default.
        if("1".equals(jsonArray.getJSONObject(position).getString("state"))){
            viewHolder.default_text.setText("默认卡");
        }else{
            viewHolder.default_text.setText("设为默认");
        }
        // Called on every bind, not only at inflation, so that a reused row's tags hold its new
        // position rather than the one it was first built for.
        addListener(position,viewHolder);
        return convertView;
    }
    /**
     * The adapter itself is the single click listener for both views. onClick tells them apart by
     * view id and finds the row through the integer tag.
     */
    private void addListener(int position,ViewHolder viewHolder){
        viewHolder.delete_img.setTag(position);
        viewHolder.default_text.setTag(position);
        viewHolder.delete_img.setOnClickListener(this);
        viewHolder.default_text.setOnClickListener(this);
    }
    private class ViewHolder{
        private ImageView bank_img,delete_img;
        private TextView bankNumber_text,default_text;
    }

    @Override
    public void onClick(View v) {
        // The row is looked up in jsonArray again inside each dialog callback, so the id is read
        // when the user confirms.
        int position=(Integer)v.getTag();
        MyDialog.Builder builder=new MyDialog.Builder(cardActivity);
        switch (v.getId()){
            case R.id.delete_img:
                builder.setTitle("提示");
                builder.setMessage("确定要删除？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id=jsonArray.getJSONObject(position).getString("id");
                        new Request(cardActivity).url(Constants.service_2+"userApi/deleteDepositCard?id="+id).start(new DeleteRequest());
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.default_text:
                // Pressing the label on a card that is already the default only opens an
                // information dialog and sends no request.
                if("1".equals(jsonArray.getJSONObject(position).getString("state"))){
                    builder.setTitle("提示");
                    builder.setMessage("当前卡已是默认卡");
                    builder.setPositiveButton("确定", null);
                    builder.create().show();
                }else{
                    builder.setTitle("提示");
                    builder.setMessage("确定要设置为默认卡？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String id=jsonArray.getJSONObject(position).getString("id");
                            new Request(cardActivity).url(Constants.service_2+"userApi/defaultCard?id="+id+"&miUId="+merId).start(new DefaultRequest());
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
                break;
        }
    }
    /**
     * Handles the delete reply: state "1" triggers the activity's getData() and a success toast,
     * and any other state shows a fixed failure toast.
     */
    private class DeleteRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject= JSONObject.parseObject(request.getResult());
            if("1".equals(jsonObject.getString("state"))){
                cardActivity.getData();
                Toast.makeText(cardActivity,"删除成功！",Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(cardActivity,"删除失败！",Toast.LENGTH_SHORT).show();
            }
        }
    }
    private class DefaultRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject= JSONObject.parseObject(request.getResult());
            if("1".equals(jsonObject.getString("state"))){
                cardActivity.getData();
                Toast.makeText(cardActivity,"设置成功！",Toast.LENGTH_SHORT).show();
            }
            else{
                // On failure the toast text is the server's "data" field rather than a fixed
                // message.
                Toast.makeText(cardActivity,jsonObject.getString("data"),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
