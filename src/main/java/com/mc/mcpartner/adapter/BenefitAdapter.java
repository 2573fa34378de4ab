/*
 * Lists profit-sharing records; each row shows a time, a volume and a profit figure whose field
 * depends on the fragment's posType. Tapping a row's detail text fills one reusable dialog. For
 * posType 2 the data comes from the row itself. Otherwise a cached copy is shown at once, and a
 * server request replaces it when the response returns. Responses go through onSuccess to
 * showDetailDialog, which caches the JSON under detailKey and reads different field names for each
 * posType. onClick must set detailKey before showDetailDialog runs, because the cache write uses
 * it.
 */
package com.mc.mcpartner.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.BenefitFragment;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;

public class BenefitAdapter extends BaseAdapter implements View.OnClickListener, Request.OnSuccessListener {

    /**
     * The caller's array, held by reference with no copy made.
     */
    private JSONArray jsonArray;

    /**
     * Its posType is read on every call, so changing the type in the fragment changes which fields
     * later rows and dialogs use.
     */
    private BenefitFragment benefitFragment;

    private Context c;

    //店铺id
    private String merId;

    public BenefitAdapter(BenefitFragment benefitFragment, Context c, JSONArray jsonArray) {
        this.benefitFragment = benefitFragment;
        this.c = c;
        this.jsonArray = jsonArray;
        // A missing stored merId gives an empty prefix, so cache keys then start with
        // _benefit_detail_.
        this.merId = c.getSharedPreferences("mchb", Context.MODE_PRIVATE).getString("merId", "");
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is passed in. The holder stored as the tag saves the
        // four view lookups on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(c).inflate(R.layout.item_benefit, null);
            holder = new ViewHolder();
            holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
            holder.amount_text = (TextView) convertView.findViewById(R.id.amount_text);
            holder.benefit_text = (TextView) convertView.findViewById(R.id.benefit_text);
            holder.detail_text = (TextView) convertView.findViewById(R.id.detail_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The profit column reads oneselfProfit for posType 3, fenRun for posType 2 and
        // shareBenefit for any other type.
        holder.date_text.setText(jsonArray.getJSONObject(position).getString("time"));
        //交易量
        holder.amount_text.setText(jsonArray.getJSONObject(position).getString("amounts"));
        //分润
        if (benefitFragment.posType == 3) {
            holder.benefit_text.setText(jsonArray.getJSONObject(position).getString("oneselfProfit"));
        } else if (benefitFragment.posType == 0) {
            holder.benefit_text.setText(jsonArray.getJSONObject(position).getString("shareBenefit"));
        } else if (benefitFragment.posType == 1) {
            holder.benefit_text.setText(jsonArray.getJSONObject(position).getString("shareBenefit"));
        } else if (benefitFragment.posType == 2) {
            holder.benefit_text.setText(jsonArray.getJSONObject(position).getString("fenRun"));
        } else {
            holder.benefit_text.setText(jsonArray.getJSONObject(position).getString("shareBenefit"));
        }

        holder.detail_text.setOnClickListener(this);
        // The row index is stored as the tag because recycled views serve different rows; onClick
        // reads it back.
        holder.detail_text.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Kept in fields so that showDetailDialog, including the later call from onSuccess,
        // caches under this row's order.
        position = (int) view.getTag();
        detailKey = merId + "_benefit_detail_" + jsonArray.getJSONObject(position).getString("orderId") + "_" + benefitFragment.posType;
        switch (view.getId()) {
            case R.id.detail_text:

                // posType 2 rows already carry the detail fields, so the row JSON is shown and
                // cached with no request.
                if (benefitFragment.posType == 2){
                    JSONObject jsonObject = jsonArray.getJSONObject(position);
                    if (jsonObject!=null){
                        //显示详情信息
                        showDetailDialog(jsonObject.toJSONString());
                    }
                    return;
                }

                // Example key: merId "M1", orderId "3" and posType 0 give "M1_benefit_detail_3_0". The
                // key follows orderId, not list position.
                String json = (String) CacheUtil.getData(c, detailKey);
                // A cached copy is shown first, and the request still runs to refresh it.
                // isNoProgress and isNoTipDialog are true exactly when a cached copy was shown, so
                // that refresh runs quietly.
                if (json != null) showDetailDialog(json);

                String url = null;
                // posType 3 uses the getQpayDetails action and every other type uses getDevice;
                // both send the row's orderId.
                if (benefitFragment.posType == 3){
                    url = Constants.service_1 + "zftjk.do?action=getQpayDetails&orderId=" + jsonArray.getJSONObject(position).getString("orderId");

                } else {
                    url = Constants.service_1 + "zftjk.do?action=getDevice&orderId=" + jsonArray.getJSONObject(position).getString("orderId");
                }
                // The key and type are captured when the request starts. A response is dropped if
                // another row was tapped or posType changed in the meantime. Otherwise detailKey
                // would name a different record, and this response would be cached and shown under
                // it.
                final String requestKey = detailKey;
                final int requestType = benefitFragment.posType;
                new Request(c).url(url).isNoProgress(json != null).isNoTipDialog(json != null).start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        if (requestKey.equals(detailKey) && requestType == benefitFragment.posType) {
                            BenefitAdapter.this.onSuccess(request);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onSuccess(Request request) {
        // Shows the raw response text and caches it, replacing any earlier cached copy.
        String json = request.getResult();
        showDetailDialog(json);
    }

    /**
     * Built on the first showDetailDialog call and reused afterwards; the text view fields below
     * are bound only then.
     */
    private Dialog dialog;
    private int position;
    private String detailKey;
    private TextView merchantName_text, machineNumber_text, activeTime_text, cardType_text, swipeCardType_text, machineRate_text, machineBack_text;

    private void showDetailDialog(String json) {
        // The first call builds, shows and widens the dialog to full width; later calls only show
        // it again.
        if (dialog == null) {
            //初始化
            View view = LayoutInflater.from(c).inflate(R.layout.dialog_benefit_detail, null);
            dialog = new Dialog(c, R.style.Dialog);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            merchantName_text = (TextView) view.findViewById(R.id.merchantName_text);
            machineNumber_text = (TextView) view.findViewById(R.id.machineNumber_text);
            activeTime_text = (TextView) view.findViewById(R.id.activeTime_text);
            cardType_text = (TextView) view.findViewById(R.id.cardType_text);
            swipeCardType_text = (TextView) view.findViewById(R.id.swipeCardType_text);
            machineRate_text = (TextView) view.findViewById(R.id.machineRate_text);
            machineBack_text = (TextView) view.findViewById(R.id.machineBack_text);
        } else {
            dialog.show();
        }

        // Caching happens before parsing, so a response that fails to parse is still stored under
        // the key.
        CacheUtil.setData(c, json, detailKey);

        // posType 3 responses nest the fields inside a data object, and the swipe line shows
        // termType. Null or empty values display as the placeholder 无.
        if (benefitFragment.posType == 3){

            JSONObject root = JSONObject.parseObject(json);

            JSONObject object = root.getJSONObject("data");

            String mercName = object.getString("mercName");
            String termSerialNo = object.getString("termSerialNo");
            String transTime = object.getString("transTime");
            String payType = object.getString("payType");
            String rate = object.getString("rate");
            String oneselfRate = object.getString("oneselfRate");
            String termType = object.getString("termType");

            if (mercName == null || "".equals(mercName)) {
                mercName = "无";
            }
            if (termSerialNo == null || "".equals(termSerialNo)) {
                termSerialNo = "无";
            }
            if (transTime == null || "".equals(transTime)) {
                transTime = "无";
            }
            if (payType == null || "".equals(payType)) {
                payType = "无";
            }
            if (rate == null || "".equals(rate)) {
                rate = "无";
            }
            if (oneselfRate == null || "".equals(oneselfRate)) {
                oneselfRate = "无";
            }
            if (termType == null || "".equals(termType)) {
                termType = "无";
            }
            //商户名称
            merchantName_text.setText("商户名称：" + mercName);
            //机具编号
            machineNumber_text.setText("机具编号：" + termSerialNo);
            //激活时间
            activeTime_text.setText("激活时间：" +  transTime);
            //卡类型
            cardType_text.setText("卡类型：" +  payType);
            //机具费率
            machineRate_text.setText("机具费率：" + rate);
            //机具返佣
            machineBack_text.setText("机具返佣：" +  oneselfRate);
            //终端类型
            swipeCardType_text.setText("终端类型：" +  termType);

        } else if (benefitFragment.posType == 0 || benefitFragment.posType == 1) {
            // posType 0 and 1 read the same top-level getDevice fields. The swipe line shows the
            // small-amount label only when isDoubleFree is exactly Y; any other value, including a
            // missing one, shows no discount.
            JSONObject root = JSONObject.parseObject(json);
            String mercName = root.getString("mercName");
            String deviceId = root.getString("deviceId");
            String activateTime = root.getString("activateTime");
            String cardType = root.getString("cardType");
            String deviceRate = root.getString("deviceRate");
            String rate = root.getString("rate");
            if (mercName == null || "".equals(mercName)) {
                mercName = "无";
            }
            if (deviceId == null || "".equals(deviceId)) {
                deviceId = "无";
            }
            if (activateTime == null || "".equals(activateTime)) {
                activateTime = "无";
            }
            if (cardType == null || "".equals(cardType)) {
                cardType = "无";
            }
            if (deviceRate == null || "".equals(deviceRate)) {
                deviceRate = "无";
            }
            if (rate == null || "".equals(rate)) {
                rate = "无";
            }
            //商户名称
            merchantName_text.setText("商户名称：" + mercName);
            //机具编号
            machineNumber_text.setText("机具编号：" + deviceId);
            //激活时间
            activeTime_text.setText("激活时间：" +  activateTime);
            //卡类型
            cardType_text.setText("卡类型：" +  cardType);
            //机具费率
            machineRate_text.setText("机具费率：" + deviceRate);
            //机具返佣
            machineBack_text.setText("机具返佣：" +  rate);
            //刷卡类型
            String isDoubleFree = root.getString("isDoubleFree");
            if ("Y".equals(isDoubleFree)) {
                swipeCardType_text.setText("刷卡种类：小额双免");
            } else {
                swipeCardType_text.setText("刷卡种类：无优惠");
            }
        } else if (benefitFragment.posType == 2){
            // posType 2 reads the row JSON saved in the list, and the activation time comes from
            // binding.
            JSONObject root = JSONObject.parseObject(json);
            //商户名
            String mercName = root.getString("mercName");
            //机具编号
            String termSerialNo = root.getString("termSerialNo");
            //激活时间
            String activateTime = root.getString("binding");
            //卡类型
            String cardType = root.getString("cardType");
            //机具费率
            String deviceRate = root.getString("deviceRate");
            //机具返佣
            String rate = root.getString("rate");

            if (mercName == null || "".equals(mercName)) {
                mercName = "无";
            }
            if (termSerialNo == null || "".equals(termSerialNo)) {
                termSerialNo = "无";
            }
            if (activateTime == null || "".equals(activateTime)) {
                activateTime = "无";
            }
            if (cardType == null || "".equals(cardType)) {
                cardType = "无";
            }
            if (deviceRate == null || "".equals(deviceRate)) {
                deviceRate = "无";
            }
            if (rate == null || "".equals(rate)) {
                rate = "无";
            }

            // The placeholder is set before this switch, so a missing cardType never reaches it as
            // null. Codes 1 to 4 become card names, and any other value is shown as it is.
            switch (cardType){
                case "1":
                    cardType = "借记卡";
                    break;
                case "2":
                    cardType = "贷记卡";
                    break;
                case "3":
                    cardType = "准贷记卡";
                    break;
                case "4":
                    cardType = "预付费卡";
                    break;
            }

            //商户名称
            merchantName_text.setText("商户名称：" + mercName);
            //机具编号
            machineNumber_text.setText("机具编号：" + termSerialNo);
            //激活时间
            activeTime_text.setText("激活时间：" +  activateTime);
            //卡类型
            cardType_text.setText("卡类型：" +  cardType);
            //机具费率
            machineRate_text.setText("机具费率：" + deviceRate);
            //机具返佣
            machineBack_text.setText("机具返佣：" +  rate);
            //刷卡种类
            String isDoubleFree = root.getString("isDoubleFree");
            if ("Y".equals(isDoubleFree)) {
                swipeCardType_text.setText("刷卡种类：小额双免");
            } else {
                swipeCardType_text.setText("刷卡种类：无优惠");
            }
        }




    }

    @Override
    public Object getItem(int position) {
        // Returns no item object; rows are rendered only from the adapter's own array in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Holds a row's four text views and is stored as the row view's tag.
     */
    private class ViewHolder {
        private TextView date_text;
        private TextView amount_text;
        private TextView benefit_text;
        private TextView detail_text;
    }

}
