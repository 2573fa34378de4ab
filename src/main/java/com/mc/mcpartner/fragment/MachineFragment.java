/*
 * Lists the merchant's devices of one POS type for one tab (all, activated or not activated). The
 * user ticks devices by tapping, by select-all or by scanning, then posts a transfer of the ticked
 * ones to a chosen partner. Each time the fragment becomes visible, MachineRequest reloads the
 * list, resets selectedArray and the counters, and reports the totals to the host MachineActivity.
 * addMachine and removeMachine, called from MachineAdapter, keep each StatusBean's checked flag,
 * the selected device ids and the count label in step. After a successful transfer, SendRequest
 * clears the selection and reloads the list.
 */
package com.mc.mcpartner.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.DbPartnerActivity;
import com.mc.mcpartner.activity.MachineActivity;
import com.mc.mcpartner.activity.ScanActivity;
import com.mc.mcpartner.adapter.MachineAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.StatusBean;
import com.mc.mcpartner.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class MachineFragment extends BaseFragment {

    private ListView listView;
    private TextView count_text;
    private TextView send_text;
    private TextView allChecked_text;
    private ImageView scan_img;
    private LinearLayout db_layout;
    private TextView choosePartner_text;

    /**
     * Stored phone of the current user, sent as the sender's phone in the transfer.
     */
    private String phoneNum;
    /**
     * Receiver name and phone are chosen in DbPartnerActivity; while either is null, sending is
     * refused.
     */
    private String name;
    private String phone;
    private MachineAdapter machineAdapter;

    /**
     * Device ids of the ticked rows, in the order they were ticked; this array itself is put into
     * the transfer request as deviceId.
     */
    private JSONArray selectedArray = new JSONArray();
    /**
     * Rows shown by the adapter; MachineAdapter holds this same list, so changes here only need
     * notifyDataSetChanged.
     */
    private List<StatusBean> list = new ArrayList<>();
    /**
     * Tab index from the arguments: 0 lists every device, 1 only activated ones, 2 only not
     * activated ones.
     */
    private int position;
    private int allNumber;//总数
    private int activeNumber;//已激活
    private int noActiveNumber;//未激活
    /**
     * POS type name, sent as posType when loading and as deviceName when transferring; it also
     * picks the postype letter of the transfer URL.
     */
    private String posName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_machine);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Reloads on every visit, so MachineRequest drops any selection made earlier.
        String url = Constants.service_1 + "device.do?action=getDeviceByPostype&merId=" + merId + "&posType=" + posName;
        new Request(context)
                .replacedView(listView)
                .url(url)
                .start(new MachineRequest());
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);

        count_text = (TextView) findViewById(R.id.count_text);
        allChecked_text = (TextView) findViewById(R.id.allChecked_text);
        send_text = (TextView) findViewById(R.id.send_text);
        scan_img = (ImageView) findViewById(R.id.scan_img);
        db_layout = (LinearLayout) findViewById(R.id.db_layout);
        choosePartner_text = (TextView) findViewById(R.id.choosePartner_text);
    }

    @Override
    protected void addListener() {
        allChecked_text.setOnClickListener(this);
        send_text.setOnClickListener(this);
        scan_img.setOnClickListener(this);
        choosePartner_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Falls back to an empty string if no phone is stored.
        phoneNum = sp.getString("phoneNum", "");
        Bundle bundle = getArguments();
        position = bundle.getInt("position");
        posName = bundle.getString("posName");

        // Only the not-activated tab can transfer, so the scan button and the transfer bar are
        // hidden on the other two tabs.
        if (position != 2) {
            scan_img.setVisibility(View.GONE);
            db_layout.setVisibility(View.GONE);
        }
    }


    /**
     * Ticks the row at index and moves it to the top of the list. The id is added only once even
     * if the row was already ticked, and the button switches to the deselect-all text once every
     * row is selected.
     */
    public void addMachine(int index) {
        if (!selectedArray.contains(list.get(index).getNumber())) {
            selectedArray.add(list.get(index).getNumber());
        }
        count_text.setText("已选" + selectedArray.size() + "台");
        if (selectedArray.size() == list.size()) {
            allChecked_text.setText("取消全选");
        }
        list.get(index).setChecked(true);
        // Inserting at 0 shifts the original row to index + 1, which is then removed; for index 3
        // the row goes to 0 and the old copy at 4 is dropped.
        list.add(0, list.get(index));
        list.remove(index + 1);
        machineAdapter.notifyDataSetChanged();
    }

    /**
     * Unticks the row at index without moving it; since at least one row is now unticked, the
     * button always goes back to select-all.
     */
    public void removeMachine(int index) {
        selectedArray.remove(list.get(index).getNumber());
        count_text.setText("已选" + selectedArray.size() + "台");
        allChecked_text.setText("全选");
        list.get(index).setChecked(false);
        machineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choosePartner_text://选择调拨人
                startActivityForResult(new Intent(getActivity(), DbPartnerActivity.class), 2);
                break;
            case R.id.scan_img://扫一扫
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.allChecked_text://全选或取消
                // The button's own text holds the mode: the select-all text ticks every row, and
                // any other text unticks every row.
                if ("全选".equals(allChecked_text.getText().toString())) {
                    // Cleared first so that ids already ticked are not added twice.
                    selectedArray.clear();
                    for (int i = 0; i < list.size(); i++) {
                        selectedArray.add(list.get(i).getNumber());
                        list.get(i).setChecked(true);
                        machineAdapter.notifyDataSetChanged();
                    }
                    count_text.setText("已选" + selectedArray.size() + "台");
                    allChecked_text.setText("取消全选");
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                        machineAdapter.notifyDataSetChanged();
                    }
                    selectedArray.clear();
                    count_text.setText("已选" + selectedArray.size() + "台");
                    allChecked_text.setText("全选");
                }
                break;
            case R.id.send_text:
                // A transfer needs at least one ticked device and a chosen receiver before the
                // request is built.
                if (selectedArray.size() == 0) {
                    Toast.makeText(getActivity(), "请选择机具！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name == null || phone == null) {
                    Toast.makeText(getActivity(), "请选择调拨人！", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject obj = new JSONObject();
                obj.put("receiveName", name);
                // phone is the sender's own stored number, while receivePhone is the receiver
                // picked in DbPartnerActivity.
                obj.put("phone", phoneNum);
                obj.put("holderId", merId);
                obj.put("receivePhone", phone);
                obj.put("number", selectedArray.size() + "");
                obj.put("deviceName", posName);
                obj.put("deviceId", selectedArray);
                // Serialised now, so the body posted after confirmation carries the selection as
                // it was at this click.
                String data = obj.toJSONString();

                final FormBody body = new FormBody.Builder()
                        .add("action", "allo")
                        .add("data", data)
                        .build();

                MyDialog.Builder builder = new MyDialog.Builder(context);
                builder.setMessage("确定要调拨吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The postype letter comes from the first of three substrings found in
                        // posName, checked in this order; when none matches, allo.do is posted
                        // with no query.
                        String url = Constants.service_1 + "allo.do";
                        if (posName.contains("支付通")) {
                            url = Constants.service_1 + "allo.do?postype=X";
                        } else if (posName.contains("海科融通")) {
                            url = Constants.service_1 + "allo.do?postype=D";
                        } else if (posName.contains("海POS")) {
                            url = Constants.service_1 + "allo.do?postype=H";
                        }
                        new Request(context)
                                .url(url)
                                .post(body)
                                .start(new SendRequest());
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan result (request 1, result 1): every row whose number equals the scanned text is
        // ticked and moved up, then a dialog says whether any row matched.
        if (requestCode == 1 && resultCode == 1) {
            String number = data.getStringExtra("number");
            boolean isMatch = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getNumber().equals(number)) {
                    addMachine(i);
                    isMatch = true;
                }
            }
            if (!isMatch) {
                MyDialog.Builder erBuilder = new MyDialog.Builder(context);
                erBuilder.setMessage("该机具号不存在：" + number);
                erBuilder.setPositiveButton("确定", null);
                erBuilder.create().show();
            } else {
                MyDialog.Builder erBuilder = new MyDialog.Builder(context);
                erBuilder.setMessage("已添加机具号：" + number);
                erBuilder.setPositiveButton("确定", null);
                erBuilder.create().show();
            }
        }
        // Receiver chosen (request 2, result 2); storing the name and phone unblocks sending.
        if (requestCode == 2 && resultCode == 2) {
            name = data.getStringExtra("name");
            phone = data.getStringExtra("phone");
            // Hides the middle of the phone: an 11-character number keeps its first three and last
            // four characters, with four asterisks between them.
            String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            choosePartner_text.setText(name + " " + maskedPhone);
        }
    }

    /**
     * Rebuilds the list from the reply's data array and resets the selection and labels before
     * filling it.
     */
    private class MachineRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request result) {
            String res = result.getResult();
            JSONObject obj = JSONObject.parseObject(res);
            JSONArray array = obj.getJSONArray("data");
            list.clear();
            selectedArray.clear();
            count_text.setText("已选0台");
            allChecked_text.setText("全选");
            // The counters cover every device in the reply whatever the tab; for 5 devices of
            // which 3 have stateActivate "1", they are 5, 3 and 2, and tab 1 lists 3 rows.
            allNumber = activeNumber = noActiveNumber = 0;
            //0全部 1已激活 2未激活
            for (int i = 0; i < array.size(); i++) {
                String stateActivate = array.getJSONObject(i).getString("stateActivate");
                StatusBean bean = new StatusBean();
                bean.setNumber(array.getJSONObject(i).getString("deviceId"));
                bean.setChecked(false);
                bean.setPosition(position);

                allNumber++;
                if (position == 0) {
                    list.add(bean);
                }
                // Any stateActivate other than "1", including a missing one, counts as not
                // activated.
                if ("1".equals(stateActivate)) {
                    activeNumber++;
                    if (position == 1) {
                        list.add(bean);
                    }
                } else {
                    noActiveNumber++;
                    if (position == 2) {
                        list.add(bean);
                    }
                }
            }
            // Assumes the host activity is MachineActivity; the cast fails with any other host.
            MachineActivity activity = (MachineActivity) getActivity();
            activity.setMachineNumber(allNumber, activeNumber, noActiveNumber);

            // On an empty list the adapter, if one exists, is still refreshed so that old rows
            // vanish, then Request shows its no-data state.
            if (list.size() == 0) {
                if (machineAdapter != null) {
                    machineAdapter.notifyDataSetChanged();
                }
                result.setNoData();
                return;
            }
            // The adapter is created on the first non-empty load and reused afterwards, because it
            // wraps the same list.
            if (machineAdapter == null) {
                machineAdapter = new MachineAdapter(getActivity(), MachineFragment.this, list);
                listView.setAdapter(machineAdapter);
            } else {
                machineAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * After a transfer succeeds, resets the selection, reloads the list so that the transferred
     * devices drop off, and shows the server's result text in a dialog.
     */
    private class SendRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request result) {
            selectedArray.clear();
            count_text.setText("已选0台");
            allChecked_text.setText("全选");

            String url = Constants.service_1 + "device.do?action=getDeviceByPostype&merId=" + merId + "&posType=" + posName;
            new Request(context)
                    .replacedView(listView)
                    .url(url)
                    .start(new MachineRequest());

            String res = result.getResult();
            JSONObject obj = JSONObject.parseObject(res);
            MyDialog.Builder builder = new MyDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage(obj.getString("result"));
            builder.setPositiveButton("确定", null);
            builder.create().show();
        }
    }
}
