/*
 * Lists the loans the current user has lent out and opens a detail screen for the tapped one. The
 * merchant id and nickname are read from the "mchb" preferences in onCreate. On every onResume,
 * initView rebuilds the list views and adapter, and initData resets dataList and starts
 * LoanHistoryTask. The task fetches the list for that merchant id off the main thread and turns
 * each entry into a string map. Failure toasts go through a Handler so they are shown from the
 * main thread. dataList must stay aligned with the adapter's positions, because the click listener
 * reads the tapped row's status and id from it by position.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.LoanListAdapter;
import com.mc.mcpartner.adapter.posAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoanHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoanHistoryActivity";
    /**
     * Opened with the app's "mchb" preferences in onCreate; merId and name are read from it once
     * there.
     */
    private SharedPreferences sp;
    private String merId, name;

    private LinearLayout ll_back;
    private ImageView iv_nodata;
    private RecyclerView rc_loan_list;
    private TextView title;
    private MyProgress progress;

    /**
     * The merchant id is appended in doInBackground, so a merId of "123" requests
     * "...seleteFacilityLetter?miUId=123".
     */
    private String url = Constants.service_2 + "loansApi/seleteFacilityLetter?miUId=";

    private LoanListAdapter adapter;

    /**
     * One map per loan, with the keys headUrl, note, status, amount, name and id. The click
     * listener indexes it by adapter position.
     */
    private ArrayList<HashMap<String, String>> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_history);
        sp = getSharedPreferences("mchb", MODE_PRIVATE);
        merId = sp.getString("merId", "");
        name = sp.getString("nickname", "");
    }

    private void initData() {
        dataList = new ArrayList<HashMap<String, String>>();
        new LoanHistoryTask().execute(merId);
    }

    //这里获取数据
    @Override
    protected void onResume() {
        super.onResume();
        // Running both on every resume means returning from a detail screen rebuilds the adapter
        // and reloads from the server. Because dataList is recreated each time, rows are not
        // appended twice.
        initView();
        initData();
    }

    private void initView() {
        progress = new MyProgress(this);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("借出项目");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        rc_loan_list = (RecyclerView) findViewById(R.id.rc_loan_list);
        adapter = new LoanListAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rc_loan_list.setLayoutManager(linearLayoutManager);
        rc_loan_list.setAdapter(adapter);
        // The listener reads dataList only when tapped, so it works even though dataList is
        // assigned after this call.
        adapter.setOnItemClickListener(new posAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                String status = dataList.get(pos).get("status");
                String id = dataList.get(pos).get("id");
                // Statuses 0 (正常借出) and 2 (已取消) open JieChuCancel with a status label, and 1
                // (借出完成) and 3 (借出申请中) open JieChuDetail, as LoanListAdapter labels them.
                switch (status) {
                    case "0":
                        Intent intent = new Intent(LoanHistoryActivity.this, JieChuCancel.class);
                        intent.putExtra("statu","正常借出");
                        intent.putExtra("id", id);
                        startActivity(intent);
                        break;
                    case "1":
                        Intent intent1 = new Intent(LoanHistoryActivity.this, JieChuDetail.class);
                        intent1.putExtra("id", id);
                        startActivity(intent1);
                        break;
                    case "2":
                        Intent intent4 = new Intent(LoanHistoryActivity.this, JieChuCancel.class);
                        intent4.putExtra("statu","已取消");
                        intent4.putExtra("id", id);
                        startActivity(intent4);
                        break;
                    case "3":
                        Intent intent2 = new Intent(LoanHistoryActivity.this, JieChuDetail.class);
                        intent2.putExtra("id", id);
                        startActivity(intent2);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages sent
     * from doInBackground are handled there. Only what 0 is handled, as an error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(LoanHistoryActivity.this, "接口异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private class LoanHistoryTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.showProgress("数据加载中");
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            //请求数据转化为集合
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            OkHttpClient client = new OkHttpClient();

            // This is a plain GET; params[0] is the merId passed by initData.
            Request request = new Request.Builder().url(url + params[0]).build();
            try {
                Response response = client.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    // Only state "1" yields rows; any other state returns an empty list without a
                    // toast. A missing state makes trim throw, and that is caught below.
                    String code = jsonObject.getString("state").trim();
                    if (code.equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                HashMap<String, String> data = new HashMap<>();
                                data.put("headUrl", object.getString("portrait"));
                                data.put("note", object.getString("remarks"));
                                data.put("status", object.getString("fstate"));
                                data.put("amount", object.getString("flimit"));
                                // Every row carries the current user's nickname from preferences
                                // rather than a name from the server.
                                data.put("name", name);
                                data.put("id", object.getString("id"));
                                arrayList.add(data);
                            }
                        }
                    }
                } else {
                    // A non-success response still returns the empty list, so the screen shows no
                    // rows plus the error toast.
                    if (response != null) {
                        response.close();
                    }
                    handler.sendEmptyMessage(0);
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
                // null on a request or parse failure tells onPostExecute to skip updating the list.
                return null;
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> strings) {
            super.onPostExecute(strings);
            progress.dismiss();
            if (strings == null) {
                return;
            }
            progress.dismissProgress();
            // dataList receives the same rows passed to the adapter, which keeps positions aligned
            // for the click listener.
            dataList.addAll(strings);
            Log.e(TAG, "返回数据: " + dataList);
            adapter.setData(strings, iv_nodata);
        }
    }
}
