/*
 * Shows the logged-in partner's merchant summary: on creation it reads the stored merchant id,
 * starts one background GET for it and shows a progress indicator until the reply arrives. The
 * reply's JSON fills four summary text views and either a device list or a no-data image. The work
 * runs in the MerChantTask inner class: the network call runs off the main thread, and the result
 * is applied to the views back on the main thread. Leaving the screen cancels a request still in
 * flight.
 */
package com.mc.mcpartner.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MerchantAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyProgress;
import com.mc.mcpartner.view.WrapContentListView;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyMerchant extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout ll_back;
    private TextView tv_title,mCount_text,count_text,mChant_text,chant_text;
    private WrapContentListView listView;
    private ImageView noData_img;
    private MyMerchant myMerchant;
    private MyProgress myProgress;
    private SharedPreferences sp;
    private String merId;
    private MerChantTask merChantTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_merchant);
        // Kept as a field so the inner task can pass this activity as the Context for its Toast
        // and adapter.
        myMerchant = this;
        init();
    }
    private void init(){
        myProgress = new MyProgress(this);
        // The id comes from the private "mchb" preferences and falls back to an empty string, in
        // which case the request is still sent with an empty merId parameter.
        sp = getSharedPreferences("mchb",MODE_PRIVATE);
        merId = sp.getString("merId","");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的商户");
        listView = (WrapContentListView) findViewById(R.id.listView);
        noData_img = (ImageView) findViewById(R.id.noData_img);
        mCount_text = (TextView) findViewById(R.id.mCount_text);
        count_text = (TextView) findViewById(R.id.count_text);
        mChant_text = (TextView) findViewById(R.id.mChant_text);
        chant_text = (TextView) findViewById(R.id.chant_text);
        ll_back.setOnClickListener(this);
        merChantTask = new MerChantTask();
        // The request starts as soon as the views are bound, so every creation of the activity,
        // including a re-creation, fetches the data again.
        merChantTask.execute(Constants.host+"/McangPartner/device.do?action=getMyMerchantSun&merId="+merId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.ll_back){
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker thread, and a cancelled AsyncTask skips
        // onPostExecute, so no views are touched after the activity is gone.
        if(merChantTask!=null&&merChantTask.getStatus()== AsyncTask.Status.RUNNING){
            merChantTask.cancel(true);
            merChantTask =null;
        }
        super.onDestroy();
    }
    private class MerChantTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(strings[0]).build();
            // Starting with the failure string means a thrown IOException, which is caught and
            // ignored, still returns that same string to onPostExecute.
            String result = "连接服务器失败！";
            try {
                Response response = okHttpClient.newCall(request).execute();
                // A non-2xx reply is closed here without reading its body, and the failure string
                // is returned.
                if(!response.isSuccessful()){
                    response.close();
                    result = "连接服务器失败！";
                }else {
                    result = response.body().string();
                }
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            // Success and failure share one String channel, so the failure is recognised by an
            // exact match against the same literal set in doInBackground.
            if("连接服务器失败！".equals(s)){
                Toast.makeText(myMerchant,"连接服务器失败！",Toast.LENGTH_SHORT).show();
            }else {
                // The body must be a JSON object with a "device" array; monthMoney, sunMoney,
                // monthSun and numSun are shown as text exactly as the server sends them.
                JSONObject object = JSONObject.parseObject(s);
                JSONArray array = object.getJSONArray("device");
                mCount_text.setText(object.getString("monthMoney"));
                count_text.setText(object.getString("sunMoney"));
                mChant_text.setText(object.getString("monthSun"));
                chant_text.setText(object.getString("numSun"));
                // With zero devices, the list is hidden and the placeholder image is shown;
                // otherwise the reverse, and a new adapter wraps the whole array.
                if(array.size()==0){
                    listView.setVisibility(View.GONE);
                    noData_img.setVisibility(View.VISIBLE);
                }else {
                    listView.setVisibility(View.VISIBLE);
                    noData_img.setVisibility(View.GONE);
                    MerchantAdapter adapter = new MerchantAdapter(myMerchant,array);
                    listView.setAdapter(adapter);
                }
            }
        }
    }
}
