/*
 * Binds micoin purchase orders from a JSON array to rows showing order id, status, goods, price,
 * quantity, deal time and total, with buttons for a logistics lookup and for confirming receipt.
 * Prices and totals are multiplied by a per-goods micoin factor, computed for each row into the
 * shared mibiBase field. The adapter is the click listener for both buttons: each button carries
 * its row position as a tag, and onClick reads that record and sends a Request. The success
 * callbacks either open a tracking page or call the UpdateData listener so the owning screen can
 * reload.
 */
package com.mc.mcpartner.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.BannerActivity;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MibiUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MibiOrdersAdapter extends BaseAdapter implements View.OnClickListener {
    private JSONArray jsonArray;
    private Activity activity;
    /**
     * Holds the multiplier for the row being bound. It is reset to 1 before each row's price is
     * computed, so a previous row's multiplier does not carry over.
     */
    private int mibiBase = 1;
    /**
     * Set through setUpdateListener; it must be registered before a confirm or cancel request
     * succeeds, because those callbacks call it directly.
     */
    private UpdateData updateData;

    public MibiOrdersAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {

            convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_mibi, null);
            holder = new ViewHolder();
            holder.orderId_text = convertView.findViewById(R.id.orderId_text);
            holder.dealStat_text = convertView.findViewById(R.id.dealStat_text);
            holder.goods_img = convertView.findViewById(R.id.goods_img);
            holder.goodsName_text = convertView.findViewById(R.id.goodsName_text);
            holder.price_text = convertView.findViewById(R.id.price_text);
            holder.number_text = convertView.findViewById(R.id.number_text);
            holder.dealDate_text = convertView.findViewById(R.id.dealDate_text);
            holder.total_text = convertView.findViewById(R.id.total_text);
            holder.sure_layout = convertView.findViewById(R.id.sure_layout);
            holder.wuliu_text = convertView.findViewById(R.id.wuliu_text);
            holder.sure_text = convertView.findViewById(R.id.sure_text);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = jsonArray.getJSONObject(position);
        holder.orderId_text.setText(jsonObject.getString("ordersId"));
        // The status codes map to the labels pending shipment, awaiting receipt, completed and
        // refunded. Only "Y" shows the confirm layout, so receipt can be confirmed only while the
        // goods are awaiting receipt.
        switch (jsonObject.getString("dealStat")) {
            case "F":
                holder.dealStat_text.setText("待发货");
                holder.sure_layout.setVisibility(View.GONE);
                break;
            case "Y":
                holder.dealStat_text.setText("待收货");
                holder.sure_layout.setVisibility(View.VISIBLE);
                break;
            case "S":
                holder.dealStat_text.setText("已完成");
                holder.sure_layout.setVisibility(View.GONE);
                break;
            case "T":
                holder.dealStat_text.setText("已退款");
                holder.sure_layout.setVisibility(View.GONE);
                break;
        }

        holder.goods_img.setImageUrl(jsonObject.getString("goodsImgSrc"));
        holder.goodsName_text.setText(jsonObject.getString("goodsName"));

        // The multiplier comes from MibiUtil for three goodsIds, and is 1 for any other. With price
        // 2 and a multiplier of 3, the row shows "6米币".
        mibiBase = 1;
        if ("G1805221004581004".equals(jsonObject.getString("goodsId")))
            mibiBase = MibiUtil.QPOSMibi;
        else if ("G1810171704361001".equals(jsonObject.getString("goodsId")))
            mibiBase = MibiUtil.POSMibi;
        else if ("G1906141211031004".equals(jsonObject.getString("goodsId")))
            mibiBase = MibiUtil.QRPOSMibi;

        holder.price_text.setText((jsonObject.getInteger("price") * mibiBase) + "米币");

        String number = jsonObject.getString("number");
        holder.number_text.setText("x" + number);
        // dealDate and dealTime are joined into one 14-digit yyyyMMddHHmmss string and shown as
        // yyyy/MM/dd HH:mm:ss. If parsing fails, the stack trace is printed and the date text is
        // left unchanged.
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date parse = date.parse(jsonObject.getString("dealDate") + jsonObject.getString("dealTime"));
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            holder.dealDate_text.setText(sdf.format(parse));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The total uses the same multiplier as the price: a total of 4 with a multiplier of 3
        // shows "合计需12米币".
        int total = jsonObject.getInteger("total") * mibiBase;
        holder.total_text.setText("共" + number + "件商品，合计需" + total + "米币");
        holder.wuliu_text.setOnClickListener(this);
        // The position tag is rewritten on every bind because the buttons live in recycled rows;
        // onClick reads the tag back to find the record the button now belongs to.
        holder.wuliu_text.setTag(position);
        holder.sure_text.setOnClickListener(this);
        holder.sure_text.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored in getView and picks the request by the clicked view's id.
        // Each branch builds its endpoint from Constants.service_1 and the order's identifier.
        int position = (int) v.getTag();
        String url;
        JSONObject jsonObject = jsonArray.getJSONObject(position);
        switch (v.getId()) {
            case R.id.wuliu_text:
                url = Constants.service_1 + "order.do?action=getSendGoods&orderId=" + jsonObject.getString("ordersId");
                new Request(activity)
                        .url(url)
                        .start(new WuliuRequest());
                break;
            case R.id.sure_text:
                url = Constants.service_1 + "order.do?action=confirmReceipt&orderId=" + jsonObject.getString("ordersId");
                new Request(activity)
                        .url(url)
                        .start(new SureRequest());
                break;
            case R.id.cancel_text:
                // This branch identifies the order by its numeric "id" field, not by ordersId.
                url = Constants.service_1 + "corder.do?action=qxddApi&order=" + jsonObject.getInteger("id");
                new Request(activity)
                        .url(url)
                        .start(new CancelRequest());
                break;
        }

    }

    private class ViewHolder {
        private TextView orderId_text, dealStat_text, goodsName_text, price_text, number_text, dealDate_text, total_text, wuliu_text, sure_text;
        private LinearLayout sure_layout;
        private SmartImageView goods_img;
    }

    /**
     * Uses only the first entry of the response's "data" array: its carrier code and tracking
     * number are placed into a tracking URL, which is opened in BannerActivity titled 物流查询.
     */
    private class WuliuRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONArray jsonArray = JSONObject.parseObject(request.getResult()).getJSONArray("data");
            String company = jsonArray.getJSONObject(0).getString("company");
            String expressId = jsonArray.getJSONObject(0).getString("expressId");
            Intent intent = new Intent(activity, BannerActivity.class);
            intent.putExtra("title", "物流查询");
            intent.putExtra("url", "https://m.kuaidi100.com/index_all.html?type=" + company + "&postid=" + expressId);
            activity.startActivity(intent);
        }
    }

    /**
     * Once the server accepts the receipt confirmation, asks the owner through UpdateData to
     * reload, so the row's status can change.
     */
    private class SureRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            updateData.update();
        }
    }

    private class CancelRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            updateData.update();
        }
    }

    public void setUpdateListener(UpdateData updateData) {
        this.updateData = updateData;
    }

    /**
     * Implemented by the owning screen to refresh the order list after a confirm or cancel request
     * succeeds.
     */
    public interface UpdateData {
        void update();
    }
}
