/*
 * Hosts the app's main screen: a bottom bar of four tabs plus a centre button that opens a dialog
 * for picking which of three POS data sets the app shows. Clicks on tabs and dialog rows all
 * arrive in onClick, which keeps the chosen tab in tab_index and the chosen POS type both in
 * posType and in preferences under "showpos". setPage redraws the tab bar with setSelected, then
 * swaps the content with setFragment, which creates each fragment on first use and afterwards only
 * hides and shows it. Update checks run at start and on restart and publish their result through
 * preferences and EventBus messages.
 */
package com.mc.mcpartner.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.fragment.BenefitFragment;
import com.mc.mcpartner.fragment.MallFragment;
import com.mc.mcpartner.fragment.OwnFragment;
import com.mc.mcpartner.fragment.PerformanceHomeFragment;
import com.mc.mcpartner.fragment.ShareWebViewFragment;
import com.mc.mcpartner.fragment.VipFragment;
import com.mc.mcpartner.update.Update;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MessageEvent;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.MyDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面activity
 *
 */
public class MainActivity extends BaseActivity {

    /// 请求码
    private static final int CODE_CONTACTS = 1;

    //初始化四个tab布局
    private RelativeLayout mall_layout;
    private RelativeLayout find_layout;
    private RelativeLayout vip_layout;
    private RelativeLayout own_layout;

    //中间的pos切换
    private RelativeLayout pos_tab_layout;

    //四个tab按钮上面的文本
    private TextView mall_text;
    private TextView find_text;
    private TextView vip_text;
    private TextView own_text;

    //四个tab按钮上面的图片
    private ImageView mall_img;
    private ImageView find_img;
    private ImageView own_img;
    private ImageView vip_img;

    //有更新时显示的提示
    private TextView update_text;
    //当前选择的是哪一个tab
    private int tab_index = 0;

    //各个fragment
    private BenefitFragment benefitFragment;
    /**
     * Each fragment is created lazily by setFragment and kept afterwards; a null field means that
     * fragment has not been added yet, which is how setFragment chooses between add and show.
     */
    private MallFragment mallFragment;
    private PerformanceHomeFragment performanceFragment;
    private ShareWebViewFragment shareWebViewFragment;
    private VipFragment vipFragment;
    private OwnFragment ownFragment;

    //当前选择的pos类型：0 支付通，1 海科融通，2 海POS
    private int posType = 0;

    //切换按钮的dialog
    private Dialog posSwitchDialog;

    /**
     * 初始化tab页面，设置监听事件，处理fragment事件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views are already in place by the time
        // the base class's creation code runs.
        setContentView(R.layout.activity_main_new);
        super.onCreate(savedInstanceState);
    }

    /**
     * Each return to this activity from the background repeats the update check, with
     * isNotToDownload(true) where initData passes false, and applies the result the same way: the
     * badge, the stored flag and the two EventBus posts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        new Update(context).isNoProgress(true).isNoTipDialog(true).isNotToDownload(true).start(new Update.OnCheckUpdateListener() {
            //如果得到的haveupdate为true，则显示提示布局
            @Override
            public void onCheckUpdate(boolean haveUpdate) {
                update_text.setVisibility(haveUpdate ? View.VISIBLE : View.GONE);
                // The flag is stored as the string "1" or "0" under "haveUpdate" and committed
                // synchronously before the posts below, so anything that reads the preference on
                // receiving those events sees the new value.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("haveUpdate", haveUpdate ? "1" : "0");
                editor.commit();
                EventBus.getDefault().post(new MessageEvent("OwnFragment"));
                EventBus.getDefault().post(new MessageEvent("SettingActivity"));
            }
        });
    }

    //初始化布局
    @Override
    protected void initView() {
        //四个tab布局
        mall_layout = (RelativeLayout) findViewById(R.id.mall_layout);
        // Each view is looked up by id in activity_main_new; a missing id leaves the field null,
        // and setSelected or addListener would then fail with a NullPointerException.
        find_layout = (RelativeLayout) findViewById(R.id.find_layout);
        own_layout = (RelativeLayout) findViewById(R.id.own_layout);
        vip_layout = (RelativeLayout) findViewById(R.id.vip_layout);
        //中间的pos切换
        pos_tab_layout = (RelativeLayout) findViewById(R.id.pos_tab_layout);

        //四个tab图片
        mall_img = (ImageView) findViewById(R.id.mall_img);
        find_img = (ImageView) findViewById(R.id.find_img);
        own_img = (ImageView) findViewById(R.id.own_img);
        //初始化四个tab文本显示
        mall_text = (TextView) findViewById(R.id.mall_text);
        find_text = (TextView) findViewById(R.id.find_text);
        own_text = (TextView) findViewById(R.id.own_text);

        update_text = (TextView) findViewById(R.id.update_text);

        vip_img = (ImageView) findViewById(R.id.vip_img);
        vip_text = (TextView) findViewById(R.id.vip_text);
    }

    //设置监听
    @Override
    protected void addListener() {
        // All five views send their clicks to this activity's onClick, which tells them apart by
        // view id.
        mall_layout.setOnClickListener(this);
        find_layout.setOnClickListener(this);
        own_layout.setOnClickListener(this);
        vip_layout.setOnClickListener(this);
        pos_tab_layout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar(true);
        // posType must be loaded before the first setPage, because both the tab-2 label and the
        // tab-2 fragment depend on it; with no saved value it defaults to 0.
        posType = sp.getInt("showpos", 0);
        //初始化布局
        setPage(tab_index);

        //在界面初始化的时候检查一下更新
        new Update(context).isNoProgress(true).isNoTipDialog(true).isNotToDownload(false).start(new Update.OnCheckUpdateListener() {
            //如果得到的haveupdate为true，则显示提示布局
            @Override
            public void onCheckUpdate(boolean haveUpdate) {
                // Same handling as in onRestart; only the builder flag isNotToDownload differs.
                update_text.setVisibility(haveUpdate ? View.VISIBLE : View.GONE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("haveUpdate", haveUpdate ? "1" : "0");
                editor.commit();
                EventBus.getDefault().post(new MessageEvent("OwnFragment"));
                EventBus.getDefault().post(new MessageEvent("SettingActivity"));
            }
        });
    }

    //各个按钮的监听事件.
    @Override
    public void onClick(View v) {
        // One editor is opened per click, but only the three POS rows write and commit through it;
        // tab clicks leave preferences untouched.
        SharedPreferences.Editor editor = sp.edit();
        switch (v.getId()) {
            //商城按钮
            case R.id.mall_layout:
                // tab_index is remembered so that a later POS switch knows whether the visible
                // page must be rebuilt.
                tab_index = 0;
                setPage(tab_index);
                break;
            //绩效按钮
            case R.id.find_layout:
                tab_index = 1;
                setPage(tab_index);
                break;
            //vip查看按钮
            case R.id.vip_layout:
                tab_index = 2;
                setPage(tab_index);
                break;
            //我的按钮
            case R.id.own_layout:
                tab_index = 3;
                setPage(tab_index);
                break;
            //中间的pos切换按钮
            case R.id.pos_tab_layout:
                //显示pos切换的dialog
                showSwitchDialog();
                break;
            //通知按钮
            case R.id.notify_img:
                startActivity(new Intent(this, NotificationActivity.class));
                break;

            //切换到支付通
            case R.id.ll_zftPos:
                // Each POS row closes the dialog, rereads the stored type rather than trusting the
                // field, and writes only when the choice differs, so picking the current type just
                // shows a toast.
                posSwitchDialog.dismiss();
                //获取当前sp中保存的pos类型
                posType = sp.getInt("showpos", 0);
                //如果当前是支付通
                if (posType == 0) {
                    ToastUtil.show("当前已为支付通数据！");
                } else {
                    posType = 0;
                    ToastUtil.show("已切换为支付通数据！");
                    //将新的type保存到sp的showpos中.
                    editor.putInt("showpos", 0);
                    editor.commit();
                }

                // 只有商城和贵族页面需要按pos类型刷新
                if (tab_index == 0 || tab_index == 2) {
                    // Example: on tab 2 with type 0, choosing ll_hPos stores 2, then setPage(2)
                    // relabels the tab and hides vipFragment to add ShareWebViewFragment. On tab 1
                    // or 3 nothing is redrawn; the tab-2 label and page follow the new type the
                    // next time setPage runs.
                    setPage(tab_index);
                }
                break;
            //点击切换到海科融通.
            case R.id.ll_hkPos:
                posSwitchDialog.dismiss();
                posType = sp.getInt("showpos", 0);
                if (posType == 1) {
                    ToastUtil.show("当前已为海科融通数据！");
                } else {
                    posType = 1;
                    ToastUtil.show("已切换为海科融通数据！");

                    editor.putInt("showpos", 1);
                    editor.commit();
                }
                if (tab_index == 0 || tab_index == 2) {
                    setPage(tab_index);
                }
                break;
            //点击切换到海POS
            case R.id.ll_hPos:
                posSwitchDialog.dismiss();
                posType = sp.getInt("showpos", 0);
                if (posType == 2) {
                    ToastUtil.show("当前已为海POS数据！");
                } else {
                    posType = 2;
                    ToastUtil.show("已切换为海POS数据！");

                    editor.putInt("showpos", 2);
                    editor.commit();
                }
                if (tab_index == 0 || tab_index == 2) {
                    setPage(tab_index);
                }
                break;
            default:
                break;
        }
    }

    //用这个方法可以解决fragment重叠问题
    @Override
    public void onAttachFragment(Fragment fragment) {
        // When the activity is recreated, the fragment manager reattaches the saved fragments.
        // Storing them here lets setFragment hide them instead of adding new instances over them.
        // Only these five types are captured.
        super.onAttachFragment(fragment);
        if (fragment instanceof MallFragment) {
            mallFragment = (MallFragment) fragment;
        } else if (fragment instanceof PerformanceHomeFragment) {
            performanceFragment = (PerformanceHomeFragment) fragment;
        } else if (fragment instanceof ShareWebViewFragment) {
            shareWebViewFragment = (ShareWebViewFragment) fragment;
        } else if (fragment instanceof VipFragment) {
            vipFragment = (VipFragment) fragment;
        } else if (fragment instanceof OwnFragment) {
            ownFragment = (OwnFragment) fragment;
        }
    }

    //初始化布局的，一个两步   1、切换页面   2、切换fragment
    private void setPage(int index) {
        // The tab bar is redrawn before the fragment transaction; both steps read posType, so
        // callers must update posType before calling this.
        setSelected(index);
        setFragment(index);
    }

    //切换页面...初始化所有按钮
    private void setSelected(int index) {
        //初始化所有tab
        mall_img.setBackgroundResource(R.mipmap.mall_img_no);
        // Every tab is first reset to its unselected icon and grey text, then only the tab at
        // index gets the selected icon and theme colour; an index outside 0..3 leaves all tabs
        // unselected. Tab 2 changes its image source while the other tabs change their background,
        // so edits to its icon must use the same call.
        find_img.setBackgroundResource(R.mipmap.find_img_no);

        // Tab 2 is relabelled by POS type: type 2 shows the share icon and "推荐", any other type
        // shows the vip icon and "贵族".
        if (2 == posType) {
            vip_img.setImageResource(R.mipmap.share_tab_no);
            vip_text.setText("推荐");
        } else {
            vip_img.setImageResource(R.mipmap.vip_img_no);
            vip_text.setText("贵族");
        }
        own_img.setBackgroundResource(R.mipmap.own_img_no);
        mall_text.setTextColor(getResources().getColor(R.color.gray));
        find_text.setTextColor(getResources().getColor(R.color.gray));
        vip_text.setTextColor(getResources().getColor(R.color.gray));
        own_text.setTextColor(getResources().getColor(R.color.gray));
        switch (index) {
            case 0:
                mall_img.setBackgroundResource(R.mipmap.mall_img_yes);
                mall_text.setTextColor(getResources().getColor(R.color.themeColor));
                break;

            case 1:
                find_img.setBackgroundResource(R.mipmap.find_img_yes);
                find_text.setTextColor(getResources().getColor(R.color.themeColor));
                break;

            case 2:
                // vip_text's label is set above for the current pos type and set again here
                // together with the selected icon.
                vip_text.setTextColor(getResources().getColor(R.color.themeColor));
                if (2 == posType) {
                    vip_img.setImageResource(R.mipmap.share_tab_yes);
                    vip_text.setText("推荐");
                } else {
                    vip_img.setImageResource(R.mipmap.vip_img_yes);
                    vip_text.setText("贵族");
                }
                break;

            case 3:
                own_img.setBackgroundResource(R.mipmap.own_img_yes);
                own_text.setTextColor(getResources().getColor(R.color.themeColor));
                break;

            default:
                break;
        }
    }

    //这里是切换fragment,根据不同的fragment切换不同的页面。
    private void setFragment(int index) {
        // All existing fragments are hidden first so that at most one is visible after commit;
        // null fields are skipped because those fragments were never added.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mallFragment != null) {
            transaction.hide(mallFragment);
        }
        if (performanceFragment != null) {
            transaction.hide(performanceFragment);
        }
        if (shareWebViewFragment != null) {
            transaction.hide(shareWebViewFragment);
        }
        if (vipFragment != null) {
            transaction.hide(vipFragment);
        }
        if (ownFragment != null) {
            transaction.hide(ownFragment);
        }

        switch (index) {
            case 0:
                if (mallFragment == null) {
                    mallFragment = new MallFragment();
                    transaction.add(R.id.frameLayout, mallFragment);
                } else {
                    // A reused MallFragment is told to reload for the current posType before being
                    // shown; a newly created one gets no such call here.
                    mallFragment.showDataBaseOnPosType();
                    transaction.show(mallFragment);
                }
                break;

            case 1:
                if (performanceFragment == null) {
                    performanceFragment = new PerformanceHomeFragment();
                    transaction.add(R.id.frameLayout, performanceFragment);
                } else {
                    transaction.show(performanceFragment);
                }
                break;

            case 2:
                // Tab 2 holds one of two fragments depending on posType. Both can stay attached
                // after a type switch, because the hide calls above cover both fields and only the
                // one matching posType is shown.
                if (2 == posType) {
                    if (shareWebViewFragment == null) {
                        shareWebViewFragment = new ShareWebViewFragment();
                        // The share URL is built once, when the fragment is first created, from
                        // Constants.service_1, the page path and the stored nickname and phone;
                        // the nickname goes through Uri.encode, so "a b" becomes "a%20b", while
                        // the phone is appended as stored. Later changes to either preference do
                        // not reach an existing fragment.
                        shareWebViewFragment.setUrl(Util.stringAdd(Constants.service_1, "page/partner_share_hai.html?name=", Uri.encode(sp.getString("nickname", "")), "&phone=", sp.getString("phoneNum", "")));
                        shareWebViewFragment.setTitle("邀请伙伴");
                        transaction.add(R.id.frameLayout, shareWebViewFragment);
                    } else {
                        transaction.show(shareWebViewFragment);
                    }
                } else {
                    if (vipFragment == null) {
                        vipFragment = new VipFragment();
                        transaction.add(R.id.frameLayout, vipFragment);
                    } else {
                        transaction.show(vipFragment);
                    }
                }
                break;

            case 3:
                if (ownFragment == null) {
                    ownFragment = new OwnFragment();
                    transaction.add(R.id.frameLayout, ownFragment);
                } else {
                    transaction.show(ownFragment);
                }
                break;

            default:
                break;
        }
        //提交修改
        transaction.commit();
    }

    //显示pos切换dialog
    private void showSwitchDialog() {
        //如果没有posSwitchDialog,先创建
        if (posSwitchDialog == null) {
            //获取弹出框布局
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_pos_switch, null);
            // The dialog is built and wired only on the first call and reused afterwards; its
            // three rows send clicks to onClick, which dismisses it.
            posSwitchDialog = new Dialog(context, R.style.Dialog);
            posSwitchDialog.setCanceledOnTouchOutside(true);
            posSwitchDialog.setContentView(view);
            //显示
            posSwitchDialog.show();
            //布局调整
            WindowManager.LayoutParams windowManagerParams = posSwitchDialog.getWindow().getAttributes();
            //宽度填充屏幕
            windowManagerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The window's width is set to MATCH_PARENT after the first show and written back
            // through setAttributes, so the dialog spans the screen width.
            posSwitchDialog.getWindow().setAttributes(windowManagerParams);

            //3个按钮
            LinearLayout ll_zftPos = (LinearLayout) view.findViewById(R.id.ll_zftPos);
            LinearLayout ll_hkPos = (LinearLayout) view.findViewById(R.id.ll_hkPos);
            LinearLayout ll_hPos = (LinearLayout) view.findViewById(R.id.ll_hPos);
            //监听
            ll_zftPos.setOnClickListener(this);
            ll_hkPos.setOnClickListener(this);
            ll_hPos.setOnClickListener(this);
        }
        //如果已经存在了，直接弹出
        else {
            posSwitchDialog.show();
        }
    }

    /**
     * The back key is consumed on this screen: it opens a confirmation dialog and returns true so
     * default handling does not finish the activity. Only confirming calls
     * App.getInstance().exit(); other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确认退出程序？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.getInstance().exit();
                }
            });

            builder.setNegativeButton("取消", null);
            builder.create().show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //返回是否获得了相应的权限，扩展接口.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates to the superclass; no request code gets its own handling here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
