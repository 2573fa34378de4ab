/*
 * Password-reset screen. getSms checks the phone field, starts a 60-second countdown on the SMS
 * button and asks the server to send a code. The countdown runs on a background thread that posts
 * one Message per second to the handler; the handler updates the button text on the main thread
 * and keeps it disabled until the count reaches 0. check validates the form and posts the phone
 * number, the MD5 of the new password and the code. It closes the screen only when the server
 * answers with the exact success text. onDestroy stops the countdown and drops its pending
 * messages.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MD5Util;
import com.mc.mcpartner.view.MyDialog;

import okhttp3.FormBody;

public class ForgetPwdActivity extends BaseActivity {
    private TextView tv_getSms;
    private EditText et_phone;
    private EditText et_pwd;
    private EditText et_pwd2;
    private EditText et_smscode;
    private TextView tv_submit;
    /**
     * Holds the latest countdown thread so onDestroy can interrupt it.
     */
    private Thread countThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_pwd);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_getSms = (TextView) findViewById(R.id.tv_getSms);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        et_smscode = (EditText) findViewById(R.id.et_smscode);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void addListener() {
        tv_getSms.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("找回密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_getSms:  //获取验证码
                getSms();
                break;
            case R.id.tv_submit:  //提交
                check();
                break;
        }
    }

    /**
     * 获取短信
     */
    private void getSms() {
        String phone = et_phone.getText().toString();
        if("".equals(phone)){
            toastShort("请输入手机号码！");
            return;
        }
        // The countdown starts before the request is sent and runs whatever the server answers.
        setTime();
        FormBody formBody = new FormBody.Builder()
                .add("action","forgetPwd")
                .add("phoneNum",phone)
                .build();
        new Request(context).url(Constants.service_1+"sms.do").post(formBody).start(new Request.OnSuccessListener() {
            @Override
            public void onSuccess(Request request) {
                JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                // Whatever the server puts in "result" is shown as a toast, whether it reports
                // success or failure.
                toastShort(jsonObject.getString("result"));
            }
        });
    }

    /**
     * 计时验证码按钮
     */
    private void setTime(){
        countThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Counting from 59 down to 0 sends 60 messages one second apart; the handler never
                // reads what = 4.
                for (int i = 59; i >= 0; i--) {
                    try {
                        Message msg = new Message();
                        msg.obj = i;
                        msg.what = 4;
                        handler.sendMessage(msg);
                        // Sending before sleeping shows 59 at once. An interrupt during the sleep
                        // throws, and the catch breaks out of the loop, which ends the thread.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        countThread.start();
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = (int) msg.obj;
            // Only the final 0 makes the button clickable again; every other value shows as text
            // such as "42s" and keeps the button from starting a second countdown.
            if(i==0){
                tv_getSms.setText("重新获取");
                tv_getSms.setClickable(true);
            }else {
                tv_getSms.setText(i+"s");
                tv_getSms.setClickable(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (countThread != null) {
            countThread.interrupt();
        }
        // Removes messages already queued, so none reach the handler after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 检查内容
     */
    private void check(){
        String phone = et_phone.getText().toString();
        String smeCode = et_smscode.getText().toString();
        String pwd = et_pwd.getText().toString();
        String pwd2 = et_pwd2.getText().toString();
        if("".equals(phone)){
            toastShort("请输入手机号码！");
            return;
        }
        if("".equals(smeCode)){
            toastShort("请输入验证码！");
            return;
        }
        if("".equals(pwd)){
            toastShort("请输入密码！");
            return;
        }
        if("".equals(pwd2)){
            toastShort("请再次输入密码！");
            return;
        }
        // The match is checked only after all four fields have passed the non-empty checks, so an
        // empty field gets its own message first.
        if(!pwd.equals(pwd2)){
            toastShort("两次输入的密码不一致！");
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("action","forgetPwd")
                .add("uname",phone)
                .add("newPwd", MD5Util.MD5Encode(pwd,"utf-8"))
                .add("smsCode",smeCode)
                .build();
        new Request(context).url(Constants.service_1+"user.do").post(formBody).start(new Request.OnSuccessListener() {
            @Override
            public void onSuccess(Request request) {
                JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                MyDialog.Builder builder = new MyDialog.Builder(context);
                builder.setMessage(jsonObject.getString("result"));
                // Exact match against the server's "password changed successfully" text. Only then
                // does OK close the screen, and the dialog cannot be dismissed any other way.
                if(jsonObject.getString("result").equals("密码修改成功")){
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                }else {
                    builder.setPositiveButton("确定",null);
                }
                builder.create().show();
            }
        });
    }
}
