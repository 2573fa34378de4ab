/*
 * Lets the user apply for a number of a given goods item paid in 米币, showing the cost and the
 * remaining balance as the count changes. initData picks the per-unit price and the stored balance
 * key by whether goodsName contains "支付通": micoin for those items and micoinpos for the rest. A
 * text watcher on the count recomputes the cost and leftMicoin on each edit. The plus and minus
 * buttons only rewrite that text, so the watcher does the calculation. After a 200 reply the
 * balance is saved under the same key, and the dialog's button closes the screen.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.FormatUtil;
import com.mc.mcpartner.util.MibiUtil;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.MyDialog;

public class ApplyForActivity extends BaseActivity implements Request.OnSuccessListener {
    private TextView tv_machineName, tv_consumeMicoin, tv_leftMicoin, tv_sureApplyFor, tv_add, tv_delete;
    private EditText et_machineNumber;
    private EditText et_acceptPhone;
    private String goodsName;
    private String goodsId;
    /**
     * Units of 米币 per machine; initData overwrites this default with a MibiUtil value.
     */
    private int multiple = 100;
    /**
     * Balance as read from preferences, kept as text and parsed on each count change; it is
     * updated after a successful apply.
     */
    private String micoin = "0";
    /**
     * Balance left after the current count; this is the value onSuccess stores as the new balance.
     */
    private int leftMicoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_for);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_machineName = findViewById(R.id.tv_machineName);
        et_machineNumber = findViewById(R.id.et_machineNumber);
        tv_consumeMicoin = findViewById(R.id.tv_consumeMicoin);
        tv_leftMicoin = findViewById(R.id.tv_leftMicoin);
        et_acceptPhone = findViewById(R.id.et_acceptPhone);
        tv_sureApplyFor = findViewById(R.id.tv_sureApplyFor);
        tv_add = findViewById(R.id.tv_add);
        tv_delete = findViewById(R.id.tv_delete);
    }

    @Override
    protected void addListener() {
        tv_sureApplyFor.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("申请");
        goodsName = getIntent().getStringExtra("goodsName");
        goodsId = getIntent().getStringExtra("goodsId");
        tv_machineName.setText(goodsName);
        // The same "支付通" test decides which key onSuccess writes back, so the two tests must stay
        // in step.
        if (goodsName.contains("支付通")) {
            multiple = MibiUtil.QPOSMibi;
            micoin = sp.getString("micoin", "0");
            tv_leftMicoin.setText("剩余米币：" + micoin);
        } else {
            multiple = MibiUtil.POSMibi;
            micoin = sp.getString("micoinpos", "0");
            tv_leftMicoin.setText("剩余米币：" + micoin);
        }
        et_machineNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Example: with multiple 100 and a balance of "500", typing 3 shows 300 spent
                    // and 200 left; typing 6 would leave -100, so the count is reset.
                    int i = Integer.parseInt(s.toString().trim());
                    tv_consumeMicoin.setText("" + (multiple * i));
                    leftMicoin = Integer.parseInt(micoin) - multiple * i;
                    if (leftMicoin < 0) {
                        // Calling setText inside the watcher fires onTextChanged again with 0,
                        // which sets leftMicoin back to the full balance.
                        et_machineNumber.setText("0");
                        ToastUtil.show("米币数量不足！");
                    } else {
                        tv_leftMicoin.setText("剩余米币：" + leftMicoin);
                    }
                } catch (NumberFormatException e) {
                    // Empty or non-numeric text, such as the field after deleting all digits,
                    // becomes "0", and the watcher runs again with that value.
                    et_machineNumber.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sureApplyFor:
                String number = et_machineNumber.getText().toString().trim();
                String acceptPhone = et_acceptPhone.getText().toString().trim();
                // Only the exact text "0" is rejected here; the watcher resets the field to "0"
                // whenever the text fails to parse or the count would exceed the balance.
                if ("0".equals(number)) {
                    ToastUtil.show("请输入兑换数量！");
                    return;
                }
                if (FormatUtil.isNotPhone(acceptPhone)) {
                    ToastUtil.show("手机号格式不正确！");
                    return;
                }

                // The values go straight into the query string of the URL.
                new Request(context)
                        .url(Constants.service_1 + "mibiApply.do?action=addApply&merId=" + merId + "&goodsId=" + goodsId + "&number=" + number + "&phone=" + acceptPhone)
                        .start(ApplyForActivity.this);
                break;

            case R.id.tv_add:
                // Focus is cleared before the text is rewritten; the watcher still recomputes the
                // cost from the new value.
                et_machineNumber.clearFocus();
                try {
                    int i = Integer.parseInt(et_machineNumber.getText().toString());
                    et_machineNumber.setText("" + (i + 1));
                } catch (NumberFormatException e) {
                    et_machineNumber.setText("1");
                }

                break;

            case R.id.tv_delete:
                et_machineNumber.clearFocus();
                try {
                    int i = Integer.parseInt(et_machineNumber.getText().toString());
                    // This button never takes the count below 0.
                    if (i > 0) {
                        et_machineNumber.setText("" + (i - 1));
                    }
                } catch (NumberFormatException e) {
                    et_machineNumber.setText("1");
                }
                break;
        }
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        // Only code 200 counts as success; any other reply shows its result text in a dismissible
        // dialog and changes nothing.
        if (jsonObject.getIntValue("code") == 200) {
            new MyDialog.Builder(context).setMessage(jsonObject.getString("result"))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog cannot be cancelled, so this button is the way off the
                            // screen.
                            ApplyForActivity.this.finish();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
            if (goodsName.contains("支付通")) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("micoin", leftMicoin + "");
                edit.commit();
            } else {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("micoinpos", leftMicoin + "");
                edit.commit();
            }
            // The count is reset only after the balance is stored, since the watcher recomputes
            // leftMicoin from it.
            micoin = leftMicoin + "";
            et_machineNumber.setText("0");

        } else {
            new MyDialog.Builder(context).setMessage(jsonObject.getString("result"))
                    .setPositiveButton("确定", null)
                    .create().show();
        }
    }
}
