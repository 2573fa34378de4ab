/*
 * Shows one loan record, fetched by the id passed in the launching intent, and lets the user
 * cancel it. init reads the intent extras and starts initTask. initTask requests the record on an
 * OkHttp background thread, copies four fields into the shared map and posts message 1. Tapping
 * the cancel view runs cancelTask, which posts message 3 carrying the server's data string. The
 * handler, created on the main thread, is the only code that touches views, so results cross from
 * the network thread to the UI as message codes: 2 for a failed request and 0 for a reply that
 * could not be parsed.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JieChuCancel extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_title, tv_amount, tv_rate, tv_date, tv_beizhu, tv_cancel;
    /**
     * Record id from the intent extra "id". It is appended unencoded to both request URLs, so it
     * must already be URL-safe.
     */
    private String id;
    /**
     * Written on the OkHttp callback thread under the keys date, flimit, frate and remarks, then
     * read by the handler on message 1.
     */
    private Map<String, String> map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiechu_cancel);
        init();
    }

    private void init() {
        map = new HashMap<>();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        tv_title.setText("取消贷款");
        ll_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        Intent intent = getIntent();

        // When the status extra equals the cancelled-status literal, the cancel view is hidden so
        // the record cannot be cancelled again. Any other value, including a missing extra (null),
        // leaves it visible.
        String statu = intent.getStringExtra("statu");
        id = intent.getStringExtra("id");

        if ("已取消".equals(statu)) {
            tv_cancel.setVisibility(View.GONE);
        }
        // Loading starts only after id is read, because initTask builds its URL from it.
        initTask();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_cancel:
                cancelTask();
                break;
        }
    }

    private void initTask() {
        OkHttpClient okHttpClient = new OkHttpClient();

        Log.e("id", id);

        Request request = new Request.Builder()
                .url(Constants.service_2 + "loansApi/getFacilityLetterId?id=" + id)
                .build();

        // enqueue runs the call off the main thread. Both callbacks only post message codes and
        // leave all view updates to the handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                Log.e("tag", result);

                // A body that is not JSON makes parseObject throw, which becomes message 0. An
                // absent field only makes getString return null, so that view shows empty text
                // instead.
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    map.put("date", jsonObject.getString("date"));
                    map.put("flimit", jsonObject.getString("flimit"));
                    map.put("frate", jsonObject.getString("frate"));
                    map.put("remarks", jsonObject.getString("remarks"));
                    // Posted only after all four map entries are written, so the handler reads a
                    // complete set for this reply.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void cancelTask() {
        OkHttpClient okHttpClient = new OkHttpClient();

        Log.e("id", id);

        Request request = new Request.Builder()
                .url(Constants.service_2 + "loansApi/cancelFacilityLetter?id=" + id)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                Log.e("tag", result);

                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // The data field is shown as the toast text as it is. Any reply that parses
                    // leads to message 3 and hides the cancel view, whatever that text says.
                    String mes = jsonObject.getString("data");
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = mes;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Created by a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper and every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    Toast.makeText(JieChuCancel.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    tv_amount.setText(map.get("flimit"));
                    tv_rate.setText(map.get("frate"));
                    tv_date.setText(map.get("date"));
                    tv_beizhu.setText(map.get("remarks"));
                    break;
                case 2:
                    Toast.makeText(JieChuCancel.this, "请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(JieChuCancel.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // Hides the cancel view once a reply arrives, so the same record is not
                    // submitted again from this screen.
                    tv_cancel.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
