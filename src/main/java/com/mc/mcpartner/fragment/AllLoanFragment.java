/*
 * Shows a paged list of loans the merchant can borrow, and decides from the user's application
 * status whether a loan's detail screen may open. onResume reloads page 1 and, in a separate
 * request, fetches the status string into isReg, which it also passes to a hosting LoanActivity.
 * onLoadMore raises pageNum and fetches the next page. Both list requests end in AllLoanRequest,
 * which updates the summary texts and either replaces or appends to jsonArray, the list the
 * adapter reads. The click handler reads isReg, so a click made before the status request returns
 * sees the default "0".
 */
package com.mc.mcpartner.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.LoanActivity;
import com.mc.mcpartner.activity.LoanDetailActivity;
import com.mc.mcpartner.adapter.AllLoanAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * 我要贷款：可借入的贷款列表，并把申请状态交给 LoanActivity
 */
public class AllLoanFragment extends Fragment implements AdapterView.OnItemClickListener, OnLoadMoreListener {

    private View view;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private TextView canLoan_text, amount_text;
    private SharedPreferences sp;
    private String merId, phoneNum;
    /**
     * Status codes checked by onItemClick: "0" and "2" block the click with a toast, and any other
     * value leaves the decision to the item's flags.
     */
    private String isReg = "0";
    private AllLoanAdapter allLoanAdapter;
    /**
     * The adapter holds this same instance, so it is cleared and appended in place and never
     * replaced.
     */
    private JSONArray jsonArray;
    /**
     * The page last requested; AllLoanRequest uses it to tell a first page (replace, or show
     * no-data) from a later page (append, or toast).
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_loan, null);
        // 标题栏由 LoanActivity 提供
        view.findViewById(R.id.title_layout).setVisibility(View.GONE);
        // Merchant id and phone come from the shared "mchb" preferences; missing values are sent
        // as empty strings in the query.
        sp = getActivity().getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = sp.getString("merId", "");
        phoneNum = sp.getString("phoneNum", "");
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        canLoan_text = (TextView) view.findViewById(R.id.canLoan_text);
        amount_text = (TextView) view.findViewById(R.id.amount_text);
        jsonArray = new JSONArray();
        allLoanAdapter = new AllLoanAdapter(getActivity(), jsonArray);
        listView.setAdapter(allLoanAdapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so the list is rebuilt from page 1 rather than appended to.
        pageNum = 1;
        new Request(getActivity())
                .replacedView(listView)
                .url(Constants.service_2 + "loansApi/seleteAllFacilityLetter?pageSize=10&pageNo=" + pageNum + "&phone=" + phoneNum + "&merId=" + merId)
                .start(new AllLoanRequest());
        new Request(getActivity())
                .isNoProgress(true)
                .url(Constants.service_2 + "userApi/getUser?miUId=" + merId)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        // The "data" field is taken as the status string; if it is absent, isReg
                        // becomes null, which matches neither status check, so clicks are decided
                        // by the item flags alone.
                        isReg = JSONObject.parseObject(request.getResult()).getString("data");
                        // Forwarded only when the host is a LoanActivity; under any other host the
                        // value stays in this fragment.
                        if (getActivity() instanceof LoanActivity) {
                            ((LoanActivity) getActivity()).setIsReg(isReg);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The counter is not rolled back when a page comes back empty; for example, after page 3
        // returns nothing, the next pull asks for page 4.
        pageNum++;
        new Request(getActivity())
                .replacedView(listView)
                .isNoProgress(true)
                .url(Constants.service_2 + "loansApi/seleteAllFacilityLetter?pageSize=10&pageNo=" + pageNum + "&phone=" + phoneNum + "&merId=" + merId)
                .start(new AllLoanRequest());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject item = jsonArray.getJSONObject(position);
        // The checks run in order: the two application statuses first, then the item's isLoan and
        // isLoanable flags. Only an item that passes all four opens LoanDetailActivity.
        if ("0".equals(isReg)) {
            Toast.makeText(getActivity(), "请先填写申请信息！", Toast.LENGTH_SHORT).show();
        } else if ("2".equals(isReg)) {
            Toast.makeText(getActivity(), "申请信息正在审核中！", Toast.LENGTH_SHORT).show();
        } else if ("1".equals(item.getString("isLoan"))) {
            Toast.makeText(getActivity(), "您的分润额度不够，暂不支持贷款！", Toast.LENGTH_SHORT).show();
        } else if ("1".equals(item.getString("isLoanable"))) {
            Toast.makeText(getActivity(), "不支持贷入本人发布的贷款！", Toast.LENGTH_SHORT).show();
        } else {
            // Each extra is the item's field read as a string, so a field missing from the item
            // arrives as a null extra.
            Intent intent = new Intent(getActivity(), LoanDetailActivity.class);
            intent.putExtra("id", item.getString("id"));
            intent.putExtra("headImgUrl", item.getString("portrait"));
            intent.putExtra("name", item.getString("miUName"));
            intent.putExtra("note", item.getString("remarks"));
            intent.putExtra("amount", item.getString("flimit"));
            intent.putExtra("rate", item.getString("frate"));
            intent.putExtra("fcardId", item.getString("fcardId"));
            startActivity(intent);
        }
    }

    /**
     * Handles both first-page and later-page responses; the two summary texts are set from every
     * response, including an empty page.
     */
    private class AllLoanRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            JSONArray array = jsonObject.getJSONArray("data");
            canLoan_text.setText("￥" + jsonObject.getString("kedai"));
            amount_text.setText("最高可贷" + jsonObject.getString("zgong") + "元");
            // Empty page: on page 1 the request shows its no-data state, while a later page only
            // shows a toast and leaves the existing rows.
            if (array.size() == 0) {
                if (pageNum == 1) {
                    request.setNoData();
                } else {
                    Toast.makeText(getActivity(), "没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Page 1 replaces the rows; later pages append, so a second page of 10 rows after a
            // first of 10 leaves 20.
            if (pageNum == 1) {
                jsonArray.clear();
            }
            jsonArray.addAll(array);
            allLoanAdapter.notifyDataSetChanged();
        }
    }
}
