/*
 * Shows the user's orders for one of three kinds of exchange, with one tab per order state, and
 * lets the user switch kind from a popup menu. jijuOrder, jifenOrder and mibiOrder each refill
 * three parallel lists (tab titles, request URLs and fragments) and then attach a new
 * MyFragmentAdapter. The adapter reads those lists by position and hands each fragment its URL as
 * the "url" argument. The kind comes from "order_type" in the "mchb" preferences and the starting
 * tab from the intent's "stat" extra, read in init on creation and again in onNewIntent.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.JifenOrdersFragment;
import com.mc.mcpartner.fragment.MibiOrdersFragment;
import com.mc.mcpartner.fragment.MyOrdersFragment;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyOrdersActivity
 * @Description: 我的订单界面
 */

public class MyOrdersActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_title;
    private LinearLayout ll_back;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SharedPreferences sp;
    /**
     * Read once in init and empty when nothing is stored; it is concatenated into every request
     * URL either way.
     */
    private String merId;

    //自定义viewpager和Tablayout
    private List<String> titleList;
    /**
     * Parallel to titleList and fragmentList: index i holds the request URL for tab i, with merId
     * already filled in.
     */
    private List<String> urlList;
    private List<Fragment> fragmentList;
    private LinearLayout more_layout;
    /**
     * A new popup is created on each tap of more_layout; onClick dismisses whichever one was
     * created last.
     */
    private BasePopupWindow morePopupWindow;//更多按钮弹出的PopupWindow

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        init();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an existing instance receives a new intent. The pager is rebuilt for the
        // currently stored order type, which may have changed since creation, and then the tab is
        // chosen.
        super.onNewIntent(intent);

        //获取sp的数据判断订单类型
        String sp_order_type = sp.getString("order_type","");
        switch (sp_order_type){

            case "jiju":
                jijuOrder();
                break;
            case "jifen":
                jifenOrder();
                break;
            case "mibi":
                mibiOrder();
                break;
            default:
                jijuOrder();
                break;
        }

        //获取intent传递过来的数据判断是第几页
        setIntent(intent);
        String stat = intent.getStringExtra("stat");
        // A maps to 0, X to 1, F to 2 and Y to 3, following the all, X, F, Y order of the jiju and
        // jifen lists; any other value leaves the current page as it is.
        switch (stat){
            case "A":
                viewPager.setCurrentItem(0);
                break;
            case "X":
                viewPager.setCurrentItem(1);
                break;
            case "Y":
                viewPager.setCurrentItem(3);
                break;
            case "F":
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back and more buttons and the three popup entries. The popup entries get
        // this listener in setMorePopupWindow, so morePopupWindow is already set whenever one of
        // those three cases runs.
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.more_layout:
                setMorePopupWindow();
                break;
            case R.id.jiju_text://机具兑换
                tv_title.setText("机具兑换订单");
                jijuOrder();
                morePopupWindow.dismiss();
                break;
            case R.id.jifen_text://积分兑换
                tv_title.setText("积分兑换订单");
                jifenOrder();
                morePopupWindow.dismiss();
                break;
            case R.id.mibi_text://米币兑换
                tv_title.setText("米币兑换订单");
                mibiOrder();
                morePopupWindow.dismiss();
                break;
        }
    }

    /**
     * Order matters here: preferences, merId and views must be ready before jijuOrder, jifenOrder
     * or mibiOrder runs, since they use merId, tv_title, viewPager and tabLayout.
     */
    private void init(){
        urlList = new ArrayList<>();
        titleList = new ArrayList<>();
        fragmentList = new ArrayList<>();

        sp = getSharedPreferences("mchb",MODE_PRIVATE);
        merId = sp.getString("merId","");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        more_layout = (LinearLayout)findViewById(R.id.more_layout);
        ll_back.setOnClickListener(this);
        more_layout.setOnClickListener(this);

        // These four titles are cleared and re-added by whichever order method runs below.
        titleList.add("全部订单");
        titleList.add("待付款");
        titleList.add("待发货");
        titleList.add("待收货");

        //获取sp的数据判断订单类型
        String sp_order_type = sp.getString("order_type","");
        // A missing or unknown value, including the "" default, falls back to the jiju orders.
        switch (sp_order_type){
            case "jiju":
                jijuOrder();
                break;
            case "jifen":
                jifenOrder();
                break;
            case "mibi":
                mibiOrder();
                break;
            default:
                jijuOrder();
                break;
        }

        //获取intent传递过来的数据判断是第几页
        Intent intent = getIntent();
        String stat = intent.getStringExtra("stat");
        switch (stat){
            case "A":
                viewPager.setCurrentItem(0);
                break;
            case "X":
                viewPager.setCurrentItem(1);
                break;
            case "Y":
                viewPager.setCurrentItem(3);
                break;
            case "F":
                // The mibi layout has only three tabs (all, F, Y), so F sits at index 1 there. For
                // example, order_type "mibi" with stat "F" selects page 1, while any other type
                // selects page 2.
                viewPager.setCurrentItem("mibi".equals(sp_order_type) ? 1 : 2);
                break;
            default:
                break;
        }
    }

    /**
     * 切换viewPager时候清除之前viewPager的Fragment
     */
    private void clearFragment(){
        // Skipped on the first build, when no adapter is set yet. Otherwise every fragment the
        // support manager holds is removed in one transaction, so the previous adapter's pages do
        // not stay attached under the new one. commit schedules the removal rather than running it
        // at once.
        if (viewPager.getAdapter() != null){
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            List<Fragment> fragments = manager.getFragments();
            if (fragments != null && fragments.size() > 0){
                for (int i = 0; i < fragments.size(); i++) {
                    ft.remove(fragments.get(i));
                }
            }
            ft.commit();
        }
    }
    //机具兑换订单
    private void jijuOrder(){
        tv_title.setText("机具兑换订单");
        // Old fragments are removed before the lists are cleared and refilled, and the new adapter
        // is set only after all three lists are complete, because the adapter reads them by
        // position.
        clearFragment();
        titleList.clear();
        urlList.clear();
        fragmentList.clear();
        titleList.add("全部订单");
        titleList.add("待付款");
        titleList.add("待发货");
        titleList.add("待收货");
        //全部订单的url
        String urlAll = Constants.service_1+"order.do?action=getUserOrders&merId="+merId+"&index=";
        //待付款的order
        String urlX = Constants.service_1+"order.do?action=getOrdersByStat&merId="+merId+"&stat=X&index=";
        //待发货的order
        String urlF = Constants.service_1+"order.do?action=getOrdersByStat&merId="+merId+"&stat=F&index=";
        //待收货的order
        String urlY = Constants.service_1+"order.do?action=getOrdersByStat&merId="+merId+"&stat=Y&index=";

        // Each URL ends with an empty index= parameter and is passed as-is. Its position must
        // match the title at the same index; for example, index 1 pairs "待付款" with stat=X.
        urlList.add(urlAll);
        urlList.add(urlX);
        urlList.add(urlF);
        urlList.add(urlY);

        // One separate instance per tab, since each one receives its own arguments in getItem.
        fragmentList.add(new MyOrdersFragment());
        fragmentList.add(new MyOrdersFragment());
        fragmentList.add(new MyOrdersFragment());
        fragmentList.add(new MyOrdersFragment());

        // setupWithViewPager rebuilds the tabs from the new adapter's page titles.
        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }
    //积分兑换订单
    private void jifenOrder(){
        tv_title.setText("积分兑换订单");
        clearFragment();
        titleList.clear();
        urlList.clear();
        fragmentList.clear();
        titleList.add("全部订单");
        titleList.add("待付款");
        titleList.add("待发货");
        titleList.add("待收货");
        //全部订单的url
        String urlAll = Constants.service_1+"corder.do?action=getCommOrderByState&merId="+merId+"&state=ALL&size=10&index=";
        //待付款的order
        String urlX = Constants.service_1+"corder.do?action=getCommOrderByState&merId="+merId+"&state=X&size=10&index=";
        //待发货的order
        String urlF = Constants.service_1+"corder.do?action=getCommOrderByState&merId="+merId+"&state=F&size=10&index=";
        //待收货的order
        String urlY = Constants.service_1+"corder.do?action=getCommOrderByState&merId="+merId+"&state=Y&size=10&index=";

        // Same tab layout as jijuOrder, but the requests go to corder.do with a state parameter
        // (ALL for the first tab) and size=10.
        urlList.add(urlAll);
        urlList.add(urlX);
        urlList.add(urlF);
        urlList.add(urlY);

        fragmentList.add(new JifenOrdersFragment());
        fragmentList.add(new JifenOrdersFragment());
        fragmentList.add(new JifenOrdersFragment());
        fragmentList.add(new JifenOrdersFragment());

        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }
    //米币兑换订单
    private void mibiOrder(){
        tv_title.setText("米币兑换订单");
        clearFragment();
        titleList.clear();
        urlList.clear();
        fragmentList.clear();
        // Only three tabs, with no pending-payment tab, so every list here has three entries and
        // index 1 is "待发货".
        titleList.add("全部订单");
        titleList.add("待发货");
        titleList.add("待收货");
        //全部订单的url
        String urlAll = Constants.service_1+"order.do?action=getUserOrders&type=exc&merId="+merId+"&index=";
        //待发货的order
        String urlF = Constants.service_1+"order.do?action=getOrdersByStat&type=exc&merId="+merId+"&stat=F&index=";
        //待收货的order
        String urlY = Constants.service_1+"order.do?action=getOrdersByStat&type=exc&merId="+merId+"&stat=Y&index=";

        // These URLs differ from jijuOrder's by the added type=exc parameter and by having no
        // stat=X request.
        urlList.add(urlAll);
        urlList.add(urlF);
        urlList.add(urlY);

        fragmentList.add(new MibiOrdersFragment());
        fragmentList.add(new MibiOrdersFragment());
        fragmentList.add(new MibiOrdersFragment());

        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Reads the activity's three lists on every call rather than keeping copies, so the lists must
     * only change through the rebuild methods, which replace the adapter afterwards.
     */
    private class MyFragmentAdapter extends FragmentStatePagerAdapter{

        private MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for the position and sets its "url" argument from
            // urlList at the same index; for example, position 2 in the jifen layout gets the
            // state=F URL.
            Fragment fragment = fragmentList.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("url",urlList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count is the fragment list size: 4 for jiju and jifen, 3 for mibi.
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each rebuild fills titleList with as many entries as fragmentList, so the modulo
            // leaves the position unchanged (for example, 2 % 4 = 2).
            return titleList.get(position % titleList.size());
        }
    }


    /**
     * @method setMorePopupWindow
     * @description 点击更多按钮弹出popupwindow布局
     */
    private void setMorePopupWindow(){
        // Each tap inflates a fresh layout and a fresh popup, sized to its content and shown
        // directly below more_layout with no offset.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_order_more,null);
        morePopupWindow = new BasePopupWindow(this,this);
        morePopupWindow.setContentView(contentView);
        morePopupWindow.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        morePopupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        morePopupWindow.showAsDropDown(more_layout,0,0);

        TextView jijuText = (TextView)contentView.findViewById(R.id.jiju_text);
        TextView jifenText = (TextView)contentView.findViewById(R.id.jifen_text);
        TextView mibiText = (TextView)contentView.findViewById(R.id.mibi_text);

        // The entries route to this activity's onClick, which switches the order type and
        // dismisses the popup.
        jijuText.setOnClickListener(this);
        jifenText.setOnClickListener(this);
        mibiText.setOnClickListener(this);

    }
}
