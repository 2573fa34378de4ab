/*
 * First registration step. It collects name, phone and SMS code, checks them locally and passes
 * them as extras to Register2Activity. The code button starts a 60-second countdown and posts an
 * SMS-code request with OkHttp. The countdown runs on a background thread that posts each
 * remaining second to the main-thread handler, which updates and locks the button. onDestroy
 * interrupts that thread and drops queued messages so no update reaches a destroyed screen.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.FormatUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 注册页
 */

public class Register1Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity; it is used as the Context for toasts and intents.
     */
    private Register1Activity register1Activity;
    private LinearLayout ll_back;//返回
    private TextView tv_title;//标题
    private EditText nickname_edit;//姓名
    private EditText username_edit;//手机号
    private EditText smsCode_edit;//验证码
    private TextView smsCode_text;//获取验证码
    private TextView next_text;//下一步
    private TextView login_text;//马上登陆
    /**
     * Holds the latest countdown thread so onDestroy can interrupt it.
     */
    private Thread countThread;

    // Handler用来更新UI
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // what == 1 marks a countdown tick; obj carries the remaining seconds as a boxed
            // Integer, which the cast unboxes.
            if (message.what == 1) {
                int time = (int) message.obj;// 这里需要强转一下
                // At 0 the button becomes clickable again as "重新获取". Otherwise it shows, for
                // example, "42s" and stays unclickable, which stops repeat requests during the
                // countdown.
                if (time == 0) {
                    smsCode_text.setText("重新获取");
                    smsCode_text.setClickable(true);
                } else {
                    smsCode_text.setText(time + "s");
                    smsCode_text.setClickable(false);
                }

            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        register1Activity = Register1Activity.this;
        init();//初始化
    }

    /**
     * 初始化
     */
    private void init() {
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        nickname_edit = findViewById(R.id.nickname_edit);
        username_edit = findViewById(R.id.username_edit);
        smsCode_edit = findViewById(R.id.smsCode_edit);
        smsCode_text = findViewById(R.id.smsCode_text);
        next_text = findViewById(R.id.next_text);
        login_text = findViewById(R.id.login_text);

        // 设置监听事件
        ll_back.setOnClickListener(this);
        tv_title.setText("注册");//设置标题
        smsCode_text.setOnClickListener(this);
        next_text.setOnClickListener(this);
        login_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.smsCode_text:
                //获取验证码
                getSms();
                break;
            case R.id.login_text:
                //马上登录
                Intent loginIntent = new Intent(register1Activity, LoginActivity.class);
                startActivity(loginIntent);
                // Finishing keeps this screen off the back stack once the user goes to login.
                finish();
                break;
            case R.id.next_text:
                /**
                 * 校验
                 **/
                String nickname = nickname_edit.getText().toString().trim();//姓名
                // Checks run in order and stop at the first failure with a toast: name non-empty
                // and Chinese, phone non-empty and a valid phone format, code non-empty and at
                // least 4 characters. For example, code "123" is rejected.
                String username = username_edit.getText().toString().trim();//手机号
                String smsCode = smsCode_edit.getText().toString().trim();//验证码

                //姓名非空校验
                if ("".equals(nickname)) {
                    Toast.makeText(register1Activity, "姓名不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (FormatUtil.isNotChinese(nickname)) {
                    Toast.makeText(register1Activity, "请输入中文姓名！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //手机号非空校验
                if ("".equals(username)) {
                    Toast.makeText(register1Activity, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (FormatUtil.isNotPhone(username)) {
                    Toast.makeText(register1Activity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //验证码非空校验
                if ("".equals(smsCode)) {
                    Toast.makeText(register1Activity, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (smsCode.length() < 4) {
                    Toast.makeText(register1Activity, "验证码最少4位！", Toast.LENGTH_SHORT).show();
                    return;
                }

                //传输参数
                Intent intent = new Intent(register1Activity, Register2Activity.class);
                // The code is not verified here; it travels with name and phone to
                // Register2Activity. This screen is not finished, so back returns to it.
                intent.putExtra("nickname", nickname);
                intent.putExtra("username", username);
                intent.putExtra("smsCode", smsCode);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getSms() {
        //非空校验
        String phone = username_edit.getText().toString().trim();
        // trim() never returns null, so only emptiness matters. The phone format checked by the
        // next-step button is not checked here.
        if (phone == null || "".equals(phone)) {
            Toast.makeText(register1Activity, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        //倒计时60s
        setTime();

        //实例化okhttp
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // 定义请求的参数
        RequestBody body = new FormBody.Builder()
                .add("action", "getSmsCode")
                .add("phoneNum", phone).build();
        //提交服务的url
        String url = Constants.service_1 + "sms.do";
        // 构造Request对象
        Request request = new Request.Builder().url(url).post(body).build();

        //通过request的对象去构造得到一个Call对象
        Call call = mOkHttpClient.newCall(request);
        //调用enqueue方法
        call.enqueue(new Callback() {
            // Starts the countdown first, then posts action=getSmsCode and phoneNum to
            // Constants.service_1 + "sms.do" on OkHttp's thread. Both callbacks are empty, so
            // neither a failure nor the reply changes the screen, and the countdown runs
            // regardless.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
    }

    /**
     * 设置60s倒计时
     */
    private void setTime() {
        // 耗时操作放在子线程中
        countThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends 59 down to 0, one message a second: 60 ticks. The last tick, 0, arrives
                // about 59 seconds after the click and unlocks the button.
                int i = 59;
                //倒计时60s
                while (i >= 0) {
                    try {
                        Message message = new Message();
                        message.obj = i;
                        message.what = 1;
                        handler.sendMessage(message);//存入handler
                        --i;
                        Thread.sleep(1000);//休眠1秒
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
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
        // A null token removes every pending tick, including ones already queued before the
        // interrupt.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
