/*
 * Shows a JSONArray of orders as list rows and handles the buttons on each row. getView maps each
 * order's dealStat code to a status label and toggles pay_layout and sure_layout to match.
 * Products with a missing or empty name are shown as delisted with zero price. The adapter is the
 * single click listener for every row button and finds the order through the position stored in
 * the clicked view's tag. Cancel, logistics and confirm-receipt clicks send requests to the order
 * service. Cancel and confirm replies call the UpdateData listener, so setUpdateListener must be
 * called before those replies arrive.
 */
package com.mc.mcpartner.adapter;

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
import com.mc.mcpartner.activity.MachineDetailActivity;
import com.mc.mcpartner.activity.WuliuActivity;
import com.mc.mcpartner.mcpay.PosMallPay;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrdersAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private JSONArray jsonArray;
    /**
     * Called after a successful cancel or confirm-receipt reply so the owner can reload the
     * orders. It stays null until setUpdateListener is called.
     */
    private UpdateData updateData;

    public OrdersAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // One row per order in the array.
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

        ViewHolder holder;

        // Inflates and looks up views only for a new row; a recycled row brings its holder in the
        // tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_layout, null);
            holder = new ViewHolder();
            holder.ordersId_text = (TextView) convertView.findViewById(R.id.ordersId_text);
            holder.dealStat_text = (TextView) convertView.findViewById(R.id.dealStat_text);
            holder.goods_layout = (LinearLayout) convertView.findViewById(R.id.goods_layout);
            holder.goods_img = (SmartImageView) convertView.findViewById(R.id.goods_img);
            holder.goodsName_text = (TextView) convertView.findViewById(R.id.goodsName_text);
            holder.goodsInfo_text = (TextView) convertView.findViewById(R.id.goodsInfo_text);
            holder.price_text = (TextView) convertView.findViewById(R.id.price_text);
            holder.number_text = (TextView) convertView.findViewById(R.id.number_text);
            holder.dealDate_text = (TextView) convertView.findViewById(R.id.dealDate_text);
            holder.total_text = (TextView) convertView.findViewById(R.id.total_text);
            holder.pay_layout = (LinearLayout) convertView.findViewById(R.id.pay_layout);
            holder.cancel_text = (TextView) convertView.findViewById(R.id.cancel_text);
            holder.pay_text = (TextView) convertView.findViewById(R.id.pay_text);
            holder.sure_layout = (LinearLayout) convertView.findViewById(R.id.sure_layout);
            holder.wuliu_text = (TextView) convertView.findViewById(R.id.wuliu_text);
            holder.sure_text = (TextView) convertView.findViewById(R.id.sure_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ordersId_text.setText(jsonArray.getJSONObject(position).getString("ordersId"));

        // Every branch sets both layouts explicitly because a recycled row may still show another
        // order's buttons. A code not listed here matches no case, so the label and layouts keep
        // what the recycled row last had. A null dealStat throws, because a Java string switch
        // cannot take null.
        switch (jsonArray.getJSONObject(position).getString("dealStat")) {
            case "X":
                //待付款
                holder.dealStat_text.setText("待付款");
                holder.pay_layout.setVisibility(View.VISIBLE);
                holder.sure_layout.setVisibility(View.GONE);
                break;
            case "F":
                //待发货，未发货时已完成：
                if ("N".equals(jsonArray.getJSONObject(position).getString("sendStat"))) {
                    holder.dealStat_text.setText("已完成");
                    holder.pay_layout.setVisibility(View.GONE);
                    holder.sure_layout.setVisibility(View.GONE);
                } else {
                    holder.dealStat_text.setText("待发货");
                    holder.pay_layout.setVisibility(View.GONE);
                    holder.sure_layout.setVisibility(View.GONE);
                }
                break;
            case "S":
                //已完成：
                holder.dealStat_text.setText("已完成");
                holder.pay_layout.setVisibility(View.GONE);
                holder.sure_layout.setVisibility(View.GONE);
                break;
            case "Y":
                //待收货：
                holder.dealStat_text.setText("待收货");
                holder.pay_layout.setVisibility(View.GONE);
                holder.sure_layout.setVisibility(View.VISIBLE);
                break;
            case "C":
                //已取消：
                holder.dealStat_text.setText("已取消");
                holder.pay_layout.setVisibility(View.GONE);
                holder.sure_layout.setVisibility(View.GONE);
                break;
            case "E":
                //交易异常：
                holder.dealStat_text.setText("交易异常");
                holder.pay_layout.setVisibility(View.GONE);
                holder.sure_layout.setVisibility(View.GONE);
                break;
            case "T":
                //已退款：
                holder.dealStat_text.setText("已退款");
                holder.pay_layout.setVisibility(View.GONE);
                holder.sure_layout.setVisibility(View.GONE);
                break;
        }

        // A null or empty goodsName marks the product as delisted. The row then shows the
        // xiajia_img resource instead of a loaded image, and zero for the info and price. onClick
        // applies the same test before opening details or paying.
        if (null == jsonArray.getJSONObject(position).getString("goodsName") || "".equals(jsonArray.getJSONObject(position).getString("goodsName"))) {
            holder.goods_img.setImageUrl("", R.mipmap.xiajia_img, 0);
            holder.goodsName_text.setText("已下架");
            holder.goodsInfo_text.setText("0");
            holder.price_text.setText("￥0");
        } else {
            holder.goods_img.setImageUrl(jsonArray.getJSONObject(position).getString("goodsImgSrc"));
            holder.goodsName_text.setText(jsonArray.getJSONObject(position).getString("goodsName"));
            holder.goodsInfo_text.setText(jsonArray.getJSONObject(position).getString("goodsInfo"));
            holder.price_text.setText("￥" + jsonArray.getJSONObject(position).getString("price"));
        }

        // For example, number "2" is shown as "x2".
        holder.number_text.setText("x" + jsonArray.getJSONObject(position).getString("number"));
        // dealDate and dealTime are concatenated and parsed as one 14-digit value: an 8-digit
        // yyyyMMdd followed by a 6-digit HHmmss. It is then shown with slashes and colons. A parse
        // failure is logged and leaves the date blank.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(jsonArray.getJSONObject(position).getString("dealDate") + jsonArray.getJSONObject(position).getString("dealTime"));
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            holder.dealDate_text.setText(simpleDateFormat1.format(date));
        } catch (ParseException e) {
            holder.dealDate_text.setText("");
            e.printStackTrace();
        }

        // For example, number "2" and total "99.00" give "共2件商品，合计：￥99.00".
        String totals = "共" + jsonArray.getJSONObject(position).getString("number") + "件商品，合计：￥" + jsonArray.getJSONObject(position).getString("total");
        holder.total_text.setText(totals);

        // Listeners are re-attached on every bind so the tags hold this position, not the one the
        // recycled row showed before.
        addListener(position, holder);

        return convertView;
    }

    /**
     * Stores the row position as the tag of each clickable view and registers this adapter as
     * their listener. onClick depends on that tag being an Integer.
     */
    private void addListener(final int position, ViewHolder holder) {

        holder.goods_layout.setTag(position);
        holder.cancel_text.setTag(position);
        holder.pay_text.setTag(position);
        holder.wuliu_text.setTag(position);
        holder.sure_text.setTag(position);

        holder.goods_layout.setOnClickListener(this);
        holder.cancel_text.setOnClickListener(this);
        holder.pay_text.setOnClickListener(this);
        holder.wuliu_text.setOnClickListener(this);
        holder.sure_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag gives the order, and the view id then picks the action.
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            // Opens MachineDetailActivity with the order's goodsId, unless the product is
            // delisted, in which case a notice dialog is shown instead.
            case R.id.goods_layout:
                //商品详情，需要商品ID;
                if (null == jsonArray.getJSONObject(position).getString("goodsName") || "".equals(jsonArray.getJSONObject(position).getString("goodsName"))) {
                    MyDialog.Builder builder = new MyDialog.Builder(activity);
                    builder.setTitle("提示");
                    builder.setMessage("该商品已下架！");
                    builder.setPositiveButton("确定", null);
                    builder.create().show();
                } else {
                    Intent i = new Intent(activity, MachineDetailActivity.class);
                    i.putExtra("goodsId", jsonArray.getJSONObject(position).getString("goodsId"));
                    activity.startActivity(i);
                }
                break;
            case R.id.cancel_text:
                //取消（自己取消自己的订单，不需要确认）
                String cancelUrl = Constants.service_1 + "order.do?action=cancelOrders&orderId=" + jsonArray.getJSONObject(position).getString("ordersId");
                new Request(activity).url(cancelUrl).start(new CancelRequest());
                break;
            case R.id.pay_text:
                //付款
                if (null == jsonArray.getJSONObject(position).getString("goodsName") || "".equals(jsonArray.getJSONObject(position).getString("goodsName"))) {
                    MyDialog.Builder builder = new MyDialog.Builder(activity);
                    builder.setTitle("提示");
                    builder.setMessage("该商品已下架！");
                    builder.setPositiveButton("确定", null);
                    builder.create().show();
                } else {
                    // Payment is handed to PosMallPay with the order id and total as strings.
                    new PosMallPay(activity).setPayPopupWindow(jsonArray.getJSONObject(position).getString("ordersId"), jsonArray.getJSONObject(position).getString("total"));
                }
                break;
            case R.id.wuliu_text:
                //物流：需要快递单号；
                String wuliuUrl = Constants.service_1 + "order.do?action=getSendGoods&orderId=" + jsonArray.getJSONObject(position).getString("ordersId");
                new Request(activity).url(wuliuUrl).start(new WuliuRequest());
                break;
            case R.id.sure_text:
                //确认收货
                String sureUrl = Constants.service_1 + "order.do?action=confirmReceipt&orderId=" + jsonArray.getJSONObject(position).getString("ordersId");
                new Request(activity).url(sureUrl).start(new SureRequest());
                break;
        }
    }

    /**
     * Reads only the first entry of the reply's "data" array. It passes company, companyEncode
     * (renamed companyCode) and expressId to WuliuActivity. An empty array makes getJSONObject(0)
     * throw before any screen opens.
     */
    private class WuliuRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {

            JSONObject resultObject = JSONObject.parseObject(request.getResult());
            JSONArray dataArray = resultObject.getJSONArray("data");
            String company = dataArray.getJSONObject(0).getString("company");
            String companyCode = dataArray.getJSONObject(0).getString("companyEncode");
            String expressId = dataArray.getJSONObject(0).getString("expressId");

            Intent intent = new Intent(activity, WuliuActivity.class);
            intent.putExtra("company", company);
            intent.putExtra("companyCode", companyCode);
            intent.putExtra("expressId", expressId);
            activity.startActivity(intent);

        }
    }

    private class CancelRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            // Only triggers a reload; the reply body is not read.
            updateData.update();
        }
    }

    private class SureRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {

            // The reload is requested before the dialog is built, so the list refreshes even if
            // parsing the reply then fails.
            updateData.update();

            JSONObject resultObject = JSONObject.parseObject(request.getResult());
            MyDialog.Builder builder = new MyDialog.Builder(activity);
            // Shows the reply's "result" string as the dialog message.
            builder.setMessage(resultObject.getString("result"));
            builder.setPositiveButton("确定", null);
            builder.create().show();
        }
    }

    /**
     * Caches one row's views so that getView and addListener can reach them without further
     * lookups.
     */
    private class ViewHolder {
        private TextView ordersId_text;
        private TextView dealStat_text;
        private LinearLayout goods_layout;
        private SmartImageView goods_img;
        private TextView goodsName_text;
        private TextView goodsInfo_text;
        private TextView price_text;
        private TextView number_text;
        private TextView dealDate_text;
        private TextView total_text;
        private LinearLayout pay_layout;
        private TextView cancel_text;
        private TextView pay_text;
        private LinearLayout sure_layout;
        private TextView wuliu_text;
        private TextView sure_text;
    }

    /**
     * Implemented by the screen that owns this adapter to reload orders after cancel or
     * confirm-receipt succeeds.
     */
    public interface UpdateData {
        void update();
    }

    /**
     * Must be called before any cancel or confirm reply arrives, because those replies call update
     * on this field.
     */
    public void setUpdateListener(UpdateData updateData) {
        this.updateData = updateData;
    }
}
