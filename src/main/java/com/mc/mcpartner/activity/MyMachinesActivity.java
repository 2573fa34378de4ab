/*
 * Lists the user's devices. initData requests them for the inherited merId, and onSuccess keeps
 * the returned "data" array and binds it to the list. A row tap opens MachineActivity for that
 * row's goods, and the record link opens a progress web page for the merId held by App.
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
import com.mc.mcpartner.adapter.MyMachinesAdapter;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;

public class MyMachinesActivity extends BaseActivity implements AdapterView.OnItemClickListener, Request.OnSuccessListener{

    private ListView listView;
    private TextView tv_record;
    /**
     * Rows from the last response. onItemClick indexes this array by position, so it matches the
     * list only once onSuccess has built the adapter from it.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_machines);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView= (ListView) findViewById(R.id.listView);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_record.setOnClickListener(this);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("我的机具");
        // The list view is handed to Request. An empty result is reported back through
        // request.setNoData in onSuccess.
        new Request(context).replacedView(listView)
                .url(Constants.service_1+"device.do?action=getUserAllDevice&merId="+merId).start(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_record){
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("title","刷卡进度");
            intent.putExtra("url", Util.stringAdd(Constants.service_1,"page/Hpos_list.html?merId=",
                    App.getString("merId")));
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // MachineActivity gets the row's "goodsName" as its title, plus merId and the row's
        // "goodsId", as extras.
        Intent intent=new Intent(context,MachineActivity.class);
        intent.putExtra("title",jsonArray.getJSONObject(position).getString("goodsName"));
        intent.putExtra("merId",merId);
        intent.putExtra("goodsId",jsonArray.getJSONObject(position).getString("goodsId"));
        startActivity(intent);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject= JSONObject.parseObject(request.getResult());
        jsonArray=jsonObject.getJSONArray("data");
        if(jsonArray.size()==0){
            request.setNoData();
        }else{
            MyMachinesAdapter myMachinesAdapter=new MyMachinesAdapter(context,jsonArray);
            listView.setAdapter(myMachinesAdapter);
        }
    }
}
