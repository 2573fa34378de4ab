/*
 * Resets either the login password or, when started with type "Z", a six-digit payment password,
 * both confirmed by an SMS code. Tapping the code button starts a background countdown and
 * requests the SMS. The submit button validates the fields and posts the MD5Util-encoded password
 * to the matching endpoint. The countdown thread and the request callbacks report back through one
 * Handler by message code, which updates the code button or shows the outcome dialogs. A
 * successful login-password reset clears the saved password and forces a new login, while a
 * successful payment-password change just closes the screen.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MD5Util;
import com.mc.mcpartner.view.MyDialog;

import okhttp3.FormBody;

public class ChangePwdActivity extends AppCompatActivity{
    /**
     * Created on the thread that builds the activity, so messages from the countdown thread are
     * handled there. Codes: 0 network failure toast, 1 payment password changed, 2 show the server
     * text in msg.obj, 3 countdown tick with the seconds left in msg.obj, 4 login password
     * changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ChangePwdActivity.this, "网络请求失败！请检查网络", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Reuses the shared builder field; its button closes the dialog and then the
                    // screen.
                    builder.setTitle("提示");
                    builder.setMessage("密码修改成功！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ChangePwdActivity.this.finish();
                        }
                    });
                    builder.create().show();
                    break;
                case 3:
                    // At 0 the button re-enables with a retry label; above 0 it shows the seconds
                    // left and stays unclickable.
                    int i = (int) msg.obj;
                    if (i == 0) {
                        smsCode_text.setText("重新获取");
                        smsCode_text.setClickable(true);
                    } else {
                        smsCode_text.setText(i + "s");
                        smsCode_text.setClickable(false);
                    }

                    break;
                case 2:
                    builder.setTitle("提示");
                    builder.setMessage((String)msg.obj);
                    builder.setPositiveButton("确定", null);
                    builder.create().show();
                    break;
                case 4:
                    MyDialog.Builder builder1 = new MyDialog.Builder(ChangePwdActivity.this);
                    builder1.setMessage("密码修改成功，请重新登录！");
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Drops the saved password and the year, month and day entries, so
                            // they are gone before login() runs.
                            SharedPreferences.Editor edit = ChangePwdActivity.this.sp.edit();
                            edit.remove("passWord");
                            edit.remove("year");
                            edit.remove("month");
                            edit.remove("day");
                            edit.apply();

                            App.getInstance().login();
                        }
                    });
                    // Not cancelable, so the only way out is the button that leads to login.
                    builder1.setCancelable(false);
                    builder1.create().show();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });
    private MyDialog.Builder builder = new MyDialog.Builder(this);
    private TextView smsCode_text, phone_text, type_text;
    private Thread countThread;
    private EditText smsCode_edit, et_newpwd, et_newpwd2;
    private TextView btn_submit;
    private String phoneNum, newpwd;
    private TextView title;
    /**
     * Overwritten in init with the type extra. "Z" selects the payment-password flow; anything
     * else, including a missing extra, selects the login-password flow.
     */
    private String type = "D";
    /**
     * A separate "mchb" preferences file opened in onCreate. It is read for the phone number and
     * merId, and edited after a login-password reset.
     */
    private SharedPreferences sp;
    private LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        sp = this.getSharedPreferences("mchb", MODE_PRIVATE);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        title = (TextView) findViewById(R.id.tv_title);
        String title2 = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        if(title2!=null&&!title2.trim().equals("")) {
            title.setText(title2);
        }else {
            title.setText("更改密码");
        }
        phone_text = (TextView) findViewById(R.id.phone_text);
        smsCode_text = (TextView) findViewById(R.id.smsCode_text);
        smsCode_edit = (EditText) findViewById(R.id.smsCode_edit);
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_newpwd2 = (EditText) findViewById(R.id.et_newpwd2);
        btn_submit = (TextView) findViewById(R.id.btn_submit);
        type_text = (TextView) findViewById(R.id.type_text);
        phoneNum = sp.getString("phoneNum", "");
        // Masks the middle digits: an 11-digit number keeps its first three and last four digits.
        // The stored number must be at least 7 characters long, or substring throws.
        phone_text.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7));
        if("Z".equals(type)) {
            type_text.setVisibility(View.VISIBLE);
            //支付密码为6位数字密码
            et_newpwd.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            et_newpwd2.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            // LengthFilter caps input at six characters; updatePayPwd still checks that the length
            // is exactly six.
            et_newpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            et_newpwd2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit route is chosen on each click from type.
                if("Z".equals(type)) {
                    updatePayPwd();
                }else {
                    check();
                }
            }
        });
        smsCode_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request and runs whether or not the SMS request
                // succeeds.
                setTime();
                getSms();
            }
        });


        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdActivity.this.finish();
            }
        });
    }

    /**
     * Posts 60 ticks, from 59 down to 0, one second apart. Interrupting the thread ends the loop
     * through the caught InterruptedException.
     */
    private void setTime() {
        countThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 59;
                while (i >= 0) {
                    try {
                        Message msg = new Message();
                        msg.obj = i;
                        msg.what = 3;
                        handler.sendMessage(msg);
                        Thread.sleep((long) 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    i--;
                }
            }
        });
        countThread.start();
    }

    @Override
    protected void onDestroy() {
        if (countThread != null) {
            countThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Both password flows ask for the code with action forgetPwd. The response is ignored, so a
     * failure shows nothing.
     */
    private void getSms() {
        FormBody formBody = new FormBody.Builder()
                .add("action", "forgetPwd")
                .add("phoneNum", phoneNum)
                .build();
        new Request(this)
                .post(formBody)
                .url(Constants.service_1 + "sms.do")
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                    }
                });
    }

    /**
     * Checks in order that the code is present, the password is present, it has exactly six
     * characters, the confirmation is present and both entries match. The first failure toasts and
     * stops without a request.
     */
    private void updatePayPwd(){
        String smsCode = smsCode_edit.getText().toString().trim();
        String pwd = et_newpwd.getText().toString().trim();
        String pwd2 = et_newpwd2.getText().toString().trim();

        if ("".equals(smsCode)) {
            Toast.makeText(ChangePwdActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(pwd)) {
            Toast.makeText(ChangePwdActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
            return;
        }
        if(pwd.length()!=6){
            Toast.makeText(ChangePwdActivity.this, "请输入6位数字密码！", Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(pwd2)) {
            Toast.makeText(ChangePwdActivity.this, "请再次输入新密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (!pwd.equals(pwd2)) {
            Toast.makeText(ChangePwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
            return;
        }
        

        // The trailing ? stays on the URL, while the fields travel in the form body.
        String httpUrl = Constants.service_1 + "wallet.do?";
        FormBody formBody = new FormBody.Builder()
                .add("action", "updatePwd")
                .add("merId", sp.getString("merId", ""))
                .add("phone", phoneNum)
                .add("xpwd", MD5Util.MD5Encode(pwd, "UTF-8"))
                .add("yzm", smsCode)// 短信验证码
                .build();
        new Request(this)
                .post(formBody)
                .url(httpUrl)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        JSONObject jsonObject = JSON.parseObject(request.getResult());
                        String state = jsonObject.getString("state");
                        String data = jsonObject.getString("data");
                        // Success is judged only by the data text equalling 修改成功; any other data
                        // text is shown as the failure message through code 2.
                        if(data.equals("修改成功")){
                            handler.sendEmptyMessage(1);//密码修改成功
                        }else {
                            Message msg = new Message();
                            msg.obj = data;
                            msg.what = 2;
                            handler.sendMessage(msg);//修改失败，提示
                        }
                    }
                });
    }

    /**
     * Same checks as updatePayPwd except the six-character rule, so any non-empty matching
     * password is accepted here.
     */
    private void check() {
        String smsCode = smsCode_edit.getText().toString().trim();
        String pwd = et_newpwd.getText().toString().trim();
        String pwd2 = et_newpwd2.getText().toString().trim();
        if ("".equals(smsCode)) {
            Toast.makeText(ChangePwdActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(pwd)) {
            Toast.makeText(ChangePwdActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(pwd2)) {
            Toast.makeText(ChangePwdActivity.this, "请再次输入新密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (!pwd.equals(pwd2)) {
            Toast.makeText(ChangePwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
            return;
        }


        String httpUrl = Constants.service_1 + "user.do";
        // The phone number serves as the login account name.
        FormBody formBody = new FormBody.Builder()
                .add("action", "forgetPwd")
                .add("uname", phoneNum)// 登录账号
                .add("newPwd", MD5Util.MD5Encode(pwd, "UTF-8"))// 新密码
                .add("smsCode", smsCode)// 短信验证码
                .build();
        new Request(this)
                .post(formBody)
                .url(httpUrl)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        JSONObject jsonObject = JSON.parseObject(request.getResult());
                        // Success means result equals 密码修改成功, which leads to the forced re-login
                        // of code 4; any other result text goes to code 2.
                        if(jsonObject.getString("result").equals("密码修改成功")){
                            handler.sendEmptyMessage(4);//密码修改成功
                        }else {
                            Message msg = new Message();
                            msg.obj = jsonObject.getString("result");
                            msg.what = 2;
                            handler.sendMessage(msg);//修改失败，提示
                        }
                    }
                });
    }
}
