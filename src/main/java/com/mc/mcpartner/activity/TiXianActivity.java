/*
 * Moves wallet balance to a bank card: it loads withdrawal tips, a promotional image and the
 * default deposit card, then checks the amount the user types. Before submitting, it asks the
 * server whether a face liveness check is needed. If so, it launches MotionLivenessActivity,
 * shrinks the photo that screen saves, and posts it as Base64; the withdrawal itself goes out only
 * after a passing check or a "no check" reply. The card fields, `amount` and `yue` are shared
 * state: `tiXian` fills `amount`, and the later pay-password callback reads these fields, so
 * `tiXian` must run first. A second liveness path, through the engine callbacks, sets a flag that
 * `onResume` consumes to upload the face image.
 */
package com.mc.mcpartner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mc.mcpartner.R;
import com.mc.mcpartner.alipayapi.Base64;
import com.mc.mcpartner.mcpay.PayPassword;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MD5Util;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.MyDialog;
import com.turui.liveness.motion.MotionLivenessActivity;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.inf.AuthEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Implements ZQEngineCallback so the face engine can report liveness results back to this
 * activity.
 */
public class TiXianActivity extends BaseActivity implements ZQEngineCallback {

    private LinearLayout ll_choose_bank;
    private ImageView iv_type;
    private TextView tv_bank, tv_tip;
    private EditText et_amount;
    private TextView tv_yue;
    private TextView tv_all_turnout, tv_tixian;
    private ImageView iv_activity;

    /**
     * Balance as text from the "yue" extra; it is shown, used by "withdraw all", and parsed only
     * at submit time as the upper limit.
     */
    private String yue;
    /**
     * The four card fields are filled either by `loadBankCard` or by the CardActivity result;
     * `tiXian` refuses to go on unless all four are non-empty.
     */
    private String username;
    private String bankName;
    private String bankNumber;
    private String bankBranch;
    /**
     * Trimmed input captured by `tiXian` and read later, inside the pay-password callback of
     * `tiXianRequest`.
     */
    private String amount;//金额
    /**
     * Set together by `notifyLivenessCompareResult`; the flag tells `onResume` that a fresh face
     * image is waiting to be uploaded.
     */
    private LivenessCompareInfo mLivenessCompareInfo;
    private boolean isLivenessSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the super call, so the views exist before anything the base
        // class does during creation.
        setContentView(R.layout.activity_ti_xian);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first, so one successful comparison causes one upload and not one on
        // every later resume.
        if (isLivenessSuccess) {
            isLivenessSuccess = false;
            //活体对比成功，获取图片
            Bitmap bitmap = mLivenessCompareInfo.getFaceImage();

            // A subdirectory of the app cache holds the face image; it is created only when
            // missing.
            File file = new File(getCacheDir(), "mcpartner");
            if (!file.exists()) {
                file.mkdir();
            }
            File faceFile = new File(file, "faceCertification.jpg");

            try {
                FileOutputStream out = new FileOutputStream(faceFile);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Starts at quality 100; while the result is over 1024 KB it re-encodes at 90, 80,
                // … and stops after the pass at 10. For example, a 3 MB image at 100 that drops to
                // 1.5 MB at 90 and 0.9 MB at 80 stops at 80.
                int options = 90;
                int size = 1024;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//先以100%质量压缩，把压缩后的数据存放到bos中
                // Integer division truncates, so up to 1 MiB plus 1023 bytes still counts as small
                // enough.
                while (bos.toByteArray().length / 1024 > size) {    //循环判断如果压缩后图片是否大于1M,大于继续压缩
                    bos.reset();//重置bos即清空bos
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);//这里压缩options%，把压缩后的数据存放到bos中
                    if (options <= 10) {
                        break;
                    }
                    options -= 10;//每次都减少10
                }
                // The compressed bytes are decoded and re-encoded at quality 100, so the file on
                // disk is a fresh encoding, not the bytes measured in the loop.
                ByteArrayInputStream isBm = new ByteArrayInputStream(bos.toByteArray());//把压缩后的数据bos存放到ByteArrayInputStream中
                Bitmap resizeBmp = BitmapFactory.decodeStream(isBm, null, null);
                resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                // Only a failure to open the file is handled; it shows a toast and skips the
                // upload.
                toastShort("保存活体照失败！");
                return;
            }

            //上传文件
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), faceFile);
            new Request(context)
                    .url(Constants.service_1 + "shiming.do?action=getFaceLogin" +
                            "&merId=" + merId)
                    .post(fileBody)
                    .start(new Request.OnSuccessListener() {
                        @Override
                        public void onSuccess(Request request) {
                            JSONObject json = JSONObject.parseObject(request.getResult());
                            // A true "pass" moves on to the pay-password step; otherwise the
                            // server's "message" is shown in a dialog.
                            if (json.getBooleanValue("pass")) {
                                tiXianRequest();
                            } else {
                                new MyDialog.Builder(context).setMessage(json.getString("message")).setPositiveButton("确定", null).create().show();
                            }
                        }
                    });
        }
    }

    @Override
    protected void initView() {
        ll_choose_bank = findViewById(R.id.ll_choose_bank);
        iv_type = findViewById(R.id.iv_type);
        tv_bank = findViewById(R.id.tv_bank);
        et_amount = findViewById(R.id.et_amount);
        tv_yue = findViewById(R.id.tv_yue);
        tv_all_turnout = findViewById(R.id.tv_all_turnout);
        tv_tixian = findViewById(R.id.tv_tixian);
        tv_tip = findViewById(R.id.tv_tip);
        iv_activity = findViewById(R.id.iv_activity);

    }

    /**
     * Every clickable view routes to this activity's `onClick`; the listener on `iv_activity` is
     * replaced once `loadActivity` gets an image.
     */
    @Override
    protected void addListener() {
        ll_choose_bank.setOnClickListener(this);
        tv_all_turnout.setOnClickListener(this);
        tv_tixian.setOnClickListener(this);
        iv_activity.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("转出", "转出记录");

        // A missing extra leaves `yue` null, which the "withdraw all" button and `tiXian` both
        // read.
        yue = getIntent().getStringExtra("yue");
        tv_yue.setText(yue);

        // Tips load quietly, with no progress view and no failure dialog; `TipRequest` renders the
        // reply.
        new Request(context).url(Constants.service_1 + "notice.do?" +
                "action=getTips")
                .isNoProgress(true)
                .isNoTipDialog(true)
                .start(new TipRequest());

        // Both requests start at once without waiting for each other, so their replies may arrive
        // in either order.
        loadActivity();
        loadBankCard();
    }

    /**
     * 加载银行卡
     */
    private void loadBankCard() {
        // Walks the "data" card list and copies every card whose "state" is "1"; if several match,
        // the last one wins. Any parse error, including a card number shorter than four
        // characters, is caught here and leaves the previous selection as it was.
        new Request(context)
                .url(Constants.service_2 + "userApi/selectDepositCard?miUId=" + merId)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        try {
                            JSONObject json = JSON.parseObject(request.getResult());
                            JSONArray array = json.getJSONArray("data");
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                if ("1".equals(obj.getString("state"))) {
                                    username = obj.getString("cardholder");
                                    bankName = obj.getString("name");
                                    bankNumber = obj.getString("cardId");
                                    bankBranch = obj.getString("branch");

                                    // Shows only the last four digits: cardId "6222001234" with
                                    // name X becomes "X(1234)".
                                    String num = bankNumber.substring(bankNumber.length() - 4);
                                    iv_type.setImageResource(R.mipmap.y_img);
                                    tv_bank.setText(bankName + "(" + num + ")");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        System.out.println(request.getResult());
                    }
                });
    }

    /**
     * Asks for one image (page 1, size 1) tied to a fixed goods id and shows the first URL in
     * `iv_activity`. The request shows no progress and no error dialog.
     */
    private void loadActivity() {
        final String goodId = "G1805221004581004";
        new Request(context).url(Util.stringAdd(Constants.service_1, "appShare.do?action=getImgList&" +
                "page=1&size=1" +
                "&typeId=16" +
                "&goodId=", goodId))
                .isNoProgress(true)
                .isNoTipDialog(true)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        JSONObject json = JSONObject.parseObject(request.getResult());
                        // Nothing changes unless the numeric "code" is 200 and the list is
                        // non-empty.
                        if (json.getIntValue("code") == 200) {
                            JSONArray array = json.getJSONArray("data");

                            if (array.size() > 0) {
                                Glide.with(context).load(array.getString(0)).into(iv_activity);
                                // Replaces the listener from `addListener`; the activity's
                                // `onClick` has no branch for this view anyway.
                                iv_activity.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The link is read from the same response at click time;
                                        // when it is null or empty, a click does nothing.
                                        String url = json.getString("withdrawImg");
                                        if (url != null && !"".equals(url)) {//跳转
                                            Intent intent = new Intent(context, WebViewActivity.class);
                                            intent.putExtra("url", url);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_choose_bank:
                // The picker's answer arrives in `onActivityResult` under `REQUEST_CODE_CARD`.
                intent = new Intent(TiXianActivity.this, CardActivity.class);
                intent.putExtra("title", "选择银行卡");
                startActivityForResult(intent, REQUEST_CODE_CARD);
                break;
            case R.id.tv_all_turnout:
                // Fills the field with the full balance text and moves the cursor to its end.
                et_amount.setText(yue);
                et_amount.setSelection(yue.length());
                break;
            case R.id.tv_record:
                startActivity(new Intent(context, TiXianRecordActivity.class));
                break;
            case R.id.tv_tixian:
                // The keyboard is hidden before validation, so toasts and the pay-password popup
                // are not covered.
                hintKeyBoard();
                tiXian();
                break;
        }
    }

    /**
     * Hides the soft keyboard only when the input manager is active and a focused view with a
     * window token exists; otherwise it does nothing.
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * These values tell apart the replies from the card picker and from the liveness screen.
     */
    private static final int REQUEST_CODE_CARD = 1, REQUEST_CODE_LIVE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CARD) {
            // CardActivity signals a choice with result code 1 rather than RESULT_OK; any other
            // code keeps the current card.
            if (resultCode == 1) {
                username = data.getStringExtra("username");
                bankName = data.getStringExtra("bankName");
                bankNumber = data.getStringExtra("bankNumber");
                bankBranch = data.getStringExtra("bankBranch");

                // Same last-four display as `loadBankCard`, but here without a surrounding catch.
                String num = bankNumber.substring(bankNumber.length() - 4);
                iv_type.setImageResource(R.mipmap.y_img);
                tv_bank.setText(bankName + "(" + num + ")");
            }
        } else if (requestCode == REQUEST_CODE_LIVE) {
            if (resultCode == RESULT_OK) {
//                要提交到后台的活体照片
                 final File faceFile = getLiveFile();

                if (faceFile == null) {
                    ToastUtil.show("找不到文件");
                    return;
                }

                // `getImageBase64Content` shrinks the file in place before encoding it, and
                // returns null if reading fails.
                final String s = getImageBase64Content(faceFile);
                FormBody body = new FormBody.Builder().add("live_image", s).build();
                new Request(context)
                        .url(Constants.service_1 + "shiming.do?action=hcloudFaceLogin")
                        .post(body)
                        .start(new Request.OnSuccessListener() {
                            @Override
                            public void onSuccess(Request request) {
                                JSONObject json = JSONObject.parseObject(request.getResult());
                                String status = json.getString("status");
                                // The status is compared as the string "200"; a match goes on to
                                // the pay-password step, and anything else shows the server's
                                // "result" text.
                                if ("200".equals(status)) {
                                    tiXianRequest();
                                } else {
                                    new MyDialog.Builder(context).setMessage(json.getString("result")).setPositiveButton("确定", null).create().show();
                                }
                            }
                        });
            } else {
//                错误码：resultCode
                int resultCode1 = resultCode;
                // Any result other than RESULT_OK, including a cancel, is turned into a toast by
                // `showErrorMessage`.
                showErrorMessage(resultCode1);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: card fields, then empty amount, then
     * decimal places, then the numeric limits. Only after all of them pass does it ask the server
     * about liveness.
     */
    private void tiXian() {
        amount = et_amount.getText().toString().trim();
        if (username == null || "".equals(username)) {
            toastShort("请选择银行卡");
            return;
        }
        if (bankName == null || "".equals(bankName)) {
            toastShort("请选择银行卡");
            return;
        }
        if (bankNumber == null || "".equals(bankNumber)) {
            toastShort("请选择银行卡");
            return;
        }
        if (bankBranch == null || "".equals(bankBranch)) {
            toastShort("请选择银行卡");
            return;
        }
        if ("".equals(amount)) {
            toastShort("请输入提现金额！");
            return;
        }
        // The fraction part is counted with its dot: "12.34" gives ".34" (length 3) and passes,
        // while "12.345" gives ".345" (length 4) and is rejected.
        if (amount.contains(".")) {
            String p = amount.substring(amount.indexOf("."));
            if (p.length() > 3) {
                toastShort("金额小数位数不能超过两位！");
                return;
            }
        }

        try {
            double a = Double.parseDouble(amount);
            double y = Double.parseDouble(yue);
            // A zero balance is reported before the minimum check, so with a balance of 0 the user
            // sees the zero-balance message rather than the minimum.
            if (y == 0) {
                toastShort("当前钱包余额为0！");
                return;
            }
            if (a < 10) {
                toastShort("最低转出金额10元！");
                return;
            }
            // With a balance of "50" and an input of "60", the message reads "请输入50元以内的金额！".
            if (a > y) {
                toastShort("请输入" + yue + "元以内的金额！");
                return;
            }

        } catch (NumberFormatException e) {
            toastShort("输入金额不合法，请重新输入！");
            return;
        }

        //由服务端判断是否需要先进行活体验证
        new Request(context).url(Constants.service_1 + "shiming.do?action=getWithdrawDiscern" +
                "&merId=" + merId).start(new Request.OnSuccessListener() {
            @Override
            public void onSuccess(Request request) {
                JSONObject json = JSONObject.parseObject(request.getResult());
                // A "state" of "1" launches the liveness screen, whose reply arrives as
                // `REQUEST_CODE_LIVE`; any other value goes straight to the pay-password step.
                if ("1".equals(json.getString("state"))) {
//                 开始活体
                    Intent intent = new Intent(context, MotionLivenessActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LIVE);
                } else {
                    tiXianRequest();
                }
            }
        });
    }

    /**
     * Shows the pay-password popup; only when a password is entered does it build and post the
     * withdrawal. The card fields and `amount` are read when the password arrives, not when the
     * popup is created.
     */
    private void tiXianRequest() {
        final PayPassword payPassword = new PayPassword(activity);
        payPassword.setPayPasswordListener(new PayPassword.PayPasswordListener() {
            @Override
            public void payPassword(String pwd) {
                payPassword.dismissPopupWindow();

                //提现类型
                String mode = "";
                // The radio buttons are checked in order: t0 gives "1", t1 gives "0" and overrides
                // if also checked, and neither leaves an empty mode.
                if (((RadioButton) findViewById(R.id.t0)).isChecked()) {
                    mode = "1";
                }
                if (((RadioButton) findViewById(R.id.t1)).isChecked()) {
                    mode = "0";
                }
                FormBody body = new FormBody.Builder()
                        .add("merId", merId)//用户ID
                        .add("merName", username)//开户姓名
                        .add("bank", bankName)//开户银行
                        .add("bankAddress", bankBranch)//开户支行
                        .add("account", bankNumber)//银行账号
                        .add("amount", amount)//提现金额
                        .add("wdType", "Y")//提现扣费方
                        .add("wdMode", mode)//提现类型 1=T0 0=T1
                        .add("pwd", MD5Util.MD5Encode(pwd, "utf-8"))//支付密码
                        .build();
                new Request(context)
                        .post(body)
                        .url(Constants.service_1 + "user.do?action=addWithdraw")
                        .start(new TixianRequest());
            }
        });
    }

    /**
     * Returns the first entry in the result folder whose text after the last dot is exactly "jpg"
     * (case-sensitive). Names such as ".jpg", with the dot at index 0, are skipped, and null means
     * no folder or no match. `listFiles` has no fixed order, so with several matches the one
     * chosen is not defined.
     */
    private File getLiveFile() {
        File file = new File(MotionLivenessActivity.RESULT_PATH);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    int i = name.lastIndexOf('.');
                    if (i > 0) {
                        if (name.substring(i + 1).equals("jpg"))
                            return f;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps liveness result codes to string resources; codes 8, 17 and 18 share one licence
     * message. Code 0 is also Activity.RESULT_CANCELED, so backing out shows the cancel text, and
     * any code not listed (for example 1 or 13) falls back to "认证失败".
     */
    private void showErrorMessage(int code) {
        int resId = -1;
        switch (code) {
            case 0:
                resId = R.string.txt_error_canceled;
                break;
            case 2:
                resId = R.string.txt_error_permission;
                break;
            case 3:
                resId = R.string.txt_error_camera;
                break;
            case 4:
                resId = R.string.txt_error_license_not_found;
                break;
            case 5:
                resId = R.string.txt_error_state;
                break;
            case 6:
                resId = R.string.txt_error_license_expire;
                break;
            case 7:
                resId = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                resId = R.string.txt_error_license;
                break;
            case 9:
                resId = R.string.txt_error_timeout;
                break;
            case 10:
                resId = R.string.txt_error_model;
                break;
            case 11:
                resId = R.string.txt_error_model_not_found;
                break;
            case 12:
                resId = R.string.error_api_key_secret;
                break;
            case 14:
                resId = R.string.error_server;
                break;
            case 15:
                resId = R.string.txt_error_action_fail;
                break;
            case 16:
                resId = R.string.txt_error_action_over;
                break;
            case 19:
                resId = R.string.txt_error_face_cover_detecting;
                break;
            case 20:
                resId = R.string.txt_error_server_timeout;
                break;
            case 21:
                resId = R.string.invalid_arguments;
                break;
        }

        if (resId > -1)
            ToastUtil.show(getString(resId));
        else
            ToastUtil.show("认证失败");
    }

    /**
     * Builds the tip text as a "温馨提示：" header followed by each entry on its own line; an empty
     * list shows only the header, and a parse failure leaves the tip view unchanged.
     */
    private class TipRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            try {
                JSONObject json = JSONObject.parseObject(request.getResult());
                JSONArray array = json.getJSONArray("data");
                StringBuffer sb = new StringBuffer();
                sb.append("温馨提示：\n");
                for (int i = 0; i < array.size(); i++) {
                    sb.append(array.getString(i) + "\n");
                }
                tv_tip.setText(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Success is detected by the substring "成功" in "result". On success it clears the amount,
     * opens the withdrawal records and closes this screen; otherwise it shows the text in a dialog
     * and leaves the input in place.
     */
    private class TixianRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject json = JSONObject.parseObject(request.getResult());

            if (json.getString("result").contains("成功")) {
                et_amount.setText("");
                toastLong(json.getString("result"));
                Intent intent = new Intent(context, TiXianRecordActivity.class);
                startActivity(intent);
                finish();
            } else {
                MyDialog.Builder b = new MyDialog.Builder(context);
                b.setMessage(json.getString("result"));
                b.setPositiveButton("确定", null);
                b.create().show();
            }
        }
    }


    private void faceCertification() {
        AuthEngine engine = new AuthEngine();
        CommonParam param = new CommonParam();
        param.setContext(context);
        param.setAppKey("YOUR_APP_KEY");
        param.setSecretKey("YOUR_SECRET_KEY");
        param.setTraceId("414729017128648704");
        LivenessOperation operation = new LivenessOperation();
        operation.setSaveActionImage(false);
        engine.faceLogin(param, operation, this);
    }

    @Override
    public void notifyEngineError(int errorCode, String errorMessage, String extra) {
        // Engine errors are only shown to the user; the liveness flag is not touched.
        new MyDialog.Builder(context).setMessage(errorMessage).setPositiveButton("确定", null).create().show();
    }

    @Override
    public void notifyLivenessCompareResult(int errorCode, String errorMessage, String traceId, String extra, LivenessCompareInfo livenessCompareInfo) {
        // Stores the comparison info and sets the flag only for the SUCCESS code; the upload
        // itself is left to `onResume`, which checks the flag.
        mLivenessCompareInfo = livenessCompareInfo;
        isLivenessSuccess = (errorCode == ErrorCode.SUCCESS.getCode().intValue());

        if (!isLivenessSuccess) {
            new MyDialog.Builder(context).setMessage(errorMessage).setPositiveButton("确定", null).create().show();
        }
    }

    @Override
    public void notifyIDCardFrontResult(int errorCode, String errorMessage, String traceId, String extra, IDCardFrontInfo idCardFrontInfo) {

    }

    @Override
    public void notifyIDCardBackResult(int errorCode, String errorMessage, String traceId, String extra, IDCardBackInfo idCardBackInfo) {

    }

    @Override
    public void notifyIDCardModifyResult(int errorCode, String errorMessage, String traceId, String where, NewIDCardInFo newIDCardInFo) {

    }


    /**
     * Shrinks the file in place with `sizeCompress`, then reads the whole result and returns it
     * Base64-encoded. Any exception gives null.
     */
    public String getImageBase64Content(File file) {
        sizeCompress(file);
        try {
            InputStream inputStream = new FileInputStream(file);
            // The buffer is sized from the file after compression, since `sizeCompress` may have
            // rewritten it.
            byte[] data = new byte[(int) file.length()];
            // `read` may return fewer bytes than asked for, so the loop advances by each count.
            // For a 300,000-byte file, a first read of 65,536 leaves 234,464 bytes still to fill;
            // a negative count means end of file and stops early.
            for (int toRead = 0, hasRead; toRead < data.length; toRead += hasRead) {
                if ((hasRead = inputStream.read(data, toRead, data.length - toRead)) < 0)
                    break;
            }
            inputStream.close();
            return Base64.encode(data);
        } catch (Exception e) {
        }
        return null;
    }

    private void compressBitmap(File file) {
        if (!file.exists()) {
            return;
        }
        Bitmap imageSource = BitmapFactory.decodeFile(file.getPath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        System.out.println("file.length() = " + file.length());
        while (file.length() > 1024 * 1024) {
            System.out.println("file.length() = " + file.length());
            imageSource.compress(Bitmap.CompressFormat.JPEG, 50, baos);  //质量压缩方法
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("file.length() = " + file.length());
    }


    /**
     * While the file is over 1 MiB, it redraws the original bitmap at 1/i of each side and
     * overwrites the file with a JPEG at quality 100, raising i by 8 each pass. Each pass scales
     * from the original decode, not from the previous result: 4000×3000 becomes 500×375, then
     * 250×187.
     */
    public static void sizeCompress(File f1) {
        Bitmap bitmap1 = BitmapFactory.decodeFile(f1.getPath());
        int i = 8;
        System.out.println("file.length() = " + f1.length());
        // Files already at or under 1 MiB are left untouched, though the bitmap is still decoded
        // above.
        while (f1.length() > 1024 * 1024) { // 1M以上再进行压缩

            //缩小为原来的1/i
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap1.getWidth() / i,
                    bitmap1.getHeight() / i, Bitmap.Config.ARGB_8888); //创建画板
            Canvas c = new Canvas(scaledBitmap);
            // A null source rectangle draws the whole bitmap, squeezed into the smaller target.
            c.drawBitmap(bitmap1, null, new Rect(0, 0, bitmap1.getWidth() / i, bitmap1.getHeight() / i), null);//画板开始画图
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileOutputStream fos = new FileOutputStream(f1);
                try {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  //质量压缩方法，
                    fos.write(baos.toByteArray());  //写入文件
                    fos.flush();
                    System.out.println("baos.toByteArray().length = " + baos.toByteArray().length);
                } finally {
                    fos.close();
                }
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The next pass shrinks harder (1/16, then 1/24, …) because the loop measures the file
            // again each time.
            i += 8;
        }

    }

}
