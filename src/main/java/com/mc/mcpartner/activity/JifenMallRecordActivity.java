/*
 * Shows the points mall exchange records as a standalone AppCompatActivity. init reads merId from
 * the "mchb" preferences, builds the request URL and starts RecordTask. RecordTask does a blocking
 * OkHttp GET on a background thread. On the UI thread it hides the loading layout, shows a toast
 * on failure, or fills the list and switches the no-data image.
 */
package com.mc.mcpartner.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.JifenMallRecordAdapter;
import com.mc.mcpartner.util.Constants;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 积分商城兑换记录
 */
public class JifenMallRecordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity so the inner task can use it as the context for the Toast and the
     * adapter.
     */
    private JifenMallRecordActivity activity;
    private ListView listView;
    private LinearLayout load_layout;
    private TextView tv_title;
    private LinearLayout ll_back;
    private ImageView noData_img;
    private String merId;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen_mall_record);
        activity = JifenMallRecordActivity.this;
        init();
    }

    private void init() {
        sp = getSharedPreferences("mchb", MODE_PRIVATE);
        merId = sp.getString("merId", "");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listView);
        load_layout = (LinearLayout) findViewById(R.id.load_layout);
        noData_img = (ImageView) findViewById(R.id.noData_img);

        ll_back.setOnClickListener(this);

        tv_title.setText("积分兑换记录");
        // merId is taken from the preferences and added to the query as it is.
        String url = Constants.service_1 + "corder.do?action=getExchangeApi&merId=" + merId;
        new RecordTask().execute(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private class RecordTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The result starts as a fixed error string. It stays that way on a non-2xx response
            // or an IOException, and onPostExecute compares against exactly this text.
            String result = "接口异常！";
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(params[0]).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                } else {
                    // Only the failed response is closed here. On success, reading the body with
                    // string() consumes it.
                    response.close();
                }
            } catch (IOException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            load_layout.setVisibility(View.GONE);
            // On the error string, the toast is shown and the list is left untouched. A server
            // body equal to this text would be treated the same way.
            if ("接口异常！".equals(s)) {
                Toast.makeText(activity, "接口异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // The adapter is set whether or not the array is empty. Only the no-data image depends
            // on the size.
            if (jsonArray.size() == 0) {
                noData_img.setVisibility(View.VISIBLE);
            } else {
                noData_img.setVisibility(View.GONE);
            }
            listView.setAdapter(new JifenMallRecordAdapter(activity, jsonArray));
        }
    }
}
