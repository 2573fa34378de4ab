/*
 * Shows the current user's referrer. The presenter built in initPresenter fetches the data and
 * reports back through showLoading, hideLoading, onFail and onSuccess. onSuccess keeps the parsed
 * reply in jsonObject and fills the avatar, name, masked phone and two identity labels. call()
 * later reads the unmasked phone from that same object. The unprefixed view fields and the
 * addWx/call click handlers are wired by RefereesActivity_ViewBinding.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.contract.RefereesContract;
import com.mc.mcpartner.presenter.RefereesPresenter;
import com.mc.mcpartner.util.FormatUtil;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.CircleImageView;
import com.mc.mcpartner.view.LoadingDialog;
import com.mc.mcpartner.view.MyDialog;

public class RefereesActivity extends BaseActivity implements RefereesContract.View {
    /**
     * Not private, because RefereesActivity_ViewBinding assigns these fields directly.
     */
    CircleImageView iv_head;
    TextView tv_name;
    TextView tv_phone;
    TextView tv_zftIdentity;
    TextView tv_hkIdentity;
    private RefereesPresenter refereesPresenter;
    private LoadingDialog loadingDialog;
    /**
     * Stays null until onSuccess runs; call() checks this and toasts a failure instead of dialing.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_referees);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPresenter() {
        refereesPresenter = new RefereesPresenter(this);
    }

    @Override
    protected void initData() {
        setTitle("推荐人");
        // Created before getData, because showLoading and hideLoading use this dialog.
        loadingDialog = new LoadingDialog(context);
        refereesPresenter.getData();
    }

    public void addWx() {
        // Opens the launcher screen of the app with package com.tencent.mm.
        startActivity(getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
    }

    public void call() {
        if (jsonObject == null) {
            ToastUtil.show("拨号失败");
            return;
        }
        String phone = jsonObject.getString("phone");
        // Uses the full number from the reply, not the masked text shown in tv_phone.
        if (FormatUtil.isNotPhone(phone)) {
            ToastUtil.show("拨号失败");
            return;
        }
        MyDialog.Builder builder = new MyDialog.Builder(context);
        builder.setMessage("拨打电话：" + phone);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call, so no call permission is involved.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show("拨号失败");
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
        // When the dialog reports dismissal, the presenter is asked to cancel its request.
        loadingDialog.setOnDismissListener(new LoadingDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                refereesPresenter.cancel();
            }
        });
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void onFail(String error) {
        ToastUtil.show(error);
    }

    @Override
    public void onSuccess(String respond) {
        jsonObject = JSONObject.parseObject(respond);
        iv_head.setImageUrl(jsonObject.getString("image"), R.mipmap.touxiang);
        tv_name.setText(jsonObject.getString("name"));
        // Codes "0", "1" and "2" each map to a label. Any other value leaves the label as it was.
        switch (jsonObject.getString("QPOS")) {
            case "0":
                tv_zftIdentity.setText("小pos普通用户");
                break;
            case "1":
                tv_zftIdentity.setText("小pos伙伴");
                break;
            case "2":
                tv_zftIdentity.setText("小pos代理");
                break;
        }
        switch (jsonObject.getString("POS")) {
            case "0":
                tv_hkIdentity.setText("大pos普通用户");
                break;
            case "1":
                tv_hkIdentity.setText("大pos伙伴");
                break;
            case "2":
                tv_hkIdentity.setText("大pos代理");
                break;
        }
        // Masks the middle of the number. "13812345678" becomes "138" + "****" + "5678" =
        // "138****5678". A 7-character "1234567" becomes "123****4567". Shorter numbers are shown
        // unmasked, and a null or empty number leaves tv_phone unchanged.
        String phone = jsonObject.getString("phone");
        if (phone != null && !"".equals(phone)) {
            if (phone.length() >= 7) {
                phone = phone.substring(0, 3) +
                        "****" +
                        phone.substring(phone.length() - 4);
            }
            tv_phone.setText(phone);
        }
    }
}
