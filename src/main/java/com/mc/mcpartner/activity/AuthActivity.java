/*
 * Runs identity verification through an SDK AuthEngine and then asks the server for the
 * verification outcome. startAuth configures and starts the engine with this activity as the
 * callback. The notify callbacks store each step's info and a success flag. onResume redraws the
 * card images, name and id number from those flags, and shows "提交审核" on the button only when the
 * front, back and liveness steps all succeeded. onClick branches on that button text. submit
 * fetches the merchant's verification record, and onSuccess caches its state, name and id number
 * in preferences, closing the screen only when the state is "T". A link in the hint text opens a
 * manual review screen.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.inf.AuthEngine;

import java.util.HashSet;
import java.util.Set;

/**
 * 实名认证
 */
public class AuthActivity extends BaseActivity implements ZQEngineCallback, Request.OnSuccessListener {

    private TextView tv_auth;
    private ImageView iv_front;
    private ImageView iv_back;
    private TextView tv_name;
    private TextView tv_idCard;

    /**
     * Info from the latest SDK callbacks; onResume reads each one only when its matching flag is
     * true, because a failed step may leave it unusable.
     */
    private IDCardFrontInfo mIdCardFrontInfo;
    private IDCardBackInfo mIDCardBackInfo;
    private NewIDCardInFo mNewIDCardInFo;
    private LivenessCompareInfo mLivenessCompareInfo;

    /**
     * Each flag is set from its callback's code and is true only for ErrorCode.SUCCESS. A later
     * failing callback resets it to false. isIdCardModifySuccess does not count toward the submit
     * condition.
     */
    private boolean isIdCardFrontSuccess;
    private boolean isIdCardBackSuccess;
    private boolean isIdCardModifySuccess;
    private boolean isLivenessSuccess;
    private TextView tv_toPeople;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auth);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button text doubles as state: onClick compares against this exact string to choose
        // between submitting and restarting the SDK flow.
        if (isIdCardFrontSuccess && isIdCardBackSuccess && isLivenessSuccess) {
            tv_auth.setText("提交审核");
        } else {
            tv_auth.setText("立即实名");
        }
        if (isIdCardFrontSuccess) {
            iv_front.setImageBitmap(mIdCardFrontInfo.getCardImage());
            tv_name.setText(mIdCardFrontInfo.getName());
            tv_idCard.setText(mIdCardFrontInfo.getIdNo());
        }
        if (isIdCardBackSuccess) {
            iv_back.setImageBitmap(mIDCardBackInfo.getCardImage());
        }
        // Runs after the front-side block, so a successfully modified name replaces the name read
        // from the card.
        if (isIdCardModifySuccess) {
            tv_name.setText(mNewIDCardInFo.getNewName());
        }
    }

    @Override
    protected void initView() {
        iv_front = findViewById(R.id.iv_front);
        iv_back = findViewById(R.id.iv_back);
        tv_name = findViewById(R.id.tv_name);
        tv_idCard = findViewById(R.id.tv_idCard);
        tv_auth = findViewById(R.id.tv_auth);
        tv_toPeople = findViewById(R.id.tv_toPeople);
    }

    @Override
    protected void addListener() {
        tv_auth.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("实名认证", "重新认证");

        toPeople();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_auth:
                // Matches the displayed text, so the string here must stay identical to the one
                // set in onResume.
                if ("提交审核".equals(tv_auth.getText().toString())) {
                    submit();
                } else {
                    startAuth();
                }
                break;
            case R.id.tv_record:
                startAuth();
                break;
        }
    }

    private void toPeople() {
        tv_toPeople.setText("2.若识别认证多次失败，请转");

        // The clickable span covers the whole appended text. LinkMovementMethod is set after
        // appending so that taps on the span reach ClickableSpan.onClick.
        SpannableString ss=new SpannableString("人工审核。");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AuthenActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the theme color with an underline, on top of the default link
                // styling.
                ds.setColor(getResources().getColor(R.color.themeColor));
                ds.setUnderlineText(true);
            }
        }, 0, ss.length(), 33);

        tv_toPeople.append(ss);
        tv_toPeople.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void submit() {
        Request request = new Request(context);
        // A GET request keyed only by merId; the result comes back in onSuccess below.
        request.url(Constants.service_1 + "shiming.do?action=getUserShiMing&merId=" + merId);
        request.start(this);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject resultObject = JSONObject.parseObject(request.getResult());

        // Values are cached before the state is checked, so a failed result also overwrites the
        // stored name and id number.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("isRealName", resultObject.getString("state"));
        editor.putString("nickname", resultObject.getString("name"));
        editor.putString("idCard", resultObject.getString("idCard"));
        editor.apply();

        // Only the exact state "T" counts as passed. Any other value, including a missing one,
        // shows a retry dialog that leaves the screen open.
        if ("T".equals(resultObject.getString("state"))) {
            MyDialog.Builder mb = new MyDialog.Builder(context);
            mb.setMessage("实名已通过！");
            mb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            mb.setCancelable(false);
            mb.create().show();

        } else {
            MyDialog.Builder mb = new MyDialog.Builder(context);
            mb.setMessage("实名未通过，请重新实名！");
            mb.setPositiveButton("确定", null);
            mb.create().show();
        }
    }

    /**
     * A new engine and parameters are built on each call, so every restart runs the full card and
     * liveness flow again.
     */
    private void startAuth() {
        AuthEngine authEngine = new AuthEngine();
        CommonParam commonParam = new CommonParam();
        commonParam.setContext(context);
        commonParam.setAppKey("YOUR_APP_KEY");
        commonParam.setSecretKey("YOUR_SECRET_KEY");
        commonParam.setTraceId("414729017128648704");    //唯一标识
        // The server notify URL carries merId, so the later getUserShiMing query for the same
        // merId can return this run's outcome.
        commonParam.setNotifyUrl(Constants.service_1 + "shiming.do?action=getZqznAPI" +
                "&merId=" + merId);
        commonParam.setNeedUserGuide(true);         //true代表有引导页

        IDCardOperation idCardOperation = new IDCardOperation();
        idCardOperation.setMode(51);

        LivenessOperation livenessOperation = new LivenessOperation();
        // The action count and the action ids are passed to the SDK exactly as written.
        livenessOperation.setActionNum(3);
        Set<Integer> set = new HashSet<Integer>();
        set.add(0);
        set.add(1);
        set.add(6);
        livenessOperation.setActions(set);
        livenessOperation.setSaveActionImage(false);

        // Results arrive through the notify methods below, with this activity as the callback.
        authEngine.startAuth(commonParam, true, idCardOperation, livenessOperation, this);
    }


    @Override
    public void notifyEngineError(int code, String errorMsg, String errorDetail) {
        // An engine error only shows its message; none of the success flags change, so the button
        // keeps its previous text.
        new MyDialog.Builder(context)
                .setMessage(errorMsg)
                .setPositiveButton("确定", null)
                .create().show();
    }

    @Override
    public void notifyIDCardFrontResult(int code, String errorMsg, String errorDetail, String zqOrderId, IDCardFrontInfo idCardFrontInfo) {
        mIdCardFrontInfo = idCardFrontInfo;
        // The info is stored even when the step fails; the flag alone decides whether onResume
        // uses it.
        isIdCardFrontSuccess = code == ErrorCode.SUCCESS.getCode();
    }

    @Override
    public void notifyIDCardBackResult(int code, String errorMsg, String errorDetail, String zqOrderId, IDCardBackInfo idCardBackInfo) {
        mIDCardBackInfo = idCardBackInfo;
        isIdCardBackSuccess = code == ErrorCode.SUCCESS.getCode();
    }

    @Override
    public void notifyIDCardModifyResult(int code, String errorMsg, String errorDetail, String zqOrderId, NewIDCardInFo newIDCardInFo) {
        mNewIDCardInFo = newIDCardInFo;
        isIdCardModifySuccess = code == ErrorCode.SUCCESS.getCode();
    }

    @Override
    public void notifyLivenessCompareResult(int code, String errorMsg, String errorDetail, String zqOrderId, LivenessCompareInfo livenessCompareInfo) {
        mLivenessCompareInfo = livenessCompareInfo;
        isLivenessSuccess = code == ErrorCode.SUCCESS.getCode();
    }
}
