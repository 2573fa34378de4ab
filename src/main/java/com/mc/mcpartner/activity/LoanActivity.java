/*
 * Hosts the loan home screen: two tabs backed by AllLoanFragment and CheckLoanFragment, and a
 * send_text action whose target depends on application and real-name state. isRealName is read
 * once from the "mchb" preferences in init. isReg starts as "0" and changes only through setIsReg.
 * Tab titles and fragments are parallel lists that are filled in init before the adapter is
 * attached.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.AllLoanFragment;
import com.mc.mcpartner.fragment.CheckLoanFragment;
import com.mc.mcpartner.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

//任你贷主页面
public class LoanActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout ll_back;
    private TextView tv_title,send_text;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    private SharedPreferences sp;
    /**
     * Holds this activity so the anonymous dialog listener, where this refers to the listener, can
     * still start an activity from it.
     */
    private LoanActivity loanActivity;
    private String isReg="0";
    private String isRealName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        loanActivity=this;
        init();
    }

    private void init() {
        // isRealName is read only here, so a later change to the stored value is not seen until
        // init runs again.
        sp=getSharedPreferences("mchb", MODE_PRIVATE);
        isRealName=sp.getString("isRealName","");
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        send_text = (TextView)findViewById(R.id.send_text);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        ll_back.setOnClickListener(this);
        send_text.setOnClickListener(this);
        tv_title.setText("任你贷");

        titleList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        titleList.add("我要贷款");
        titleList.add("查帐还款");
        fragmentList.add(new AllLoanFragment());
        fragmentList.add(new CheckLoanFragment());
        // The adapter is attached only after both lists are filled, since getCount and getItem
        // read fragmentList directly.
        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.send_text:
                //跳转到申请页面
                if("0".equals(isReg)){
                    if(!"T".equals(isRealName)){
                        Toast.makeText(this,"您暂未实名，请先实名！",Toast.LENGTH_SHORT).show();
                    }else {
                        //弹窗
                        MyDialog.Builder builder=new MyDialog.Builder(this);
                        builder.setTitle("提示");
                        builder.setMessage("请先填写申请信息！");
                        builder.setPositiveButton("去填写", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到申请页面
                                Intent intent = new Intent(loanActivity,RzLoan1Activity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消",null);
                        builder.create().show();
                    }
                }else if("2".equals(isReg)){
                    Toast.makeText(this,"申请信息正在审核中！",Toast.LENGTH_SHORT).show();
                }else{
                    startActivity(new Intent(this,SendLoanActivity.class));
                }
                break;

        }
    }

    /**
     * This is the only way isReg changes after construction; the value is read at the next
     * send_text tap.
     */
    public void setIsReg(String param){
        isReg = param;
    }

    private class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment instances created in init are returned, so each tab keeps the same
            // object.
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within titleList. With two titles and positions 0 and 1,
            // the index equals the position. An empty titleList would throw an ArithmeticException
            // here.
            return titleList.get(position % titleList.size());
        }
    }
}
