/*
 * Second registration step. It takes nickname, username and smsCode from the intent that
 * Register1Activity starts, then collects password, confirmation and invitation code. After local
 * checks it posts a register form to Constants.service_1 + "user.do", sending an MD5 digest of the
 * password. RegisterRequest shows the server's "result" text in a dialog. Only a result containing
 * "成功" leads, on confirm, to the login screen and closes this one.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.FormatUtil;
import com.mc.mcpartner.util.MD5Util;
import com.mc.mcpartner.view.MyDialog;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class Register2Activity extends BaseActivity {
    private String nickname;
    private String username;
    private String smsCode;
    private EditText password_edit;//密码
    private EditText password_sure_edit;//确认密码
    private EditText yaoqing_edit;//邀请码
    private TextView register_text;//注册
    private TextView login_text;//马上登陆
    private CheckBox checkBox;//协议
    private TextView xieyi_text;//服务协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        password_edit = findViewById(R.id.password_edit);
        password_sure_edit = findViewById(R.id.password_sure_edit);
        yaoqing_edit = findViewById(R.id.yaoqing_edit);
        register_text = findViewById(R.id.register_text);
        login_text = findViewById(R.id.login_text);
        checkBox = findViewById(R.id.checkBox);
        xieyi_text = findViewById(R.id.xieyi_text);
    }

    @Override
    protected void addListener() {
        // 设置监听事件
        register_text.setOnClickListener(this);
        login_text.setOnClickListener(this);
        xieyi_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("注册");
        //传输参数获取
        Intent intent = getIntent();
        // These are null if the activity is started without the extras; setRegister rejects only
        // null here, because Register1Activity already refused empty values.
        nickname = intent.getStringExtra("nickname");
        username = intent.getStringExtra("username");
        smsCode = intent.getStringExtra("smsCode");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_text:
                //马上登录
                Intent loginIntent = new Intent(context, LoginActivity.class);
                startActivity(loginIntent);
                // Finished so that back does not return to the half-filled form after switching to
                // login.
                finish();
                break;
            case R.id.xieyi_text:
                //用户协议
                Intent je_intent2 = new Intent(Register2Activity.this, WebViewActivity.class);
                je_intent2.putExtra("title", "示例伙伴用户协议");
                je_intent2.putExtra("url", "http://agreement.example/partner/page/PrivacyAgreement.html");
                startActivity(je_intent2);
                break;
            case R.id.register_text:
                //注册
                setRegister();
                break;
        }
    }

    /**
     * 注册
     */
    private void setRegister() {
        // Inputs are trimmed, so "abc " and "abc" count as matching passwords.
        String password = password_edit.getText().toString().trim();
        String passwordSure = password_sure_edit.getText().toString().trim();
        String refCode = yaoqing_edit.getText().toString().trim();

        //非空校验
        if (nickname == null) {
            Toast.makeText(context, "姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (username == null) {
            Toast.makeText(context, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (smsCode == null) {
            Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(password)) {
            Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(passwordSure)) {
            Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!passwordSure.equals(password)) {
            Toast.makeText(context, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(refCode)) {
            Toast.makeText(context, "邀请码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The invitation code must pass the same phone-number format check as the username; it is
        // sent as "refree".
        if (FormatUtil.isNotPhone(refCode)) {
            Toast.makeText(context, "请输入正确的邀请码！", Toast.LENGTH_SHORT).show();
            return;
        }
        //同意用户协议
        if (!checkBox.isChecked()) {
            Toast.makeText(context, "请先同意示例伙伴用户协议！", Toast.LENGTH_SHORT).show();
            return;
        }

        //定义请求的参数
        RequestBody requestBody = new FormBody.Builder()
                .add("action", "register")
                .add("nickName", nickname)
                .add("username", username)
                .add("password", MD5Util.MD5Encode(password, "utf-8"))
                .add("refree", refCode)
                .add("smsCode", smsCode)
                .build();

        //提交服务的url
        String url = Constants.service_1 + "user.do";

        // The form sends MD5Encode(password, "utf-8") rather than the typed password. The reply is
        // handled by RegisterRequest.
        new Request(context).post(requestBody).url(url).start(new RegisterRequest());
    }

    /**
     * An inner class, so it can reach the activity's context, startActivity and finish.
     */
    private class RegisterRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSON.parseObject(request.getResult());
            MyDialog.Builder dialog = new MyDialog.Builder(context);
            dialog.setTitle("提示");
            dialog.setMessage(jsonObject.getString("result"));
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Success is decided only by the message containing "成功". Any other message
                    // just closes the dialog and leaves the user on the form to correct input.
                    if (jsonObject.getString("result").contains("成功")) {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                }
            });
            dialog.create().show();
        }
    }
}
