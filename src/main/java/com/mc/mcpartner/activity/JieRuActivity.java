/*
 * Lists loan offers page by page and decides, for each tapped row, whether the user may go on to
 * borrow. onResume reloads page 1 of the list and, separately, loads the user's application state
 * into isReg. onLoadMore fetches the next page, and AllLoanRequest replaces or appends rows in the
 * shared jsonArray that backs the adapter. onItemClick combines isReg, the stored salesman and
 * real-name flags, and the row's isLoan and isLoanable fields. The result is a message, an offer
 * of the application form, or LoanDetailActivity opened with that row's fields.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.AllLoanAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class JieRuActivity extends BaseActivity implements AdapterView.OnItemClickListener,OnLoadMoreListener {
    private LinearLayout ll_back;
    private TextView tv_title;
    private String isRealName,phoneNum;
    /**
     * Stays "0" until DataRequest replaces it with the server's data field, so taps made before
     * that reply arrives take the application-form path.
     */
    private String isReg = "0";

    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private View status_view;
    private TextView canLoan_text,amount_text;

    private AllLoanAdapter allLoanAdapter;
    /**
     * The adapter holds this same array. Rows change only by mutating it in place and calling
     * notifyDataSetChanged; it is assigned only in initData.
     */
    private JSONArray jsonArray;
    /**
     * The page being requested. AllLoanRequest reads it when the reply arrives to decide whether
     * to replace or append rows.
     */
    private int pageNum = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_all_loan);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset to 1 on every return to this screen, so the list is rebuilt from the first page
        // each time.
        pageNum = 1;

        new Request(context)
                .replacedView(listView)
                .url(Constants.service_2 + "loansApi/seleteAllFacilityLetter?pageSize=10&pageNo=" + pageNum + "&phone=" + phoneNum+"&merId="+merId)
                .start(new AllLoanRequest());

        // Refetched on each resume, so a registration state that changed while another screen was
        // open is picked up on return.
        new Request(context)
                .url(Constants.service_2 + "userApi/getUser?miUId=" + merId)
                .start(new DataRequest());
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        status_view = findViewById(R.id.status_view);
        canLoan_text = findViewById(R.id.canLoan_text);
        amount_text = findViewById(R.id.amount_text);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
    }

    @Override
    protected void addListener() {
        ll_back.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {

        setTransparentStatusBar(true,status_view);

        // Both values are read from sp, the stored preferences. A missing key gives an empty
        // string, which onItemClick treats as not real-name verified and which leaves the phone
        // parameter empty in the list URL.
        isRealName = sp.getString("isRealName", "");
        phoneNum = sp.getString("phoneNum", "");

        jsonArray = new JSONArray();
        tv_title.setText("借入");

        // The adapter shares jsonArray, so later replies only need to fill the array and notify
        // the adapter.
        allLoanAdapter = new AllLoanAdapter(this,jsonArray);
        listView.setAdapter(allLoanAdapter);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Incremented before the request, so the URL asks for the next page and AllLoanRequest
        // sees pageNum above 1 and appends. With pageSize 10, the third onLoadMore after a resume
        // requests page 4, which holds rows 31 to 40.
        pageNum++;

        new Request(context)
                .replacedView(listView)
                .isNoProgress(true)
                .url(Constants.service_2 + "loansApi/seleteAllFacilityLetter?pageSize=10&pageNo=" + pageNum + "&phone=" + phoneNum+"&merId="+merId)
                .start(new AllLoanRequest());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Checked first: a stored isSalesman of "1" blocks every row, whatever the registration
        // state.
        if ("1".equals(sp.getString("isSalesman", ""))) {
            Toast.makeText(this, "不支持的用户类型！", Toast.LENGTH_SHORT).show();
            return;
        }

        // isReg "0" sends unverified users (isRealName not "T") a toast and verified users a
        // dialog whose positive button opens RzLoan1Activity.
        if ("0".equals(isReg)) {

            if (!"T".equals(isRealName)) {
                Toast.makeText(JieRuActivity.this, "您暂未实名，请先实名！", Toast.LENGTH_SHORT).show();
            } else {
                final MyDialog.Builder builder = new MyDialog.Builder(JieRuActivity.this);
                builder.setTitle("提示");
                builder.setMessage("请先填写申请信息！");
                builder.setPositiveButton("去填写", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(JieRuActivity.this, RzLoan1Activity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        } else {
            // "2" only shows a toast. Any other value except "0", including null when the reply
            // had no data field, falls through to the per-row checks.
            if ("2".equals(isReg)) {
                Toast.makeText(this, "申请信息正在审核中！", Toast.LENGTH_SHORT).show();
            } else {

                // Row checks run in order: isLoan "1" shows a blocking dialog, then isLoanable "1"
                // shows a toast. Only a row that passes both opens the detail screen.
                if ("1".equals(jsonArray.getJSONObject(position).getString("isLoan"))) {
                    final MyDialog.Builder builder = new MyDialog.Builder(JieRuActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("您的分润额度不够，暂不支持贷款！");
                    builder.setPositiveButton("确定", null);
                    builder.create().show();
                } else {

                    if ("1".equals(jsonArray.getJSONObject(position).getString("isLoanable"))) {
                        Toast.makeText(JieRuActivity.this, "不支持贷入本人发布的贷款！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The extras copy this row's id, portrait, miUName, remarks, flimit, frate
                        // and fcardId under the detail screen's own key names.
                        Intent intent = new Intent(this, LoanDetailActivity.class);
                        intent.putExtra("id", jsonArray.getJSONObject(position).getString("id"));
                        intent.putExtra("headImgUrl", jsonArray.getJSONObject(position).getString("portrait"));
                        intent.putExtra("name", jsonArray.getJSONObject(position).getString("miUName"));
                        intent.putExtra("note", jsonArray.getJSONObject(position).getString("remarks"));
                        intent.putExtra("amount", jsonArray.getJSONObject(position).getString("flimit"));
                        intent.putExtra("rate", jsonArray.getJSONObject(position).getString("frate"));
                        intent.putExtra("fcardId", jsonArray.getJSONObject(position).getString("fcardId"));
                        startActivity(intent);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;

        }
    }

    private class DataRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            // Only the data field is kept. onItemClick reads isReg at tap time, so a tap made
            // before this reply uses the earlier value.
            isReg = jsonObject.getString("data");
        }
    }

    private class AllLoanRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            JSONArray array = jsonObject.getJSONArray("data");
            // Both header labels are rewritten from kedai and zgong on every page reply, including
            // replies with no rows.
            canLoan_text.setText("￥" + jsonObject.getString("kedai"));
            amount_text.setText("最高可贷" + jsonObject.getString("zgong") + "元");

            // An empty first page hides the list and shows the no-data state until a later reply
            // has rows. An empty later page only shows a toast and keeps the existing rows.
            if (array.size() == 0) {
                if (pageNum == 1) {
                    listView.setVisibility(View.GONE);
                    request.setNoData();
                } else {
                    Toast.makeText(JieRuActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // later pages are appended to the ones already shown
            if (pageNum == 1) {
                // Clearing on page 1 makes each onResume replace the rows already shown instead of
                // duplicating them.
                jsonArray.clear();
            }
            // Made visible again because an earlier empty first page may have hidden the list.
            listView.setVisibility(View.VISIBLE);
            jsonArray.addAll(array);
            allLoanAdapter.notifyDataSetChanged();
        }
    }
}
