package com.mc.mcpartner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.BigPosDjActivity;
import com.mc.mcpartner.activity.CreditCardActivity;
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
import com.mc.mcpartner.contract.HomeContract;
import com.mc.mcpartner.presenter.HomePresenter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.BaseDialog;
import com.mc.mcpartner.view.IndicatorView;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.NewGuide;
import com.mc.mcpartner.view.ShapeTextView;
import com.mc.mcpartner.view.WrapContentGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements HomeContract.View, OnRefreshListener {

    View view_status;
    TextView tv_title;
    ImageView iv_msg;
    ShapeTextView tv_unReadNumber;
    SmartImageView iv_banner;
    ViewPager viewPager;
    IndicatorView indicatorView;
    TextView tv_notify;
    WrapContentGridView gridView;
    SmartRefreshLayout refreshLayout;
    ImageView iv_partnerLevel;

    private BannerAdapter bannerAdapter;
    private BaseDialog switchPosDialog;
    private JSONArray menuArray = new JSONArray();
    private GridAdapter gridAdapter;
    private HomePresenter homePresenter;
    private Integer posType = 0; //0:支付通 1:海科融通

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_home);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        homePresenter.getUnReadMessage();
    }

    @Override
    protected void initPresenter() {
        homePresenter = new HomePresenter(this);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar(true, view_status);
        refreshLayout.setOnRefreshListener(this);
        homePresenter.getBanner();
        homePresenter.getMenu();
        homePresenter.getNotify();
        homePresenter.getUserInfo();
        posType = sp.getInt("showpos", 0);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        homePresenter.getBanner();
        homePresenter.getMenu();
        homePresenter.getNotify();
        homePresenter.getUserInfo();
        refreshLayout.finishRefresh();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_partnerLevel:
                if (posType == 0) {
                    startActivity(new Intent(getActivity(), PartnerDjActivity.class));
                } else if (1 == posType) {
                    startActivity(new Intent(context, BigPosDjActivity.class));
                }
                break;
            case R.id.iv_msg:
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;
            case R.id.iv_credit:
                startActivity(new Intent(getActivity(), MyJifenActivity.class));
                break;
            case R.id.ll_kefuCenter:
                startActivity(new Intent(context, KefuCenterActivity.class));
                break;
            case R.id.ll_notify:
                startActivity(new Intent(getActivity(), NotifyActivity.class));
                break;
            case R.id.ll_safe:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/insurance.html");
                intent.putExtra("title", "安全保障");
                startActivity(intent);
                break;
        }
    }

    private void showSwitchDialog() {
        if (switchPosDialog != null) {
            switchPosDialog.show();
            return;
        }
        switchPosDialog = new BaseDialog(context, R.style.Dialog);
        switchPosDialog.setCanceledOnTouchOutside(true);
        switchPosDialog.setContentView(R.layout.dialog_pos_switch);
        switchPosDialog.setLayoutParams(-1, -2);
        switchPosDialog.show();
        LinearLayout zftLayout = switchPosDialog.findViewById(R.id.ll_zftPos);
        LinearLayout hkLayout = switchPosDialog.findViewById(R.id.ll_hkPos);
        zftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPosDialog.hide();
                posType = 0;
                ToastUtil.show("已切换为支付通数据");
                tv_title.setText("支付通");
                iv_partnerLevel.setImageResource(R.mipmap.pos_small_share);
                homePresenter.getBanner();
            }
        });
        hkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPosDialog.hide();
                posType = 1;
                ToastUtil.show("已切换为海科融通数据");
                tv_title.setText("海科融通");
                iv_partnerLevel.setImageResource(R.mipmap.pos_big_share);
                homePresenter.getBanner();
            }
        });
    }

    @Override
    public void setBanner(String result) {
        JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(context, iv_banner, viewPager, indicatorView);
        }
        bannerAdapter.setData(data);
    }

    @Override
    public void setMenu(String result) {
        JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
        menuArray.clear();
        for (int i = 0; i < data.size(); i++) {
            if ("Y".equals(data.getJSONObject(i).getString("isAble"))) {
                menuArray.add(data.getJSONObject(i));
            }
        }
        if (gridAdapter == null) {
            gridAdapter = new GridAdapter(getActivity(), menuArray);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }
        gridView.post(new Runnable() {
            @Override
            public void run() {
                if (!App.getBoolean("NewGuide")) {
                    App.putBoolean("NewGuide", true).apply();
                    NewGuide newGuide = new NewGuide(getActivity());
                    List<View> views = new ArrayList<>();
                    views.add(iv_msg);
                    views.add(gridView.getChildAt(0));
                    views.add(gridView.getChildAt(4));
                    views.add(gridView.getChildAt(5));
                    views.add(iv_partnerLevel);
                    newGuide.setView(views);
                }
            }
        });
    }

    @Override
    public void setNotify(String result) {
        JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
        if (data.size() == 0) return;
        String content = data.getJSONObject(0).getString("message");
        if (content != null && !"".equals(content)) {
            tv_notify.setText(content);
            try {
                sp.getString(content, "");
            } catch (Exception e) {
                App.putString(content, "1").apply();
            }
            if ("".equals(App.getString(content))) {
                MyDialog.Builder ab = new MyDialog.Builder(context);
                ab.setMessage(content);
                ab.setPositiveButton("确定", null);
                ab.create().show();
                App.putString(content, "1").apply();
            }
        }
    }

    @Override
    public void setUnReadNumber(int unReadNumber) {
        if (unReadNumber <= 0) {
            tv_unReadNumber.setVisibility(View.GONE);
        } else {
            tv_unReadNumber.setVisibility(View.VISIBLE);
            if (unReadNumber > 99) {
                tv_unReadNumber.setText("99+");
            } else {
                tv_unReadNumber.setText(unReadNumber + "");
            }
        }
    }

    @Override
    public void setPosRedPackage(String result) {
        String isReddpackage = JSONObject.parseObject(result).getString("result");
        if ("true".equals(isReddpackage)) {
            if ("1".equals(App.getString(merId + "_showBigPosRedPackage_" + posType))) {
                return;
            }
            App.putString(merId + "_showBigPosRedPackage_" + posType, "1").apply();
            final BaseDialog posRedPackageDialog = new BaseDialog(context, R.style.Dialog);
            posRedPackageDialog.setContentView(R.layout.dialog_pos_redpackage);
            posRedPackageDialog.setLayoutParams(-2, -2);
            posRedPackageDialog.show();
            TextView text = posRedPackageDialog.findViewById(R.id.pos_red_package_text);
            ImageView closeImg = posRedPackageDialog.findViewById(R.id.pos_redpackage_close_img);
            if (1 == posType) {
                text.setText("150元");
            } else {
                text.setText("50元");
            }
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    posRedPackageDialog.dismiss();
                }
            });
        }
    }

    @Override
    public Integer getPosType() {
        return posType;
    }

    public void onItemClick(int position) {
        String menuName = menuArray.getJSONObject(position).getString("menuName");
        String menuLink = menuArray.getJSONObject(position).getString("menuLink");
        switch (menuName) {
            case "任你贷":
                startActivity(new Intent(getActivity(), RenNiDai.class));
                break;
            case "机具兑换":
                startActivity(new Intent(getActivity(), MachineTradeActivity.class));
                break;
            case "我的伙伴":
                Intent intent = new Intent(getActivity(), MyFriends.class);
                intent.putExtra("type", posType);
                startActivity(intent);
                break;
            case "邀请伙伴":
                Intent intent2 = new Intent(getActivity(), InviteFriends.class);
                intent2.putExtra("type", posType);
                startActivity(intent2);
                break;
            case "我的商机":
                startActivity(new Intent(getActivity(), MyBusinessActivity.class));
                break;
            case "我的商户":
                Intent intent3 = new Intent(getActivity(), MyMerchantActivity.class);
                intent3.putExtra("type", posType);
                startActivity(intent3);
                break;
            case "我的机具":
                startActivity(new Intent(getActivity(), MyMachinesActivity.class));
                break;
            case "我的积分":
                startActivity(new Intent(getActivity(), MyJifenActivity.class));
                break;
            case "积分商城":
                startActivity(new Intent(getActivity(), JifenMallActivity.class));
                break;
            case "信用卡":
                startActivity(new Intent(getActivity(), CreditCardActivity.class));
                break;
            case "营销圈":
                Intent intent4 = new Intent(getActivity(), WebViewActivity.class);
                intent4.putExtra("title", "营销圈");
                intent4.putExtra("url", Constants.service_1 + "pos/page/index.html");
                startActivity(intent4);
                break;
            case "未开放":
                toastShort("该功能未开放！");
                break;
            default:
                Intent intent3_ = new Intent(getActivity(), WebViewActivity.class);
                intent3_.putExtra("title", menuName);
                intent3_.putExtra("url", menuLink);
                startActivity(intent3_);
                break;
        }
    }
}
