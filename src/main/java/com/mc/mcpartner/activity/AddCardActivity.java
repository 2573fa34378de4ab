/*
 * Collects a new bank card's details and posts them to the server's addDepositCard endpoint. The
 * holder name is prefilled from stored preferences and locked. The bank is chosen in
 * CardListActivity, whose result supplies bankName and bankCode. addCard checks the fields in
 * order and stops at the first failure with a toast. onSuccess reads the reply, and on state "1"
 * it returns bankName and bankNumber to the caller with result code 1 and closes.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.FormatUtil;

import okhttp3.FormBody;

public class AddCardActivity extends BaseActivity implements Request.OnSuccessListener {
    private TextView addCard_text;
    private LinearLayout choose_layout;
    private EditText name_edit;
    private TextView bankName_text;
    private EditText zBank_edit;
    private EditText bankNumber_edit;
    private EditText phone_edit;
    private CheckBox checkBox;
    private ImageView scan_img;
    private String merId;
    /**
     * Stays null until CardListActivity returns a bank, and addCard refuses to submit while it is
     * null.
     */
    private String bankCode;
    private String bankName;
    /**
     * Set in addCard from the input so that onSuccess can return the exact number that was sent.
     */
    private String bankNumber;
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist for whatever the
        // base class runs during creation.
        setContentView(R.layout.activity_add_card);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        name_edit = findViewById(R.id.name_edit);
        choose_layout = findViewById(R.id.choose_layout);
        bankName_text = findViewById(R.id.bankName_text);
        zBank_edit = findViewById(R.id.zBank_edit);
        bankNumber_edit = findViewById(R.id.bankNumber_edit);
        phone_edit = findViewById(R.id.phone_edit);
        addCard_text = findViewById(R.id.addCard_text);
        checkBox = findViewById(R.id.checkBox);
        scan_img = findViewById(R.id.scan_img);
    }

    @Override
    protected void addListener() {
        choose_layout.setOnClickListener(this);
        addCard_text.setOnClickListener(this);
        scan_img.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("添加银行卡");

        merId = sp.getString("merId", "");
        nickname = sp.getString("nickname", "");
        name_edit.setText(nickname);
        // The holder name comes only from the stored nickname, and disabling the field keeps it
        // from being edited.
        name_edit.setEnabled(false);

        Intent intent = getIntent();
        int size = intent.getIntExtra("size", 0);
        // A size of 0, which is also the default when the caller passes none, forces the card to
        // state "1" by checking the box and blocking taps.
        if (size == 0) {
            checkBox.setClickable(false);
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_layout:
                Intent intent = new Intent(this, CardListActivity.class);
                // Request code 1 is matched in onActivityResult to pick up the chosen bank.
                startActivityForResult(intent, 1);
                break;
            case R.id.addCard_text:
                addCard();
                break;
        }
    }

    private void addCard() {

        String cardholder = name_edit.getText().toString().trim();
        String branch = zBank_edit.getText().toString().trim();
        bankNumber = bankNumber_edit.getText().toString().trim();
        String phone = phone_edit.getText().toString().trim();
        String state;
        // The checkbox maps to the state field: checked sends "1" and unchecked sends "0".
        if (checkBox.isChecked()) {
            state = "1";
        } else {
            state = "0";
        }

        if ("".equals(cardholder)) {
            toastShort("请输入姓名！");
            return;
        }
        if (bankCode == null) {
            toastShort("请选择银行！");
            return;
        }
        if ("".equals(branch)) {
            toastShort("请输入支行名称！");
            return;
        }
        if ("".equals(bankNumber)) {
            toastShort("请输入银行卡号！");
            return;
        }

        // Only a minimum length is checked here; for example, a 7-digit number is rejected and an
        // 8-digit one passes.
        if (bankNumber.length() < 8) {
            toastShort("银行卡号过短！");
            return;
        }

        if ("".equals(phone)) {
            toastShort("请输入手机号！");
            return;
        }
        if (FormatUtil.isNotPhone(phone)) {
            toastShort("请输入正确的手机号！");
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("cardholder", cardholder)
                .add("bank", bankCode)
                .add("branch", branch)
                .add("cardId", bankNumber)
                .add("phone", phone)
                .add("miUId", merId)
                .add("state", state)
                .build();
        // The reply arrives in onSuccess, since this activity is passed as the listener.
        new Request(context)
                .url(Constants.service_2 + "userApi/addDepositCard")
                .post(formBody)
                .start(this);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        String state = jsonObject.getString("state");
        // Any other state shows the server's data text and leaves the form open for another try.
        if ("1".equals(state)) {
            toastShort("添加成功！");
            Intent intent = new Intent();
            intent.putExtra("bankName", bankName);
            intent.putExtra("bankNumber", bankNumber);
            setResult(1, intent);
            finish();
        } else {
            toastShort(jsonObject.getString("data"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1, and the picker's data then carries bankName and bankCode.
        if (requestCode == 1 && resultCode == 1) {
            bankName = data.getStringExtra("bankName");
            bankCode = data.getStringExtra("bankCode");
            bankName_text.setText(bankName);
        }
    }
}
