/*
 * Shows one loan offer passed in through Intent extras, lets the user choose a purpose, a term and
 * a payout bank card, and submits the application. initData fills the header from the extras and
 * computes the repayment total for the default 3-day term. It also builds one shared choice popup
 * and starts DefaultTask, which fetches the user's cards and preselects the first one. The popup
 * serves both the purpose list and the term list: onClick copies the chosen list into descList and
 * sets desc_text, and onItemClick reads desc_text to know which field to update. bankNumber and
 * intTime are shared state set along these paths and read when a confirmed submission starts
 * SubmitTask, which posts the form and shows the server's reply before closing the screen.
 */
package com.mc.mcpartner.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.LoanChooseAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.CircleImageView;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoanDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private CircleImageView head_img;
    private TextView name_text, note_text, amount_text, allMoney_text, rate_text;
    /**
     * id identifies the offer and is sent as facilityId. amount and rate stay as the raw extra
     * strings so setMoney can parse them on every term change. fcardId is only placed in the
     * agreement JSON.
     */
    private String id, amount, rate, fcardId;
    private LinearLayout addBankCard_layout, usage_layout, time_layout;
    private LinearLayout bank_layout;
    private CheckBox checkBox;
    /**
     * Full number of the chosen payout card. It stays null until DefaultTask finds a card or a
     * card screen returns one, and submission is refused while it is null.
     */
    private String bankNumber;
    private TextView bankNumber_text, xieyi_text;

    /**
     * descList is the list the popup adapter displays. It is cleared and refilled from usageList
     * or timeList each time the popup opens, so the adapter must keep this same instance rather
     * than receive a new list.
     */
    private List<String> descList, usageList, timeList;

    private LoanChooseAdapter loanChooseAdapter;
    private PopupWindow popupWindow;
    private TextView desc_text, usage_text, time_text;

    private MyProgress myProgress;

    private TextView submit_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById calls in initView resolve against this layout, so it must be set before
        // they run.
        setContentView(R.layout.activity_loan_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        usage_layout = (LinearLayout) findViewById(R.id.usage_layout);
        time_layout = (LinearLayout) findViewById(R.id.time_layout);
        usage_text = (TextView) findViewById(R.id.usage_text);
        time_text = (TextView) findViewById(R.id.time_text);
        head_img = (CircleImageView) findViewById(R.id.head_img);
        name_text = (TextView) findViewById(R.id.name_text);
        note_text = (TextView) findViewById(R.id.note_text);
        amount_text = (TextView) findViewById(R.id.amount_text);
        allMoney_text = (TextView) findViewById(R.id.allMoney_text);
        rate_text = (TextView) findViewById(R.id.rate_text);
        addBankCard_layout = (LinearLayout) findViewById(R.id.addBankCard_layout);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        xieyi_text = (TextView) findViewById(R.id.xieyi_text);
        submit_text = (TextView) findViewById(R.id.submit_text);
        bankNumber_text = (TextView) findViewById(R.id.bankNumber_text);
        bank_layout = (LinearLayout) findViewById(R.id.bank_layout);

    }


    @Override
    protected void addListener() {
        // Every registered view is routed through onClick below, which dispatches on the view id.
        usage_layout.setOnClickListener(this);
        time_layout.setOnClickListener(this);
        addBankCard_layout.setOnClickListener(this);
        submit_text.setOnClickListener(this);
        bank_layout.setOnClickListener(this);
        xieyi_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("贷款");
        myProgress = new MyProgress(this);
        Intent intent = getIntent();
        // Any of these extras may be absent. setMoney skips the total when amount or rate is null,
        // and setText on a null name or note shows empty text.
        id = intent.getStringExtra("id");
        String headImgUrl = intent.getStringExtra("headImgUrl");
        String name = intent.getStringExtra("name");
        String note = intent.getStringExtra("note");
        amount = intent.getStringExtra("amount");
        rate = intent.getStringExtra("rate");
        fcardId = intent.getStringExtra("fcardId");
        head_img.setImageUrl(headImgUrl);
        name_text.setText(name);
        note_text.setText(note);
        amount_text.setText(amount);
        // The rate is shown as given with a percent sign, so "0.05" displays as "0.05%".
        rate_text.setText(rate + "%");
        // The screen starts on the 3-day term, the first entry of timeList, so intTime is 3 before
        // the user picks anything.
        setMoney("3天");
        descList = new ArrayList<>();
        usageList = new ArrayList<>();
        timeList = new ArrayList<>();
        usageList.add("日常消费");
        usageList.add("医疗费用");
        timeList.add("3天");
        timeList.add("7天");
        timeList.add("15天");
        timeList.add("30天");
        // This must run after descList is created, because the adapter built there is handed
        // descList itself.
        setChoosePopupWindow();
        DefaultTask defaultTask = new DefaultTask();
        // The card lookup is a GET with the merchant id in the query string. Its result decides
        // whether the bank row or the add-card row is visible.
        defaultTask.execute(Constants.service_2 + "facilityApply/loansCard?miUId=" + merId);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // desc_text's header doubles as the popup's mode: onClick sets it to "贷款用途" or "贷款期限"
        // before showing the list. position indexes the source list directly because descList was
        // filled from that list in the same order.
        if ("贷款用途".equals(desc_text.getText())) {
            usage_text.setText(usageList.get(position));
        } else if ("贷款期限".equals(desc_text.getText())) {
            time_text.setText(timeList.get(position));
            // Changing the term also recomputes the total and intTime, which submission and the
            // agreement both read.
            setMoney(timeList.get(position));
        }
        // Dismissing runs the dismiss listener from setChoosePopupWindow, which restores the
        // window's full opacity.
        popupWindow.dismiss();

    }

    /**
     * Loan term in days for the current choice. It is sent as number on submit and written into
     * the agreement JSON.
     */
    private int intTime = 0;

    /**
     * Total repayment is amount + amount × rate% × days. For example, 1000 at 0.05 for 7 days
     * gives 1000 × 0.05 × 0.01 = 0.5 per day, so 1003.50. Without amount and rate extras (opened from
     * SendLoanFragment) no total is shown; a non-numeric one makes parseDouble throw.
     */
    private void setMoney(String time) {
        // A label outside these four cases leaves intTime at its previous value.
        switch (time) {
            case "3天":
                intTime = 3;
                break;
            case "7天":
                intTime = 7;
                break;
            case "15天":
                intTime = 15;
                break;
            case "30天":
                intTime = 30;
                break;
        }
        // intTime has already been updated at this point, so a missing amount or rate only skips
        // the displayed total, not the term.
        if (amount == null || rate == null) {
            return;
        }
        double money = Double.parseDouble(amount);
        double rate1 = Double.parseDouble(rate) * money * 0.01;
        // The pattern always prints two decimals and at least one integer digit, so 0.5 becomes
        // "0.50". DecimalFormat rounds half-even by default.
        DecimalFormat dcmFmt = new DecimalFormat("######0.00");
        allMoney_text.setText(dcmFmt.format(money + rate1 * intTime));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both card screens use request code 1, so onActivityResult handles a newly added card
            // and a picked card the same way.
            case R.id.addBankCard_layout:
                Intent intent = new Intent(this, AddCardActivity.class);
                intent.putExtra("size", 0);
                startActivityForResult(intent, 1);
                break;

            case R.id.bank_layout:
                Intent intent1 = new Intent(this, CardActivity.class);
                intent1.putExtra("title", "选择银行卡");
                startActivityForResult(intent1, 1);

                break;

            case R.id.submit_text:
                // bankNumber is set either by DefaultTask's first card or by a returned card.
                // Without it no request is made.
                if (bankNumber == null) {
                    Toast.makeText(context, "请选择银行卡！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkBox.isChecked()) {
                    Toast.makeText(context, "请先同意任你贷使用协议！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request is only sent from the dialog's confirm button; cancel does nothing.
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定要贷款吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String usage = usage_text.getText().toString().trim();
                        // The amount sent is the displayed, formatted total (for example
                        // "1003.50"), not a fresh calculation. If setMoney never computed one,
                        // whatever the label holds is sent.
                        String allMoney = allMoney_text.getText().toString().trim();
                        SubmitTask submitTask = new SubmitTask();
                        // SubmitTask reads these arguments by index: 0 is the URL, then merchant
                        // id, offer id, card number, total, days and usage, in that order.
                        submitTask.execute(Constants.service_2 + "facilityApply/addApply", merId, id, bankNumber, allMoney, intTime + "", usage);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();

                break;

            case R.id.time_layout:
                // The header text set here is what onItemClick later checks to decide that a pick
                // is a term.
                desc_text.setText("贷款期限");
                descList.clear();
                descList.addAll(timeList);
                loanChooseAdapter.notifyDataSetChanged();
                final android.view.Window window1 = getWindow();
                final WindowManager.LayoutParams lp1 = window1.getAttributes();
                // This dims the activity behind the popup to 60% opacity; the popup's dismiss
                // listener sets it back to 1.0.
                lp1.alpha = 0.6f;
                window1.setAttributes(lp1);
                popupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.usage_layout:
                // Same as the term branch, but the header switches onItemClick to the usage list.
                desc_text.setText("贷款用途");
                descList.clear();
                descList.addAll(usageList);
                loanChooseAdapter.notifyDataSetChanged();
                final android.view.Window window2 = getWindow();
                final WindowManager.LayoutParams lp2 = window2.getAttributes();
                lp2.alpha = 0.6f;
                window2.setAttributes(lp2);
                popupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.xieyi_text:
                // Both startdate and date_today are formatted from the current time with this
                // pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
                JSONObject jsonObject = new JSONObject();
                // Agreement fields are taken from what the screen currently shows, so they follow
                // the latest term choice.
                jsonObject.put("m_value", allMoney_text.getText().toString());
                jsonObject.put("m_daxie", allMoney_text.getText().toString());
                jsonObject.put("day_rate", rate_text.getText().toString());
                jsonObject.put("daylength", intTime + "");
                jsonObject.put("startdate", sdf.format(new Date()));
                jsonObject.put("enddate", intTime + "后");
                jsonObject.put("jiafangID", fcardId);
                // sp comes from the base activity. Missing keys yield empty strings.
                jsonObject.put("yifangID", sp.getString("idCard", ""));
                jsonObject.put("jiafang", name_text.getText().toString());
                jsonObject.put("yifang", sp.getString("nickname", ""));
                jsonObject.put("date_today", sdf.format(new Date()));

                Intent intent2 = new Intent(this, XieyiActivity.class);
                // XieyiActivity receives the agreement endpoint and the JSON string as extras.
                intent2.putExtra("url", Constants.service_2 + "facilityApply/agreeDetail");
                intent2.putExtra("json", jsonObject.toJSONString());
                startActivity(intent2);
                break;
        }
    }

    private class SubmitTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("正在提交...");
        }

        @Override
        protected String doInBackground(String... params) {
            // This sentinel is returned for any non-success response or IOException. onPostExecute
            // compares against the same text to detect failure.
            String data = "接口异常！";
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody requestBody = new FormBody.Builder()
                    .add("miUId", params[1])
                    .add("facilityId", params[2])
                    .add("cardId", params[3])
                    .add("estimated", params[4])
                    .add("number", params[5])
                    .add("remarks", params[6])
                    .build();
            Request request = new Request.Builder().url(params[0]).post(requestBody).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    data = response.body().string();
                } else if (response != null) {
                    // An unsuccessful response's body is closed here because it is never read.
                    response.body().close();
                }
            } catch (IOException e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            // On failure only a toast appears and the screen stays open for another attempt.
            if ("接口异常！".equals(s)) {
                Toast.makeText(context, "接口异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(s);
            MyDialog.Builder builder = new MyDialog.Builder(context);
            builder.setTitle("提示");
            // The reply's "data" field is shown verbatim as the dialog message.
            builder.setMessage(jsonObject.getString("data"));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // With cancel disabled, the confirm button and its finish() are the only way out of
            // this dialog.
            builder.setCancelable(false);
            builder.create().show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Only result code 1 is accepted. Any other code, including a back press, keeps the
            // previous card.
            if (resultCode == 1) {
                bank_layout.setVisibility(View.VISIBLE);
                addBankCard_layout.setVisibility(View.GONE);
                String bankName = data.getStringExtra("bankName");
                bankNumber = data.getStringExtra("bankNumber");
                // Only the last four digits are shown. For example, a number ending 5678 shows as
                // "name(5678)", and a number shorter than four characters is shown whole.
                if (bankNumber.length()<4){
                    bankNumber_text.setText(bankName +"(" + bankNumber +")");
                }else {
                    String bankNumber1 = bankNumber.substring(bankNumber.length()-4);
                    bankNumber_text.setText(bankName +"(" + bankNumber1+")");
                }

            }

        }
    }

    private void setChoosePopupWindow() {
        @SuppressLint("InflateParams") View views = LayoutInflater.from(this).inflate(R.layout.loan_choose_layout, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        // A background drawable plus the outside-touchable and focusable flags let a tap outside
        // the popup or Back dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setContentView(views);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // This undoes the 0.6 dimming that onClick applies before showing the popup, however it
        // was dismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                android.view.Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });
        ListView listView = (ListView) views.findViewById(R.id.listView);
        // desc_text belongs to the popup's own layout, not the activity's, so it is looked up on
        // the inflated view.
        desc_text = (TextView) views.findViewById(R.id.desc_text);
        // The adapter wraps descList directly, so notifyDataSetChanged after refilling the list is
        // enough to update the rows.
        loanChooseAdapter = new LoanChooseAdapter(this, descList);
        listView.setAdapter(loanChooseAdapter);
        listView.setOnItemClickListener(this);
    }

    private class DefaultTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... params) {
            // Same sentinel contract as SubmitTask: failures come back as this text instead of
            // JSON.
            String data = "接口异常！";
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(params[0]).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    data = response.body().string();
                } else if (response != null) {
                    response.body().close();
                }
            } catch (IOException e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();

            if ("接口异常！".equals(s)) {
                Toast.makeText(context, "接口异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // An empty card list swaps in the add-card row, and bankNumber stays null so submit is
            // blocked until a card is added.
            if (jsonArray.size() == 0) {
                bank_layout.setVisibility(View.GONE);
                addBankCard_layout.setVisibility(View.VISIBLE);
            } else {
                bank_layout.setVisibility(View.VISIBLE);
                addBankCard_layout.setVisibility(View.GONE);
                // The first returned card becomes the default payout card; the user can replace it
                // through bank_layout.
                String bankName = jsonArray.getJSONObject(0).getString("name");
                bankNumber = jsonArray.getJSONObject(0).getString("cardId");
                if (bankNumber.length() < 4) {
                    bankNumber_text.setText(bankName + "(" + bankNumber + ")");
                } else {
                    String bankNumber1 = bankNumber.substring(bankNumber.length() - 4);
                    bankNumber_text.setText(bankName + "(" + bankNumber1 + ")");
                }

            }
        }
    }
}
