/*
 * Shows the user's wallet: balance, total and monthly income, per-category income and one tab page
 * per income category. The "showpos" value from shared preferences is read once in initView. A
 * value of 2 selects four tabs, a brand-specific wallet request and two extra rows; any other
 * value gives three tabs and the plain wallet request. getData posts to wallet.do, and onSuccess
 * fills the text views and passes each category amount to its fragment by list index. The balance
 * is also cached in preferences. A promotional image is loaded separately, and the withdraw button
 * checks real-name status before opening the withdrawal screen.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.WalletFragment;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class WalletActivity extends BaseActivity implements Request.OnSuccessListener{
    private View status_view;
    private LinearLayout ll_back;
    private LinearLayout ly_tuijian;
    private LinearLayout ly_hpos_revenue;
    private ImageView iv_activity;
    private TextView tv_title;
    private TextView record_text;
    private TextView tv_yue;
    private Button btn_tixian;
    private TextView tv_zongshouru;
    private TextView tv_monthIn;
    private TextView tv_gouji;
    private TextView tv_jihuo;
    private TextView tv_fenrun;
    private TextView tv_tuijian;
    private TextView tv_hpos_total_revenue;
    private TextView tv_hpos_monthIn;

    /**
     * One WalletFragment per tab. onSuccess reaches them by index, so its indices must match the
     * count added in initData.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Read in initView, before initData, because both the tab count and the request type depend on
     * it; it is not re-read after that.
     */
    private int posType; //当前办理的pos机的类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views initView looks up already
        // exist if the base class's onCreate runs that hook.
        setContentView(R.layout.activity_wallet);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the withdrawal page, reloads the wallet
        // without a progress indicator so the balance is current.
        getData(true);
    }

    @Override
    protected void initView() {
        status_view = findViewById(R.id.status_view);
        ll_back = findViewById(R.id.ll_back);
        ly_tuijian = findViewById(R.id.ly_tuijian);
        ly_hpos_revenue = findViewById(R.id.ly_hpos_revenue);
        tv_title = findViewById(R.id.tv_title);
        record_text = findViewById(R.id.record_text);
        tv_yue = findViewById(R.id.tv_yue);
        btn_tixian = findViewById(R.id.btn_tixian);
        tv_zongshouru = findViewById(R.id.tv_zongshouru);  //收入明细-累计-总收入
        tv_monthIn = findViewById(R.id.tv_monthIn); //月收入
        tv_gouji = findViewById(R.id.tv_gouji); //累计-购机收入
        tv_jihuo = findViewById(R.id.tv_jihuo); //累计-激活收入
        tv_fenrun = findViewById(R.id.tv_fenrun); //累计-分润收入
        tv_tuijian = findViewById(R.id.tv_tuijian);
        tv_hpos_total_revenue = findViewById(R.id.tv_hpos_total_revenue);
        tv_hpos_monthIn = findViewById(R.id.tv_hpos_monthIn);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        iv_activity = findViewById(R.id.iv_activity);

        posType = sp.getInt("showpos", 0);
        // The referral row and the second revenue row are shown only when showpos is 2, matching
        // the fields only that response is read for.
        if (2 != posType) {
            ly_tuijian.setVisibility(View.GONE);
            ly_hpos_revenue.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
        ll_back.setOnClickListener(this);
        btn_tixian.setOnClickListener(this);
        record_text.setOnClickListener(this);
        // Until loadActivity replaces this listener, a tap on the image reaches onClick's default
        // branch and does nothing.
        iv_activity.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar(true, status_view);
        tv_title.setText("钱包");
        // Four pages when showpos is 2, otherwise three; onSuccess writes to indices 0 to 3 or 0
        // to 2 to match.
        if (2 == posType) {
            fragmentList.add(new WalletFragment());
            fragmentList.add(new WalletFragment());
            fragmentList.add(new WalletFragment());
            fragmentList.add(new WalletFragment());
        } else {
            fragmentList.add(new WalletFragment());
            fragmentList.add(new WalletFragment());
            fragmentList.add(new WalletFragment());
        }

        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        // Keeps every page alive beside the current one, so switching tabs does not destroy pages
        // whose amounts were already set.
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        tabLayout.setViewPager(viewPager);
        getData(false);
        loadActivity();
    }

    /**
     * Both branches post to wallet.do; only the action, and the brand field for showpos 2, differ.
     * onSuccess parses the reply with the same posType test.
     */
    public void getData(boolean isNoProgress) {
        if (2 == posType) {
            FormBody formBody = new FormBody.Builder()
                    .add("action", "getWalletBrand")
                    .add("brand", "5")
                    .build();
            new Request(context)
                    .post(formBody)
                    .url(Constants.service_1 + "wallet.do")
                    .isNoProgress(isNoProgress)
                    .start(this);
        } else {
            FormBody formBody = new FormBody.Builder()
                    .add("action", "getWallet")
                    .build();
            new Request(context)
                    .post(formBody)
                    .url(Constants.service_1 + "wallet.do")
                    .isNoProgress(isNoProgress)
                    .start(this);
        }
    }

    private void loadActivity(){
        // Asks for a single image (page 1, size 1); the request runs with no progress indicator
        // and no error dialog, so a failure leaves the default image unchanged.
        new Request(context)
                .url(Util.stringAdd(Constants.service_1, "appShare.do?action=getImgList&page=1&size=1&typeId=17&goodId=", "G1805221004581004"))
                .isNoProgress(true).isNoTipDialog(true)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        final JSONObject jsonObject = JSONObject.parseObject(request.getResult());
                        if (jsonObject.getIntValue("code") == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty data array leaves both the image and its click behavior as
                            // they were.
                            if (jsonArray.size() > 0) {
                                Glide.with(context)
                                        .load(jsonArray.getString(0))
                                        .into(iv_activity);
                                iv_activity.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The link comes from the top-level response, not from the
                                        // data array; if it is missing or empty, a tap does
                                        // nothing.
                                        String withdrawImg = jsonObject.getString("withdrawImg");
                                        if(withdrawImg !=null && !"".equals(withdrawImg)){
                                            Intent intent = new Intent(context, WebViewActivity.class);
                                            intent.putExtra("url", jsonObject.getString("withdrawImg"));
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
    public void onSuccess(Request request) {
        if (2 == posType) {
            JSONObject result = JSONObject.parseObject(request.getResult());
            Integer code = result.getIntValue("code");
            // The brand response carries a code; a value other than 200 shows the server's msg and
            // leaves the previous figures on screen.
            if (code != 200) {
                ToastUtil.show(result.getString("msg"));
                return;
            }
            tv_yue.setText(result.getString("balance"));
            tv_zongshouru.setText(result.getString("incomeCount") + "元");
            tv_monthIn.setText(result.getString("monthIncome") + "元");
            tv_jihuo.setText(result.getString("activeIncome"));
            tv_gouji.setText(result.getString("buyIncome"));
            tv_fenrun.setText(result.getString("profigIncome"));
            tv_tuijian.setText(result.getString("upgradeEarnings"));

            tv_hpos_total_revenue.setText(result.getString("brandIncomeCount") + "元");
            tv_hpos_monthIn.setText(result.getString("brandMonthIncome") + "元");

            ((WalletFragment)fragmentList.get(0)).setAmount(0, 1, result.getString("activeIncome"));
            ((WalletFragment)fragmentList.get(1)).setAmount(1, 2, result.getString("buyIncome"));
            ((WalletFragment)fragmentList.get(2)).setAmount(2, 3, result.getString("profigIncome"));
            ((WalletFragment)fragmentList.get(3)).setAmount(3, 5, result.getString("upgradeEarnings"));

            // The balance is saved under "balance" so other screens can read it without another
            // request.
            SharedPreferences.Editor eidtor = sp.edit();
            eidtor.putString("balance", result.getString("balance"));
            eidtor.apply();

        } else {
            // The plain response is used without a code check, and its monthly figure comes from
            // "month" rather than "monthIncome".
            JSONObject result = JSONObject.parseObject(request.getResult());
            tv_yue.setText(result.getString("balance"));
            tv_zongshouru.setText(result.getString("incomeCount") + "元");
            tv_monthIn.setText(result.getString("month") + "元");
            tv_jihuo.setText(result.getString("activeIncome"));
            tv_gouji.setText(result.getString("buyIncome"));
            tv_fenrun.setText(result.getString("profigIncome"));

            ((WalletFragment)fragmentList.get(0)).setAmount(0, 1, result.getString("activeIncome"));
            ((WalletFragment)fragmentList.get(1)).setAmount(1, 2, result.getString("buyIncome"));
            ((WalletFragment)fragmentList.get(2)).setAmount(2, 3, result.getString("profigIncome"));

            SharedPreferences.Editor eidtor = sp.edit();
            eidtor.putString("balance", result.getString("balance"));
            eidtor.apply();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tixian:  //点击提现按钮之后，跳转到提现界面
                //跳转之前先判断是否已经实名了，未实名，提现不能成功
                String isRealName = sp.getString("isRealName", "");
                // Withdrawal needs the stored isRealName to be exactly "T"; a missing value counts
                // as not verified and offers the authentication screen instead.
                if (!"T".equals(isRealName)) {
                        //未实名
                    MyDialog.Builder builder = new MyDialog.Builder(context);
                    builder.setMessage("您未实名，暂不能使用该功能！");
                    builder.setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Intent intent = new Intent(context, AuthenActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                } else {
                    String isSalesman = sp.getString("isSalesman", "");
                    // A stored isSalesman of "1" blocks withdrawal with a toast even for verified
                    // users.
                    if ("1".equals(isSalesman)) {
                        Toast.makeText(WalletActivity.this, "不支持的用户类型！", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, TiXianActivity.class);
                        // The balance is passed as the displayed text, so before onSuccess fills
                        // tv_yue this is whatever text the layout holds.
                        intent.putExtra("yue", tv_yue.getText().toString().trim());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.record_text:
                Intent intent = new Intent(this, TradeRecordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Pages are served straight from fragmentList, and every page title is the empty string.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter{
        private MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentList.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

}
