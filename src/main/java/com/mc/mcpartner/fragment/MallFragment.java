/*
 * Drives the main mall screen, whose title, promo image, banner source and red-packet check all
 * depend on a POS type kept in the "showpos" preference. showDataBaseOnPosType reads that type and
 * shows any cached banner and menu at once. It then starts requests whose success listeners redraw
 * the banner pager, menu grid and notice flipper and refresh the caches. onResume and a
 * "MallFragment" event fetch user info into SharedPreferences, and the listener then posts
 * "OwnFragment" so that screen can reread it; onResume also updates the unread badge. Taps on
 * plain views go through onClick and taps on grid cells through onItemClick, which start screens
 * chosen by view id, POS type or menu name.
 */
package com.mc.mcpartner.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.BigPosDjActivity;
import com.mc.mcpartner.activity.CreditCardActivity;
import com.mc.mcpartner.activity.HaiPosDjActivity;
import com.mc.mcpartner.activity.InviteFriends;
import com.mc.mcpartner.activity.JifenMallActivity;
import com.mc.mcpartner.activity.KefuCenterActivity;
import com.mc.mcpartner.activity.MachineTradeActivity;
import com.mc.mcpartner.activity.MyBusinessActivity;
import com.mc.mcpartner.activity.MyFriends;
import com.mc.mcpartner.activity.MyJifenActivity;
import com.mc.mcpartner.activity.MyMachinesActivity;
import com.mc.mcpartner.activity.MyMerchantActivity;
import com.mc.mcpartner.activity.NotificationActivity;
import com.mc.mcpartner.activity.NotifyActivity;
import com.mc.mcpartner.activity.PartnerDjActivity;
import com.mc.mcpartner.activity.RenNiDai;
import com.mc.mcpartner.activity.WebViewActivity;
import com.mc.mcpartner.adapter.BannerAdapter;
import com.mc.mcpartner.adapter.GridAdapter;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.enums.Web;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ImageUtil;
import com.mc.mcpartner.util.MessageEvent;
import com.mc.mcpartner.util.MibiUtil;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.IndicatorView;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.NewGuide;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own item-click, touch and pull-to-refresh listener; plain view clicks reach the
 * onClick override below, wired in addListener and showSwitchDialog.
 */
public class MallFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnTouchListener, OnRefreshListener {
    private ViewPager viewPager;
    private GridView gridView;
    private SmartImageView out_img;
    private View status_view;
    private ImageView notify_img;
    private LinearLayout ll_bzzx;
    private LinearLayout ll_aqbz;
    private String name, phone;
    /**
     * Holds only entries whose isAble is "Y"; setMenu refills this same instance, so the
     * GridAdapter built once around it sees each update after notifyDataSetChanged.
     */
    private JSONArray menuArray;//要显示的菜单
    private GridAdapter gridAdapter;
    private ImageView shareHb_img;//分享红包
    private BannerAdapter bannerAdapter;
    private ViewFlipper viewFlipper;
    private LinearLayout notify_layout;
    private TextView title_text;
    private String bannerUrl;//banner的链接
    private String menuUrl;//menu的链接
    private SmartRefreshLayout refreshLayout;
    private IndicatorView indicatorView;
    private TextView unReadNumber_text;//未读消息数量
    /**
     * Set from "showpos" by showDataBaseOnPosType, first called from initData; the handlers below
     * compare it with ==, which unboxes it, and pass it on as the "type" extra.
     */
    private Integer bigPosType;//是支付通还是海POS（标识）
    /**
     * Built only by showSwitchDialog; the ll_zftPos and ll_hkPos branches of onClick dismiss it.
     */
    private Dialog posSwitchDialog;//大POS切换（支付通或海POS）
    private Dialog posRedPackageDialog;//大POS热成独享红包
    private ImageView iv_redPackage;
    private ImageView iv_choujiang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is registered before super.onCreateView, whose returned view becomes this
        // fragment's view.
        setContentView(R.layout.fragment_mall);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void getMessageEvent(MessageEvent event) {
        super.getMessageEvent(event);
        // Only an event whose message is exactly "MallFragment" triggers a silent user-info
        // reload; other events are left to the base class call above.
        if ("MallFragment".equals(event.getMessage())) {
            new Request(context).url(Constants.service_1 + "user.do?action=getUserInfo&merId=" + merId)
                    .isNoProgress(true).isNoTipDialog(true).start(new InitRequest());
        }
    }

    @Override
    public void onResume() {
        // Each return to this screen reloads user info and the unread count without progress or
        // tip dialogs.
        super.onResume();
        new Request(context).url(Constants.service_1 + "user.do?action=getUserInfo&merId=" + merId)
                .isNoProgress(true).isNoTipDialog(true).start(new InitRequest());
        new Request(context).isNoProgress(true).isNoTipDialog(true)
                .url(Constants.service_2 + "informApi/inform?miUId=" + merId).start(new UnReadRequest());
    }

    @Override
    protected void initView() {
        // addListener and initData use these fields, so they depend on this binding having run
        // first.
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        gridView = (GridView)findViewById(R.id.gridView);
        out_img = (SmartImageView)findViewById(R.id.out_img);
        status_view = findViewById(R.id.status_view);
        notify_img = (ImageView)findViewById(R.id.notify_img);
        ll_aqbz = (LinearLayout)findViewById(R.id.ll_aqbz);
        ll_bzzx = (LinearLayout)findViewById(R.id.ll_bzzx);
        shareHb_img = (ImageView)findViewById(R.id.shareHb_img);
        viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
        notify_layout = (LinearLayout)findViewById(R.id.notify_layout);
        title_text = (TextView)findViewById(R.id.title_text);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        indicatorView = (IndicatorView)findViewById(R.id.indicatorView);
        unReadNumber_text = (TextView)findViewById(R.id.unReadNumber_text);
        iv_redPackage = (ImageView) findViewById(R.id.iv_redPackage);
        iv_choujiang = (ImageView) findViewById(R.id.iv_choujiang);
    }

    @Override
    protected void addListener() {
        // Every clickable view here uses this fragment's onClick; the two switch-dialog options
        // are wired separately in showSwitchDialog.
        shareHb_img.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        notify_img.setOnClickListener(this);
        ll_bzzx.setOnClickListener(this);
        ll_aqbz.setOnClickListener(this);
        notify_layout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        iv_redPackage.setOnClickListener(this);
        iv_choujiang.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Created once here; setMenu clears and refills it, so it has to exist before cached or
        // network menu data arrives.
        menuArray = new JSONArray();
        // Read from "nickName" and "phoneNum"; InitRequest writes the name under "nickname", a
        // different key.
        name = sp.getString("nickName", "");
        phone = sp.getString("phoneNum", "");

        // Binds the push alias to merId with sequence number 1 so pushes can target this merchant.
        JPushInterface.setAlias(getActivity(), 1, merId);//绑定极光推送别名

        // Sizes the spacer view to the status bar height only on Lollipop and later; older
        // versions keep the layout's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = status_view.getLayoutParams();//动态更改状态栏高度
            params.height = AppUtil.getStatusBarHeight();
            status_view.setLayoutParams(params);
        }
        showDataBaseOnPosType();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reruns the whole load, including the user-info fetch gated at the end of
        // showDataBaseOnPosType.
        showDataBaseOnPosType();
    }

    /**
     * 根据大POS显示不同的数据
     */
    public  void showDataBaseOnPosType(){
        // Example: a stored 2 gives the title "海POS" and banner type=3; an absent key gives 0.
        bigPosType = sp.getInt("showpos",0);//0是支付通 1是海科融通 2是海POS
        if (bigPosType == 1) {
            title_text.setText("海科融通");
            ImageUtil.setUrl(context, 4, 1, shareHb_img);
            bannerUrl = Util.stringAdd(Constants.service_1, "picture.do?action=getPictureApp&type=2");
        } else if(bigPosType == 2){
            title_text.setText("海POS");
            ImageUtil.setUrl(context, 4, 2, shareHb_img);
            bannerUrl = Util.stringAdd(Constants.service_1, "picture.do?action=getPictureApp&type=3");
        } else {
            // This branch covers 0 and any other stored value; a "首页" title is kept as is, and
            // onClick also treats "首页" as the 支付通 view.
            if (!"首页".equals(title_text.getText().toString())) {
                title_text.setText("支付通");
            }
            ImageUtil.setUrl(context, 4, 0, shareHb_img);
            bannerUrl = Util.stringAdd(Constants.service_1, "picture.do?action=getPictureApp&type=1");
        }
        String version = AppUtil.getVersionName();//当前版本号
        // The menu URL carries only the platform and current version name, so every POS type gets
        // the same menu.
        menuUrl = Constants.service_1 + "version.do?action=getAllAppMenu&brand=android&version=" + version;
        // The refresh indicator is ended here while the requests below continue in the background.
        refreshLayout.finishRefresh();//结束刷新

        showPosRedPackage();//判断是否弹窗大POS红包

        // The key depends only on whether the type is 1: type 1 reads "banner_true", types 0 and 2
        // both read "banner_false". Cached data is shown first so the pager is filled while
        // BannerRequest is in flight; its response replaces it.
        JSONArray bannerCacheData = (JSONArray) CacheUtil.getData(context,"banner_" + (bigPosType == 1));
        if (bannerCacheData != null) {
            if (bannerAdapter == null) {
                bannerAdapter = new BannerAdapter(context, out_img, viewPager, indicatorView);
            }
            bannerAdapter.setData(bannerCacheData);
        }
        new Request(context).url(bannerUrl).isNoProgress(true).start(new BannerRequest());//请求banner

        // The menu cache uses one key for all POS types, matching the single menuUrl.
        JSONArray menuCacheData = (JSONArray) CacheUtil.getData(context,"menu");
        if (menuCacheData != null) {
            setMenu(menuCacheData);
        }
        new Request(context).url(menuUrl).isNoProgress(true).isNoTipDialog(true).start(new MenuRequest());//请求menu

        new Request(context).url(Constants.service_1 + "app.do?action=getAllNotify").isNoProgress(true)
                .isNoTipDialog(true).start(new NotifyRequest());//请求通知

        // User info is refetched here only if the layout still reports Refreshing at this point,
        // i.e. on the pull-to-refresh path.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            new Request(context).url(Constants.service_1 + "user.do?action=getUserInfo&merId=" + merId)
                    .isNoProgress(true).isNoTipDialog(true).start(new InitRequest());
        }
    }

    /**
     * 大POS切换弹窗（支付通或海科融通）
     */
    private void showSwitchDialog(){
        // Builds a full-width dialog whose two options are routed to this fragment's onClick,
        // handled in the ll_zftPos and ll_hkPos cases.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pos_switch,null);
        posSwitchDialog = new Dialog(context, R.style.Dialog);
        posSwitchDialog.setCanceledOnTouchOutside(true);//设置点击周围是否取消
        posSwitchDialog.setContentView(view);
        posSwitchDialog.show();
        WindowManager.LayoutParams lp = posSwitchDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        posSwitchDialog.getWindow().setAttributes(lp);
        LinearLayout ll_zftPos = (LinearLayout)view.findViewById(R.id.ll_zftPos);
        LinearLayout ll_hkPos = (LinearLayout)view.findViewById(R.id.ll_hkPos);
        ll_zftPos.setOnClickListener(this);
        ll_hkPos.setOnClickListener(this);
    }

    /**
     * 大POS独享专属红包弹窗 type=D大POS,type=X小POS
     */
    private void showPosRedPackage(){
        // Only type 1 sends type=D; types 0 and 2 both send type=X.
        String url = null;
        if (bigPosType == 1) {//是支付通还是海科融通
            url = Constants.service_1 + "user.do?action=getSwipeStat&merId="+ merId +"&type=D";
        } else {
            url = Constants.service_1 + "user.do?action=getSwipeStat&merId="+ merId +"&type=X";
        }
        new Request(context).isNoProgress(true).isNoTipDialog(true).url(url).start(new Request.OnSuccessListener() {
            @Override
            public void onSuccess(Request request) {
                JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                // Only a "result" of "true" can show the dialog; any other value does nothing.
                if ("true".equals(jsonObject.getString("result"))) {
                    //商城红包只弹一次
                    if ("1".equals(sp.getString(merId + "_showBigPosRedPackage_" +(bigPosType == 1),""))) {
                        return;
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(merId + "_showBigPosRedPackage_" +(bigPosType == 1), "1");
                    editor.apply();
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_pos_redpackage,null);
                    posRedPackageDialog = new Dialog(context, R.style.Dialog);
                    posRedPackageDialog.setContentView(view);
                    posRedPackageDialog.show();
                    WindowManager.LayoutParams lp = posRedPackageDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    posRedPackageDialog.getWindow().setAttributes(lp);

                    TextView pos_red_package_text = (TextView) view.findViewById(R.id.pos_red_package_text);
                    ImageView pos_redpackage_close_img = (ImageView) view.findViewById(R.id.pos_redpackage_close_img);

                    // Type 1 shows "50元", type 0 shows "150元"; type 2 leaves the text from the
                    // layout.
                    if (bigPosType == 1) {
                        pos_red_package_text.setText("50元");
                    } else if(bigPosType == 0){
                        pos_red_package_text.setText("150元");
                    }

                    pos_redpackage_close_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            posRedPackageDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.shareHb_img:
                // The promo image opens the docking screen for the current POS type; any other
                // value leaves intent null and nothing starts.
                if (bigPosType == 1) {
                    intent = new Intent(context,BigPosDjActivity.class);//对接到海科融通
                } else if(bigPosType == 0){
                    intent = new Intent(getActivity(),PartnerDjActivity.class);
                } else if(bigPosType == 2){
                    intent = new Intent(getActivity(),HaiPosDjActivity.class);
                } else {
                    intent = null;
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            case R.id.notify_img://更多通知
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;
            case R.id.ll_bzzx:
                startActivity(new Intent(context, KefuCenterActivity.class));
                break;
            case R.id.ll_aqbz:
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/insurance.html");
                intent.putExtra("title", "安全保障");
                startActivity(intent);
                break;
            case R.id.notify_layout://通知详情
                startActivity(new Intent(getActivity(), NotifyActivity.class));
                break;
            case R.id.iv_redPackage:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("enum", Web.RED_PACKET);
                startActivity(intent);
                break;
            case R.id.iv_choujiang:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("enum", Web.LUCK_DRAW);
                intent.putExtra("title", "抽奖");
                intent.putExtra("record", "抽奖记录");
                intent.putExtra("url", Util.stringAdd(Constants.service_6, "/lottery/app_lottery.html"));
                startActivity(intent);
                break;
            case R.id.ll_zftPos:
                posSwitchDialog.dismiss();
                // The title text, not bigPosType, decides whether a switch is needed; the new type
                // is saved before showDataBaseOnPosType rereads "showpos".
                if ("支付通".equals(title_text.getText().toString()) || "首页".equals(title_text.getText().toString())) {
                    ToastUtil.show("当前已为支付通数据！");
                } else {
                    ToastUtil.show("已切换为支付通数据！");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("showpos",0);
                    editor.commit();
                    showDataBaseOnPosType();
                }
                break;
            case R.id.ll_hkPos:
                posSwitchDialog.dismiss();
                if ("海科融通".equals(title_text.getText().toString())) {
                    ToastUtil.show("当前已为海科融通数据！");
                } else {
                    ToastUtil.show("已切换为海科融通数据！");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("showpos",1);
                    editor.commit();
                    showDataBaseOnPosType();
                }
                break;
        }
    }

    /**
     * 一次请求后，获取的数据，保存到本地。以供重复进入时，同步显示
     */
    private class InitRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject data = JSONObject.parseObject(request.getResult());
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("idCard", data.getString("idCard"));
            editor.putString("isRealName", data.getString("smStat"));
            editor.putString("nickname", data.getString("name"));
            editor.putString("balance", data.getString("balance"));
            editor.putString("credit", data.getString("credit"));
            // Coin counts are parsed as int and scaled by a MibiUtil factor before storing, e.g. a
            // micion of 3 is stored as the text of 3 * QPOSMibi. Integer.parseInt throws
            // NumberFormatException when the field is missing or not an integer, which ends this
            // method before apply.
            editor.putString("micoin", Integer.parseInt(data.getString("micion")) * MibiUtil.QPOSMibi + "");//sp里保存转换后的数量
            editor.putString("level", data.getString("level"));
            editor.putString("level_POS", data.getString("level_POS"));
            editor.putString("level_HPOS",data.getString("level_HPOS"));
            editor.putString("identifying", data.getString("identifying"));
            editor.putString("micoinpos", Integer.parseInt(data.getString("micoinpos")) * MibiUtil.POSMibi + "");
            editor.putString("micoinScanCode", Integer.parseInt(data.getString("micoinScanCode")) * MibiUtil.QRPOSMibi + "");
            editor.putString("startSalesman", data.getString("startSalesman"));
            editor.putString("userVIP", data.getString("userVIP"));
            // apply updates the in-memory preferences at once, so a receiver reading sp after the
            // event below sees the new values.
            editor.apply();
            EventBus.getDefault().post(new MessageEvent("OwnFragment"));
        }
    }

    /**
     * 通知信息(轮播)
     */
    private class NotifyRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject data = JSONObject.parseObject(request.getResult());
            JSONArray dataArray = data.getJSONArray("data");
            // An empty list returns before removeAllViews, so the notices already shown stay.
            if (dataArray.size() == 0) {
                return;
            }
            viewFlipper.removeAllViews();//刷新时清除旧的通知
            // The i != 5 test caps the flipper at five views, e.g. eight notices show entries 0 to
            // 4.
            for (int i = 0; i < dataArray.size() && i != 5; i++) {
                TextView textView = new TextView(getActivity());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_12));
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setSingleLine();
                textView.setText(dataArray.getJSONObject(i).getString("message"));
                viewFlipper.addView(textView);
            }
            viewFlipper.startFlipping();

            //最新未读通知会弹出一次后标记已阅
            String displayMessage = dataArray.getJSONObject(0).getString("message");
            // Only element 0 is used for the one-time dialog; a null or empty message skips it.
            if (displayMessage == null || "".equals(displayMessage)) {
                return;
            }
            int id = dataArray.getJSONObject(0).getIntValue("id");
            // If reading the key throws, the key is written as "1", which makes the check below
            // skip the dialog for this id.
            try {
                App.getString("notify_" + id);
            } catch (Exception e) {
                App.putString("notify_" + id, "1").apply();
            }
            // The id is marked after the dialog is shown, so each notice pops up once across
            // visits.
            if (!"1".equals(App.getString("notify_" + id))) {
                MyDialog.Builder builder = new MyDialog.Builder(context);
                builder.setMessage(displayMessage);
                builder.setPositiveButton("确定", null);
                builder.create().show();
                App.putString("notify_" + id, "1").apply();
            }
        }

    }

    /**
     * banner
     */
    private class BannerRequest implements Request.OnSuccessListener {
        /**
         * Replaces the banner data and caches it under the same key rule as showDataBaseOnPosType,
         * using bigPosType as it is when the response arrives.
         */
        @Override
        public void onSuccess(Request request) {
            JSONArray dataArray = JSONObject.parseObject(request.getResult()).getJSONArray("data");
            if (bannerAdapter == null) {
                bannerAdapter = new BannerAdapter(context, out_img, viewPager,indicatorView);
            }
            bannerAdapter.setData(dataArray);
            CacheUtil.setData(context, dataArray,"banner_" + (bigPosType == 1));//每个首页banner保存自己的数据
        }
    }

    /**
     * menu菜单
     */
    private class MenuRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            // The full list is cached and filtering happens in setMenu, so the cache also keeps
            // entries whose isAble is not "Y".
            JSONObject result = JSONObject.parseObject(request.getResult());
            JSONArray data = result.getJSONArray("data");
            setMenu(data);
            CacheUtil.setData(context, data,"menu");
        }
    }

    /**
     * 设置菜单（数据与适配器）
     */
    private void setMenu(JSONArray menuData){
        // Clearing first keeps the cached pass and the network pass from stacking duplicate
        // entries.
        menuArray.clear();
        for (int i = 0; i < menuData.size(); i++) {//isAble: “Y”显示
            if ("Y".equals(menuData.getJSONObject(i).getString("isAble"))) {
                menuArray.add(menuData.getJSONObject(i));
            }
        }
        // The adapter is made once around menuArray; later calls only notify it of the refilled
        // contents.
        if (gridAdapter == null) {
            gridAdapter = new GridAdapter(getActivity(), menuArray);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }

        //新手引导
        gridView.post(new Runnable() {
            @Override
            public void run() {
                // The "NewGuide" flag is saved before the guide is shown, so the guide runs at
                // most once per preferences store.
                if (!sp.getBoolean("NewGuide", false)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("NewGuide", true);
                    editor.apply();
                    NewGuide newGuide = new NewGuide(getActivity());
                    ArrayList<View> viewList = new ArrayList<>();
                    viewList.add(notify_img);//更多
                    viewList.add(gridView.getChildAt(0));
                    viewList.add(gridView.getChildAt(4));
                    viewList.add(gridView.getChildAt(5));
                    viewList.add(shareHb_img);//分享红包
                    newGuide.setView(viewList);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Dispatch goes by the menuName text, not by position; menuLink is used only in the
        // default branch.
        String title = menuArray.getJSONObject(position).getString("menuName");
        String url = menuArray.getJSONObject(position).getString("menuLink");
        switch (title) {
            case "在线客服":
                // Passes the name stored by InitRequest to the customer-service chat as client
                // info, with merId as the chat's custom id.
                String nickName = sp.getString("nickname", "");
                HashMap<String, String> clientInfo = new HashMap<>();//顾客信息
                clientInfo.put("name", nickName);
                intent = new MQIntentBuilder(context)
                        .setCustomizedId(merId)
                        .setClientInfo(clientInfo)
                        .updateClientInfo(clientInfo)//更新顾客信息
                        .build();
                startActivity(intent);
                break;
            case "客服中心":
                intent = new Intent(getActivity(), KefuCenterActivity.class);
                startActivity(intent);
                break;
            case "米仓商城":
            case "积分商城":
                startActivity(new Intent(getActivity(), JifenMallActivity.class));
                break;
            case "邀请伙伴":
                intent = new Intent(getActivity(), InviteFriends.class);
                // bigPosType travels as the "type" extra so the target screen can pick data for
                // the current POS type.
                intent.putExtra("type", bigPosType);
                startActivity(intent);
                break;
            case "信用卡":
                startActivity(new Intent(getActivity(), CreditCardActivity.class));
                break;
            case "营销圈":
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("enum", Web.MARKETING_CIRCLE);
                startActivity(intent);
                break;
            case "任你贷":
                intent = new Intent(getActivity(), RenNiDai.class);
                startActivity(intent);
                break;
            case "我的商机":
                startActivity(new Intent(getActivity(), MyBusinessActivity.class));
                break;
            case "我的积分":
                startActivity(new Intent(getActivity(), MyJifenActivity.class));//商城积分
                break;
            case "我的伙伴":
                intent = new Intent(getActivity(), MyFriends.class);
                intent.putExtra("type", bigPosType);//通过大POS标识取区分数据
                startActivity(intent);
                break;
            case "我的商户":
                intent = new Intent(getActivity(), MyMerchantActivity.class);
                intent.putExtra("type", bigPosType);
                startActivity(intent);
                break;
            case "机具调拨":
            case "我的机具":
                startActivity(new Intent(getActivity(), MyMachinesActivity.class));
                break;
            case "机具兑换":
                startActivity(new Intent(getActivity(), MachineTradeActivity.class));
                break;
            case "未开放":
                ToastUtil.show("暂未开放");
                break;
            default:
                // Any name not listed opens its menuLink in the web view, titled with the menu
                // name.
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true, so a view given this listener consumes all of its touch events.
        return true;
    }

    /**
     * 未读消息数量
     */
    private class UnReadRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Unread count is the list size minus the count stored under "<merId>_unReadNumber" (0
            // if absent): 12 items with 5 stored shows "7", 150 items with 0 stored shows "99+",
            // and 0 or less hides the badge.
            int unReadNumber = jsonArray.size() - sp.getInt(merId + "_" + "unReadNumber", 0);
            if (unReadNumber <= 0) {
                unReadNumber_text.setVisibility(View.GONE);
            } else {
                unReadNumber_text.setVisibility(View.VISIBLE);
                if (unReadNumber > 99) {
                    unReadNumber_text.setText("99+");
                } else {
                    unReadNumber_text.setText(""+ unReadNumber);
                }
            }
        }
    }
}
