/*
 * Shows a stock list loaded from the URL in the fragment arguments, alongside the user's default
 * shipping address, and lets the user tick items and submit them as a shipment. Loading starts
 * from onCreateView or setUserVisibleHint, whichever finds the fragment visible with its view
 * built. It runs JicunTask for the list and AddressTask for the address on one shared
 * OkHttpClient. The list is held twice: jsonArray keeps the server rows and jicunList keeps a
 * per-row check flag and quantity, matched by index. The visibility of noAddress_text works as the
 * flag for whether an address is present, and every started task is recorded in taskList so
 * onDestroyView can cancel the running ones.
 */
package com.mc.mcpartner.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.AddressActivity;
import com.mc.mcpartner.activity.EditAddressActivity;
import com.mc.mcpartner.activity.MyBusinessActivity;
import com.mc.mcpartner.adapter.JicunFactoryAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.JicunUtil;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JicunFactoryFragment extends Fragment implements View.OnClickListener {

    private View view;
    private LinearLayout address_layout;
    private TextView name_text, phone_text, address_text, noAddress_text, shenling_text, send_text;
    private ListView listView;
    private JSONArray jsonArray;
    private List<JicunUtil> jicunList;
    private JicunFactoryAdapter jicunFactoryAdapter;
    private OkHttpClient okHttpClient;
    private String url, merId;
    private MyProgress myProgress;
    /**
     * Set in init and cleared in onDestroyView, so setUserVisibleHint only starts loads while a
     * built view exists; the view field alone cannot tell, because it is not cleared when the view
     * is destroyed.
     */
    private boolean isCreated = false;
    private SharedPreferences sp;
    /**
     * Holds every task this fragment starts; entries are added but never removed, and
     * onDestroyView walks the whole list.
     */
    private List<AsyncTask> taskList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_jicun_factory, null);
        init();
        // setUserVisibleHint skips loading until isCreated is true, so a fragment that is already
        // visible when its view is built starts both requests here.
        if (getUserVisibleHint()) {
            JicunTask jicunTask = new JicunTask();
            jicunTask.execute(url);
            taskList.add(jicunTask);
            AddressTask addressTask = new AddressTask();
            addressTask.execute(Constants.service_1 + "user.do?action=getDefAds&merId=" + merId);
            taskList.add(addressTask);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads both the stock list and the address each time the fragment becomes visible after
        // its view has been built; before that, onCreateView handles the first load.
        if (isVisibleToUser && view != null && isCreated) {
            JicunTask jicunTask = new JicunTask();
            jicunTask.execute(url);
            taskList.add(jicunTask);
            AddressTask addressTask = new AddressTask();
            addressTask.execute(Constants.service_1 + "user.do?action=getDefAds&merId=" + merId);
            taskList.add(addressTask);
        }
    }

    private void init() {
        jsonArray = new JSONArray();
        jicunList = new ArrayList<>();
        okHttpClient = new OkHttpClient();
        isCreated = true;
        // merId falls back to an empty string when none is stored, and is then sent as is in both
        // the address query and the shipment body.
        sp = getActivity().getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = sp.getString("merId", "");
        taskList = new ArrayList<>();
        myProgress = new MyProgress(getActivity());
        listView = view.findViewById(R.id.listView);
        address_layout = view.findViewById(R.id.address_layout);
        name_text = view.findViewById(R.id.name_text);
        phone_text = view.findViewById(R.id.phone_text);
        address_text = view.findViewById(R.id.address_text);
        noAddress_text = view.findViewById(R.id.noAddress_text);
        shenling_text = view.findViewById(R.id.shenling_text);
        send_text = view.findViewById(R.id.send_text);
        address_layout.setOnClickListener(this);
        shenling_text.setOnClickListener(this);
        send_text.setOnClickListener(this);
        // The arguments must carry "url", the full stock-list address, used unchanged by JicunTask
        // here and again after each successful shipment.
        url = getArguments().getString("url");
        // The adapter receives the same jsonArray and jicunList instances that the tasks later
        // clear and refill in place, so notifyDataSetChanged is enough to redraw.
        jicunFactoryAdapter = new JicunFactoryAdapter(getActivity(), jsonArray,jicunList);
        listView.setAdapter(jicunFactoryAdapter);
    }

    private class AddressTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The error text doubles as the failure marker: it is returned unchanged on a
            // non-successful status or an IOException, and onPostExecute compares against it.
            String result = "接口异常！";
            Request request = new Request.Builder()
                    .url(strings[0])
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                }
                response.close();
            } catch (IOException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if ("接口异常！".equals(s)) {
                Toast.makeText(getActivity(), "接口异常！", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject result = JSONObject.parseObject(s);
                // A response without a name leaves noAddress_text untouched; while it stays
                // visible, sending is blocked and tapping the address row opens
                // EditAddressActivity.
                if (result.getString("name")!=null) {
                    noAddress_text.setVisibility(View.INVISIBLE);
                    name_text.setText(result.getString("name"));
                    phone_text.setText(result.getString("phone"));
                    address_text.setText(result.getString("address"));
                }
            }
        }
    }

    private class JicunTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("加载中...");
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "接口异常！";
            Request request = new Request.Builder()
                    .url(strings[0])
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                }
                response.close();
            } catch (IOException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(getActivity(), "接口异常！", Toast.LENGTH_SHORT).show();
            } else {
                // Rows come from the "data" array, and jicunList is rebuilt with one entry per
                // row, unchecked with quantity "1", so both lists keep the same length and index
                // order that onClick relies on; three rows give three unchecked entries of
                // quantity "1".
                JSONArray array = JSONObject.parseObject(s).getJSONArray("data");
                jsonArray.clear();
                jsonArray.addAll(array);
                jicunList.clear();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JicunUtil jicunUtil = new JicunUtil();
                    jicunUtil.setCheck(false);
                    jicunUtil.setNumber("1");
                    jicunList.add(jicunUtil);
                }
                jicunFactoryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 for request code 1 fills the address, and the returned intent must
        // carry name, phone and address extras; any other result leaves the shown address as it
        // was.
        if (resultCode == 1) {
            if (requestCode == 1) {
                noAddress_text.setVisibility(View.INVISIBLE);
                name_text.setText(data.getStringExtra("name"));
                phone_text.setText(data.getStringExtra("phone"));
                address_text.setText(data.getStringExtra("address"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_layout:
                // An INVISIBLE noAddress_text means an address is already shown, so the user picks
                // another in AddressActivity; otherwise EditAddressActivity opens to add one. Both
                // use request code 1 so onActivityResult can fill the fields.
                if (noAddress_text.getVisibility() == View.INVISIBLE) {
                    startActivityForResult(new Intent(getActivity(), AddressActivity.class).putExtra("title", "请选择地址"), 1);
                } else {
                    startActivityForResult(new Intent(getActivity(), EditAddressActivity.class), 1);
                }
                break;
            case R.id.shenling_text:
                startActivity(new Intent(getActivity(), MyBusinessActivity.class));
                break;
            case R.id.send_text:
                // Builds one entry per checked row, pairing the id from jsonArray at the same
                // index with the quantity from the adapter's list. If only the second of three
                // rows is checked with quantity "2", data holds a single object with that row's id
                // and number "2".
                List<JicunUtil> list = jicunFactoryAdapter.getJicunList();
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JicunUtil jicunUtil = list.get(i);
                    if (jicunUtil.isCheck()) {
                        JSONObject object = new JSONObject();
                        object.put("id", jsonArray.getJSONObject(i).getString("id"));
                        object.put("number", jicunUtil.getNumber());
                        array.add(object);
                    }
                }
                // Selection is checked before the address, so with nothing selected and no address
                // only the selection message appears.
                if (array.size() == 0) {
                    Toast.makeText(getActivity(), "请先选择商品！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (noAddress_text.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getActivity(), "请先添加地址！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends merId, the displayed name, phone and address texts, and the selected items
                // under "data".
                JSONObject json = new JSONObject();
                json.put("merId",merId);
                json.put("name", name_text.getText());
                json.put("phone", phone_text.getText());
                json.put("address", address_text.getText());
                json.put("data", array);
                SendTask sendTask = new SendTask();
                // The URL and the JSON body travel as two parameters that SendTask reads as
                // strings[0] and strings[1].
                sendTask.execute(Constants.service_1 + "device.do?action=sendDeviceTrade", json.toJSONString());
                taskList.add(sendTask);
                break;
        }
    }

    private class SendTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgress.showProgress("正在提交...");
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "接口异常！";
            // Posts the body with a UTF-8 JSON content type; a non-successful status or an
            // IOException returns the error text, as in the other tasks.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), strings[1]);
            Request request = new Request.Builder()
                    .url(strings[0])
                    .post(body)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                }
                response.close();
            } catch (IOException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgress.dismissProgress();
            if ("接口异常！".equals(s)) {
                Toast.makeText(getActivity(), "接口异常！", Toast.LENGTH_SHORT).show();
            } else {
                String result = JSONObject.parseObject(s).getString("result");
                // Success is recognised by the "result" field containing the success text. After
                // success the stock list is reloaded, which also clears the selection; otherwise the
                // server's reason is shown.
                if (result != null && result.contains("成功")) {
                    Toast.makeText(getActivity(), "发货成功！", Toast.LENGTH_SHORT).show();
                    //重新刷新库存列表
                    JicunTask jicunTask=new JicunTask();
                    jicunTask.execute(url);
                    taskList.add(jicunTask);
                } else {
                    Toast.makeText(getActivity(), result == null ? "接口异常！" : result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Only tasks in RUNNING state are cancelled, with interruption; a cancelled AsyncTask
        // skips onPostExecute, so it no longer touches the views.
        for (AsyncTask task : taskList) {
            if (task != null) {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
            }
        }
        // Clearing the flag stops setUserVisibleHint from starting loads until onCreateView runs
        // init again.
        isCreated = false;
        super.onDestroyView();
    }

}
