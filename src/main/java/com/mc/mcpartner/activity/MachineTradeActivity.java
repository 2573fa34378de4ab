/*
 * Shows the exchangeable machine products in a grid under a banner and opens MachineDetailActivity
 * for the tapped product. initData binds the adapter to an empty JSONArray before requesting the
 * goods list. onSuccess fills that same array, and the item click reads goodsId from it.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MachineTradeAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ImageUtil;
import com.mc.mcpartner.view.WrapContentGridView;

/*
    机具兑换
 */
public class MachineTradeActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , Request.OnSuccessListener {

    private ImageView iv_goodsBanner;
    private WrapContentGridView gridView;
    /**
     * Created once in initData and then refilled in place, never reassigned, so the click handler
     * always indexes the array the adapter was built with.
     */
    private JSONArray jsonArray;
    private MachineTradeAdapter machineTradeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_machine_trade);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        iv_goodsBanner = findViewById(R.id.iv_goodsBanner);
        gridView = findViewById(R.id.gridView);
    }

    @Override
    protected void addListener() {
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("机具兑换");
        ImageUtil.setUrl(context, 5, 0, iv_goodsBanner);
        //gridView
        jsonArray = new JSONArray();
        machineTradeAdapter = new MachineTradeAdapter(this, jsonArray);
        gridView.setAdapter(machineTradeAdapter);
        new Request(context)
                .replacedView(gridView)
                .url(Constants.service_1 + "goods.do?action=getGoodsByStat&Stat=A")
                .start(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MachineDetailActivity.class);
        // The position indexes the shared array, which holds items only after onSuccess has filled
        // it. goodsId is the extra that MachineDetailActivity reads.
        intent.putExtra("goodsId", jsonArray.getJSONObject(position).getString("goodsId"));
        startActivity(intent);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        if (jsonArray.size() == 0) {
            request.setNoData();
        } else {
            // The local jsonArray shadows the field. Its items are copied into the field by clear
            // and addAll, and then notifyDataSetChanged redraws the grid. An empty response leaves
            // the field as it was.
            this.jsonArray.clear();
            this.jsonArray.addAll(jsonArray);
            machineTradeAdapter.notifyDataSetChanged();
        }
    }

}
