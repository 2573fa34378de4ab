/*
 * Renders the signed-in user's account screen from values cached in the shared preferences `sp`,
 * and sends each tapped row to another activity or web page through one `onClick` switch.
 * Pull-to-refresh calls `getData`, which writes the server's user info into `sp` and then calls
 * `initData` to redraw. `onResume`, the "OwnFragment" message event and the "RlState" broadcast
 * receiver redraw from `sp` without a network call. The avatar change runs as a chain: tap the
 * avatar to open a popup, then camera (request 1) or gallery (request 2), then crop (request 3),
 * then `upLoadHeadImg`, then `UploadRequest`, then `HeadRequest`. The receiver is registered in
 * `initData` and released in `onDestroyView`.
 */
package com.mc.mcpartner.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.AddressActivity;
import com.mc.mcpartner.activity.CardActivity;
import com.mc.mcpartner.activity.ElectronicCouponsActivity;
import com.mc.mcpartner.activity.FeedbackActivity;
import com.mc.mcpartner.activity.KefuCenterActivity;
import com.mc.mcpartner.activity.MibiOptionActivity;
import com.mc.mcpartner.activity.MyJifenActivity;
import com.mc.mcpartner.activity.MyMachinesActivity;
import com.mc.mcpartner.activity.MyOrdersActivity;
import com.mc.mcpartner.activity.NewAuthActivity;
import com.mc.mcpartner.activity.NotificationActivity;
import com.mc.mcpartner.activity.RefereesActivity;
import com.mc.mcpartner.activity.SettingActivity;
import com.mc.mcpartner.activity.ShareWebViewActivity;
import com.mc.mcpartner.activity.SignDetailActivity;
import com.mc.mcpartner.activity.SureIncomeActivity;
import com.mc.mcpartner.activity.WalletActivity;
import com.mc.mcpartner.activity.WebViewActivity;
import com.mc.mcpartner.enums.Web;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MessageEvent;
import com.mc.mcpartner.util.MibiUtil;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.view.CircleImageView;
import com.mc.mcpartner.view.MyScrollView;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class OwnFragment extends BaseFragment implements MyScrollView.OnScrollChangedListener{

    private TextView tv_qianbao;
    private TextView tv_credit;
    private TextView tv_username;
    private TextView tv_phone;
    private LinearLayout ll_monthBenefit;
    private LinearLayout ll_electronicCoupons;
    private LinearLayout ll_referees;
    private LinearLayout ll_feedback;
    private LinearLayout ll_user_manual;
    private LinearLayout ll_push;
    private LinearLayout ll_order;
    private LinearLayout ll_authorization;
    private LinearLayout layout_llk;
    private LinearLayout layout_dfk;
    private LinearLayout layout_dfh;
    private LinearLayout layout_dsh;
    private LinearLayout layout_allorder;
    private LinearLayout layout_wdjj;
    private LinearLayout layout_dzgl;
    private TextView sign_text;
    private LinearLayout checkin_layout;
    private LinearLayout layout_setting;
    private LinearLayout layout_wallet;
    private CircleImageView touxiang_img;
    private LinearLayout layout_kgl;
    private LinearLayout layout_lxkf;
    private LinearLayout layout_friend_credit;
    private ImageView level_img;
    private ImageView iv_notify;
    /**
     * Last credit value read from `sp`, kept as text and shown with the "积分" suffix.
     */
    private String credit;
    private TextView mibi_text;
    private LinearLayout mibi_layout;
    /**
     * Coin total as text; it starts at "0" until a preferences read replaces it.
     */
    private String micoin = "0";
    private TextView update_text;
    private LinearLayout layout_daili;
    private ImageView level_gz_img;
    /**
     * Path returned by the image upload. `UploadRequest` writes it and `HeadRequest` reads it, so
     * it must be set before the second request finishes.
     */
    private String headImgSrc;
    /**
     * Null means no receiver is registered. `initData` registers only while it is null, and
     * `onDestroyView` resets it so a recreated view registers again.
     */
    private RlStateReceiver receiver;
    private String name;
    /**
     * Phone number is read only in `initData`. The other redraw paths reuse it to build the
     * fallback name "用户" + phone.
     */
    private String phone;
    private String isRealName;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyScrollView myScrollView;

    /**
     * Created anew on each avatar tap. The photo, gallery and cancel cases in `onClick` dismiss
     * it, and those buttons exist only inside this popup.
     */
    private BasePopupWindow popupWindow;
    // 照片选择相关
    private Uri fileUri;
    /**
     * Crop output file, set in `setCut` and checked before upload on request 3. `fileUri` above it
     * holds the camera output that request 1 hands to the cropper.
     */
    private File file;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setContentView(R.layout.fragment_own);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Redraws from `sp` each time the fragment resumes, so values saved while another screen was
     * open appear on return. Only real-name status "T" keeps the nickname. For "S" or any other
     * value, the name is replaced by "用户" + phone. For example, nickname "Li" with status "S"
     * shows "用户" + phone and "审核中".
     */
    @Override
    public void onResume() {
        super.onResume();
        name = sp.getString("nickname", "");
        isRealName = sp.getString("isRealName", "");
        micoin = sp.getString("micoin","0");
        if ("".equals(name)) {
            name = "用户" + phone;
        }
        tv_username.setText(name);
        if ("S".equals(isRealName)) {
            tv_phone.setText("审核中");
            tv_username.setText("用户" + phone);
        } else if ("T".equals(isRealName)) {
            tv_phone.setText("已实名");
        } else {
            tv_phone.setText("未实名");
            tv_username.setText("用户" + phone);
        }

        credit = sp.getString("credit", "0");
        tv_credit.setText(credit + "积分");
        String balance = sp.getString("balance", "0");
        tv_qianbao.setText(balance + "元");
        mibi_text.setText(micoin+"币");
        String haveUpdate = sp.getString("haveUpdate", "");
        if ("1".equals(haveUpdate)) {
            update_text.setVisibility(View.VISIBLE);
        } else {
            update_text.setVisibility(View.GONE);
        }
        // Each resume broadcasts the "MallFragment" message to any subscriber that handles it.
        EventBus.getDefault().post(new MessageEvent("MallFragment"));
    }

    /**
     * Same redraw as `onResume`, but only for the "OwnFragment" message. It also leaves the credit
     * and coin text unchanged.
     */
    @Override
    public void getMessageEvent(MessageEvent event) {
        super.getMessageEvent(event);
        String message = event.getMessage();
        if ("OwnFragment".equals(message)) {
            name = sp.getString("nickname", "");
            isRealName = sp.getString("isRealName", "");
            if ("".equals(name)) {
                name = "用户" + phone;
            }
            tv_username.setText(name);
            if ("S".equals(isRealName)) {
                tv_phone.setText("审核中");
                tv_username.setText("用户" + phone);
            } else if ("T".equals(isRealName)) {
                tv_phone.setText("已实名");
            } else {
                tv_phone.setText("未实名");
                tv_username.setText("用户" + phone);
            }
            String balance = sp.getString("balance", "0");
            tv_qianbao.setText(balance + "元");
            String haveUpdate = sp.getString("haveUpdate", "");
            if ("1".equals(haveUpdate)) {
                update_text.setVisibility(View.VISIBLE);
            } else {
                update_text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds views and sets up pull-to-refresh.
     */
    @Override
    protected void initView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        myScrollView = findViewById(R.id.myScrollView);
        tv_qianbao = findViewById(R.id.tv_qianbao);
        iv_notify = findViewById(R.id.iv_notify);
        tv_credit = findViewById(R.id.tv_credit);
        update_text = findViewById(R.id.update_text);
        sign_text = findViewById(R.id.sign_text);
        tv_username = findViewById(R.id.tv_username);
        tv_phone = findViewById(R.id.tv_phone);
        touxiang_img = findViewById(R.id.touxiang_img);
        level_img = findViewById(R.id.level_img);
        layout_dfk = findViewById(R.id.layout_dfk);
        layout_dfh = findViewById(R.id.layout_dfh);
        layout_dsh = findViewById(R.id.layout_dsh);
        layout_allorder = findViewById(R.id.layout_allorder);
        layout_dzgl = findViewById(R.id.layout_dzgl);
        layout_kgl = findViewById(R.id.layout_kgl);
        layout_wdjj = findViewById(R.id.layout_wdjj);
        layout_lxkf = findViewById(R.id.layout_lxkf);
        checkin_layout = findViewById(R.id.checkin_layout);
        layout_setting = findViewById(R.id.layout_setting);
        layout_wallet = findViewById(R.id.layout_wallet);
        layout_friend_credit = findViewById(R.id.layout_friend_credit);
        mibi_layout = findViewById(R.id.mibi_layout);
        mibi_text = findViewById(R.id.mibi_text);
        layout_daili = findViewById(R.id.layout_daili);
        level_gz_img = findViewById(R.id.level_gz_img);
        layout_llk = findViewById(R.id.layout_llk);
        ll_monthBenefit = findViewById(R.id.ll_monthBenefit);
        ll_referees = findViewById(R.id.ll_referees);
        ll_feedback = findViewById(R.id.ll_feedback);
        ll_user_manual = findViewById(R.id.ll_user_manual);
        ll_push = findViewById(R.id.ll_push);
        ll_order = findViewById(R.id.ll_order);
        ll_authorization = findViewById(R.id.ll_authorization);
        ll_electronicCoupons = findViewById(R.id.ll_electronicCoupons);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeColor1, R.color.swipeColor2, R.color
                .swipeColor3, R.color.swipeColor4, R.color.swipeColor5);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared as soon as `getData` returns; the fetched data is applied
                // later in the request's success callback.
                getData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Every clickable row, and the popup buttons added later, use this fragment as the listener,
     * so all taps meet in `onClick`.
     */
    @Override
    protected void addListener() {
        iv_notify.setOnClickListener(this);
        tv_username.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        touxiang_img.setOnClickListener(this);
        layout_dfk.setOnClickListener(this);
        layout_dfh.setOnClickListener(this);
        layout_dsh.setOnClickListener(this);
        layout_allorder.setOnClickListener(this);
        layout_dzgl.setOnClickListener(this);
        layout_kgl.setOnClickListener(this);
        layout_wdjj.setOnClickListener(this);
        layout_lxkf.setOnClickListener(this);
        checkin_layout.setOnClickListener(this);
        layout_setting.setOnClickListener(this);
        layout_wallet.setOnClickListener(this);
        layout_friend_credit.setOnClickListener(this);
        mibi_layout.setOnClickListener(this);
        layout_daili.setOnClickListener(this);
        myScrollView.setOnScrollChangedListener(this);
        layout_llk.setOnClickListener(this);
        ll_monthBenefit.setOnClickListener(this);
        ll_referees.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_user_manual.setOnClickListener(this);
        ll_push.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_authorization.setOnClickListener(this);
        ll_electronicCoupons.setOnClickListener(this);
    }

    /**
     * Full render from `sp`, including the avatar URL and the phone number. It runs once when the
     * view is set up and again after each successful `getData`.
     */
    @Override
    protected void initData() {
        String head = sp.getString("headImgSrc", "");
        touxiang_img.setImageUrl(head);
        credit = sp.getString("credit", "0");
        tv_credit.setText(credit + "积分");
        micoin = sp.getString("micoin", "0");
        mibi_text.setText(micoin + "币");
        name = sp.getString("nickname", "");
        isRealName = sp.getString("isRealName", "");
        phone = sp.getString("phoneNum", "");
        String balance = sp.getString("balance", "0");
        tv_qianbao.setText(balance + "元");
        if ("".equals(name)) {
            name = "用户" + phone;
        }
        tv_username.setText(name);
        if ("S".equals(isRealName)) {
            tv_phone.setText("审核中");
            tv_username.setText("用户" + phone);
        } else if ("T".equals(isRealName)) {
            tv_phone.setText("已实名");
        } else {
            tv_phone.setText("未实名");
            tv_username.setText("用户" + phone);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("RlState");
        // initData runs again on every refresh; register the receiver only once
        if (receiver == null) {
            receiver = new RlStateReceiver();
            getActivity().registerReceiver(receiver, filter);
        }

        // 代理分享码是否显示
        String identity = sp.getString("identity", "");
        String startSalesman = sp.getString("startSalesman", "");
        // Shows the agent share code and web order rows only when identity is "2" and
        // startSalesman is "0". No branch hides them, so once shown they stay visible for the life
        // of the view.
        if ("2".equals(identity) && "0".equals(startSalesman)) {
            layout_daili.setVisibility(View.VISIBLE);
            ll_order.setVisibility(View.VISIBLE);
        }
        setLevel();

    }

    /**
     * Fetches user info without a progress or tip dialog. On code 200 it copies the server fields
     * into `sp` under local keys; for example, "smStat" becomes "isRealName" and "name" becomes
     * "nickname". It then redraws through `initData`. Other codes show the server's "msg" as a
     * toast.
     */
    public void getData() {
        Request request = new Request(context);
        request.url(Util.stringAdd(Constants.service_6, "/user/getUserInfo"))
                .isNoProgress(true)
                .isNoTipDialog(true)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                            if (jsonObject.getIntValue("code") == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                SharedPreferences.Editor editor = OwnFragment.this.sp.edit();
                                editor.putString("idCard", jsonObject1.getString("idCard"));
                                editor.putString("isRealName", jsonObject1.getString("smStat"));
                                editor.putString("nickname", jsonObject1.getString("name"));
                                editor.putString("balance", jsonObject1.getString("balance"));
                                editor.putString("credit", jsonObject1.getString("credit"));
                                // The three coin counts are scaled by different `MibiUtil`
                                // factors. For example, a server "micion" of "3" is stored as 3 ×
                                // `QPOSMibi`. If any count is missing or not numeric, `parseInt`
                                // throws, `apply` is never reached, and none of the earlier puts
                                // are saved.
                                editor.putString("micoin", "" + Integer.parseInt(jsonObject1.getString("micion")) * MibiUtil.QPOSMibi);
                                editor.putString("level", jsonObject1.getString("level"));
                                editor.putString("level_POS", jsonObject1.getString("level_POS"));
                                editor.putString("level_HPOS", jsonObject1.getString("level_HPOS"));
                                editor.putString("identifying", jsonObject1.getString("identifying"));
                                editor.putString("micoinpos", "" + Integer.parseInt(jsonObject1.getString("micoinpos")) * MibiUtil.POSMibi);
                                editor.putString("micoinScanCode", "" + Integer.parseInt(jsonObject1.getString("micoinScanCode")) * MibiUtil.QRPOSMibi);
                                editor.putString("startSalesman", jsonObject1.getString("startSalesman"));
                                editor.putString("userVIP", jsonObject1.getString("userVIP"));
                                editor.apply();
                                // Calling `initData` again is harmless for the receiver, because
                                // its null check prevents a second registration.
                                initData();
                                // "haveUpdate" is not written by this response; it is re-read only
                                // to sync the badge with whatever value is already stored.
                                String havaUpdte = sp.getString("haveUpdate", "");
                                if ("1".equals(havaUpdte)) {
                                    update_text.setVisibility(View.VISIBLE);
                                } else {
                                    update_text.setVisibility(View.GONE);
                                }
                            } else {
                                toastShort(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            toastShort("刷新异常");
                        }
                    }
                });
    }

    /**
     * Shows the level badge when identifying is anything but "0" and level is non-empty. For
     * example, identifying "" with level "2" shows it, while identifying "0" hides nothing. Like
     * the agent rows, this only ever makes views visible.
     */
    private void setLevel() {
        String identifying = sp.getString("identifying", "");
        String level = sp.getString("level", "");
        String userVIP = sp.getString("userVIP", "");
        if (!"0".equals(identifying) && !"".equals(level)) {
            level_img.setVisibility(View.VISIBLE);
        }
        // The VIP badge appears only when userVIP is exactly "1".
        if ("1".equals(userVIP)) {
            level_gz_img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollChanged(int x, int y) {
    }

    /**
     * Dispatches by view id. Most cases open an activity; the web cases pass a title and URL to a
     * web view activity.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.layout_daili: // 代理分享码
                intent = new Intent(getActivity(), ShareWebViewActivity.class);
                intent.putExtra("url", Constants.service_1 + "page/ywy_share.html");
                intent.putExtra("title", "代理分享码");
                startActivity(intent);
                break;
            case R.id.layout_wallet: // 钱包
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.layout_friend_credit: // 积分
                startActivity(new Intent(getActivity(), MyJifenActivity.class));
                break;
            case R.id.mibi_layout: // 米币
                startActivity(new Intent(getActivity(), MibiOptionActivity.class));
                break;
            // Camera capture writes a new timestamped file into the "mcpartner" folder on external
            // storage. The output Uri is stored in `fileUri` because the camera result does not
            // return it. Any exception is printed and the popup is still dismissed.
            case R.id.photo_text:
                try {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File dir = new File(Environment.getExternalStorageDirectory(), "mcpartner");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    long time = System.currentTimeMillis();
                    File image = new File(dir, time + ".jpg");
                    if (Build.VERSION.SDK_INT >= 24) {
                        fileUri = FileProvider.getUriForFile(getActivity(), "com.mc" +
                                ".mcpartner.fileprovider", image);
                    } else {
                        fileUri = Uri.fromFile(image);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Request code 1 routes the result to `setCut(fileUri)` in `onActivityResult`.
                    startActivityForResult(intent, 1);
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    popupWindow.dismiss();
                }
                break;
            case R.id.picture_text:
                intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 2 makes `onActivityResult` crop the Uri returned in the result
                // intent.
                startActivityForResult(intent, 2);
                popupWindow.dismiss();
                break;
            case R.id.cancel_text:
                popupWindow.dismiss();
                break;
            case R.id.layout_wdjj: // 我的机具
                startActivity(new Intent(getActivity(), MyMachinesActivity.class));
                break;
            case R.id.layout_dfk: // 待付款
                // All four order shortcuts first store order_type "jiju" in `sp`. They then open
                // the order list with a stat code: "X" for awaiting payment, "F" for awaiting
                // shipment, "Y" for awaiting receipt, "A" for all.
                SharedPreferences.Editor editor0 = sp.edit();
                editor0.putString("order_type", "jiju");
                editor0.apply();
                intent = new Intent(getActivity(), MyOrdersActivity.class);
                intent.putExtra("stat", "X");
                startActivity(intent);
                break;
            case R.id.layout_dfh: // 待发货
                SharedPreferences.Editor editor1 = sp.edit();
                editor1.putString("order_type", "jiju");
                editor1.apply();
                intent = new Intent(getActivity(), MyOrdersActivity.class);
                intent.putExtra("stat", "F");
                startActivity(intent);
                break;
            case R.id.layout_dsh: // 待收货
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("order_type", "jiju");
                editor.apply();
                intent = new Intent(getActivity(), MyOrdersActivity.class);
                intent.putExtra("stat", "Y");
                startActivity(intent);
                break;
            case R.id.layout_allorder: // 全部订单
                SharedPreferences.Editor editor2 = sp.edit();
                editor2.putString("order_type", "jiju");
                editor2.apply();
                intent = new Intent(getActivity(), MyOrdersActivity.class);
                intent.putExtra("stat", "A");
                startActivity(intent);
                break;
            case R.id.layout_dzgl: // 地址管理
                startActivity(new Intent(getActivity(), AddressActivity.class));
                break;
            case R.id.touxiang_img: // 头像
                setHeadPopupWindow();
                break;
            case R.id.layout_kgl: // 卡管理
                startActivity(new Intent(getActivity(), CardActivity.class));
                break;
            case R.id.layout_lxkf:
                startActivity(new Intent(getActivity(), KefuCenterActivity.class));
                break;
            case R.id.checkin_layout: // 签到页面
                startActivity(new Intent(getActivity(), SignDetailActivity.class));
                break;
            case R.id.layout_setting: // 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.iv_notify: // 卖家消息通知
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;
            // Tapping the name or status re-reads the status from `sp` instead of using the field.
            // "T" and "S" only show a toast; any other value, including empty or "J", opens the
            // real-name flow.
            case R.id.tv_username: // 实名
            case R.id.tv_phone: // 实名
                isRealName = sp.getString("isRealName", "");
                if ("T".equals(isRealName)) {
                    Toast.makeText(getActivity(), "您已实名！", Toast.LENGTH_SHORT).show();
                } else if ("S".equals(isRealName)) {
                    Toast.makeText(getActivity(), "实名正在审核中！", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(context, NewAuthActivity.class));
                }
                break;
            case R.id.layout_llk: // 流量卡
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "流量卡充值");
                // A fixed external page, not built from `Constants` like the other web rows.
                intent.putExtra("url", "http://iot-recharge.example/recharge/qryindex");
                startActivity(intent);
                break;
            case R.id.ll_monthBenefit: // 月功德
                startActivity(new Intent(getActivity(), SureIncomeActivity.class));
                break;
            case R.id.ll_electronicCoupons: // 电子抵用券
                startActivity(new Intent(getActivity(), ElectronicCouponsActivity.class));
                break;
            case R.id.ll_referees: // 我的推荐
                startActivity(new Intent(context, RefereesActivity.class));
                break;
            case R.id.ll_feedback: // 反馈
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.ll_user_manual: // 使用手册
                intent = new Intent(getActivity(), WebViewActivity.class);
                // This row passes a `Web` enum instead of a title and URL, leaving the target to
                // `WebViewActivity`.
                intent.putExtra("enum", Web.USER_MANUAL);
                startActivity(intent);
                break;
            case R.id.ll_push: // 活动推广
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", Constants.service_1 + "page/promotionnotice.html");
                intent.putExtra("title", "推广须知");
                startActivity(intent);
                break;
            case R.id.ll_order: // 我的订单
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "我的订单");
                intent.putExtra("url", Constants.host + "/app/page/applogin.html");
                startActivity(intent);
                break;
            case R.id.ll_authorization: // 我的授权
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "授权书");
                // The name is URI-encoded because it may hold non-ASCII characters; `merId` is
                // appended unencoded.
                String url = Constants.service_1 + "page/app_authorization.html?name=" + Uri.encode(name) + "&code=" + merId;
                intent.putExtra("url", url);
                startActivity(intent);
                break;
        }

    }

    /**
     * Codes 1 to 3 act only on `RESULT_OK`. Camera and gallery results both go to the cropper, and
     * the crop result triggers the upload only if the crop file exists. A cancelled step therefore
     * ends the chain silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setCut(fileUri);
                    break;
                case 2:
                    if (data != null) {
                        setCut(data.getData());
                    }
                    break;
                case 3:
                    if (file != null && file.exists()) {
                        upLoadHeadImg(file);
                    }
                    break;
            }
        }
        // Request code 4 is checked apart from `RESULT_OK` and needs the result code to be 4 as
        // well. It shows the name from the returned intent and marks the status as under review
        // without re-reading the status into the view.
        if (requestCode == 4 && resultCode == 4) {
            isRealName = sp.getString("isRealName", "");
            String name = data.getStringExtra("name");
            tv_username.setText(name);
            tv_phone.setText("审核中");
        }
    }

    /**
     * First of two requests: it uploads the cropped file as a multipart form with type "uh" and an
     * "img" part named small.jpg. `UploadRequest` then handles the reply.
     */
    private void upLoadHeadImg(File file) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", "uh")
                .addFormDataPart("img", "small.jpg", RequestBody.create(MediaType.parse
                        ("image/png"), file))
                .build();
        Request request = new Request(context);
        request.url(Constants.service_4)
                .post(requestBody)
                .start(new UploadRequest());
    }

    /**
     * 获取上传头像请求
     */
    private class UploadRequest implements Request.OnSuccessListener {

        /**
         * On code 200, takes "imgSrc" from the first element of the "data" array and binds it to
         * the user with a second post (action upUserHead, `merId`, headImg). Any other code ends
         * the chain with no message.
         */
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSON.parseObject(request.getResult());
            if (jsonObject.getIntValue("code") == 200) {
                JSONArray data = jsonObject.getJSONArray("data");
                JSONObject o = data.getJSONObject(0);
                headImgSrc = o.getString("imgSrc");
                RequestBody body = new FormBody.Builder()
                        .add("action", "upUserHead")
                        .add("merId", merId)
                        .add("headImg", headImgSrc)
                        .build();
                Request request1 = new Request(context);
                request1.url(Constants.service_1 + "user.do")
                        .post(body)
                        .isNoProgress(true)
                        .start(new HeadRequest());
            }
        }
    }

    /**
     * 上传用户头像请求
     */
    private class HeadRequest implements Request.OnSuccessListener {

        /**
         * Runs once the bind request succeeds and does not inspect the reply body. It saves the
         * new avatar path to `sp`, shows it, and posts "FindFragment" so a subscriber handling
         * that message can refresh its copy.
         */
        @Override
        public void onSuccess(Request request) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("headImgSrc", headImgSrc);
            editor.apply();
            touxiang_img.setImageUrl(headImgSrc);
            toastShort("头像上传成功");
            EventBus.getDefault().post(new MessageEvent("FindFragment"));
        }
    }

    /**
     * 裁剪照片
     */
    private void setCut(Uri uri) {
        // Asks the system crop activity for a square 300×300 result. The output always goes to
        // mcpartner/small.jpg, so each crop overwrites the last. The same path is kept in `file`
        // for the request 3 check.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        File dir = new File(Environment.getExternalStorageDirectory(), "mcpartner");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, "small.jpg");
        intent.putExtra("output", Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3);
    }

    /**
     * 选择图片的窗口
     */
    private void setHeadPopupWindow() {
        // Builds a fresh popup on each tap and shows it at the bottom, anchored to the refresh
        // layout. Its three buttons reuse this fragment's `onClick`.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.head_layout, null);
        popupWindow = new BasePopupWindow(context, activity);
        popupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        popupWindow.setContentView(view);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(swipeRefreshLayout, Gravity.BOTTOM, 0, 0);
        TextView photo_text = view.findViewById(R.id.photo_text);
        TextView picture_text = view.findViewById(R.id.picture_text);
        TextView cancel_text = view.findViewById(R.id.cancel_text);

        photo_text.setOnClickListener(this);
        picture_text.setOnClickListener(this);
        cancel_text.setOnClickListener(this);
    }

    /**
     * Unregisters before the view is gone and clears the field, so the next `initData` on a
     * recreated view registers a new receiver.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        receiver = null;
        super.onDestroyView();
    }

    /**
     * 广播
     */
    private class RlStateReceiver extends BroadcastReceiver {

        /**
         * On an "RlState" broadcast, redraws status, name, credit and coins from `sp`. Unlike the
         * other redraws, it shows a text for "J" and does not force "用户" + phone. It also sets the
         * username only when a nickname exists and leaves the balance unchanged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            isRealName = sp.getString("isRealName", "");
            switch (isRealName) { // J代表被拒绝 S代表审核中 T代表已通过实名
                case "J":
                    tv_phone.setText("实名被拒绝");
                    break;
                case "T":
                    tv_phone.setText("已实名");
                    break;
                case "S":
                    tv_phone.setText("审核中");
                    break;
                default:
                    tv_phone.setText("未实名");
                    break;
            }
            String username = sp.getString("nickname", "");
            if (!"".equals(username)) {
                tv_username.setText(username);
            }
            String credit = sp.getString("credit", "0");
            tv_credit.setText(credit + "积分");
            String micion = sp.getString("micoin", "0");
            mibi_text.setText(micion + "币");
        }
    }

}
