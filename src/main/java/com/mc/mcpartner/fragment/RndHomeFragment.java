/*
 * Home screen of this section, with a back row, an amount-tip icon, an upgrade icon and a request
 * row, all routed through one onClick switch. Back finishes the host activity, the tip icon shows
 * a cached dialog with a last-month amount, and the other two start UpAmountActivity and
 * JieRuRequestActivity. addListener sets listeners on the fields that initView fills, so initView
 * has to run first.
 */
package com.mc.mcpartner.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.JieRuRequestActivity;
import com.mc.mcpartner.activity.UpAmountActivity;

public class RndHomeFragment extends BaseFragment {

    private LinearLayout ll_back, ll_jieru;
    private ImageView iv_amountTip, iv_upAmount;
    private Dialog amountTipDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_rnd_home);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        ll_back = findViewById(R.id.ll_back);
        iv_amountTip = findViewById(R.id.iv_amountTip);
        iv_upAmount = findViewById(R.id.iv_upAmount);
        ll_jieru = findViewById(R.id.ll_jieru);
    }

    @Override
    protected void addListener() {
        ll_back.setOnClickListener(this);
        iv_amountTip.setOnClickListener(this);
        iv_upAmount.setOnClickListener(this);
        ll_jieru.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar(true, findViewById(R.id.view_status));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                activity.finish();
                break;

            case R.id.iv_amountTip:
                // The amount is a fixed string, so the tip always shows 200 whatever the real
                // figure is.
                showAmountTipDialog("200");
                break;

            case R.id.iv_upAmount:
                startActivity(new Intent(context, UpAmountActivity.class));
                break;

            case R.id.ll_jieru:
                startActivity(new Intent(context, JieRuRequestActivity.class));
                break;
        }
    }

    /**
     * Builds the dialog on the first call and keeps it in amountTipDialog, and later calls only
     * show it again. The text is therefore set once, and a later call with a different
     * lastMonthAmount still shows the first value.
     */
    private void showAmountTipDialog(String lastMonthAmount) {

        if (amountTipDialog != null) {
            amountTipDialog.show();
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loan_amount_tip, null);
        amountTipDialog = new Dialog(context, R.style.Dialog);

        amountTipDialog.setContentView(view);
        amountTipDialog.setCanceledOnTouchOutside(true);

        amountTipDialog.show();

        // The window attributes are read and changed after show(). Here -1 and -2 are MATCH_PARENT
        // and WRAP_CONTENT, so the dialog spans the screen width and is only as tall as its
        // content.
        WindowManager.LayoutParams lp = amountTipDialog.getWindow().getAttributes();

        lp.width = -1;//宽高
        lp.height = -2;
        amountTipDialog.getWindow().setAttributes(lp);

        TextView tv_lastMonthAmount = view.findViewById(R.id.tv_lastMonthAmount);
        // With lastMonthAmount "200" the line reads 1.上月结算分润额度为200元.
        tv_lastMonthAmount.setText("1.上月结算分润额度为" + lastMonthAmount + "元");
    }
}
