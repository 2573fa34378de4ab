/*
 * Shows one pending order fetched from the server by its id and lets the user approve or reject
 * it. init binds the views and starts OrderTask with the "id" extra. OrderTask's onPostExecute
 * fills the views and stores the parsed order in jsonObject, which onClick needs before it sends a
 * SubmitTask carrying state 0 or 1 and the "tid" extra. SubmitTask shows the server's "data"
 * message in a dialog whose only button closes the screen. Every task started is added to taskList
 * so that onDestroy can cancel the ones still running.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NotificationDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_title;
    /**
     * Kept so that the inner AsyncTask classes have a Context and an owner for toasts and dialogs,
     * since inside them `this` is the task.
     */
    private NotificationDetailActivity notificationDetailActivity;
    private TextView refuse_text, accept_text;

    private MyProgress myProgress;

    /**
     * Holds every task started on this screen, so onDestroy can cancel whichever of them is still
     * running.
     */
    private List<AsyncTask> taskList;
    /**
     * Stays null until OrderTask succeeds, so the accept and refuse buttons do nothing before
     * then. The approve request sends this object's "id" field, not the intent's "id" extra.
     */
    private JSONObject jsonObject;
    private SmartImageView head_img, sign_img;
    private TextView name_text,phone_text,usage_text,amount_text,time_text,rate_text,jiekDate_text,huankDate_text,yujiDate_text;
    /**
     * Taken from the intent and passed unchanged into both approve URLs.
     */
    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        notificationDetailActivity = this;
        init();
    }

    private void init() {
        taskList = new ArrayList<>();
        myProgress = new MyProgress(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        head_img = (SmartImageView) findViewById(R.id.head_img);
        name_text = (TextView) findViewById(R.id.name_text);
        phone_text = (TextView) findViewById(R.id.phone_text);
        usage_text = (TextView) findViewById(R.id.usage_text);
        amount_text = (TextView) findViewById(R.id.amount_text);
        time_text = (TextView) findViewById(R.id.time_text);
        rate_text = (TextView) findViewById(R.id.rate_text);
        jiekDate_text = (TextView) findViewById(R.id.jiekDate_text);
        huankDate_text = (TextView) findViewById(R.id.huankDate_text);
        yujiDate_text = (TextView) findViewById(R.id.yujiDate_text);
        sign_img = (SmartImageView) findViewById(R.id.sign_img);
        refuse_text = (TextView) findViewById(R.id.refuse_text);
        accept_text = (TextView) findViewById(R.id.accept_text);
        ll_back.setOnClickListener(this);
        refuse_text.setOnClickListener(this);
        accept_text.setOnClickListener(this);
        tv_title.setText("待审核订单");
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        tid = intent.getStringExtra("tid");
        OrderTask orderTask = new OrderTask();
        // If the "id" extra is absent, string concatenation puts the text "null" into the query.
        orderTask.execute(Constants.service_2 + "facilityApply/auditOrder?id=" + id);
        taskList.add(orderTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.refuse_text:
                // Guards against a tap before the order has loaded, or after the load failed, when
                // there is no order id to send.
                if (jsonObject == null) break;
                SubmitTask refuseTask = new SubmitTask();
                // Refusing sends state=1. Accepting, below, sends state=0. Both use the loaded
                // order's id and the tid extra.
                refuseTask.execute(Constants.service_2 + "facilityApply/approve?state=1&id=" + jsonObject.getString("id") + "&tid=" + tid);
                taskList.add(refuseTask);
                break;
            case R.id.accept_text:
                if (jsonObject == null) break;
                SubmitTask acceptTask = new SubmitTask();
                acceptTask.execute(Constants.service_2 + "facilityApply/approve?state=0&id=" + jsonObject.getString("id") + "&tid=" + tid);
                taskList.add(acceptTask);
                break;
        }

    }

    private class OrderTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("正在加载...");
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(params[0])
                    .build();
            // Sentinel result, returned unchanged on a non-2xx status or an IOException.
            // onPostExecute compares against the same literal to detect failure, so a body that
            // happened to equal this text would also count as a failure.
            String returnStr = "接口异常！";
            try {
                okhttp3.Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    returnStr = response.body().string();
                } else {
                    // The body is closed when it is not read, which releases the connection.
                    response.body().close();
                }
            } catch (IOException e) {
            }
            return returnStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(notificationDetailActivity, "接口异常！", Toast.LENGTH_SHORT).show();
            } else {
                // Units are added to the raw fields. For example, flimit "5000" shows as "￥5000",
                // number "30" as "30天", and frate "1.5" as "1.5%".
                jsonObject = JSONObject.parseObject(s);
                head_img.setImageUrl(jsonObject.getString("img"));
                name_text.setText(jsonObject.getString("name"));
                phone_text.setText(jsonObject.getString("phone"));
                usage_text.setText(jsonObject.getString("remarks"));
                amount_text.setText("￥"+jsonObject.getString("flimit"));
                time_text.setText(jsonObject.getString("number")+"天");
                rate_text.setText(jsonObject.getString("frate")+"%");
                jiekDate_text.setText(jsonObject.getString("daikDate"));
                huankDate_text.setText(jsonObject.getString("huankDate"));
                yujiDate_text.setText("￥"+jsonObject.getString("estimated"));
                sign_img.setImageUrl(jsonObject.getString("signImg"));
            }
        }
    }

    private class SubmitTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("正在提交...");
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(params[0])
                    .build();
            String returnStr = "接口异常！";
            try {
                okhttp3.Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    returnStr = response.body().string();
                } else {
                    response.body().close();
                }
            } catch (IOException e) {
            }
            return returnStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(notificationDetailActivity, "接口异常！", Toast.LENGTH_SHORT).show();
            } else {
                // This local variable shadows the field, so the loaded order in the field is left
                // untouched.
                JSONObject jsonObject = JSONObject.parseObject(s);
                MyDialog.Builder builder = new MyDialog.Builder(notificationDetailActivity);
                builder.setTitle("提示");
                builder.setMessage(jsonObject.getString("data"));
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Not cancelable, so the only way out is the button, and that button finishes the
                // activity.
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (AsyncTask asyncTask : taskList) {
            // Only RUNNING tasks are cancelled. cancel(true) may interrupt the background thread,
            // and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so it never
            // updates this activity's views.
            if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
        }
        super.onDestroy();
    }

}
