/*
 * Shows the merchant's business-opportunity list under a header with a stored points value and a
 * device-trade count, plus a "more" popup. Each onResume reads the points from preferences and
 * starts two AsyncTasks. JicunTask fetches the count and builds a new adapter over the shared
 * jsonArray. BusinessTask fetches the list and refills that same array in place. Pull-to-refresh
 * reruns only BusinessTask, and dispatchTouchEvent allows the pull only while the list is scrolled
 * to the top. Every started task is kept in taskList so onDestroy can cancel any still running.
 */
package com.mc.mcpartner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MyBusinessAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyProgress;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的商机
 */
public class MyBusinessActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {

    /**
     * Preferences file "mchb": supplies merId once in init and the points value ("credit") on
     * every resume.
     */
    private SharedPreferences sp;
    /**
     * Kept as an explicit Context for the inner task classes and the popup's dismiss listener,
     * where `this` refers to the inner object.
     */
    private MyBusinessActivity myBusinessActivity;
    private LinearLayout more_layout;//更多
    private LinearLayout ll_back;//返回
    private TextView tv_title;//标题
    private ImageView more_img;//更多图片
    private TextView jifen_text;
    private ListView listView;
    private String merId;
    /**
     * Starts as "0" and is overwritten in onResume; it reaches the adapter only when JicunTask
     * constructs one.
     */
    private String credit = "0";
    /**
     * Replaced by the "count" field of JicunTask's response just before the adapter is built.
     */
    private String count = "0";
    private MyProgress myProgress;
    /**
     * Stays null until the first successful JicunTask, which is why BusinessTask checks it before
     * notifying.
     */
    private MyBusinessAdapter myBusinessAdapter;
    /**
     * The adapter's backing list; BusinessTask clears and refills this same object, so rows loaded
     * before or after the adapter exists are both shown.
     */
    private JSONArray jsonArray;
    private SmartRefreshLayout refreshLayout;
    /**
     * Each onResume appends two tasks and each refresh appends one; entries are never removed, so
     * onDestroy can cancel any of them.
     */
    private List<AsyncTask> taskList;
    private ImageView noData_img;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_business);
        myBusinessActivity = this;
        init();
    }

    /**
     * Looks up views, so it must run after setContentView; the popup is built once here and reused
     * for every "more" tap.
     */
    private void init() {
        jsonArray = new JSONArray();
        taskList = new ArrayList<>();
        sp = getSharedPreferences("mchb", Context.MODE_PRIVATE);
        // Defaults to "" when not stored, and is concatenated unchanged into the trade-count URL.
        merId = sp.getString("merId", "");//商户号
        myProgress = new MyProgress(this);
        //实例化控件
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        more_layout = (LinearLayout) findViewById(R.id.more_layout);
        more_img = (ImageView) findViewById(R.id.more_img);
        jifen_text = (TextView) findViewById(R.id.jifen_text);
        listView = (ListView) findViewById(R.id.listView);
        noData_img = (ImageView) findViewById(R.id.noData_img);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        //设置监听
        ll_back.setOnClickListener(this);
        more_layout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        //设置更多pop
        setMorePopupWindow();
        tv_title.setText("我的商机");


    }

    /**
     * 该任务加载商机列表
     */
    private class BusinessTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // Sentinel result, kept when the status is not successful or an IOException is thrown;
            // onPostExecute compares against this exact string.
            String json = "接口异常！";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(params[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    json = response.body().string();
                }
                // The body is read to a String before closing, and the close also runs on the
                // non-success path.
                response.close();
            } catch (IOException e) {

            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //刷新结束
            refreshLayout.finishRefresh();
            if ("接口异常！".equals(s)) {
                Toast.makeText(myBusinessActivity, "接口异常！", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject = JSONObject.parseObject(s);
                JSONArray array = jsonObject.getJSONArray("data");
                // An empty "data" array swaps in the no-data image but leaves the previous
                // contents of jsonArray in place.
                if (array.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noData_img.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noData_img.setVisibility(View.GONE);
                    // Refilled in place rather than reassigned, so an adapter built later by
                    // JicunTask still points at these rows.
                    jsonArray.clear();
                    jsonArray.addAll(array);
                    if (myBusinessAdapter != null) {
                        myBusinessAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 该任务加载设备交易数据
     */
    private class JicunTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only this task shows a progress dialog; BusinessTask relies on the refresh header
            // instead.
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... params) {
            String json = "接口异常！";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(params[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    json = response.body().string();
                }
                response.close();
            } catch (IOException e) {

            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(myBusinessActivity, "接口异常！", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject = JSONObject.parseObject(s);
                count = jsonObject.getString("count");
                // A fresh adapter on every resume; it receives the points read in onResume and the
                // shared jsonArray, which is still empty if BusinessTask has not yet returned.
                myBusinessAdapter = new MyBusinessAdapter(myBusinessActivity, credit, count, jsonArray);
                listView.setAdapter(myBusinessAdapter);
            }
        }
    }

    /**
     * 设置更多的弹窗
     */
    private void setMorePopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.business_more_layout, null);
        popupWindow = new PopupWindow(this);
        // A non-null background plus outside-touchable and focusable lets an outside tap or Back
        // close the popup, which fires the rotate-back animation below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reverses the rotate_half animation started when the popup is shown in onClick.
                Animation animation = AnimationUtils.loadAnimation(myBusinessActivity, R.anim.rotate_half_back);
                more_img.startAnimation(animation);
            }
        });

        TextView shenling_text = (TextView) view.findViewById(R.id.shenling_text);
        TextView help_text = (TextView) view.findViewById(R.id.help_text);
        // Both popup items report to this activity's onClick, where they are told apart by view
        // id.
        shenling_text.setOnClickListener(this);
        help_text.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a changed value appears after returning; here a missing value
        // becomes "" rather than the field's initial "0".
        credit = sp.getString("credit", "");
        jifen_text.setText(credit);

        // The trade-count request is sent on every resume, so coming back from the screens opened
        // by the popup reloads the adapter and header.
        JicunTask jicunTask = new JicunTask();
        jicunTask.execute(Constants.service_1 + "device.do?action=getDeviceTrade&merId=" + merId);
        //将任务加入到集合中
        taskList.add(jicunTask);

        BusinessTask businessTask = new BusinessTask();
        businessTask.execute(Constants.service_1 + "device.do?action=getDeviceApplyByStat&stat=S");
        //将任务加入到集合中
        taskList.add(businessTask);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN at offset 0 enables the pull, and ACTION_MOVE with a positive offset
        // disables it; the event is always passed on afterwards.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getScrollY()==0){
                    refreshLayout.setEnableRefresh(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScrollY()>0){
                    refreshLayout.setEnableRefresh(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Estimates the list's pixel offset as first visible position times the first child's height,
     * plus how far that child sits above the top. For example, position 2, height 100 and top -30
     * give 30 + 200 = 230. Rows are treated as equal in height, and an empty list gives 0.
     */
    private int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.more_layout://更多
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_half);
                more_img.startAnimation(animation);
                // Anchored below the "more" button.
                popupWindow.showAsDropDown(more_layout);
                break;
            case R.id.shenling_text://我的申领
                Intent intentShenling = new Intent(this, MyShenlingActivity.class);
                startActivity(intentShenling);
                // Dismissing after launching the screen triggers the dismiss listener's
                // rotate-back animation.
                popupWindow.dismiss();
                break;
            case R.id.help_text://商机帮助
                Intent intent = new Intent(this, BannerActivity.class);
                intent.putExtra("title", "商机帮助");
                intent.putExtra("url", "file:///android_asset/help_business.html");
                startActivity(intent);
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only tasks in RUNNING state are cancelled; with cancel(true), AsyncTask skips
        // onPostExecute, so no views of the closing activity are updated.
        for (AsyncTask task : taskList) {
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        BusinessTask businessTask = new BusinessTask();
        businessTask.execute(Constants.service_1 + "device.do?action=getDeviceApplyByStat&stat=S");
        //将任务加入到集合中
        taskList.add(businessTask);
    }
}
