/*
 * Lists the merchant's loan applications and reacts to a tapped row according to its "state"
 * field. The list is fetched again on every onResume, and CheckLoanRequest copies the returned
 * "data" array into the jsonArray field. The adapter holds that same JSONArray, which is why the
 * field is updated in place rather than replaced. In a tap, state "3" opens RepayActivity with the
 * row's details; states 1, 2 and 4 to 8 only show a status toast.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.CheckLoanAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

public class HuanKuanActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private CheckLoanAdapter checkLoanAdapter;
    /**
     * Same instance given to CheckLoanAdapter in initData; assigning a new array here would leave
     * the adapter showing the old one.
     */
    private JSONArray jsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_check_loan);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from RepayActivity reloads the list; it relies on
        // listView having been found in initView.
        new Request(context).replacedView(listView).url(Constants.service_2+"facilityApply/getApply?miUId="+merId).start(new CheckLoanRequest());
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("查账还款");
        jsonArray = new JSONArray();
        checkLoanAdapter = new CheckLoanAdapter(this, jsonArray);
        listView.setAdapter(checkLoanAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The state is compared as a string; any value other than "1" to "8" does nothing.
        switch (jsonArray.getJSONObject(position).getString("state")) {
            case "1":
                Toast.makeText(this, "管理员正在审批", Toast.LENGTH_SHORT).show();
                break;
            case "2":
                Toast.makeText(this, "发贷人正在审批", Toast.LENGTH_SHORT).show();
                break;
            case "3": //跳转到展示页面
                // Response keys are renamed for the next screen: "remarks" goes as "note" and
                // "limit" goes as "amount".
                Intent intent = new Intent(this, RepayActivity.class);
                intent.putExtra("id",jsonArray.getJSONObject(position).getString("id"));
                intent.putExtra("imgUrl",jsonArray.getJSONObject(position).getString("portrait"));
                intent.putExtra("name",jsonArray.getJSONObject(position).getString("name"));
                intent.putExtra("note",jsonArray.getJSONObject(position).getString("remarks"));
                intent.putExtra("amount",jsonArray.getJSONObject(position).getString("limit"));
                intent.putExtra("oddNumbers",jsonArray.getJSONObject(position).getString("oddNumbers"));
                startActivity(intent);
                break;
            case "4":
                Toast.makeText(this, "已撤销", Toast.LENGTH_SHORT).show();
                break;
            case "5":
                Toast.makeText(this, "管理员已拒绝！", Toast.LENGTH_SHORT).show();
                break;
            case "6":
                Toast.makeText(this, "发贷人已拒绝！", Toast.LENGTH_SHORT).show();
                break;
            case "7":
                Toast.makeText(this, "正在转账！", Toast.LENGTH_SHORT).show();
                break;
            case "8":
                Toast.makeText(this, "还款成功！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private class CheckLoanRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            // This local array hides the field, so the field is reached through
            // HuanKuanActivity.this below.
            JSONArray jsonArray = JSONObject.parseObject(request.getResult()).getJSONArray("data");
            // On an empty result the list is hidden and the field is left as it was, so old rows
            // stay in the adapter.
            if (jsonArray.size() == 0) {
                listView.setVisibility(View.GONE);
                request.setNoData();
            } else {
                listView.setVisibility(View.VISIBLE);
                // Clearing and then adding keeps the adapter's reference valid and drops rows from
                // earlier loads.
                HuanKuanActivity.this.jsonArray.clear();
                HuanKuanActivity.this.jsonArray.addAll(jsonArray);
                checkLoanAdapter.notifyDataSetChanged();
            }
        }
    }
}
