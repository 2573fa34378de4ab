/*
 * Lists the bank names from resources and returns the chosen bank's name and code to the caller,
 * then closes. The initView, addListener and initData overrides find the list, attach this screen
 * as its item click handler and fill it.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mc.mcpartner.R;

/**
 * 选择开户银行，返回 bankName 和 bankCode（resultCode 1）
 */
public class CardListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * bank_names and bank_codes are parallel arrays: the same index gives a bank's name and its
     * code.
     */
    private String[] bankNames;
    private String[] bankCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("选择银行");
        bankNames = getResources().getStringArray(R.array.bank_names);
        bankCodes = getResources().getStringArray(R.array.bank_codes);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, bankNames));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        // The tapped row's position indexes both arrays, so the third row returns bankNames[2] and
        // bankCodes[2]; the two resource arrays must keep the same order and length.
        intent.putExtra("bankName", bankNames[i]);
        intent.putExtra("bankCode", bankCodes[i]);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
