/*
 * Hosts four fragments behind a bottom bar of four LinearLayouts, each holding an icon at child 0
 * and a label at child 1. Every tab click goes through setPage. setPage resets all four tabs to
 * their unselected look and hides whichever fragments exist. It then highlights the chosen tab and
 * either adds that tab's fragment the first time or shows the existing one, all in one
 * transaction. Fragments are hidden rather than removed, so each keeps its view and state while
 * another tab is on screen, and initData opens the home tab first.
 */
package com.mc.mcpartner.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.RndHomeFragment;
import com.mc.mcpartner.fragment.RndMarketFragment;
import com.mc.mcpartner.fragment.RndOwnFragment;
import com.mc.mcpartner.fragment.RndQuanFragment;

public class RenNiDaiActivity extends BaseActivity {

    /**
     * Tab buttons; setPage and clearStatus cast child 0 to ImageView and child 1 to TextView, so a
     * layout with a different child order would throw ClassCastException.
     */
    private LinearLayout ll_home,ll_market,ll_quan,ll_own;
    /**
     * Each fragment field stays null until its tab is first opened or it is recovered by tag, and
     * setPage uses that null to choose between add and show.
     */
    private RndHomeFragment rndHomeFragment;
    private RndMarketFragment rndMarketFragment;
    private RndQuanFragment rndQuanFragment;
    private RndOwnFragment rndOwnFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist by the time the base class's
        // onCreate runs.
        setContentView(R.layout.activity_ren_ni_dai);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_market = (LinearLayout) findViewById(R.id.ll_market);
        ll_quan = (LinearLayout) findViewById(R.id.ll_quan);
        ll_own = (LinearLayout) findViewById(R.id.ll_own);
    }

    @Override
    protected void addListener() {
        ll_home.setOnClickListener(this);
        ll_market.setOnClickListener(this);
        ll_quan.setOnClickListener(this);
        ll_own.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setPage(ll_home);
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected runs the same path and simply shows the
        // current fragment again.
        switch (v.getId()){
            case R.id.ll_home:
                setPage(ll_home);
                break;
            case R.id.ll_market:
                setPage(ll_market);
                break;
            case R.id.ll_quan:
                setPage(ll_quan);
                break;
            case R.id.ll_own:
                setPage(ll_own);
                break;
        }
    }

    //清除底部状态
    private void clearStatus(){
        ((ImageView)ll_home.getChildAt(0)).setImageResource(R.mipmap.rnd_home_no);
        ((ImageView)ll_market.getChildAt(0)).setImageResource(R.mipmap.rnd_market_no);
        ((ImageView)ll_quan.getChildAt(0)).setImageResource(R.mipmap.rnd_quan_no);
        ((ImageView)ll_own.getChildAt(0)).setImageResource(R.mipmap.rnd_own_no);

        ((TextView)ll_home.getChildAt(1)).setTextColor(Color.parseColor("#333333"));
        ((TextView)ll_market.getChildAt(1)).setTextColor(Color.parseColor("#333333"));
        ((TextView)ll_quan.getChildAt(1)).setTextColor(Color.parseColor("#333333"));
        ((TextView)ll_own.getChildAt(1)).setTextColor(Color.parseColor("#333333"));
    }

    //根据选择设置底部状态和切换Fragment
    private void setPage(View v){
        // Resetting every tab first means exactly one tab ends up highlighted, whatever was
        // selected before.
        clearStatus();
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores earlier fragments; pick them up by tag.
        if(rndHomeFragment == null) rndHomeFragment = (RndHomeFragment) fm.findFragmentByTag("rndHome");
        if(rndMarketFragment == null) rndMarketFragment = (RndMarketFragment) fm.findFragmentByTag("rndMarket");
        if(rndQuanFragment == null) rndQuanFragment = (RndQuanFragment) fm.findFragmentByTag("rndQuan");
        if(rndOwnFragment == null) rndOwnFragment = (RndOwnFragment) fm.findFragmentByTag("rndOwn");
        // Hiding all fragments and showing or adding one are grouped in a single transaction, so
        // the switch is applied as one step.
        FragmentTransaction transaction = fm.beginTransaction();
        //隐藏所有Fragment
        if(rndHomeFragment != null){
            transaction.hide(rndHomeFragment);
        }
        if(rndMarketFragment != null){
            transaction.hide(rndMarketFragment);
        }
        if(rndQuanFragment != null){
            transaction.hide(rndQuanFragment);
        }
        if(rndOwnFragment != null){
            transaction.hide(rndOwnFragment);
        }
        if(v == ll_home){
            ((ImageView)ll_home.getChildAt(0)).setImageResource(R.mipmap.rnd_home_yes);
            ((TextView)ll_home.getChildAt(1)).setTextColor(getResources().getColor(R.color.themeColor));
            // These tag strings must match the ones given to findFragmentByTag above, or a
            // recreated activity would add a second copy of the fragment.
            if(rndHomeFragment == null){//页面第一次创建
                rndHomeFragment = new RndHomeFragment();
                transaction.add(R.id.frameLayout, rndHomeFragment, "rndHome");
            }else{//不是第一次创建，直接显示
                transaction.show(rndHomeFragment);
            }
        }else if(v == ll_market){
            ((ImageView)ll_market.getChildAt(0)).setImageResource(R.mipmap.rnd_market_yes);
            ((TextView)ll_market.getChildAt(1)).setTextColor(getResources().getColor(R.color.themeColor));
            if(rndMarketFragment == null){//页面第一次创建
                rndMarketFragment = new RndMarketFragment();
                transaction.add(R.id.frameLayout, rndMarketFragment, "rndMarket");
            }else{//不是第一次创建，直接显示
                transaction.show(rndMarketFragment);
            }
        }else if(v == ll_quan){
            ((ImageView)ll_quan.getChildAt(0)).setImageResource(R.mipmap.rnd_quan_yes);
            ((TextView)ll_quan.getChildAt(1)).setTextColor(getResources().getColor(R.color.themeColor));
            if(rndQuanFragment == null){//页面第一次创建
                rndQuanFragment = new RndQuanFragment();
                transaction.add(R.id.frameLayout, rndQuanFragment, "rndQuan");
            }else{//不是第一次创建，直接显示
                transaction.show(rndQuanFragment);
            }
        }else if(v == ll_own){
            ((ImageView)ll_own.getChildAt(0)).setImageResource(R.mipmap.rnd_own_yes);
            ((TextView)ll_own.getChildAt(1)).setTextColor(getResources().getColor(R.color.themeColor));
            if(rndOwnFragment == null){//页面第一次创建
                rndOwnFragment = new RndOwnFragment();
                transaction.add(R.id.frameLayout, rndOwnFragment, "rndOwn");
            }else{//不是第一次创建，直接显示
                transaction.show(rndOwnFragment);
            }
        }
        // commit schedules the transaction instead of running it at once; because the field is
        // already set, a quick second click takes the show branch rather than adding again.
        transaction.commit();
    }
}
