/*
 * Feedback screen built as the View side of FeedbackContract: the bound submit button calls the
 * presenter's submit(). The methods it exposes let the presenter read the trimmed text, show or
 * hide a loading dialog, and report the outcome. onSuccess reads the JSON reply's "success" field
 * and shows either a thank-you note or a failure notice in a dialog.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.contract.FeedbackContract;
import com.mc.mcpartner.presenter.FeedbackPresenter;
import com.mc.mcpartner.view.LoadingDialog;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.ShapeEditText;

import butterknife.BindView;
import butterknife.OnClick;

public class FeedbackActivity extends BaseActivity implements FeedbackContract.View {

    /**
     * Filled in by FeedbackActivity_ViewBinding from the view with id et_feedback.
     */
    @BindView(R.id.et_feedback)
    ShapeEditText et_feedback;

    private FeedbackPresenter feedbackPresenter;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPresenter() {
        // The presenter gets this activity as its FeedbackContract.View.
        feedbackPresenter = new FeedbackPresenter(this);
    }

    @Override
    protected void initData() {
        setTitle("意见反馈");
        // The dialog exists only after initData, so showLoading or hideLoading called before then
        // would find it null.
        loadingDialog = new LoadingDialog(context);
    }

    @OnClick({R.id.tv_submit})
    public void submit(){
        feedbackPresenter.submit();
    }

    @Override
    public String getFeedback() {
        // Trimmed, so input made only of whitespace comes back as an empty string.
        return et_feedback.getText().toString().trim();
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void onFail(String msg) {
        new MyDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .create().show();
    }

    @Override
    public void onSuccess(String result) {
        // The failure text stays unless the reply's "success" field reads exactly "true".
        String msg = "提交失败！";
        JSONObject resultJson = JSONObject.parseObject(result);
        String success = resultJson.getString("success");
        // Comparing against the literal works when the key is missing, since getString then
        // returns null and equals gives false.
        if ("true".equals(success)) {
            msg = new StringBuffer("提交成功！\n")
                    .append("感谢您提出的宝贵意见。\n")
                    .append("温馨提示：\n")
                    .append("1.抱歉我们还不能对您的建议进行逐一回复；\n")
                    .append("2.我们会将您的意见和建议进行分析并优化我们的产品，让您的使用更加舒心，再次感谢您对示例应用的支持。").toString();

            // The input is cleared only on success, so after a failure the user can resend the
            // same text.
            et_feedback.setText("");
        }
        new MyDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .create().show();
    }
}
