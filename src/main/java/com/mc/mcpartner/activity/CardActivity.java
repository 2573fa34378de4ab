/*
 * Lists the user's bank cards with cards whose state is "1" placed first, and doubles as a picker
 * when started with a title extra. initData builds the empty arrays and the adapter bound to
 * jsonArray. Every onResume reloads the list, and onSuccess rebuilds jsonArray in place, so the
 * same adapter only needs to be notified. In picker mode a tapped card's details are returned to
 * the caller and the screen closes.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.CardAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

/**
 * 我的银行卡界面
 */
public class CardActivity extends BaseActivity implements AdapterView.OnItemClickListener, Request.OnSuccessListener {

    private ListView listView;//列表
    private TextView addCard_text;//绑定银行卡

    private CardAdapter cardAdapter;
    private JSONArray defaultArray;//默认银行卡数据
    private JSONArray otherArray;//其他银行卡数据
    /**
     * Backs the adapter directly; the list order on screen is this array's order, which
     * onItemClick relies on when it indexes by position.
     */
    private JSONArray jsonArray;//银行卡数据

    private String title;//标题，进入该界面可以是为了查看，也可以是成为选择银行卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card);
        super.onCreate(savedInstanceState);//内含有调用一堆方法
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again on return from AddCardActivity, so a newly bound card
        // appears.
        getData();//返回当前页面时重新获取
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);

        addCard_text = (TextView) findViewById(R.id.addCard_text);
    }

    @Override
    protected void addListener() {
        addCard_text.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // A null title means viewing mode; any non-null value, even an empty one, turns on picker
        // mode.
        title = getIntent().getStringExtra("title");

        //由于进入当前CardActivity界面，可记作一般查看和所有权
        //当查看者获取title后，界面标题只需根据title显示，然后根据是否为null判断是查看者还是所有权

        if (title == null) {
            setTitle("银行卡");
        } else {
            setTitle(title);
        }

        merId = sp.getString("merId", "");

        jsonArray = new JSONArray();
        //加载默认银行卡卡
        defaultArray = new JSONArray();
        //加载其他银行卡
        otherArray = new JSONArray();

        // The adapter keeps the jsonArray reference, so later in-place edits only need
        // notifyDataSetChanged.
        cardAdapter = new CardAdapter(this, merId, jsonArray);
        listView.setAdapter(cardAdapter);
    }

    /**
     * 获取银行卡数据
     */
    public void getData() {
        new Request(context)
                .replacedView(listView)
                .url(Constants.service_2 + "userApi/selectDepositCard?miUId=" + merId)
                .start(this);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray array = jsonObject.getJSONArray("data");

        //清空数据
        defaultArray.clear();
        otherArray.clear();
        jsonArray.clear();

        if (array.size() == 0) {//没有数据
            // Notify even when empty, so rows from an earlier load disappear.
            cardAdapter.notifyDataSetChanged();
            request.setNoData();
        } else {
            String state;
            JSONObject jsonObject1;
            for (int i = 0; i < array.size(); i++) {
                jsonObject1 = array.getJSONObject(i);
                state = jsonObject1.getString("state");
                // Stable partition: server states 0, 1, 0 for cards A, B, C give the order B, A,
                // C.
                if ("1".equals(state)) {
                    defaultArray.add(jsonObject1);
                } else {
                    otherArray.add(jsonObject1);
                }
            }
            jsonArray.clear();
            jsonArray.addAll(defaultArray);
            jsonArray.addAll(otherArray);
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //判断是否为一般查看者
        if (title != null) {
            Intent intent = new Intent();
            intent.putExtra("username", jsonArray.getJSONObject(i).getString("cardholder"));//持有人
            intent.putExtra("bankName", jsonArray.getJSONObject(i).getString("name"));//开户行
            intent.putExtra("bankNumber", jsonArray.getJSONObject(i).getString("cardId"));//卡号
            intent.putExtra("bankBranch", jsonArray.getJSONObject(i).getString("branch"));//支行
            // Result code 1 carries the holder, bank name, card number and branch back to the
            // caller.
            setResult(1, intent);//需要返回

            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addCard_text:
                Intent intent = new Intent(this, AddCardActivity.class);
                // Passes how many cards are currently listed.
                intent.putExtra("size", jsonArray.size());
                startActivity(intent);
                break;
        }
    }

}
