/*
 * Lists trade records fetched from a URL given in the fragment arguments, with a summary line of
 * title and total amount. initData reads url, sumtitle and state from the arguments and posType
 * through sp, then binds jsonArray to a TradeRecordAdapter. Each time the page becomes visible,
 * onUserVisible empties that same array and requests again, and onSuccess fills it from the
 * response.
 */
package com.mc.mcpartner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.TradeRecordAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.ToastUtil;

public class TradeRecordFragment extends BaseFragment implements Request.OnSuccessListener {

    private ListView listView;
    private TextView tv_desc, tv_amount;
    private TradeRecordAdapter tradeRecordAdapter;
    /**
     * Shared with tradeRecordAdapter. The list is refreshed by changing this array in place and
     * calling notifyDataSetChanged; the field is assigned only once, in initData.
     */
    private JSONArray jsonArray;
    private String url, sumtitle = "";
    private int posType, state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_trade_record);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //界面可见时更新数据
    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Relies on initData having run. Clearing first removes stale rows while the request runs,
        // and they stay gone if the response is empty or an error.
        jsonArray.clear();
        tradeRecordAdapter.notifyDataSetChanged();
        new Request(context).replacedView(listView).url(url).start(this);
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.listView);
        tv_desc = findViewById(R.id.tv_desc);
        tv_amount = findViewById(R.id.tv_amount);
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void initData() {
        posType = sp.getInt("showpos", 0);
        Bundle bundle = getArguments();
        // getArguments must be non-null and hold url; a missing state reads as 0.
        url = bundle.getString("url");
        sumtitle = bundle.getString("sumtitle");
        state = bundle.getInt("state");
        jsonArray = new JSONArray();
        tradeRecordAdapter = new TradeRecordAdapter(getActivity(), jsonArray, state,posType);
        listView.setAdapter(tradeRecordAdapter);
    }

    @Override
    public void onSuccess(Request request) {


        // With posType 2 the response is wrapped as {code, msg, data:{list, total}}. Any code
        // other than 200 shows msg as a toast and leaves the list and summary untouched. Other
        // posType values expect list and total at the top level.
        if (posType == 2) {
            JSONObject json = JSONObject.parseObject(request.getResult());
            JSONObject object;
            JSONArray ja;
            if (json.getIntValue("code") == 200) {
                object = json.getJSONObject("data");
                ja = object.getJSONArray("list");
            } else {
                ToastUtil.show(json.getString("msg"));
                return;
            }
            // An empty list calls setNoData and skips the copy, so jsonArray stays as
            // onUserVisible left it.
            if (ja.size() == 0) {
                request.setNoData();
            } else {
                jsonArray.clear();
                jsonArray.addAll(ja);
                tradeRecordAdapter.notifyDataSetChanged();
            }

            tv_desc.setText(sumtitle);
            // For a total of 123.45 the amount reads ￥123.45. The summary is set whether or not
            // the list was empty.
            tv_amount.setText("￥" + object.getString("total"));
        }else{
            JSONObject object = JSONObject.parseObject(request.getResult());
            JSONArray ja = object.getJSONArray("list");
            if (ja.size() == 0) {
                request.setNoData();
            } else {
                jsonArray.clear();
                jsonArray.addAll(ja);
                tradeRecordAdapter.notifyDataSetChanged();
            }
            tv_desc.setText(sumtitle);
            tv_amount.setText("￥" + object.getString("total"));
        }
    }

    @Override
    public void onClick(View view) {

    }

}
