/*
 * Binds a JSON array of coin trade requests to list rows, each showing time, quantity and goods,
 * counterparty, a coloured status label and a coin amount. The isApplyFor flag, fixed at
 * construction, picks which counterparty fields are shown and which action buttons appear.
 * Refusing sends a request to the server and then calls back into the owning fragment to reload.
 * Re-applying and accepting each open a separate activity, passing the row's fields as intent
 * extras.
 */
package com.mc.mcpartner.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.ApplyForActivity;
import com.mc.mcpartner.activity.ApplyForDbActivity;
import com.mc.mcpartner.fragment.MicoinTradeFragment;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MibiUtil;
import com.mc.mcpartner.util.ViewHolder;
import com.mc.mcpartner.view.MyDialog;

public class MicoinTradeAdapter extends BaseAdapter {

    private JSONArray jsonArray;
    private MicoinTradeFragment micoinTradeFragment;
    /**
     * When true, rows read the accepter fields, label status 0 as "applying" and can offer
     * re-apply. When false, rows read the applicant fields, label status 0 as "pending approval"
     * and offer refuse and accept.
     */
    private boolean isApplyFor;

    public MicoinTradeAdapter(MicoinTradeFragment micoinTradeFragment, JSONArray jsonArray, boolean isApplyFor) {
        this.micoinTradeFragment = micoinTradeFragment;
        this.jsonArray = jsonArray;
        this.isApplyFor = isApplyFor;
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

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // A recycled row is reused as is, so every view below is set again on each call to clear
        // the previous item's state.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_micoin_trade, viewGroup, false);
        }

        TextView tv_applyForTime = ViewHolder.getView(view, R.id.tv_applyForTime);
        TextView tv_machine = ViewHolder.getView(view, R.id.tv_machine);
        TextView tv_applyForName = ViewHolder.getView(view, R.id.tv_applyForName);
        TextView tv_applyForPhone = ViewHolder.getView(view, R.id.tv_applyForPhone);
        TextView tv_applyForStatus = ViewHolder.getView(view, R.id.tv_applyForStatus);
        TextView tv_applyForMicoin = ViewHolder.getView(view, R.id.tv_applyForMicoin);
        TextView tv_micoinBack = ViewHolder.getView(view, R.id.tv_micoinBack);
        TextView tv_ApplyForAgain = ViewHolder.getView(view, R.id.tv_ApplyForAgain);
        TextView tv_refuse = ViewHolder.getView(view, R.id.tv_refuse);
        TextView tv_accept = ViewHolder.getView(view, R.id.tv_accept);

        // Final so the click listeners created below keep this row's object rather than reading a
        // position that may have changed.
        final JSONObject jsonObject = jsonArray.getJSONObject(i);
        tv_applyForTime.setText(jsonObject.getString("createTime"));
        tv_machine.setText(jsonObject.getIntValue("number") + "台" + jsonObject.getString("goodName"));
        // Both branches use the "applicant" label; only the JSON key switches, between accepter*
        // and apply* fields.
        if (isApplyFor) {
            tv_applyForName.setText("申请人：" + jsonObject.getString("accepterName"));
        } else {
            tv_applyForName.setText("申请人：" + jsonObject.getString("applyName"));
        }
        if (isApplyFor)
            tv_applyForPhone.setText("电话：" + jsonObject.getString("accepterPhone"));
        else
            tv_applyForPhone.setText("电话：" + jsonObject.getString("applyPhone"));

        // fastjson's getIntValue gives 0 for a missing key, so such a row is shown as status 0. A
        // status outside 0–3 sets neither text nor background, so a recycled row keeps its old
        // label.
        int status = jsonObject.getIntValue("status");
        switch (status) {
            case 0:
                tv_applyForStatus.setText(isApplyFor ? "申请中" : "待审批");
                tv_applyForStatus.setBackgroundColor(Color.parseColor("#57A4FF"));
                break;
            case 1:
                tv_applyForStatus.setText("已完成");
                tv_applyForStatus.setBackgroundColor(Color.parseColor("#43D387"));
                break;
            case 2:
                tv_applyForStatus.setText("已拒绝");
                tv_applyForStatus.setBackgroundColor(Color.parseColor("#BBBBBB"));
                break;
            case 3:
                tv_applyForStatus.setText("已取消");
                tv_applyForStatus.setBackgroundColor(Color.parseColor("#BBBBBB"));
                break;
        }

        // Goods whose name contains "支付通" use MibiUtil.QPOSMibi per unit and all other goods use
        // POSMibi. For example, a number of 3 shows 3 × the chosen rate followed by "米币". A null
        // goodName throws NullPointerException here.
        if (jsonObject.getString("goodName").contains("支付通"))
            tv_applyForMicoin.setText(jsonObject.getIntValue("number") * MibiUtil.QPOSMibi + "米币");
        else
            tv_applyForMicoin.setText(jsonObject.getIntValue("number") * MibiUtil.POSMibi + "米币");

        // This is shown only for refused (2) or cancelled (3) rows.
        if (status == 2 || status == 3)
            tv_micoinBack.setVisibility(View.VISIBLE);
        else
            tv_micoinBack.setVisibility(View.GONE);

        if (isApplyFor) {
            if (status == 2 || status == 3)
                tv_ApplyForAgain.setVisibility(View.VISIBLE);
            else
                tv_ApplyForAgain.setVisibility(View.GONE);
        } else
            tv_ApplyForAgain.setVisibility(View.GONE);

        // This is attached on every bind, even when hidden, so a recycled row always opens the
        // re-apply form with the current item's goodName and goodId.
        tv_ApplyForAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(viewGroup.getContext(), ApplyForActivity.class);
                intent.putExtra("goodsName", jsonObject.getString("goodName"));
                intent.putExtra("goodsId", jsonObject.getString("goodId"));
                viewGroup.getContext().startActivity(intent);
            }
        });

        // Refuse and accept appear only in the non-isApplyFor list and only while status is 0.
        if (isApplyFor) {
            tv_refuse.setVisibility(View.GONE);
            tv_accept.setVisibility(View.GONE);
        } else {
            tv_refuse.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
            tv_accept.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        }

        tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // merId comes from the "mchb" preferences and is empty when it was never stored.
                // The row's numeric id is appended as a query parameter.
                String merId = viewGroup.getContext().getSharedPreferences("mchb", Context.MODE_PRIVATE).getString("merId", "");
                new Request(viewGroup.getContext()).url(Constants.service_1 + "mibiApply.do?action=refuseApply&merId=" + merId + "&id="
                        + jsonObject.getIntValue("id")).start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        // The reply must be a JSON object. Its "result" text is shown as given,
                        // and getData(1) on the fragment runs even when that text reports a
                        // failure.
                        JSONObject json = JSONObject.parseObject(request.getResult());
                        new MyDialog.Builder(viewGroup.getContext()).setMessage(json.getString("result"))
                                .setPositiveButton("确定", null)
                                .create().show();
                        micoinTradeFragment.getData(1);
                    }
                });
            }
        });

        tv_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting does not call the server here; it hands number, goodName and id to
                // ApplyForDbActivity.
                Intent intent = new Intent(viewGroup.getContext(), ApplyForDbActivity.class);
                intent.putExtra("number", jsonObject.getIntValue("number"));
                intent.putExtra("goodsName", jsonObject.getString("goodName"));
                intent.putExtra("id", jsonObject.getIntValue("id"));
                viewGroup.getContext().startActivity(intent);
            }
        });

        return view;
    }

}
