/*
 * Order-confirmation screen for one product: it reads the product's name, unit price, description,
 * image URL and id from the launching Intent, fetches the merchant's default address, lets the
 * user change the quantity and choose deposit or mail delivery, then submits the order. Two
 * AsyncTask subclasses run the HTTP GETs with OkHttp off the main thread and update views in
 * onPostExecute. Each task is stored in taskList so onDestroy can cancel any that are still
 * running. merId, read from the "mchb" preferences, is part of every request URL. The quantity and
 * the formatted total live in fields shared by the click handler and the submit callback, which
 * passes the total on to PayActivity.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 提交订单
 */
public class SubmitActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Reference to this activity, used as the Context for Intents, toasts and dialogs from inside
     * the inner task classes.
     */
    private SubmitActivity submitActivity;

    private MyProgress myProgress;
    /**
     * Every AsyncTask this screen starts; onDestroy walks the list so that a running request
     * cannot update views after the screen is gone.
     */
    private List<AsyncTask> taskList;
    private SharedPreferences sp;
    /**
     * Merchant id from preferences, an empty string when none is stored; it is appended unencoded
     * to every request URL.
     */
    private String merId;

    private String name;
    private String price;
    private String info;
    private String imgSrc;
    private String goodsId;//商品id

    /**
     * Never goes below 1, because the minus button returns early at 1.
     */
    private int currentNumber = 1;//当前选择的商品数量
    /**
     * Unit price times currentNumber, formatted to two decimals after any quantity change; it
     * starts as the raw price string and is what PayActivity receives as totalAmount.
     */
    private String allPrice;//商品总价
    /**
     * Starts true to match deposit as the default choice; only onCheckedChanged flips it, and
     * submit reads it to pick the endpoint.
     */
    private boolean isJiCun = true;//true寄存，false邮寄

    private LinearLayout ll_back;
    private TextView tv_title;
    private LinearLayout address_layout;
    private TextView username_text;
    private TextView phone_text;
    private TextView address_text;
    private TextView noAddress_text;
    private SmartImageView goods_img;
    private TextView name_text;
    private TextView info_text;
    private TextView price_text;
    private TextView number_text;
    private ImageView delete_img;
    private ImageView add_img;
    private TextView current_text;
    private TextView danjia_text;
    private TextView all_text;
    private TextView submit_text;
    private RadioGroup radioGroup;
    private LinearLayout sendType_layout;
    private TextView know_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        submitActivity = this;
        init();
    }

    private void init() {
        myProgress = new MyProgress(this);
        taskList = new ArrayList<>();
        sp = getSharedPreferences("mchb", MODE_PRIVATE);
        merId = sp.getString("merId", "");

        //获取跳转携带信息
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        price = intent.getStringExtra("price");
        info = intent.getStringExtra("info");
        imgSrc = intent.getStringExtra("imgSrc");
        goodsId = intent.getStringExtra("goodsId");

        // With quantity 1 the total equals the unit price, so no formatting is applied until the
        // quantity changes.
        allPrice = price;

        //初始化控件
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        address_layout = findViewById(R.id.address_layout);
        username_text = findViewById(R.id.username_text);
        phone_text = findViewById(R.id.phone_text);
        address_text = findViewById(R.id.address_text);
        noAddress_text = findViewById(R.id.noAddress_text);
        goods_img = findViewById(R.id.goods_img);
        name_text = findViewById(R.id.name_text);
        info_text = findViewById(R.id.info_text);
        price_text = findViewById(R.id.price_text);
        number_text = findViewById(R.id.number_text);
        delete_img = findViewById(R.id.delete_img);
        add_img = findViewById(R.id.add_img);
        current_text = findViewById(R.id.current_text);
        danjia_text = findViewById(R.id.danjia_text);
        all_text = findViewById(R.id.all_text);
        submit_text = findViewById(R.id.submit_text);
        radioGroup = findViewById(R.id.radioGroup);
        sendType_layout = findViewById(R.id.sendType_layout);
        know_text = findViewById(R.id.know_text);
        ll_back.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        delete_img.setOnClickListener(this);
        add_img.setOnClickListener(this);
        submit_text.setOnClickListener(this);
        know_text.setOnClickListener(this);

        //设置初始显示
        tv_title.setText("提交订单");
        goods_img.setImageUrl(imgSrc);
        name_text.setText(name);
        info_text.setText(info);
        price_text.setText(price);
        danjia_text.setText(price);
        all_text.setText(price);
        //请求默认地址填充
        AddressTask task = new AddressTask();
        task.execute(Constants.service_1 + "user.do?action=getDefAds&merId=" + merId);
        taskList.add(task);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Deposit hides the address and delivery-type rows and shows the explanation link; mail
        // reverses that. For submission only isJiCun matters.
        switch (checkedId) {
            case R.id.jicun_radio:
                isJiCun = true;
                address_layout.setVisibility(View.GONE);
                sendType_layout.setVisibility(View.GONE);
                know_text.setVisibility(View.VISIBLE);
                break;
            case R.id.send_radio:
                isJiCun = false;
                address_layout.setVisibility(View.VISIBLE);
                sendType_layout.setVisibility(View.VISIBLE);
                know_text.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for both address screens, and result code 1 means an address was
        // chosen. Hiding the hint marks an address as present for the next click on
        // address_layout.
        if (resultCode == 1 && requestCode == 1) {
            noAddress_text.setVisibility(View.INVISIBLE);
            username_text.setText(data.getStringExtra("name"));
            phone_text.setText(data.getStringExtra("phone"));
            address_text.setText(data.getStringExtra("address"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.address_layout:
                // An INVISIBLE hint means an address is already shown, so the address list opens;
                // otherwise the user has none yet and goes to the editing screen. Both screens
                // return through onActivityResult with request code 1.
                if (noAddress_text.getVisibility() == View.INVISIBLE) {
                    startActivityForResult(new Intent(submitActivity, AddressActivity.class), 1);
                } else {
                    startActivityForResult(new Intent(submitActivity, EditAddressActivity.class), 1);
                }
                break;
            case R.id.delete_img:
                if (currentNumber == 1) {
                    return;
                }
                currentNumber--;
                // The total is recomputed from the unit price rather than adjusted; e.g. price
                // "12.5" with the quantity going from 3 to 2 gives 25.0, formatted as "25.00".
                DecimalFormat df = new DecimalFormat("######0.00");
                double d = Double.parseDouble(price);
                allPrice = df.format(currentNumber * d);
                // Once the quantity changes, price_text switches from the unit price to the total,
                // while danjia_text keeps showing the unit price.
                price_text.setText(allPrice);
                number_text.setText("x" + currentNumber);
                current_text.setText("" + currentNumber);
                all_text.setText(allPrice);
                break;
            case R.id.add_img:
                // There is no upper bound; e.g. price "12.5" at quantity 3 gives 37.5, shown as
                // "37.50".
                currentNumber++;
                DecimalFormat df2 = new DecimalFormat("######0.00");
                double d2 = Double.parseDouble(price);
                allPrice = df2.format(currentNumber * d2);
                price_text.setText(allPrice);
                number_text.setText("x" + currentNumber);
                current_text.setText("" + currentNumber);
                all_text.setText(allPrice);
                break;
            case R.id.submit_text:
                // The values are read from the displayed address fields, so they are whatever
                // AddressTask or the address screen last put there.
                String name = username_text.getText().toString().trim();
                String phone = phone_text.getText().toString().trim();
                String address = address_text.getText().toString().trim();
                if ("".equals(name)) {
                    Toast.makeText(submitActivity, "姓名为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(phone)) {
                    Toast.makeText(submitActivity, "手机号为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                SubmitTask task = new SubmitTask();
                // Deposit orders send only the phone and quantity, so the address check is
                // skipped; mail orders also send the encoded address. User-entered text goes
                // through Uri.encode, while the ids and the quantity are appended as they are.
                if (isJiCun) {
                    task.execute(Constants.service_1 + "order.do?action=addDeposit&goodsId=" + goodsId + "&merId=" + merId + "&phoneNum=" + Uri.encode(phone) + "&number=" + currentNumber);
                    taskList.add(task);
                } else {
                    if ("".equals(address)) {
                        Toast.makeText(submitActivity, "地址为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    task.execute(Constants.service_1 + "order.do?action=addOrder&goodsId=" + goodsId + "&merId=" + merId + "&address=" + Uri.encode(address) + "&phoneNum=" + Uri.encode(phone) + "&number=" + currentNumber);
                    taskList.add(task);
                }
                break;
            case R.id.know_text:
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("寄存");
                builder.setMessage("商品暂时寄存在平台，待寻找到商户后由平台发货寄出");
                builder.setPositiveButton("确定", null);
                builder.create().show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only RUNNING tasks are cancelled. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so it no longer updates views or opens another screen.
        for (AsyncTask task : taskList) {
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        super.onDestroy();
    }

    /**
     * Loads the default address and shows a progress indicator while it runs.
     */
    private class AddressTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Sentinel returned on an HTTP error status or an IOException; onPostExecute compares
            // the result against it and shows the error toast instead of parsing.
            String result = "接口异常！";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(strings[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                } else {
                    // Only failed responses are closed here; on success the body is consumed by
                    // string().
                    response.close();
                }
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(submitActivity, "接口异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            //解析请求返回值
            JSONObject object = JSONObject.parseObject(s);
            // A missing name means there is no default address, so the views keep their initial
            // state and the no-address hint stays visible.
            if (object.getString("name") != null) {
                noAddress_text.setVisibility(View.INVISIBLE);
                username_text.setText(object.getString("name"));
                phone_text.setText(object.getString("phone"));
                address_text.setText(object.getString("address"));
            }
        }
    }

    /**
     * Posts the order and, on success, moves on to payment.
     */
    private class SubmitTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("正在提交...");
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "接口异常！";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(strings[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                } else {
                    response.close();
                }
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(submitActivity, "接口异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            //解析请求返回值
            JSONObject object = JSONObject.parseObject(s);
            // Success is detected by the result text containing 成功. orderId becomes the trade
            // number and the locally computed allPrice becomes the amount. This screen then
            // finishes, so pressing Back from payment does not return here.
            if (object.getString("result").contains("成功")) {
                Intent intent = new Intent(submitActivity, PayActivity.class);
                intent.putExtra("outTradeNo", object.getString("orderId"));
                intent.putExtra("totalAmount", allPrice);
                startActivity(intent);
                finish();
            } else {
                // Any other result text is shown to the user as it is, and the screen stays open
                // for another attempt.
                MyDialog.Builder builder = new MyDialog.Builder(submitActivity);
                builder.setTitle("提示");
                builder.setMessage(object.getString("result"));
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }
        }
    }
}
