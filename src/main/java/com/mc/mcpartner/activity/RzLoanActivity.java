/*
 * Collects a loan application: the user's name, ID card number and phone number come from saved
 * preferences, and the user enters occupation, address and email. Tapping submit checks that the
 * three typed fields are non-empty, then RzLoanTask posts all seven values as a form to the server
 * on a background thread. A progress dialog covers the request. A reply whose state is "1" closes
 * the screen; any other state shows the server's "data" message. A request still running is
 * cancelled when the activity is destroyed.
 */
package com.mc.mcpartner.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RzLoanActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout ll_back;
    private TextView tv_title,name_text,card_text,phone_text,submit_text;
    private EditText zhiye_edit,address_edit,email_edit;
    private RzLoanTask rzLoanTask;
    private RzLoanActivity rzLoanActivity;
    private MyProgress myProgress;
    private SharedPreferences sp;
    /**
     * All values are read once in init from the "mchb" preferences, with an empty string as the
     * default, so changes made to those preferences later are not seen by this screen.
     */
    private String nickname,idCard,phoneNum,merId,card;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rz_loan);
        rzLoanActivity = this;
        init();
    }
    private void init(){
        myProgress = new MyProgress(this);
        sp = getSharedPreferences("mchb",MODE_PRIVATE);
        nickname = sp.getString("nickname","");
        idCard = sp.getString("idCard","");
        phoneNum = sp.getString("phoneNum","");
        merId = sp.getString("merId","");
        // card reads the same "idCard" key as idCard, so the number shown in card_text is the same
        // one sent as miCIdentitycard.
        card = sp.getString("idCard","");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        name_text = (TextView) findViewById(R.id.name_text);
        card_text = (TextView) findViewById(R.id.card_text);
        phone_text = (TextView) findViewById(R.id.phone_text);
        zhiye_edit = (EditText) findViewById(R.id.zhiye_edit);
        address_edit = (EditText) findViewById(R.id.address_edit);
        email_edit = (EditText) findViewById(R.id.email_edit);
        submit_text = (TextView) findViewById(R.id.submit_text);
        tv_title.setText("贷款申请");
        ll_back.setOnClickListener(this);
        submit_text.setOnClickListener(this);
        name_text.setText(nickname);
        card_text.setText(card);
        phone_text.setText(phoneNum);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.ll_back){
            finish();
        }else if(id==R.id.submit_text){
            final String zhiye = zhiye_edit.getText().toString().trim();
            String address = address_edit.getText().toString().trim();
            final String email = email_edit.getText().toString().trim();
            // The checks run in order and stop at the first empty field, so only one message
            // shows. For example, if both occupation and email are blank, only the occupation
            // prompt appears. Values are trimmed, so whitespace-only input counts as empty.
            if("".equals(zhiye)){
                Toast.makeText(this,"请输入职业！",Toast.LENGTH_SHORT).show();
            }else if("".equals(address)){
                Toast.makeText(this,"请输入地址！",Toast.LENGTH_SHORT).show();
            }else if("".equals(email)){
                Toast.makeText(this,"请输入邮箱！",Toast.LENGTH_SHORT).show();
            }else {
                rzLoanTask = new RzLoanTask();
                // The varargs order is a contract with doInBackground: index 0 is the URL and
                // indexes 1 to 7 map to the form fields there. Reordering these arguments would
                // silently send values under the wrong names.
                rzLoanTask.execute(Constants.host + "/micangloan/f/userApi/addUserAudit",merId,nickname,idCard,phoneNum,zhiye,address,email);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Only a task in the RUNNING state is cancelled. A cancelled task skips onPostExecute, so
        // it will neither show a Toast nor call finish on a destroyed activity.
        if(rzLoanTask!=null&&rzLoanTask.getStatus()== AsyncTask.Status.RUNNING){
            rzLoanTask.cancel(true);
            rzLoanTask =null;
        }
        super.onDestroy();
    }
    private class RzLoanTask extends AsyncTask<String, Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("正在提交...");
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // The form field names are what the endpoint reads: miUId carries the merchant id,
            // name the nickname, and so on, in the same order as the execute call.
            FormBody body = new FormBody.Builder()
                    .add("miUId",strings[1])
                    .add("name",strings[2])
                    .add("miCIdentitycard",strings[3])
                    .add("phone",strings[4])
                    .add("occupation",strings[5])
                    .add("site",strings[6])
                    .add("email",strings[7])
                    .build();
            Request request = new Request.Builder().url(strings[0]).post(body).build();
            // The preset failure string is what gets returned when the call throws an IOException,
            // which is caught and ignored.
            String result = "连接服务器失败！";
            try {
                Response response = okHttpClient.newCall(request).execute();
                if(!response.isSuccessful()){
                    response.close();
                    result="连接服务器失败！";
                }else {
                    result = response.body().string();
                }
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            // Failure is detected by string equality with the preset message, not by an exception
            // or a status code.
            if("连接服务器失败！".equals(s)){
                Toast.makeText(rzLoanActivity,"连接服务器失败！",Toast.LENGTH_SHORT).show();
            }else {
                JSONObject object = JSONObject.parseObject(s);
                String state = object.getString("state");
                // The state is compared as a string, so a reply with a numeric 1 still matches,
                // because getString converts it to "1".
                if("1".equals(state)){
                    Toast.makeText(rzLoanActivity,"提交成功！",Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    // On rejection the server's own "data" text is shown and the screen stays
                    // open, keeping what the user typed so they can correct it.
                    Toast.makeText(rzLoanActivity,object.getString("data"),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
