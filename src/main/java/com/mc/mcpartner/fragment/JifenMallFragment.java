/*
 * Shows the goods of one category, chosen by the int "id" argument, in a two-column grid. initData
 * binds the adapter to jsonArray and starts one Request whose result is handled in onSuccess; the
 * Request is given recyclerView through replacedView.
 */
package com.mc.mcpartner.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.JifenMallAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

public class JifenMallFragment extends BaseFragment implements Request.OnSuccessListener {

    private RecyclerView recyclerView;
    private JifenMallAdapter jifenMallAdapter;
    private JSONArray jsonArray = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_jifen_mall);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        jifenMallAdapter = new JifenMallAdapter(context, jsonArray);
        recyclerView.setAdapter(jifenMallAdapter);

        // getInt returns 0 when "id" is absent, so the query then asks for classId=0.
        int classId=getArguments().getInt("id");
        new Request(context).replacedView(recyclerView)
                .url(Constants.service_1+"commod.do?action=getCommodApi&classId="+classId)
                .start(this);
    }

    @Override
    public void onSuccess(Request request) {
        // The response is a bare JSON array; an empty one calls setNoData and keeps the previous
        // items, otherwise the grid contents are replaced.
        JSONArray array = JSONArray.parseArray(request.getResult());
        if (array.size() == 0) {
            request.setNoData();
        } else {
            jsonArray.clear();
            jsonArray.addAll(array);
            jifenMallAdapter.notifyDataSetChanged();
        }
    }
}
