/*
 * Lets the user pick one product from the merchant's stock and apply for it for the person whose
 * id, name, phone and address arrive in the intent. init reads merId from the mchb preferences,
 * binds the adapter to jicunList and jsonArray, and starts JicunTask to fetch the product list.
 * SendTask then sends the picked product's id together with merId and that id. Both tasks make
 * blocking OkHttp calls off the main thread and return a fixed error text as a failure marker.
 * Both are kept in taskList so that onDestroy can cancel any that are still running.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.JicunAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.JicunUtil;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShenlingActivity extends AppCompatActivity implements View.OnClickListener {

    private ShenlingActivity shenlingActivity;
    private LinearLayout ll_back;
    private TextView tv_title;
    private ListView listView;
    private TextView name_text;
    private TextView phone_text;
    private TextView address_text;
    private TextView send_text;
    private JicunAdapter jicunAdapter;//库存适配器
    private SharedPreferences sp;
    private String merId;
    /**
     * Holds one entry per product, built in the same order as jsonArray, so a single adapter
     * position indexes both.
     */
    private List<JicunUtil> jicunList;
    private JSONArray jsonArray;//getDeviceTrade接口返回的产品列表
    private String daId;//要申领机器的id
    private OkHttpClient okHttpClient;
    /**
     * Holds every task started here so that onDestroy can cancel them.
     */
    private List<AsyncTask> taskList;
    private MyProgress myProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenling);
        shenlingActivity = this;
        init();
    }

    private void init() {
        jicunList = new ArrayList<>();
        // An empty merId default does not stop the requests; they are still sent with an empty
        // value.
        sp = getSharedPreferences("mchb",0);
        merId = sp.getString("merId","");
        myProgress = new MyProgress(this);
        okHttpClient = new OkHttpClient();
        taskList = new ArrayList<>();
        jsonArray = new JSONArray();
        Intent intent = getIntent();
        daId = intent.getStringExtra("id");
        String name = intent.getStringExtra("name");
        String phone = intent.getStringExtra("phone");
        String address = intent.getStringExtra("address");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listView);
        name_text = (TextView) findViewById(R.id.name_text);
        phone_text = (TextView) findViewById(R.id.phone_text);
        address_text = (TextView) findViewById(R.id.address_text);
        send_text = (TextView) findViewById(R.id.send_text);
        ll_back.setOnClickListener(this);
        send_text.setOnClickListener(this);
        tv_title.setText("产品选择");
        name_text.setText(name);
        phone_text.setText(phone);
        address_text.setText(address);
        // The adapter keeps these same list and array objects, so JicunTask fills them in place
        // rather than assigning new ones.
        jicunAdapter = new JicunAdapter(this,jicunList,jsonArray);
        listView.setAdapter(jicunAdapter);

        JicunTask jicunTask = new JicunTask();
        jicunTask.execute(Constants.service_1+"device.do?action=getDeviceTrade&merId=" + merId);
        taskList.add(jicunTask);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.send_text:
                // getPosition returns -1 when no row has been picked; otherwise it indexes
                // jsonArray, whose id is sent as dtId.
                int position = jicunAdapter.getPosition();
                if(position == -1){
                    Toast.makeText(this,"请先选择商品！",Toast.LENGTH_SHORT).show();
                }else{
                    String productId = jsonArray.getJSONObject(position).getString("id");
                    SendTask sendTask = new SendTask();
                    sendTask.execute(Constants.service_1+"device.do?action=bindDeviceApply&merId="+merId+"&daId="+daId+"&dtId="+productId);
                    taskList.add(sendTask);
                }
                break;
        }
    }

    /**
     * 申领
     */
    private class SendTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("请稍后...");
        }

        @Override
        protected String doInBackground(String... params) {
            // Starts as the same error text that onPostExecute checks for, and keeps it only on a
            // non-2xx response or an IOException.
            String result = "接口异常！";
            Request request = new Request.Builder()
                    .url(params[0])
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()){
                    result = response.body().string();
                }
                response.body().close();
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            // The marker text doubles as the message shown to the user.
            if("接口异常！".equals(s)){
                Toast.makeText(shenlingActivity,"接口异常！",Toast.LENGTH_SHORT).show();
            }else {
                JSONObject jsonObject = JSONObject.parseObject(s);
                // Success is judged by whether the result text contains 成功. The returned credit is
                // saved before opening MyShenlingActivity, and finish drops this screen from the
                // back stack.
                if(jsonObject.getString("result").contains("成功")){
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("credit",jsonObject.getString("credit"));//保存最新的信用值
                    edit.apply();
                    Intent intent = new Intent(shenlingActivity,MyShenlingActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other result text is shown as it is in a dialog, and the user stays on
                    // this screen.
                    MyDialog.Builder builder = new MyDialog.Builder(shenlingActivity);
                    builder.setTitle("提示");
                    builder.setMessage(jsonObject.getString("result"));
                    builder.setPositiveButton("确定", null);
                    builder.create().show();
                }
            }
        }
    }

    /**
     * 获取库存
     */
    private class JicunTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "接口异常！";
            Request request = new Request.Builder()
                    .url(params[0])
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()){
                    result = response.body().string();
                }
                response.body().close();
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if("接口异常！".equals(s)){
                Toast.makeText(shenlingActivity,"接口异常！",Toast.LENGTH_SHORT).show();
            }else {
                JSONObject jsonObject = JSONObject.parseObject(s);
                // The product list is read from the data field of the response.
                JSONArray array = jsonObject.getJSONArray("data");
                // Clearing and refilling keeps the object the adapter already holds.
                jsonArray.clear();
                jsonArray.addAll(array);
                JicunUtil jicunUtil;
                for (int i=0; i<jsonArray.size(); i++){
                    jicunUtil = new JicunUtil();
                    jicunUtil.setCheck(false);
                    // Each row starts unchecked and shows only the product's number field.
                    jicunUtil.setNumber(jsonArray.getJSONObject(i).getString("number"));
                    jicunList.add(jicunUtil);
                }
                jicunAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker, and a cancelled AsyncTask does not run
        // onPostExecute, so no toast, dialog or navigation follows after the screen is gone.
        for (AsyncTask asyncTask : taskList) {
            if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
        }
        super.onDestroy();
    }
}
