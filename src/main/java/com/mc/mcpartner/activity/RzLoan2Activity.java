/*
 * Collects the second page of the loan application and submits the whole form. The first page's
 * values arrive as intent extras. This page adds a direct relative and an emergency contact, plus
 * a handwritten signature returned by SignActivity. onActivityResult shows the signature and saves
 * it as a JPEG in app-private storage. Submit validates the contacts and requires that saved file,
 * then RzLoanTask posts every value and the image as one multipart form on a background thread. A
 * reply whose state is "1" deletes the saved image and closes the screen; any other reply shows
 * the server's message. onDestroy cancels an upload that is still running.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// 申请信息2
public class RzLoan2Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept so the inner AsyncTask's toasts have a Context. It is set in onCreate before init runs.
     */
    private RzLoan2Activity rzLoan2Activity;
    private LinearLayout ll_back;                                   // 返回
    private TextView tv_title;                                      // 标题
    private EditText aName_edit,aRelationship_edit,aPhone_edit;     // 直属亲属姓名、关系、联系方式
    private EditText bName_edit,bRelationship_edit,bPhone_edit;     // 紧急联系人姓名、关系、联系方式
    private CheckBox checkBox;                                      // 是否阅读借款显示协议
    private TextView xieyi_text;                                    // 协议
    private ImageView sign_img;                                     // 签名
    private TextView submit_text;                                   // 提交

    /**
     * All of these except merId come from RzLoan1Activity's extras in init, and a missing extra
     * leaves its field null.
     */
    private String name,card,educate,shebao,car,zhiye,address,workName,workAddress,merId;     // 姓名、身份证号、教育程度、是否缴纳社保、车辆情况、职业、居住地址、工作单位、单位地址、商户号
    private SharedPreferences sp;

    private MyProgress myProgress;
    private RzLoanTask rzLoanTask;
    /**
     * Non-null only after a signature has been written successfully in onActivityResult. Submit
     * refuses to run while it is null, and doInBackground uploads it as the signImg part.
     */
    private File file;                  // 签名图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rz_loan2);
        rzLoan2Activity = this;

        init();
    }

    private void init() {
        // merId comes from the preferences, not from the first page's extras, and defaults to an
        // empty string.
        sp = getSharedPreferences("mchb", MODE_PRIVATE);
        merId = sp.getString("merId","");
        myProgress = new MyProgress(this);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");                   // 姓名
        card = intent.getStringExtra("card");                   // 身份证号
        educate = intent.getStringExtra("educate");             // 教育程度
        shebao = intent.getStringExtra("shebao");               // 是否缴纳社保
        car = intent.getStringExtra("car");                     // 车辆情况
        zhiye = intent.getStringExtra("zhiye");                 // 职业
        address = intent.getStringExtra("address");             // 居住地址
        workName = intent.getStringExtra("workName");           // 工作单位
        workAddress = intent.getStringExtra("workAddress");     // 单位地址
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        aName_edit = (EditText)findViewById(R.id.aName_edit);
        aRelationship_edit = (EditText)findViewById(R.id.aRelationship_edit);
        aPhone_edit = (EditText)findViewById(R.id.aPhone_edit);
        bName_edit = (EditText)findViewById(R.id.bName_edit);
        bRelationship_edit = (EditText)findViewById(R.id.bRelationship_edit);
        bPhone_edit = (EditText)findViewById(R.id.bPhone_edit);
        checkBox = (CheckBox)findViewById(R.id.checkBox);
        xieyi_text = (TextView)findViewById(R.id.xieyi_text);
        sign_img = (ImageView)findViewById(R.id.sign_img);
        submit_text = (TextView)findViewById(R.id.submit_text);

        ll_back.setOnClickListener(this);
        sign_img.setOnClickListener(this);
        submit_text.setOnClickListener(this);

        tv_title.setText("申请信息2");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:      // 返回
                finish();
                break;
            case R.id.sign_img:     // 签名
                Intent intent = new Intent(RzLoan2Activity.this,SignActivity.class);
                // Request code 1 must match the check in onActivityResult. SignActivity must reply
                // with result code 1 and the pad's PNG bytes in a "bitmap" extra.
                startActivityForResult(intent,1);
                break;
            case R.id.submit_text:  // 提交
                // Values are trimmed, so fields holding only spaces fail the emptiness checks
                // below.
                String aName = aName_edit.getText().toString().trim();
                String aRelationship = aRelationship_edit.getText().toString().trim();
                String aPhone = aPhone_edit.getText().toString().trim();
                String bName = bName_edit.getText().toString().trim();
                String bRelationship = bRelationship_edit.getText().toString().trim();
                String bPhone = bPhone_edit.getText().toString().trim();
                if("".equals(aName)){
                    Toast.makeText(this,"请输入直属亲属入姓名！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(aRelationship)){
                    Toast.makeText(this,"请输入直属亲属关系！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(aPhone)){
                    Toast.makeText(this,"请输入直属亲属联系方式！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // String.matches tests the whole string, so this pattern requires exactly 11
                // digits, with a leading 1 and a second digit from 3 to 9. For example,
                // 13812345678 passes, while 12812345678 or a 10-digit number is rejected.
                if(!aPhone.matches("[1][3456789]\\d{9}")){
                    Toast.makeText(this,"直属亲属联系方式格式不对！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(bName)){
                    Toast.makeText(this,"请输入紧急联系人姓名！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(bRelationship)){
                    Toast.makeText(this,"请输入紧急联系人关系！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(bPhone)){
                    Toast.makeText(this,"请输入紧急联系人电话！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!bPhone.matches("[1][3456789]\\d{9}")){
                    Toast.makeText(this,"紧急联系人电话格式不对！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The signature is checked last, so any contact errors are reported before the
                // user is asked to sign.
                if(file == null){
                    Toast.makeText(this,"请签名！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new task is created on each tap because an AsyncTask instance can execute only
                // once. params[0] is the URL, and params[1] to params[16] must stay in this order
                // because doInBackground reads them by index.
                rzLoanTask = new RzLoanTask();
                rzLoanTask.execute(Constants.service_2 + "userApi/addUserAudit",merId,name,card,zhiye,address,educate,shebao,car,workName,
                        workAddress,aName,aRelationship,aPhone,bName,bRelationship,bPhone);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 1){
            byte[] png = data.getByteArrayExtra("bitmap");
            // The PNG bytes are decoded back into a Bitmap, which both fills the preview and is
            // written out as the JPEG below.
            Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
            sign_img.setImageBitmap(b);

            // Each new signature overwrites the same sign.jpg in app-private storage. If the write
            // throws, file is reset to null so the later null check asks for a new signature.
            File fileDir = new File(getFilesDir(),"mcpartner");
            fileDir.mkdirs();
            file = new File(fileDir,"sign.jpg");
            // 将bitmap存储为jpg图片
            FileOutputStream fos = null;
            try{
                fos = new FileOutputStream(file);
                // Quality 100 makes the least lossy JPEG, and it is written from the same Bitmap
                // already shown in sign_img.
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }catch (Exception e){
                e.printStackTrace();
                file = null;
            }finally {
                // The finally block closes the stream again in case compress or flush threw before
                // the close above. Closing an already closed FileOutputStream does nothing, and
                // any exception from that second close is ignored.
                if(fos != null){
                    try{
                        fos.close();
                    }catch (IOException e){
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only a running upload is cancelled. A cancelled AsyncTask skips onPostExecute, so no
        // toast, file delete or finish runs against the destroyed activity.
        if(rzLoanTask != null && rzLoanTask.getStatus() == AsyncTask.Status.RUNNING){
            rzLoanTask.cancel(true);
            rzLoanTask = null;
        }
        super.onDestroy();
    }

    // 提交申请信息
    private class RzLoanTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts; the progress view stays up until
            // onPostExecute dismisses it.
            myProgress.showProgress("正在提交...");
        }

        @Override
        protected String doInBackground(String... params) {
            // This text doubles as the failure marker. It is returned unchanged when the call
            // throws IOException or the HTTP status is not successful, and onPostExecute compares
            // against it.
            String json = "接口异常！";
            OkHttpClient client = new OkHttpClient();
            // The form part names are the keys the endpoint reads. The signature part streams the
            // file field's contents as image/jpeg under the filename sign.jpg.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("miUId",params[1])                     // 商户ID
                    .addFormDataPart("name",params[2])                      // 姓名
                    .addFormDataPart("miCIdentitycard",params[3])           // 身份证号
                    .addFormDataPart("occupation",params[4])                // 职业
                    .addFormDataPart("site",params[5])                      // 居住地
                    .addFormDataPart("education",params[6])                 // 教育程度
                    .addFormDataPart("isSocialSecurity",params[7])          // 是否缴纳社保
                    .addFormDataPart("vehicle",params[8])                   // 车辆情况
                    .addFormDataPart("unitName",params[9])                  // 工作单位
                    .addFormDataPart("unitAddress",params[10])              // 单位地址
                    .addFormDataPart("kinsfolkName",params[11])             // 直属亲属姓名
                    .addFormDataPart("kinsfolkRelation",params[12])         // 直属亲属关系
                    .addFormDataPart("kinsfolkContactWay",params[13])       // 直属亲属联系方式
                    .addFormDataPart("urgencyName",params[14])              // 紧急联系人姓名
                    .addFormDataPart("urgencyRelation",params[15])          // 紧急联系人关系
                    .addFormDataPart("urgencyContactWay",params[16])        // 紧急联系人联系方式
                    .addFormDataPart("signImg","sign.jpg",RequestBody.create(MediaType.parse("image/jpeg"),file));// 签名
            RequestBody requestBody = builder.build();
            Request request = new Request.Builder().url(params[0]).post(requestBody).build();
            try {
                Response response = client.newCall(request).execute();
                // The inner finally closes the response whether or not the body was read, which
                // releases the underlying connection.
                try{
                    if(response.isSuccessful()){
                        json = response.body().string();
                    }
                }finally {
                    response.close();
                }
            } catch (IOException e) {
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if("接口异常！".equals(s)){
                Toast.makeText(rzLoan2Activity,"接口异常！",Toast.LENGTH_SHORT).show();
            }else{
                // Any other reply is parsed as a JSON object. A state of "1" means the application
                // was accepted; otherwise the server's data field is shown as the message.
                JSONObject jsonObject = JSONObject.parseObject(s);
                String state = jsonObject.getString("state");
                if("1".equals(state)){
                    Toast.makeText(rzLoan2Activity,"提交成功！",Toast.LENGTH_SHORT).show();
                    // The saved signature is needed only for the upload, so it is removed once the
                    // server accepts it.
                    if(file != null){
                        file.delete();
                    }
                    finish();
                }else{
                    Toast.makeText(rzLoan2Activity,jsonObject.getString("data"),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
