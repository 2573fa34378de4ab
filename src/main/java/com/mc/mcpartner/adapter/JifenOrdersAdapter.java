/*
 * Renders a list of points-mall orders from a fastjson array, one row per order, and handles the
 * taps on each row. getView fills a recycled row through its ViewHolder, picks a status label and
 * the action row to show from the order's dealStat code, and tags every clickable view with the
 * row position. The shared onClick reads that position back to open the goods detail, start
 * payment, open logistics tracking, or send a cancel or confirm-receipt request. Successful cancel
 * and confirm requests call the UpdateData callback, so the host must register it with
 * setUpdateListener and reload the data itself.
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
import com.mc.mcpartner.activity.BannerActivity;
import com.mc.mcpartner.activity.JMallDetailActivity;
import com.mc.mcpartner.activity.WuliuActivity;
import com.mc.mcpartner.mcpay.JifenMallPay;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 积分订单
 */

public class JifenOrdersAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used both to inflate rows and to start activities and requests from row taps.
     */
    private Activity activity;
    /**
     * Order records read by position; the adapter holds the caller's array itself, so the caller's
     * changes to it show once the list is redrawn.
     */
    private JSONArray jsonArray;
    /**
     * Callback run after a cancel or confirm request succeeds; it must be set through
     * setUpdateListener before any such request completes.
     */
    private UpdateData updateData;

    public JifenOrdersAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    /**
     * One row per element of the array.
     */
    @Override
    public int getCount() {
        return jsonArray.size();
    }

    /**
     * Rows are addressed by position only; no item object or stable id is supplied.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A row is inflated and its views cached in a ViewHolder only when convertView is null;
     * otherwise the cached holder comes from the tag. Because rows are reused, every text,
     * visibility and tag below is set again on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holdrer = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_jifen, null);
            holdrer = new ViewHolder();
            holdrer.orderId_text = (TextView)convertView.findViewById(R.id.orderId_text);
            holdrer.dealStat_text = (TextView)convertView.findViewById(R.id.dealStat_text);
            holdrer.goods_layout = (LinearLayout)convertView.findViewById(R.id.goods_layout);
            holdrer.goods_img = (SmartImageView)convertView.findViewById(R.id.goods_img);
            holdrer.goodsName_text = (TextView)convertView.findViewById(R.id.goodsName_text);
            holdrer.price_text = (TextView)convertView.findViewById(R.id.price_text);
            holdrer.number_text = (TextView)convertView.findViewById(R.id.number_text);
            holdrer.dealDate_text = (TextView)convertView.findViewById(R.id.dealDate_text);
            holdrer.total_text = (TextView)convertView.findViewById(R.id.total_text);
            holdrer.pay_layout = (LinearLayout)convertView.findViewById(R.id.pay_layout);
            holdrer.cancel_text = (TextView)convertView.findViewById(R.id.cancel_text);
            holdrer.pay_text = (TextView)convertView.findViewById(R.id.pay_text);
            holdrer.sure_layout = (LinearLayout)convertView.findViewById(R.id.sure_layout);
            holdrer.wuliu_text = (TextView)convertView.findViewById(R.id.wuliu_text);
            holdrer.sure_text = (TextView)convertView.findViewById(R.id.sure_text);
            convertView.setTag(holdrer);
        } else {
            holdrer = (ViewHolder)convertView.getTag();
        }
        holdrer.orderId_text.setText(jsonArray.getJSONObject(position).getString("orderNumber"));
        // dealStat selects the label and which action row is visible: X shows pay_layout (cancel
        // and pay), Y shows sure_layout (logistics and confirm), and S, C, T, E and F hide both.
        switch (jsonArray.getJSONObject(position).getString("dealStat")) {
            case "S":
                holdrer.dealStat_text.setText("已完成");
                holdrer.pay_layout.setVisibility(View.GONE);
                holdrer.sure_layout.setVisibility(View.GONE);
                break;
            case "X":
                holdrer.dealStat_text.setText("待付款");
                holdrer.pay_layout.setVisibility(View.VISIBLE);
                holdrer.sure_layout.setVisibility(View.GONE);
                break;
            case "Y":
                holdrer.dealStat_text.setText("待收货");
                holdrer.pay_layout.setVisibility(View.GONE);
                holdrer.sure_layout.setVisibility(View.VISIBLE);
                break;
            case "C":
                holdrer.dealStat_text.setText("已取消");
                holdrer.pay_layout.setVisibility(View.GONE);
                holdrer.sure_layout.setVisibility(View.GONE);
                break;
            case "T":
                holdrer.dealStat_text.setText("已退款");
                holdrer.pay_layout.setVisibility(View.GONE);
                holdrer.sure_layout.setVisibility(View.GONE);
                break;
            case "E":
                holdrer.dealStat_text.setText("交易异常");
                holdrer.pay_layout.setVisibility(View.GONE);
                holdrer.sure_layout.setVisibility(View.GONE);
                break;
            case "F":
                // For F the label depends on sendStat: "N" gives the same label as S, and any
                // other value, including null, gives the other label. Both action rows stay hidden
                // either way.
                if ("N".equals(jsonArray.getJSONObject(position).getString("sendStat"))) {
                    holdrer.dealStat_text.setText("已完成");
                    holdrer.pay_layout.setVisibility(View.GONE);
                    holdrer.sure_layout.setVisibility(View.GONE);
                } else {
                    holdrer.dealStat_text.setText("待发货");
                    holdrer.pay_layout.setVisibility(View.GONE);
                    holdrer.sure_layout.setVisibility(View.GONE);
                }
                break;
        }
        holdrer.goods_img.setImageUrl(jsonArray.getJSONObject(position).getString("image"));
        holdrer.goodsName_text.setText(jsonArray.getJSONObject(position).getString("title"));
        holdrer.price_text.setText(jsonArray.getJSONObject(position).getString("goodsCredit") + "积分");
        String number = jsonArray.getJSONObject(position).getString("number");
        holdrer.number_text.setText("x" + number);
        // dealDate is read as epoch milliseconds. SimpleDateFormat.format accepts the boxed Long
        // as a Number and renders it in the device's default time zone.
        long dateLong = jsonArray.getJSONObject(position).getLong("dealDate");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        String date = formatter.format(dateLong);
        holdrer.dealDate_text.setText(date);
        String integral = jsonArray.getJSONObject(position).getString("integral");
        String money = jsonArray.getJSONObject(position).getString("money");
        // The money part is left out when money is "0", empty or missing. For example, number "2",
        // integral "300" and money "15" give a line with the count 2, 300 points and 15 in money,
        // while money "0" gives only the count and the points.
        if ("0".equals(money) || "".equals(money) || money == null) {
            holdrer.total_text.setText("共" + number + "件商品，合计需" + integral + "积分");
        } else {
            holdrer.total_text.setText("共" + number + "件商品，合计需" + integral + "积分、" + money + "元");
        }
        // Each clickable view carries its row position as a tag, so one onClick can serve every
        // row. The tags must be set again here because a recycled row may still hold another
        // position.
        holdrer.goods_layout.setOnClickListener(this);
        holdrer.goods_layout.setTag(position);
        holdrer.cancel_text.setOnClickListener(this);
        holdrer.cancel_text.setTag(position);
        holdrer.pay_text.setOnClickListener(this);
        holdrer.pay_text.setTag(position);
        holdrer.wuliu_text.setOnClickListener(this);
        holdrer.wuliu_text.setTag(position);
        holdrer.sure_text.setOnClickListener(this);
        holdrer.sure_text.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag was set from an int position in getView, so it unboxes back to that int.
        int position = (int)v.getTag();
        switch (v.getId()) {
            case R.id.goods_layout:
                Intent intent = new Intent(activity, JMallDetailActivity.class);
                // Opens the goods detail page with the order's commodityId as the "id" extra.
                intent.putExtra("id", jsonArray.getJSONObject(position).getInteger("commodityId"));
                activity.startActivity(intent);
                break;
            case R.id.cancel_text:
                // The URL is formed from Constants.service_1, the action name and the order
                // number. The list only changes when CancelRequest asks the host to reload.
                String cancelUrl = Constants.service_1 + "corder.do?action=qxddApi&order=" + jsonArray.getJSONObject(position).getString("orderNumber");
                new Request(activity).url(cancelUrl).start(new CancelRequest());
                break;
            case R.id.pay_text:
                String allMoney = jsonArray.getJSONObject(position).getString("money");
                String orderNumber = jsonArray.getJSONObject(position).getString("orderNumber");
                JSONObject pointsPay = jsonArray.getJSONObject(position).getJSONObject("pointsPay");
                // Each pay method is enabled only when its pointsPay value is exactly 1.
                // getIntValue yields 0 for a missing key, so a missing key disables that method.
                boolean isAlipay = pointsPay.getIntValue("aliPayPoints") == 1 ? true : false;
                boolean isWXpay = pointsPay.getIntValue("wxPayPoints") == 1 ? true : false;
                boolean isBalance = pointsPay.getIntValue("balancePayPoints") == 1 ? true : false;
                JifenMallPay jifenMallPay = new JifenMallPay(activity);
                // The order's money string and order number go to the payment popup together with
                // the three flags.
                jifenMallPay.setPayPopupWindow("0", allMoney, orderNumber, isAlipay, isWXpay, isBalance, "UpDown");
                break;
            case R.id.wuliu_text:
                // The logistics screen receives the courier name, company code and tracking id
                // from the order as extras.
                String com = jsonArray.getJSONObject(position).getString("expressage");
                String comCode = jsonArray.getJSONObject(position).getString("companyEncode");
                String id = jsonArray.getJSONObject(position).getString("expressageId");
                Intent intent1 = new Intent(activity, WuliuActivity.class);
                intent1.putExtra("company", com);
                intent1.putExtra("companyCode", comCode);
                intent1.putExtra("expressId", id);
                activity.startActivity(intent1);
                break;
            case R.id.sure_text:
                // Confirm receipt follows the same pattern as cancel, with its own action name,
                // and a success triggers the host reload.
                String sureUrl = Constants.service_1 + "corder.do?action=qrshddApi&order=" + jsonArray.getJSONObject(position).getString("orderNumber");
                new Request(activity).url(sureUrl).start(new SureRequest());
                break;
        }
    }

    /**
     * Success handler for cancel. It only asks the host to reload and does not read the response
     * body.
     */
    private class CancelRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            updateData.update();
        }
    }

    /**
     * Success handler for confirm receipt. Like CancelRequest, it only triggers the host reload.
     */
    private class SureRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            updateData.update();
        }
    }

    private class WuliuRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            String com = jsonArray.getJSONObject(0).getString("company");
            String id = jsonArray.getJSONObject(0).getString("expressId");
            Intent intent = new Intent(activity, BannerActivity.class);
            intent.putExtra("title", "物流查询");
            intent.putExtra("url", "https://m.kuaidi100.com/index_all.html?type=" + com + "&postid=" + id);
            activity.startActivity(intent);
        }
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private TextView orderId_text;
        private TextView dealStat_text;
        private LinearLayout goods_layout;
        private SmartImageView goods_img;
        private TextView goodsName_text;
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
     * Must be called before a cancel or confirm request can complete, because both success
     * handlers call this callback.
     */
    public void setUpdateListener(UpdateData updateData) {
        this.updateData = updateData;
    }

    /**
     * Implemented by the host to refetch the order list after the server changes an order's state.
     */
    public interface UpdateData {
        void update();
    }
}
