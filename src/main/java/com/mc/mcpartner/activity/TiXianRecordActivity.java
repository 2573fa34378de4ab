/*
 * Shows the user's withdrawal history as a list. initData requests the records for the current
 * merId and registers listView with the request through replacedView. onSuccess reads the JSON
 * "data" array and turns each record into one map. A SimpleAdapter then binds those maps to item
 * rows, and an empty array is reported through request.setNoData instead.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TiXianRecordActivity extends BaseActivity implements Request.OnSuccessListener {

    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_ti_xian_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void initData() {
        setTitle("提现记录");

        String url = Constants.service_1 + "user.do?action=getUserWithdraw&merId=" +merId;
        // The request reports back to this activity's onSuccess, and that is the same request
        // object whose setNoData is called there when no records come back.
        new Request(context).replacedView(listView).url(url).start(this);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccess(Request request) {

        JSONArray array = JSONObject.parseObject(request.getResult()).getJSONArray("data");

        // An empty array stops here, so no adapter is set and the request is told there is no
        // data.
        if(array.size() == 0)
        {
            request.setNoData();
            return;
        }

        List<Map<String,Object>> listMap = new ArrayList<>();
        for (int i=0; i<array.size(); i++)
        {
            // Each record is handled on its own, so a record that throws is printed and left out
            // while the rest still appear.
            try {
                Map<String,Object> map = new HashMap<>();
                JSONObject obj = array.getJSONObject(i);
                // Stays empty when identification is none of mo, rt or rtt0, so the status text
                // below then gets no prefix.
                String titleName = "";

                if("mo".equals(obj.getString("identification")))
                {
                    titleName = "T1";
                }else if("rt".equals(obj.getString("identification")) || "rtt0".equals(obj.getString("identification")))
                {
                    titleName = "T0";
                }
                String wdAccount = obj.getString("wdAccount");
                // Accounts of eight or more characters keep only their first four and last four
                // characters around a fixed star mask. For a 16-character account, characters 1 to
                // 4 and 13 to 16 stay visible. Blank or shorter values are shown as received.
                if(StringUtils.isNotBlank(wdAccount) && wdAccount.length() >= 8)
                {
                    wdAccount = Util.stringAdd(wdAccount.substring(0,4)," **** **** ",wdAccount.substring(wdAccount.length() - 4));
                }
                map.put("wdAccount",wdAccount);
                map.put("wdAmount",obj.getString("wdAmount"));
                map.put("wdDate",obj.getString("wdDate"));

                //提现状态
                if("Y".equals(obj.getString("wdStat")))
                {
                    map.put("wdStat",Util.stringAdd(titleName,"提现成功"));
                }else if("J".equals(obj.getString("wdStat")))
                {
                    map.put("wdStat",Util.stringAdd(titleName,"已被拒绝"));
                }else
                {
                    map.put("wdStat",Util.stringAdd(titleName,"正在处理中"));
                }

                // Only Z, W and Y map to an icon. For any other type no wdType key is put, so the
                // row gets no image resource from this map.
                if ("Z".equals(obj.getString("wdType"))) {
                    map.put("wdType", R.mipmap.z_img);
                } else if ("W".equals(obj.getString("wdType"))) {
                    map.put("wdType", R.mipmap.w_img);
                } else if ("Y".equals(obj.getString("wdType"))) {
                    map.put("wdType", R.mipmap.y_img);
                }
                listMap.add(map);

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Keys and view ids are paired by position, so each key's value is shown in the view at
        // the same index.
        SimpleAdapter adapter = new SimpleAdapter(context,listMap,R.layout.item_tixian_record,
                new String[]{"wdAccount","wdAmount","wdDate","wdStat","wdType"},
                new int[]{R.id.wdAccount,R.id.wdAmount,R.id.wdDate,R.id.wdStat,R.id.wdType});

        listView.setAdapter(adapter);
    }

}
