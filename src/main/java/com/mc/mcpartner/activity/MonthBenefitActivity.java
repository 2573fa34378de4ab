/*
 * Shows one month's partner statistics. initData reads the record id and title from the launching
 * Intent and requests that month's statistics from the service. onSuccess then fills the text
 * views from the fields of the returned JSON object. The info icons each open a small dialog that
 * explains one figure, and the customer-service text opens KefuCenterActivity. The activity is
 * both the click listener and the request callback, so initView must have found the views before a
 * click or a response arrives.
 */
package com.mc.mcpartner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.RequestUtil;
import com.mc.mcpartner.update.OnSuccessListener;
import com.mc.mcpartner.update.Request;
import com.mc.mcpartner.util.Constants;

public class MonthBenefitActivity extends BaseActivity implements OnSuccessListener{
    private TextView tv_amount;
    private TextView tv_myLevel;
    private TextView tv_monthBenefit;
    private TextView tv_taxPoint;
    private TextView tv_merchantAmount;
    private TextView tv_merchantBenefit;
    private TextView tv_subordinateAmount;
    private TextView tv_subordinateBenefit;
    private TextView tv_kefu;
    private ImageView iv_amount;
    private ImageView iv_merchantAmount;
    private ImageView iv_benefit;
    private ImageView iv_monthBenefit;
    /**
     * Statistics record id from the Intent extra "id". It is 0 when the extra is missing and is
     * sent unchanged in the query string.
     */
    private int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is attached before super.onCreate, so it is already in place if the base
        // class's creation runs initView, whose findViewById calls need it.
        setContentView(R.layout.activity_month_benefit);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_myLevel = (TextView) findViewById(R.id.tv_myLevel);
        tv_monthBenefit = (TextView) findViewById(R.id.tv_monthBenefit);
        tv_taxPoint = (TextView) findViewById(R.id.tv_taxPoint);
        tv_merchantAmount = (TextView) findViewById(R.id.tv_merchantAmount);
        tv_merchantBenefit = (TextView) findViewById(R.id.tv_merchantBenefit);
        tv_subordinateAmount = (TextView) findViewById(R.id.tv_subordinateAmount);
        tv_subordinateBenefit = (TextView) findViewById(R.id.tv_subordinateBenefit);
        tv_kefu = (TextView) findViewById(R.id.tv_kefu);
        iv_amount = (ImageView) findViewById(R.id.iv_amount);
        iv_merchantAmount = (ImageView) findViewById(R.id.iv_merchantAmount);
        iv_benefit = (ImageView) findViewById(R.id.iv_benefit);
        iv_monthBenefit = (ImageView) findViewById(R.id.iv_monthBenefit);
    }

    @Override
    protected void addListener() {
        // Only these five views route clicks here. onClick has no branch for any other id, so any
        // other view added to it does nothing.
        tv_kefu.setOnClickListener(this);
        iv_amount.setOnClickListener(this);
        iv_merchantAmount.setOnClickListener(this);
        iv_benefit.setOnClickListener(this);
        iv_monthBenefit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        id = getIntent().getIntExtra("id", 0);
        setTitle(getIntent().getStringExtra("title"));
        // The id is concatenated into the query string. Because this activity is passed to start,
        // the response comes back through onSuccess.
        RequestUtil.context(context).url(Constants.service_5+"/monthApp/getMonthStatisticsId?id="+id).start(this);//请求月度统计数据
    }

    @Override
    public void onClick(View v) {
        // Each info icon passes a fixed explanation to showDialog. An id not listed falls through
        // with no action.
        switch (v.getId()){
            case R.id.iv_amount://刷卡量
                showDialog("刷卡量包括贷记卡、借记卡、VIP用户刷卡、小额双免刷卡等");
                break;
            case R.id.iv_merchantAmount://有效交易额
                showDialog("有效交易额：贷记卡交易额，不包括小额双免VIP交易");
                break;
            case R.id.iv_benefit://分润计算
                showDialog("分润计算\n下级直推伙伴产生分润差+间推伙伴分润差最后扣除税点为个人所得");
                break;
            case R.id.iv_monthBenefit://月结分润计算公式
                showDialog("月结分润计算公式\n商户有效交易分润+下级用户有效交易分润");
                break;
            case R.id.tv_kefu://客服中心
                Intent intent = new Intent(context,KefuCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     *刷卡量、分润相关窗口
     * @param str 窗口显示的说明文字
     */
    private void showDialog(String str) {
        // Inflated without a parent because the Dialog becomes its container through
        // setContentView.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_sure_income, null);
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window attributes are changed after show() and applied again, stretching the dialog
        // to full screen width while its height follows the text.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        ImageView iv_close = (ImageView) inflate.findViewById(R.id.iv_close);
        TextView tv_msg = (TextView) inflate.findViewById(R.id.tv_msg);
        // The close icon dismisses the dialog, as does a touch outside it. Nothing is returned to
        // the activity.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_msg.setText(str);
    }

    //单次请求成功监听
    @Override
    public void onSuccess(Request request) {
        // The whole response body is parsed as one JSON object and read field by field with
        // getString.
        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(request.getContent());
        //刷卡量、我的等级、返现点、纳税点、有效交易费、有效交易分润、下级交易额、下级交易分润
        tv_amount.setText(object.getString("amount") + "元");
        // Field names do not match the view names: rate fills the level view and zrate fills the
        // month benefit view.
        tv_myLevel.setText(object.getString("rate"));
        tv_monthBenefit.setText(object.getString("zrate"));
        tv_taxPoint.setText(object.getString("taxPoint"));
        tv_merchantAmount.setText(object.getString("myMoney") + "元");
        tv_merchantBenefit.setText(object.getString("mybenefit") + "元");
        tv_subordinateAmount.setText(object.getString("lowerMoney") + "元");
        tv_subordinateBenefit.setText(object.getString("lowerbenefit") + "元");
    }
}
