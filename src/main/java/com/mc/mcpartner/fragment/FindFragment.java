/*
 * Shows the signed-in user's wallet: name, phone and avatar come from the "mchb" shared
 * preferences, and the income, credit and balance figures come from a server call. onCreateView
 * reads merId and wires the views, then every onResume starts a fresh WalletTask. That task posts
 * action getUserWallet with merId, and its result fills the text views on the main thread. An
 * EventBus subscription reloads the avatar when a "FindFragment" message arrives. The
 * register/unregister pair follows the view's lifetime, and onDestroy cancels a task that is still
 * running.
 */
package com.mc.mcpartner.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.TiXianActivity;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MessageEvent;
import com.mc.mcpartner.view.CircleImageView;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的钱包
 */
public class FindFragment extends Fragment implements View.OnClickListener {

    private View view;
    private TextView tv_name, tv_phone, jifen_text, tv_zongshouru, tv_gouji, tv_jihuo, tv_yue, tv_fenrun, tv_yue2;
    private CircleImageView img_touxiang;
    /**
     * Preferences file "mchb", opened once in onCreateView and read again by getEvent.
     */
    private SharedPreferences sp;
    /**
     * Merchant id read once per view creation; an empty default is still sent as the form value.
     */
    private String merId;
    private Button btn_tixian;
    private LinearLayout jifen_layout;
    /**
     * Latest task started by onResume, kept only so onDestroy can cancel it.
     */
    private WalletTask walletTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's layout_ attributes are not applied.
        view = inflater.inflate(R.layout.fragment_my_wallet, null);
        sp = getActivity().getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = sp.getString("merId", "");
        init();
        return view;
    }


    /**
     * Delivered on the main thread because it touches a view; any other message text is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(MessageEvent messageEvent) {
        String messageStr = messageEvent.getMessage();
        if ("FindFragment".equals(messageStr)) {
            img_touxiang.setImageUrl(sp.getString("headImgSrc", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An AsyncTask instance can execute only once, so each resume builds a new one, refreshing
        // the figures every time the fragment returns to the foreground.
        walletTask = new WalletTask();
        walletTask.execute(Constants.service_1 + "user.do");
    }

    private void init() {
        // Registered when the view is built and unregistered in onDestroyView, so every recreated
        // view registers exactly once.
        EventBus.getDefault().register(this);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        String nickname = sp.getString("nickname", "");
        // An empty or missing nickname is shown as the fixed placeholder text instead of a blank.
        nickname = "".equals(nickname) ? "未实名" : nickname;
        tv_name.setText(nickname);
        tv_phone.setText(sp.getString("phoneNum", ""));
        img_touxiang = (CircleImageView) view.findViewById(R.id.img_touxiang);
        img_touxiang.setImageUrl(sp.getString("headImgSrc", ""));
        btn_tixian = (Button) view.findViewById(R.id.btn_tixian);
        btn_tixian.setOnClickListener(this);
        jifen_text = (TextView) view.findViewById(R.id.jifen_text);
        tv_zongshouru = (TextView) view.findViewById(R.id.tv_zongshouru);
        tv_gouji = (TextView) view.findViewById(R.id.tv_gouji);
        tv_jihuo = (TextView) view.findViewById(R.id.tv_jihuo);
        tv_yue = (TextView) view.findViewById(R.id.tv_yue);
        tv_fenrun = (TextView) view.findViewById(R.id.tv_fenrun);
        tv_yue2 = (TextView) view.findViewById(R.id.tv_yue2);
        jifen_layout = (LinearLayout) view.findViewById(R.id.jifen_layout);
        jifen_layout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tixian:
                Intent intent = new Intent(getActivity(), TiXianActivity.class);
                // Passes the balance text currently shown; before the first task result arrives
                // this is whatever text the layout starts with.
                intent.putExtra("yue", tv_yue.getText().toString().trim());
                startActivity(intent);
                break;
        }
    }

    private class WalletTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            // The fixed error text is the default, so a non-2xx status and an IOException both
            // return it; onPostExecute tells failure apart by comparing with the same literal.
            String result = "接口异常！";
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("action", "getUserWallet")
                    .add("merId", merId)
                    .build();
            Request request = new Request.Builder()
                    .url(url[0])
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // Only a 2xx response replaces the default with the raw body.
                    result = response.body().string();
                }
                // Closing releases the connection on both paths; on success the body has already
                // been read into a string.
                response.close();
            } catch (IOException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure only a toast is shown and the previous figures stay on screen.
            if ("接口异常！".equals(s)) {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            } else {
                // The body is parsed as a JSON object and read by key. "balance" fills both
                // balance views, and a missing key passes null to setText.
                JSONObject jsonObject = JSON.parseObject(s);
                jifen_text.setText(jsonObject.getString("credit"));
                tv_zongshouru.setText(jsonObject.getString("incomeCount"));
                tv_gouji.setText(jsonObject.getString("buyIncome"));
                tv_jihuo.setText(jsonObject.getString("activeIncome"));
                tv_yue.setText(jsonObject.getString("balance"));
                tv_yue2.setText(jsonObject.getString("balance"));
                tv_fenrun.setText(jsonObject.getString("profigIncome"));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Only a RUNNING task is cancelled, with interruption, so its onPostExecute does not run
        // against a destroyed fragment; a pending or finished task is left as is.
        if (walletTask != null && walletTask.getStatus() == AsyncTask.Status.RUNNING) {
            walletTask.cancel(true);
            walletTask = null;
        }
        super.onDestroy();
    }
}
