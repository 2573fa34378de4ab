/*
 * Shows a paged list of benefit records for a URL passed in the Intent, with totals at the top.
 * init builds a SimpleAdapter over mapList and starts BenefitTask for page 1. Each later pull-up
 * goes to onLoadMore, which raises pageNum and starts a new task for url+pageNum. The task fetches
 * the page with OkHttp off the main thread. onPostExecute then parses the JSON, fills the totals
 * only on page 1, appends one row per record with a computed benefit and finishes the load-more
 * state. pageNum is shared by the trigger and the result handler, which use it to decide on the
 * progress dialog, totals and empty state.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.view.MyProgress;
import com.mc.mcpartner.view.WrapContentListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyBenefitDeatail extends AppCompatActivity implements View.OnClickListener,OnLoadMoreListener {

    private LinearLayout ll_back;
    private MyBenefitDeatail myBenefitDeatail;
    private TextView tv_title;
    private TextView amount_text;
    private TextView benefit_text;
    private ImageView noData_img;
    private WrapContentListView listView;
    /**
     * Backing list of the adapter. Rows are only appended, never cleared, so pages build up in
     * request order.
     */
    private List<Map<String, String>> mapList;
    private SimpleAdapter simpleAdapter;
    private JSONArray jsonArray;
    private MyProgress myProgress;
    private BenefitTask benefitTask;
    /**
     * Page number, starting at 1, appended to url. It is raised before each load-more request and
     * lowered again when that request fails.
     */
    private int pageNum = 1;
    /**
     * Base URL ending in a page parameter, or null when the launching Intent had no url extra.
     */
    private String url;
    private SmartRefreshLayout refreshLayout;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_benefit_deatail);
        myBenefitDeatail = this;
        init();
    }

    private void init(){
        myProgress = new MyProgress(this);
        sp = this.getSharedPreferences("mchb",MODE_PRIVATE);
        mapList = new ArrayList<>();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        amount_text = (TextView) findViewById(R.id.amount_text);
        benefit_text = (TextView) findViewById(R.id.benefit_text);
        listView = (WrapContentListView) findViewById(R.id.listView);
        noData_img = (ImageView) findViewById(R.id.noData_img);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        tv_title.setText(title);
        ll_back.setOnClickListener(this);
        // Keys in each row map must match these four names. Each key is bound to the view id at
        // the same position.
        simpleAdapter = new SimpleAdapter(this,mapList,R.layout.item_benefit_layout,new
                String[]{"date","amount","rate","benefit"},new int[]{R.id.date_text,R.id.amount_text,R.id.rate_text,R
                .id.benefit_text});
        listView.setAdapter(simpleAdapter);
        // Without a url no request is made. The no-data image replaces the list, and load-more is
        // switched off so no pull-up reaches onLoadMore.
        if (url == null) {
            listView.setVisibility(View.GONE);
            noData_img.setVisibility(View.VISIBLE);
            refreshLayout.setEnableLoadMore(false);
        } else {
            benefitTask = new BenefitTask();
            benefitTask.execute(url+pageNum);
        }
        refreshLayout.setOnLoadMoreListener(this);
    }

    private class BenefitTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page shows the blocking progress dialog; later pages show none, and
            // the matching dismiss uses the same check.
            if (pageNum == 1) myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... params) {
            // The error text doubles as a marker. It is returned unchanged when the call throws or
            // the status is not successful, and onPostExecute compares against the same string.
            String result = "接口异常！";
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(params[0]).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                try {
                    if (response.isSuccessful()) {
                        result = response.body().string();
                    }
                } finally {
                    // Closed in finally so the response is released even when reading the body
                    // throws.
                    response.close();
                }
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pageNum == 1) myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(myBenefitDeatail,"接口异常！",Toast.LENGTH_SHORT).show();
                // Undoes the increment from onLoadMore so the next pull-up asks for the same page
                // again. For example, a failed page 3 sets pageNum back to 2, and the next pull-up
                // requests 3 again. Page 1 is never lowered.
                if (pageNum > 1) --pageNum;
                refreshLayout.finishLoadMore();
            } else {
                JSONObject jsonObject = JSONObject.parseObject(s);
                // The totals amount and count are read only from page 1, so later pages do not
                // refresh them.
                if (pageNum == 1) {
                    amount_text.setText(jsonObject.getString("amount")+ "(元)");
                    benefit_text.setText(jsonObject.getString("count")+ "(元)");
                }
                jsonArray = jsonObject.getJSONArray("data");
                // An empty first page switches to the no-data image and stops load-more. An empty
                // later page only shows a toast and keeps pageNum, so the next pull-up asks for
                // the page after it.
                if (jsonArray.size() == 0) {
                    if (pageNum == 1) {
                        listView.setVisibility(View.GONE);
                        noData_img.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        Toast.makeText(myBenefitDeatail,"没有更多数据了！",Toast.LENGTH_SHORT).show();
                    }
                }
                for (int i = 0; i < jsonArray.size(); i++) {
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("date",jsonArray.getJSONObject(i).getString("tranDate"));
                    String amount = jsonArray.getJSONObject(i).getString("amount");
                    map.put("amount",amount);
                    map.put("rate",jsonArray.getJSONObject(i).getString("tranRate"));
                    String rate = jsonArray.getJSONObject(i).getString("tranRateInt");
                    // Benefit per row is amount × (tranRateInt − 0.51) / 100. For example, amount
                    // 1000 and tranRateInt 0.60 give 1000 × 0.09 / 100 = 0.9.
                    double benefit = Double.parseDouble(amount) * (Double.parseDouble(rate) - 0.51) / 100;
                    // A negative result, which happens when tranRateInt is below 0.51, is shown as
                    // 0.00.
                    if (benefit < 0) {
                        map.put("benefit","0.00");
                    } else {
                        // The pattern keeps at least one integer digit and exactly two decimals,
                        // so 0.9 becomes 0.90 and 12.346 becomes 12.35.
                        DecimalFormat df = new DecimalFormat("######0.00");
                        map.put("benefit",df.format(benefit));
                    }
                    mapList.add(map);
                }
                // The load-more state is finished on success as well as on error, so the footer
                // does not stay in its loading state.
                refreshLayout.finishLoadMore();
                simpleAdapter.notifyDataSetChanged();
            }
        }
    }

    //上拉加载更多
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page is advanced before the request starts. A failed request rolls it back in
        // onPostExecute.
        ++ pageNum;
        benefitTask = new BenefitTask();
        benefitTask.execute(url+pageNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only a task that is still running is cancelled. After cancel, AsyncTask calls
        // onCancelled instead of onPostExecute, so this task's results never reach the views after
        // the activity is destroyed.
        if (benefitTask != null) {
            if (benefitTask.getStatus() == AsyncTask.Status.RUNNING) {
                benefitTask.cancel(true);
                benefitTask = null;
            }
        }
        super.onDestroy();
    }
}
