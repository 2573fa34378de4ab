/*
 * Pages through the merchant's micoin history for product type 0 or 1 and lists each entry's time,
 * source device and scaled amount. initData sets the multiplier and base query for the type and
 * fetches the first page at offset 0. Each load-more adds 10 to the offset and appends the next
 * page to the same list, which onSuccess extends and refreshes.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MiBiAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MibiUtil;
import com.mc.mcpartner.util.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 米币记录
 * */
public class MibiRecordActivity extends BaseActivity implements OnLoadMoreListener, Request.OnSuccessListener {

    private ListView listView;
    /**
     * Rows shared with MiBiAdapter; pages are appended and never cleared, so notifyDataSetChanged
     * shows the growing list.
     */
    private List<Map<String, String>> data = new ArrayList<>();
    private MiBiAdapter adapter;
    /**
     * Offset sent as the "start" parameter, moving in steps of 10 to match length=10: 0, 10, 20.
     */
    private int pageNum = 0;
    /**
     * Base query ending in "start=", so the offset is appended as the last parameter.
     */
    private String url = null;
    private SmartRefreshLayout refreshLayout;
    //米币基数
    private int mibiBase = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mibi_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    }

    @Override
    protected void addListener() {
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        setTitle("米币记录");
        adapter = new MiBiAdapter(this, data);
        listView.setAdapter(adapter);

        Integer type = getIntent().getIntExtra("type", 0);//读取传输过来的值

        // Type 1 queries with type=2 and type 0 with type=1; any other type builds no url, and no
        // first page is requested.
        if (type.intValue() == 1) {
            //pos
            mibiBase = MibiUtil.POSMibi;
            url = Util.stringAdd(Constants.service_1, "micion.do?action=getMiCion&merId=",
                    merId, "&length=10", "&type=2&start=");
        } else if (type.intValue() == 0) {
            //象棋
            mibiBase = MibiUtil.QPOSMibi;
            url = Util.stringAdd(Constants.service_1, "micion.do?action=getMiCion&merId=",
                    merId, "&length=10", "&type=1&start=");
        }

        if (url != null && !"".equals(url.trim())) {//获取数据
            new Request(context)
                    .replacedView(refreshLayout)
                    .url(url + pageNum)
                    .start(this);
        }
    }

    //加载更多
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The offset advances before the request, so the first load-more asks for start=10.
        pageNum = pageNum + 10;
        new Request(context)
                .replacedView(refreshLayout)
                .isNoProgress(true)
                .url(url + pageNum)
                .start(this);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject object = JSONObject.parseObject(request.getResult());
        JSONArray array = object.getJSONArray("data");
        String result = object.getString("result");

        // The empty state is shown only for an empty first page; an empty later page adds nothing.
        if (array.size() == 0 && pageNum == 0) {
            request.setNoData();
        } else {
            for (int i = 0; i < array.size(); i++) {
                Map<String, String> map = new HashMap<>();

                JSONObject object1 = array.getJSONObject(i);
                map.put("time", object1.getString("time"));
                map.put("from", object1.getString("deviceId"));
                // The amount shown is money times mibiBase; for example, money 2 with a multiplier
                // of 5 shows 10.
                int number = object1.getIntValue("money") * mibiBase;
                map.put("number", "" + (number));
                data.add(map);
            }
        }

        adapter.notifyDataSetChanged();
        // Any message other than the success text is toasted, even when rows were added.
        if (!result.equals("获取成功")) {
            toastShort(result);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
