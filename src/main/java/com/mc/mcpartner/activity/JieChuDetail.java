/*
 * Shows the full detail of one loan record, named by the "id" intent extra: borrower name and
 * phone, amount, term, rate, dates and two images. init binds the views and starts initTask.
 * initTask fetches the record on an OkHttp worker thread, copies eleven fields into the shared map
 * and posts message 1. The main-thread handler then formats those fields and shows them. Message 2
 * reports a failed request and message 0 a reply that would not parse. The back view is the only
 * click handled.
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
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JieChuDetail extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView name_text, phone_text, usage_text, amount_text, time_text, rate_text, jiekDate_text, huankDate_text, yujiDate_text;
    private CircleImageView head_img;
    private SmartImageView sign_img;
    private String id;
    /**
     * Keys are this screen's own names, not always the server's. For example, daikDate is stored
     * as jiekDate and estimated as yujiDate, and the handler reads these renamed keys.
     */
    private Map<String, String> map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiechu_detail);
        init();
    }

    private void init() {
        map = new HashMap<>();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        head_img = (CircleImageView) findViewById(R.id.head_img);
        sign_img = (SmartImageView) findViewById(R.id.sign_img);

        name_text = (TextView) findViewById(R.id.name_text);
        phone_text = (TextView) findViewById(R.id.phone_text);
        usage_text = (TextView) findViewById(R.id.usage_text);
        amount_text = (TextView) findViewById(R.id.amount_text);
        time_text = (TextView) findViewById(R.id.time_text);
        rate_text = (TextView) findViewById(R.id.rate_text);
        jiekDate_text = (TextView) findViewById(R.id.jiekDate_text);
        huankDate_text = (TextView) findViewById(R.id.huankDate_text);
        yujiDate_text = (TextView) findViewById(R.id.yujiDate_text);

        Intent intent = getIntent();
        // id must be set before initTask runs, because it is appended unencoded to the request
        // URL.
        id = intent.getStringExtra("id");

        ll_back.setOnClickListener(this);
        initTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void initTask() {
        OkHttpClient okHttpClient = new OkHttpClient();


        Request request = new Request.Builder()
                .url(Constants.service_2 + "loansApi/getFacilityLetterId?id=" + id)
                .build();

        // The callbacks run off the main thread, so they only fill the map and post a code. They
        // never touch views.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                Log.e("tag", result);

                // A body that is not JSON throws and becomes message 0. An absent field returns
                // null from getString, which later shows as the text "null" in the labels built by
                // concatenation and as empty text in the labels set directly.
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    map.put("remarks", jsonObject.getString("remarks"));
                    map.put("flimit", jsonObject.getString("flimit"));
                    map.put("number", jsonObject.getString("number"));
                    map.put("frate", jsonObject.getString("frate"));
                    map.put("portrait", jsonObject.getString("portrait"));
                    map.put("name", jsonObject.getString("name"));
                    map.put("phone", jsonObject.getString("phone"));
                    // Server field daikDate is stored under jiekDate, and estimated under
                    // yujiDate, to match the view names the handler fills.
                    map.put("jiekDate", jsonObject.getString("daikDate"));
                    map.put("huankDate", jsonObject.getString("huankDate"));
                    map.put("yujiDate", jsonObject.getString("estimated"));
                    map.put("signImg", jsonObject.getString("signImg"));
                    // Posted only after all eleven entries are written, so the handler sees a
                    // complete set for this reply.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Bound to the main looper because it is built during construction on the main thread, so the
     * view updates below are safe to make here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    Toast.makeText(JieChuDetail.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    name_text.setText(map.get("name"));
                    phone_text.setText(map.get("phone"));
                    usage_text.setText(map.get("remarks"));
                    // Amount and expected value get a currency-sign prefix, the day count a day
                    // suffix and the rate a percent suffix. For example, flimit 5000, number 30
                    // and frate 1.5 display as ￥5000, 30天 and 1.5%.
                    amount_text.setText("￥" + map.get("flimit"));
                    time_text.setText(map.get("number") + "天");
                    rate_text.setText(map.get("frate") + "%");
                    jiekDate_text.setText(map.get("jiekDate"));
                    huankDate_text.setText(map.get("huankDate"));
                    yujiDate_text.setText("￥" + map.get("yujiDate"));
                    // The signature and portrait images are set from URLs taken from the reply
                    // rather than downloaded in this class.
                    sign_img.setImageUrl(map.get("signImg"));
                    head_img.setImageUrl(map.get("portrait"));
                    break;
                case 2:
                    Toast.makeText(JieChuDetail.this, "请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
