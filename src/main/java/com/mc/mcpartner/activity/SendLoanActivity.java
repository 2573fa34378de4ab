/*
 * Lets a merchant publish a loan offer: it reads the merchant id and available balance from the
 * "mchb" preferences, checks the amount, rate, note and agreement box on submit, then posts them
 * as a form in a background LoanTask. On a state of "1" the returned balance is saved back to the
 * same preferences, an "OwnFragment" message goes out over EventBus, and a dialog closes the
 * screen. init registers with EventBus, and onDestroy unregisters and cancels a running task so
 * that no result reaches a destroyed screen.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MessageEvent;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendLoanActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_title;
    /**
     * Holds this activity so that toasts and dialogs created inside the click listener and
     * LoanTask can take the activity as their context.
     */
    private SendLoanActivity sendLoanActivity;
    private EditText amount_edit;
    private EditText rate_edit;
    private TextView edit_text;
    private EditText note_edit;
    private TextView sendLoan_text;
    private MyProgress myProgress;
    private SharedPreferences sp;
    private String merId;
    /**
     * Balance as stored in preferences; it is "" when the key is missing, and the amount check
     * then fails to parse it.
     */
    private String balance;
    private TextView balance_text;
    private CheckBox checkBox;
    private TextView xieyi_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_loan);
        sendLoanActivity = this;
        init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(MessageEvent messageEvent) {
        if ("SendLoanActivity".equals(messageEvent.getMessage())) {

        }
    }

    private void init() {
        EventBus.getDefault().register(this);
        myProgress = new MyProgress(this);
        // "mchb" is the preference file that the success path in onPostExecute writes the updated
        // balance back to.
        sp = getSharedPreferences("mchb", MODE_PRIVATE);
        merId = sp.getString("merId", "");
        balance = sp.getString("balance", "");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        amount_edit = (EditText) findViewById(R.id.amount_edit);
        rate_edit = (EditText) findViewById(R.id.rate_edit);
        edit_text = (TextView) findViewById(R.id.edit_text);
        note_edit = (EditText) findViewById(R.id.note_edit);
        sendLoan_text = (TextView) findViewById(R.id.sendLoan_text);
        balance_text = (TextView) findViewById(R.id.balance_text);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        xieyi_text = (TextView) findViewById(R.id.xieyi_text);
        ll_back.setOnClickListener(this);
        edit_text.setOnClickListener(this);
        sendLoan_text.setOnClickListener(this);
        xieyi_text.setOnClickListener(this);
        tv_title.setText("新增借出");
        balance_text.setText("(最多可用" + balance + "元)");
        // The note starts read-only and only the edit_text toggle enables it, yet a note is
        // required, so the user must tap that toggle before submitting.
        note_edit.setEnabled(false);

        // This matches only the exact string "0". The dialog is not cancelable, so its button,
        // which finishes the activity, is the only way out.
        if ("0".equals(balance)) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("当前额度为0，暂不支持借出！");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.xieyi_text:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "任你贷使用协议");
                intent.putExtra("url", Constants.service_3 + "loan_use.html");
                startActivity(intent);
                break;
            case R.id.edit_text:
                // Each tap flips the note field between editable and read-only.
                if (note_edit.isEnabled()) {
                    note_edit.setEnabled(false);
                } else {
                    // 非可编辑状态
                    note_edit.setEnabled(true);
                }
                break;
            case R.id.sendLoan_text:
                String amount = amount_edit.getText().toString().trim();
                String rate = rate_edit.getText().toString().trim();
                String note = note_edit.getText().toString().trim();
                // Checks run in a fixed order (amount, rate, note, agreement) and stop at the
                // first failure, so only one toast is shown per tap.
                if ("".equals(amount)) {
                    Toast.makeText(sendLoanActivity, "请输入金额！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Both strings are parsed inside the try, so a non-numeric amount or an
                    // unreadable stored balance gives the format toast. With a balance of "2000":
                    // an amount of "300" fails the 500 minimum, "2500" exceeds the balance, and
                    // "800" passes.
                    try {
                        Double totalBalance = Double.parseDouble(balance);
                        Double a = Double.parseDouble(amount);
                        if (a < 500) {
                            Toast.makeText(sendLoanActivity, "金额不能小于500！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (a > totalBalance) {
                            Toast.makeText(sendLoanActivity, "超过可用余额！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(sendLoanActivity, "金额输入格式不正确！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                if ("".equals(rate)) {
                    Toast.makeText(sendLoanActivity, "请输入费率！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        double b = Double.parseDouble(rate);
                        // The rate is a plain fraction with inclusive bounds: 0.03 and 0.05 pass,
                        // while 0.2 or 0.02 are rejected.
                        if (b < 0.03 || b > 0.1) {
                            Toast.makeText(sendLoanActivity, "费率需在0.03~0.1之间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(sendLoanActivity, "费率输入格式不正确！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                if ("".equals(note)) {
                    Toast.makeText(sendLoanActivity, "请输入备注！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkBox.isChecked()) {
                    Toast.makeText(sendLoanActivity, "请先同意任你贷使用协议！", Toast.LENGTH_SHORT).show();
                    return;
                }


                loanTask = new LoanTask();
                // The parameter order matters: doInBackground reads index 0 as the URL and indexes
                // 1–4 as the merchant id, amount, rate and note.
                loanTask.execute(Constants.service_2 + "loansApi/addFacilityLetter", merId, amount, rate, note);
                break;
        }
    }

    /**
     * Kept so that onDestroy can cancel a request that is still in flight.
     */
    private LoanTask loanTask;

    private class LoanTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... params) {
            // This text doubles as a failure marker. It is returned unchanged when the call throws
            // or the status is not successful, and onPostExecute tests for it before parsing.
            String str = "接口异常！";
            OkHttpClient client = new OkHttpClient();
            // The form field names the server expects: miUId carries the merchant id, flimit the
            // amount, frate the rate and remarks the note.
            FormBody body = new FormBody.Builder()
                    .add("miUId", params[1])
                    .add("flimit", params[2])
                    .add("frate", params[3])
                    .add("remarks", params[4])
                    .build();
            Request request = new Request.Builder()
                    .url(params[0])
                    .post(body)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    str = response.body().string();
                } else {
                    // The body of a failed response is closed so that its connection is released.
                    response.body().close();
                }
            } catch (IOException e) {
            }
            return str;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress shown in onPreExecute is dismissed before any branch returns.
            myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(sendLoanActivity, "接口异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(s);
            String state = jsonObject.getString("state");
            if ("1".equals(state)) {
                SharedPreferences.Editor editor = sp.edit();
                // Saves the balance returned by the server, so the next visit starts from the
                // reduced amount.
                editor.putString("balance", jsonObject.getString("balance"));
                editor.commit();
                // Tells subscribers listening for "OwnFragment" that the balance has changed.
                EventBus.getDefault().post(new MessageEvent("OwnFragment"));

                MyDialog.Builder builder = new MyDialog.Builder(sendLoanActivity);
                builder.setTitle("提示");
                builder.setMessage("您已成功发标，请您及时查看贷款信息");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                MyDialog.Builder builder = new MyDialog.Builder(sendLoanActivity);
                builder.setTitle("提示");
                // On any state other than "1", the server's "data" field is shown as the message
                // and the screen stays open for another attempt.
                builder.setMessage(jsonObject.getString("data"));
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only a RUNNING task is cancelled. Once cancelled, AsyncTask skips onPostExecute, so no
        // dialog is built for a finished activity.
        if (loanTask != null && loanTask.getStatus() == AsyncTask.Status.RUNNING) {
            loanTask.cancel(true);
            loanTask = null;
        }
        // Pairs with the register call in init. Without it EventBus would keep a reference to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
