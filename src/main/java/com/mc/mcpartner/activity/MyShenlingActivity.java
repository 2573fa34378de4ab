/*
 * Lists the user's device applications ("我的申领") with a total count. init reads merId from the
 * "mchb" preferences, binds the list to a MyShenlingAdapter over the shared jsonArray, and starts
 * ShenlingTask once with the request URL. The task fetches the body with OkHttp on a background
 * thread. Back on the main thread it shows "count", appends the "data" entries to jsonArray and
 * refreshes the adapter. A progress dialog covers the request, and onDestroy cancels a task that
 * is still running.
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
import com.mc.mcpartner.adapter.MyShenlingAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @ClassName: MyShenlingActivity
 * @Description: 我的申领界面
 */

public class MyShenlingActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout ll_back;
    private TextView tv_title;
    private ListView listView;

    private SharedPreferences sp;
    private String merId;
    //解析的数据
    private JSONArray jsonArray;
    private MyShenlingAdapter myShenlingAdapter;

    private ShenlingTask shenlingTask;
    private MyProgress myProgress;
    /**
     * Kept so the inner task can use the activity as its Toast context.
     */
    private MyShenlingActivity myShenlingActivity;
    private ImageView noData_img;
    private TextView count_text;//申领总数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shenling);
        myShenlingActivity = MyShenlingActivity.this;
        init();

    }

    private void init(){
        sp = getSharedPreferences("mchb",MODE_PRIVATE);
        merId = sp.getString("merId","");
        jsonArray = new JSONArray();
        myProgress = new MyProgress(this);

        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        listView = (ListView)findViewById(R.id.listView);
        noData_img = (ImageView)findViewById(R.id.noData_img);
        count_text = (TextView)findViewById(R.id.count_text);
        ll_back.setOnClickListener(this);

        tv_title.setText("我的申领");

        //设置适配器
        myShenlingAdapter = new MyShenlingAdapter(this, jsonArray);
        listView.setAdapter(myShenlingAdapter);

        //网络请求
        shenlingTask = new ShenlingTask();
        // If no merId was stored, it is empty and the request is still sent with that value.
        shenlingTask.execute(Constants.service_1+"device.do?action=getMyDeviceApply&merId="+merId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the background thread, and a cancelled AsyncTask does not
        // run onPostExecute, so the views and adapter are not touched after the activity is gone.
        if (shenlingTask != null && shenlingTask.getStatus() == AsyncTask.Status.RUNNING){
            shenlingTask.cancel(true);
            shenlingTask = null;
        }
        super.onDestroy();
    }

    private class ShenlingTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... params) {
            // This message doubles as the failure marker. It is returned unchanged for a
            // non-success status or an IOException, and onPostExecute compares the result against
            // the same text.
            String result = "接口异常！";
            OkHttpClient mOkHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(params[0]).build();
            try {
                Response response = mOkHttpClient.newCall(request).execute();
                if (response.isSuccessful()){
                    // string() reads the whole body and closes it; on a non-success status the
                    // response is closed explicitly instead.
                    result = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
                //请求失败时返回默认的异常提示
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before either outcome, so the dialog does not stay up once the request has
            // ended.
            myProgress.dismissProgress();
            if ("接口异常！".equals(result)){
                Toast.makeText(myShenlingActivity, "接口异常！", Toast.LENGTH_SHORT).show();
            }else{
                // The body must be a JSON object with "count" and a "data" array. Any other
                // body is reported with the same message as a failed request.
                try {
                    com.alibaba.fastjson.JSONObject object = JSONObject.parseObject(result);
                    count_text.setText(object.getString("count"));
                    JSONArray array = object.getJSONArray("data");
                    // addAll appends after whatever the array already holds; since the task runs
                    // only once, that is the empty array created in init.
                    jsonArray.addAll(array);
                    myShenlingAdapter.notifyDataSetChanged();
                } catch (RuntimeException e) {
                    Toast.makeText(myShenlingActivity, "接口异常！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
