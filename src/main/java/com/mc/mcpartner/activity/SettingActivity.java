/*
 * Settings screen built on BaseActivity hooks: initView finds the rows, addListener routes their
 * clicks to onClick, and initData sets the title, the version label and the update badge. The
 * badge follows the "haveUpdate" preference and is refreshed both in initData and whenever a
 * "SettingActivity" message event arrives. Clicks open password change, the user agreement page or
 * sound settings, run an update check, or confirm logout.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.update.Update;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MessageEvent;
import com.mc.mcpartner.view.MyDialog;

public class SettingActivity extends BaseActivity {

    private LinearLayout ll_change_loginpwd;
    private LinearLayout ll_change_paypwd;
    private LinearLayout ll_user_agreement;
    private LinearLayout ll_update;
    private LinearLayout ll_login_out;
    private TextView update_text;
    private TextView tv_version;
    private LinearLayout ll_sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup reached during the base
        // class's onCreate finds this screen's views.
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getMessageEvent(MessageEvent messageEvent) {
        // The base handling runs first, and then this screen reacts only to its own
        // "SettingActivity" message.
        super.getMessageEvent(messageEvent);
        if ("SettingActivity".equals(messageEvent.getMessage())) {
            // The badge shows only when the stored value is exactly "1". A missing key reads as ""
            // and hides it.
            if ("1".equals(sp.getString("haveUpdate", ""))) {
                update_text.setVisibility(View.VISIBLE);
            } else {
                update_text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initView() {
        ll_change_loginpwd = (LinearLayout) findViewById(R.id.ll_change_loginpwd);
        ll_change_paypwd = (LinearLayout) findViewById(R.id.ll_change_paypwd);
        ll_user_agreement = (LinearLayout) findViewById(R.id.ll_user_agreement);
        ll_update = (LinearLayout) findViewById(R.id.ll_update);
        ll_login_out = (LinearLayout) findViewById(R.id.ll_login_out);
        update_text = (TextView) findViewById(R.id.update_text);
        tv_version = (TextView) findViewById(R.id.tv_version);
        ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
    }

    @Override
    protected void addListener() {
        ll_change_loginpwd.setOnClickListener(this);
        ll_change_paypwd.setOnClickListener(this);
        ll_user_agreement.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_login_out.setOnClickListener(this);
        ll_sound.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("设置");
        // Debug builds add a test-version suffix to the version label.
        if (Constants.isdebug) {
            // 测试模式
            tv_version.setText("v" + AppUtil.getVersionName() + "(测试版)");
        } else {
            tv_version.setText("v" + AppUtil.getVersionName());
        }


        // Same rule as the message handler, applied once when the screen opens.
        if ("1".equals(sp.getString("haveUpdate", ""))) {
            update_text.setVisibility(View.VISIBLE);
        } else {
            update_text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_change_loginpwd:
                intent = new Intent(this, ChangePwdActivity.class);
                intent.putExtra("title", "修改登录密码");
                // Both password rows open ChangePwdActivity, and the type extra sets which
                // password changes: "D" for login, "Z" for payment.
                intent.putExtra("type", "D");
                startActivity(intent);
                break;
            case R.id.ll_change_paypwd:
                intent = new Intent(this, ChangePwdActivity.class);
                intent.putExtra("title", "修改支付密码");
                intent.putExtra("type", "Z");
                startActivity(intent);
                break;
            case R.id.ll_user_agreement:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", Constants.service_1 + "page/agreement.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.ll_update:
                new Update(context).start(new Update.OnCheckUpdateListener() {
                    @Override
                    public void onCheckUpdate(boolean isUpdate) {
                        // Only the no-update result is handled here, with a toast saying the app
                        // is already current.
                        if (!isUpdate) {
                            toastShort("当前已是最新版本了！");
                        }
                    }
                });
                break;
            case R.id.ll_login_out:
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setMessage("确认是否退出登录？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout runs only after the user confirms, through
                        // App.getInstance().login(). The cancel button is given a null listener.
                        App.getInstance().login();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.ll_sound:
                startActivity(new Intent(this, SoundActivity.class));
                break;
        }
    }
}
