/*
 * Lists the goods returned by the goods endpoint for choosing a POS machine, dropping one fixed
 * goods id before handing the rest to MibiOptionAdapter.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MibiOptionAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

public class MibiOptionActivity extends BaseActivity implements Request.OnSuccessListener {

    private ListView lv_mibiOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mibi_option);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        lv_mibiOption = (ListView) findViewById(R.id.lv_mibiOption);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        setTitle("POS机选择");
        new Request(context)
                .url(Constants.service_1 + "goods.do?action=getGoodId")
                .replacedView(lv_mibiOption)
                .start(this);
    }

    @Override
    public void onSuccess(Request request) {
        // Entries are copied in server order into a new array, skipping each one whose goodsId
        // equals the excluded id, so a repeated excluded id is dropped every time.
        JSONArray data = JSONObject.parseObject(request.getResult()).getJSONArray("data");
        JSONArray array = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            String goodId = data.getJSONObject(i).getString("goodsId");
            if (!"G2004130951451001".equals(goodId)) {
                array.add(data.getJSONObject(i));
            }
        }
        MibiOptionAdapter adapter=new MibiOptionAdapter(array);
        lv_mibiOption.setAdapter(adapter);
    }
}
