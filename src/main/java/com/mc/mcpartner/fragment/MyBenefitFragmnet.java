/*
 * Shows the user's revenue share: a sideways strip of terminal brands on top and, below it, the
 * totals and per-record rows the server returns for the chosen brand. onCreateView reads the
 * merchant id and phone number from the "mchb" preferences, then initView wires both lists and the
 * status-bar spacer. Tapping a brand does one of three things: it runs a benefitTask, which
 * fetches JSON off the UI thread and refills the total labels and the shared row list; it opens a
 * detail screen; or it clears the screen. The row list is one ArrayList owned by the fragment and
 * handed to the adapter, so it is always refilled in place, never replaced.
 */
package com.mc.mcpartner.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.MyBenefitDeatail;
import com.mc.mcpartner.activity.NotificationActivity;
import com.mc.mcpartner.adapter.benefitListAdapter;
import com.mc.mcpartner.adapter.posAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyBenefitFragmnet extends Fragment implements View.OnClickListener {

    private View view;
    private Activity activity;
    private Context context;
    private RecyclerView rc_poslist;
    /**
     * Icons and labels are matched by array position and handed together to posAdapter, so the
     * click position in initView's handler picks entry N of both. Reordering one array without the
     * other, or without the switch cases, mismatches brand and request.
     */
    private int[] icons = {R.mipmap.icon_zft, R.mipmap.icon_ws, R.mipmap.icon_ls, R.mipmap.icon_lkl, R.mipmap.icon_sdj, R.mipmap.icon_sxf, R.mipmap.icon_zf, R.mipmap.icon_hk};
    private String[] posStr = {"支付通", "喔刷", "乐刷", "拉卡拉", "盛迪嘉", "随行付", "中付", "海科"};
    private SharedPreferences sp;
    private String merId;
    private MyProgress progress;
    private String phone = "";
    private RecyclerView rc_benefitlist;

    /**
     * Shared with benefitListAdapter through setData. benefitTask and the position-0 click clear
     * and refill this same instance, then call setData again.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();
    private benefitListAdapter dataAdapter;
    private TextView tv_trade_amount, tv_benefit_amount, tv_new_comm, tv_comm_count;
    private ImageView iv_bg_null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_benefit, null);
        sp = getActivity().getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = sp.getString("merId", "");
        phone = sp.getString("phoneNum", "");
        activity = getActivity();
        context = activity.getApplicationContext();
        initView();
        return view;
    }

    private void initData() {
        new benefitTask().execute(Constants.service_1 + "awaed.do?action=getFenrun&phone=" + phone+"&index=0");
    }

    private void initView() {
        progress = new MyProgress(getActivity());

        tv_trade_amount = (TextView) view.findViewById(R.id.tv_trade_amount);
        tv_benefit_amount = (TextView) view.findViewById(R.id.tv_benefit_amount);
        tv_new_comm = (TextView) view.findViewById(R.id.tv_new_comm);
        tv_comm_count = (TextView) view.findViewById(R.id.tv_comm_count);
        iv_bg_null = (ImageView) view.findViewById(R.id.iv_bg_null);

        rc_poslist = (RecyclerView) view.findViewById(R.id.rc_poslist);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_poslist.setLayoutManager(manager);
        final posAdapter adapter = new posAdapter(icons, posStr);
        rc_poslist.setAdapter(adapter);

        rc_benefitlist = (RecyclerView) view.findViewById(R.id.rc_benefitlist);
        rc_benefitlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        dataAdapter = new benefitListAdapter();
        dataAdapter.setData(list, iv_bg_null);
        rc_benefitlist.setAdapter(dataAdapter);
        adapter.setOnItemClickListener(new posAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e(TAG, "onItemClick: " + position);
                benefitTask mTask = new benefitTask();
                // Positions map to server query indexes that differ from the position: position 3
                // sends index=2 and position 6 sends index=0. Position 0 clears the screen and
                // position 2 opens a separate screen. Each fetch uses a fresh benefitTask because
                // an AsyncTask instance can be executed only once.
                switch (position) {
                    case 0:
                        // Clears the shared rows and both totals locally without any request. It
                        // then sets the empty-state image from the adapter's item count, which is
                        // 0 right after the clear.
                        list.clear();
                        tv_trade_amount.setText("0");
                        tv_benefit_amount.setText("0");
                        dataAdapter.setData(list, iv_bg_null);
                        if (dataAdapter.getItemCount() == 0) {
                            iv_bg_null.setVisibility(View.VISIBLE);
                        } else {
                            iv_bg_null.setVisibility(View.GONE);
                        }
                        Toast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        mTask.execute(Constants.service_1 + "awaed.do?action=getFenrun&phone=" + phone+"&index=1");
                        break;
                    case 2:
                        Intent i = new Intent(getActivity(), MyBenefitDeatail.class);
                        i.putExtra("title", "乐刷");
                        // The detail screen gets a title equal to this brand's label and a URL
                        // whose currentPage value is left empty.
                        i.putExtra("url", Constants.service_1 + "businesstran.do?action=benefit&phone=" + phone + "&currentPage=");
                        startActivity(i);
                        break;
                    case 3:
                        mTask.execute(Constants.service_1 + "awaed.do?action=getFenrun&phone=" + phone+"&index=2");
                        break;
                    case 4:
                        mTask.execute(Constants.service_1 + "awaed.do?action=getFenrun&phone=" + phone+"&index=4");
                        break;
                    case 5:
                        mTask.execute(Constants.service_1 + "awaed.do?action=getFenrun&phone=" + phone+"&index=5");
                        break;
                    case 6:
                        mTask.execute(Constants.service_1 + "awaed.do?action=getFenrun&phone=" + phone+"&index=0");
                        break;
                    case 7:
                        mTask.execute(Constants.service_1 + "awaed.do?action=getFenrun&phone=" + phone+"&index=3");
                        break;
                }
            }
        });
        status_view = view.findViewById(R.id.status_view);
        notify_img = (ImageView) view.findViewById(R.id.notify_img);
        notify_img.setOnClickListener(this);
        // On API 21 and above the spacer view is resized to the system status bar height. Below 21
        // it keeps its layout height.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewGroup.LayoutParams layoutParams = status_view.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            status_view.setLayoutParams(layoutParams);
        }
        // On API 23 and above the spacer turns white, and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requests
        // dark status icons so they stay visible on white. The call sets the decor view's system
        // UI flags to this value alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            status_view.setBackgroundColor(getResources().getColor(R.color.white, null));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private View status_view;
    private ImageView notify_img;

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Looks up the framework's status_bar_height dimension by name. If it is not found the id
        // is 0 and the method returns 0, which leaves the spacer with no height.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    private static final String TAG = "MyBenefitFragmnet";

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notify_img) {
            startActivity(new Intent(getActivity(), NotificationActivity.class));
        }
    }

    /**
     * Runs one GET request. onPreExecute shows the progress dialog on the UI thread,
     * doInBackground makes the blocking call on a worker thread, and onPostExecute hides the
     * dialog and updates the views and the shared list on the UI thread.
     */
    public class benefitTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.showProgress("数据加载中...");
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            Request mRequest = new Request.Builder().url(params[0]).build();
            try {
                Response mRespone = mOkHttpClient.newCall(mRequest).execute();
                if (mRespone.isSuccessful()) {
                    // Only a successful (2xx) response yields its body. Any other status or any
                    // exception falls through to the sentinel string below, which onPostExecute
                    // checks to tell a failed request from a JSON body.
                    return mRespone.body().string();
                }
                mRespone.close();
            } catch (Exception e) {

            }
            return "接口异常！";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismissProgress();
            if ("接口异常！".equals(result)) {
                Toast.makeText(context, "接口异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e(TAG, "onPostExecute: " + result);
            JSONObject mObject = JSONObject.parseObject(result);
            // A null parse result leaves the labels and rows as they were; only the final setData
            // call still runs.
            if (mObject == null) {

            } else {
                tv_trade_amount.setText(mObject.getString("amount"));
                tv_benefit_amount.setText(mObject.getString("totalFenRun"));

                // The rows are in the "date" array. If it is absent the previous rows stay on
                // screen; otherwise the list is cleared and rebuilt in server order.
                JSONArray array = mObject.getJSONArray("date");
                if (array == null) {

                } else {
                    list.clear();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject mObject1 = array.getJSONObject(i);
                        if (mObject1 == null) {

                        } else {
                            String time = mObject1.getString("time");
                            String amount = mObject1.getString("amounts");
                            String rate = mObject1.getString("returnMoney");
                            String fenR = mObject1.getString("shareBenefit");
                            // Server keys are renamed for the adapter (amounts to amount,
                            // returnMoney to rate, shareBenefit to benefit), and missing values
                            // are stored as "" so no map holds null.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("time", time == null ? "" : time);
                            map.put("amount", amount == null ? "" : amount);
                            map.put("rate", rate == null ? "" : rate);
                            map.put("benefit", fenR == null ? "" : fenR);
                            list.add(map);
                        }
                    }
                }


            }
            // Runs on every response that reaches parsing, including a null object, so the adapter
            // always sees the current contents of the shared list.
            dataAdapter.setData(list, iv_bg_null);
        }
    }
}
