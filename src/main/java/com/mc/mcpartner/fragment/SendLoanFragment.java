/*
 * Loan list used as each tab page of RndMarketFragment: a ListView whose SendLoanAdapter is built
 * with null data. Tapping any row opens LoanDetailActivity.
 */
package com.mc.mcpartner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.LoanDetailActivity;
import com.mc.mcpartner.adapter.SendLoanAdapter;

public class SendLoanFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_send_loan);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(){
        // The adapter gets null rather than a list, so whatever rows appear depend on how
        // SendLoanAdapter handles null.
        listView.setAdapter(new SendLoanAdapter(null));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position and id are ignored, so every row opens the same detail screen with no extras
        // telling it which row was tapped.
        startActivity(new Intent(context, LoanDetailActivity.class));
    }

    @Override
    public void onClick(View view) {

    }
}
