/*
 * Repayment detail screen for one loan order. The starting intent supplies the record id, the
 * order number and the avatar URL, name and note for the header, and an AsyncTask fetches the due
 * date, amount owed and remaining days. The fetched amount is kept in estimated, and the repay
 * button passes it with the order number to PayActivity, refusing while it is still null. Three
 * bottom popups are built up front and send their clicks to this activity's onClick, so their
 * clicks go through the same switch as the screen's own buttons. onDestroy cancels a fetch that is
 * still running.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.CircleImageView;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RepayActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout ll_back;
    private TextView tv_title,name_text,note_text,repay_text,date_text,amount_text,time_text,payDate_text,payAmount_text,know_text;
    private CircleImageView head_img;
    private PopupWindow payPopupWindow,bankPopupWindow,smsPopupWindow;

    /**
     * Reference to the outer activity, used as the Toast context inside RePayTask.
     */
    private RepayActivity repayActivity;
    private MyProgress myProgress;
    /**
     * estimated stays null until RePayTask parses a response, and the repay click checks for that.
     */
    private String oddNumbers,estimated;//订单号、应还款金额
    private RePayTask rePayTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay);
        repayActivity = this;
        init();
    }

    /**
     * The task is started last, after every text view it writes to has been looked up.
     */
    private void init(){
        myProgress = new MyProgress(this);
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        String imgUrl = intent.getStringExtra("imgUrl");
        String name = intent.getStringExtra("name");
        String note = intent.getStringExtra("note");
        oddNumbers = intent.getStringExtra("oddNumbers");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        head_img = (CircleImageView) findViewById(R.id.head_img);
        name_text = (TextView) findViewById(R.id.name_text);
        note_text = (TextView) findViewById(R.id.note_text);
        repay_text = (TextView) findViewById(R.id.repay_text);
        date_text = (TextView) findViewById(R.id.date_text);
        amount_text = (TextView) findViewById(R.id.amount_text);
        time_text = (TextView) findViewById(R.id.time_text);
        payDate_text = (TextView) findViewById(R.id.payDate_text);
        payAmount_text = (TextView) findViewById(R.id.payAmount_text);
        know_text = (TextView) findViewById(R.id.know_text);

        ll_back.setOnClickListener(this);
        repay_text.setOnClickListener(this);
        know_text.setOnClickListener(this);

        tv_title.setText("查帐还款");
        head_img.setImageUrl(imgUrl);
        name_text.setText(name);
        note_text.setText(note);

        setPayPopupWindow();
        setBankPopupWindow();
        setSmsPopupWindow();

        rePayTask = new RePayTask();
        // The id extra is appended to the query string as is, without URL encoding.
        rePayTask.execute(Constants.service_2 + "facilityApply/getRepayment?id=" + id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.repay_text:
                {
                    // Blocks payment while the amount is unknown, whether the fetch is still
                    // loading or has failed.
                    if(estimated == null) {
                        Toast.makeText(this, "数据异常！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("outTradeNo", oddNumbers);
                    intent.putExtra("totalAmount", estimated);
                    startActivity(intent);
                }
                break;
            // payWays_layout and pay_text live inside the pay popup, not the activity layout; they
            // reach this switch because setPayPopupWindow registers this activity as their click
            // listener.
            case R.id.payWays_layout:
                // Both popups are anchored to the root linearLayout and slide up from the bottom
                // with no offset.
                bankPopupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.pay_text:
                smsPopupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.know_text:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("title","任你贷还款须知");
                intent2.putExtra("url", Constants.service_3 + "loan_repay.html");
                startActivity(intent2);
                break;
        }
    }

    //设置PopupWindow
    private void setPayPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_pay, null);
        payPopupWindow = new PopupWindow(this);
        payPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);//设置动画
        // ColorDrawable(0) is a fully transparent background, so only the inflated content is
        // visible.
        payPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置背景
        payPopupWindow.setOutsideTouchable(true);
        payPopupWindow.setFocusable(true);
        payPopupWindow.setTouchable(true);
        payPopupWindow.setContentView(view);
        payPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Restores the activity window to full opacity when the pay popup closes, undoing any
        // dimming applied while it was open.
        payPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 1f;
                window.setAttributes(layoutParams);
            }
        });

        // These two views are wired here because they exist only inside the popup's inflated view.
        LinearLayout payWays_layout = (LinearLayout) view.findViewById(R.id.payWays_layout);
        TextView pay_text = (TextView) view.findViewById(R.id.pay_text);
        payWays_layout.setOnClickListener(this);
        pay_text.setOnClickListener(this);
    }
    private void setBankPopupWindow(){
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_bank, null);
        bankPopupWindow = new PopupWindow(this);
        bankPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);//设置动画
        bankPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置背景
        bankPopupWindow.setOutsideTouchable(true);
        bankPopupWindow.setFocusable(true);
        bankPopupWindow.setTouchable(true);
        bankPopupWindow.setContentView(view);
        bankPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        bankPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    private void setSmsPopupWindow(){
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_sms, null);
        smsPopupWindow = new PopupWindow(this);
        smsPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);//设置动画
        smsPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置背景
        smsPopupWindow.setOutsideTouchable(true);
        smsPopupWindow.setFocusable(true);
        smsPopupWindow.setTouchable(true);
        smsPopupWindow.setContentView(view);
        smsPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        smsPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onDestroy() {
        // Only a task that is still running is cancelled; cancel(true) may interrupt the network
        // call, and a cancelled AsyncTask skips onPostExecute, so the views of the destroyed
        // screen are not touched.
        if(rePayTask != null && rePayTask.getStatus() == AsyncTask.Status.RUNNING){
            rePayTask.cancel(true);
            rePayTask = null;
        }
        super.onDestroy();
    }

    //查帐还款
    private class RePayTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... param) {
            // The error text doubles as a sentinel: it is returned unless a successful body
            // replaces it, and onPostExecute compares against it.
            String result = "接口异常！";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(param[0]).build();
            try{
                // execute blocks this background thread until the response arrives;
                // body().string() reads the whole body and closes it.
                Response response = client.newCall(request).execute();
                if(response.isSuccessful()){
                    result = response.body().string();
                }else{
                    // A non-2xx response is closed and leaves the sentinel, the same outcome as an
                    // IOException.
                    response.close();
                }
            }catch(IOException e){
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            // Matching is by text, so a server body that equals the sentinel string would also be
            // treated as a failure.
            if("接口异常！".equals(s)){
                Toast.makeText(repayActivity, "接口异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            // A missing key or a bad number is caught here; fields set before the failure keep
            // their new text, for example the date and amount stay filled if number is not an
            // integer.
            try{
                JSONObject jsonObject = JSONObject.parseObject(s);
                date_text.setText(jsonObject.getString("endDate") + "前还款");
                // estimated is stored before number is parsed, so the repay button still works
                // when that later parse fails.
                estimated = jsonObject.getString("estimated");
                amount_text.setText("￥" + estimated);
                // A negative number means the due date has passed: -3 shows 3 overdue days, while
                // 0 or 5 uses the remaining-days message with the raw string.
                int time = Integer.parseInt(jsonObject.getString("number"));
                if(time < 0){
                    time_text.setText("超过还款日" + Math.abs(time) + "日，您已预期！！！");
                }else{
                    time_text.setText("距离还款日还剩" + jsonObject.getString("number") + "日，请您提前做好准备");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
