/*
 * Lets the user pick exactly the required number of devices of one type and submits them as a
 * transfer for a given request id. initData reads the count, device type and request id from the
 * intent and fetches the merchant's devices of that type. onSuccess lists only those whose
 * stateActivate is not "1". The public addMachineNumber and removeMachineNumber keep
 * machineNumberList and the counter label in step. Clicking tv_dbMachine posts the selected ids
 * only when the list size equals number, then shows the server's result in a dialog whose button
 * closes the screen.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.ApplyForDbAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.LogUtil;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * 申请调拨
 */
public class ApplyForDbActivity extends BaseActivity implements Request.OnSuccessListener {

    private ListView lv_machine;
    private TextView tv_selectedNumber;
    private TextView tv_dbMachine;

    /**
     * Request id from the intent extra, 0 if absent; it is sent back as a string in the submitted
     * data.
     */
    private int id;
    /**
     * Exact device count required; both the selection cap and the submit check compare against it.
     * If the extra is missing it is 0, so an empty selection already satisfies the submit check.
     */
    private int number;
    /**
     * Selected device ids in the order they were added; addMachineNumber keeps duplicates out.
     */
    private List<String> machineNumberList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because initView looks up views in this layout,
        // so it must already be in place when those lookups run.
        setContentView(R.layout.activity_apply_for_db);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        lv_machine = findViewById(R.id.lv_machine);
        tv_selectedNumber = findViewById(R.id.tv_selectedNumber);
        tv_dbMachine = findViewById(R.id.tv_dbMachine);
    }

    @Override
    protected void addListener() {
        tv_dbMachine.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("调拨机具");

        number = getIntent().getIntExtra("number", 0);
        String type = getIntent().getStringExtra("goodsName");
        id = getIntent().getIntExtra("id", 0);

        tv_selectedNumber.setText("需要" + number + "台，已选0台");

        Request request = new Request(context);
        request.url(Constants.service_1 + "device.do?action=getDeviceByPostype" +
                "&merId=" + merId + "&posType=" + type);
        request.replacedView(lv_machine);
        request.start(this);
    }

    @Override
    public void onSuccess(Request request) {
        // Assumes the response has a "data" array; its rows are device objects.
        JSONArray rows = JSONObject.parseObject(request.getResult()).getJSONArray("data");

        // An empty result switches the request into its no-data state and no adapter is set.
        if (rows.size() == 0) {
            request.setNoData();
            return;
        }

        // Rows whose stateActivate is exactly "1" are dropped; a missing field gives null, which
        // is not "1", so that row is kept.
        JSONArray canSelect = new JSONArray();
        for (int k = 0; k < rows.size(); k++) {
            if (!"1".equals(rows.getJSONObject(k).getString("stateActivate"))) {
                canSelect.add(rows.getJSONObject(k));
            }
        }

        ApplyForDbAdapter adapter = new ApplyForDbAdapter(ApplyForDbActivity.this, canSelect);
        lv_machine.setAdapter(adapter);
    }


    /**
     * Returns true when dev_id ends up in the list, false only when the cap blocks it. Example
     * with number 2 and A, B selected: adding C shows the toast and returns false, while adding A
     * again returns true without changing anything.
     */
    public boolean addMachineNumber(String dev_id) {
        if (machineNumberList.contains(dev_id)) {
            return true;
        }

        // Uses == rather than >=, which is enough because this method is the only place that adds
        // and it never goes past number.
        if (machineNumberList.size() == number) {
            ToastUtil.show("最多选择" + number + "台");
            return false;

        } else {
            machineNumberList.add(dev_id);
            tv_selectedNumber.setText("需要" + number + "台，已选" + machineNumberList.size() + "台");
            return true;
        }
    }

    public void removeMachineNumber(String dev_id) {
        // Removing an id that is not in the list changes nothing but still refreshes the label.
        machineNumberList.remove(dev_id);
        tv_selectedNumber.setText("需要" + number + "台，已选" + machineNumberList.size() + "台");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dbMachine:
                if (machineNumberList.size() == number) {
                    JSONObject data = new JSONObject();
                    // The payload looks like {"id":"7","deviceId":["A","B"]}: the id is a string
                    // and the device ids form a JSON array.
                    data.put("id", id + "");
                    data.put("deviceId", machineNumberList.toArray());

                    FormBody body = new FormBody.Builder()
                            .add("merId", merId)
                            .add("data", data.toJSONString())
                            .build();
                    new Request(context)
                            .url(Constants.service_1 + "mibiApply.do?action=acceptApply")
                            .post(body)
                            .start(new Request.OnSuccessListener() {
                                @Override
                                public void onSuccess(Request request) {
                                    LogUtil.d(request.getResult());
                                    JSONObject resultObject = JSONObject.parseObject(request.getResult());

                                    // Not cancelable, so the only way out is the button, which
                                    // finishes this screen.
                                    new MyDialog.Builder(context)
                                            .setMessage(resultObject.getString("result"))
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).setCancelable(false)
                                            .create().show();
                                }
                            });
                } else {
                    ToastUtil.show("需要" + number + "台机具才可调拨");
                }
                break;
        }
    }
}
