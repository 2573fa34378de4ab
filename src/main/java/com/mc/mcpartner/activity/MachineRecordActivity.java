/*
 * Lists the machine allocation records for the current merchant. initData requests them by merId.
 * onSuccess either reports that there is no data or binds the records to the list through
 * MachineRecordAdapter.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MachineRecordAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

/*
   机具调拨记录
 */
public class MachineRecordActivity extends BaseActivity implements Request.OnSuccessListener {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_machine_record);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTitle("调拨记录");
        new Request(context)
                .replacedView(listView)
                .url(Constants.service_1 + "allo.do?action=getAlloByMerIdBoth&merId=" + merId)
                .start(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject = JSONObject.parseObject(request.getResult());
        JSONArray jsonArray = jsonObject.getJSONArray("data");

        // An empty data array is reported through setNoData and no adapter is set; otherwise the
        // whole array backs the list.
        if (jsonArray.size() == 0) {
            request.setNoData();
        } else {
            MachineRecordAdapter machineRecordAdapter = new MachineRecordAdapter(context, jsonArray);
            listView.setAdapter(machineRecordAdapter);
        }
    }
}
