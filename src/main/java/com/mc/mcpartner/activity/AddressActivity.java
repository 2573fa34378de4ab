/*
 * Lists the saved addresses fetched from getUserAddress, with the default one moved to the top. On
 * every response, matching rows go to defaultArray and the rest to otherArray, and both are then
 * copied into jsonArray, which the adapter shares. The first load finds the default by its
 * isDefault flag and remembers its id. Later reloads, from onRestart or setUpdate, keep that
 * remembered id on top instead. When started with a title extra the screen acts as a picker and
 * returns the tapped row's name, phone and address.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.AddressAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;

public class AddressActivity extends BaseActivity implements Request.OnSuccessListener{
    private ListView listView;
    private TextView addAddress_text;
    private AddressAdapter addressAdapter;
    /**
     * Shared with AddressAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private JSONArray jsonArray;
    private JSONArray defaultArray;
    private JSONArray otherArray;
    /**
     * Id of the default address seen on the first load; it stays null if no row had isDefault "Y".
     */
    private String id;
    /**
     * Chooses how onSuccess finds the top row: true uses the server's isDefault flag, and false
     * uses the remembered id.
     */
    private boolean isFirst;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView=findViewById(R.id.listView);
        addAddress_text=findViewById(R.id.addAddress_text);
    }

    @Override
    protected void addListener() {
        addAddress_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A null title means plain management mode, in which chooseResult does nothing.
        title=getIntent().getStringExtra("title");
        if(title==null){
            setTitle("地址管理");
        }else{
            setTitle(title);
        }
        defaultArray=new JSONArray();
        otherArray=new JSONArray();
        jsonArray=new JSONArray();
        merId=sp.getString("merId","");
        addressAdapter=new AddressAdapter(this,jsonArray);
        listView.setAdapter(addressAdapter);
        isFirst=true;
        new Request(context)
                .replacedView(listView)
                .url(Constants.service_1+"user.do?action=getUserAddress&merId="
                        +merId)
                .start(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example after EditAddressActivity, fetches the list again
        // but keeps the first load's default id on top.
        isFirst=false;
        new Request(context)
                .replacedView(listView)
                .url(Constants.service_1+"user.do?action=getUserAddress&merId="
                        +merId)
                .start(this);
    }

    public void setUpdate(){
        isFirst=false;
        new Request(context)
                .replacedView(listView)
                .url(Constants.service_1+"user.do?action=getUserAddress&merId="
                        +merId)
                .start(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addAddress_text:
                Intent intent=new Intent(this,EditAddressActivity.class);
                // The current count of addresses goes to the editor as the size extra.
                intent.putExtra("size",jsonArray.size());
                startActivity(intent);
                break;
        }
    }

    /**
     * position indexes jsonArray, which holds the sorted order the adapter shows, so position 0 is
     * the default row when one exists.
     */
    public void chooseResult(int position) {
        if (title == null){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("name",jsonArray.getJSONObject(position).getString("name"));
        intent.putExtra("phone",jsonArray.getJSONObject(position).getString("phone"));
        intent.putExtra("address",jsonArray.getJSONObject(position).getString("address"));
        setResult(1,intent);
        finish();
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject=JSONObject.parseObject(request.getResult());
        JSONArray array=jsonObject.getJSONArray("data");
        defaultArray.clear();
        otherArray.clear();
        jsonArray.clear();
        // An empty list shows the no-data view and returns after the arrays are cleared.
        if (array.size()==0){
            addressAdapter.notifyDataSetChanged();
            request.setNoData();
            return;
        }
        if (isFirst){
            for (int i=0;i<array.size();i++){
                if("Y".equals(array.getJSONObject(i).getString("isDefault"))){
                    defaultArray.add(array.getJSONObject(i));
                    // If several rows are flagged "Y", all of them go first and the id of the last
                    // one is kept.
                    id=array.getJSONObject(i).getString("id");
                }else{
                    otherArray.add(array.getJSONObject(i));
                }
            }
            jsonArray.addAll(defaultArray);
            jsonArray.addAll(otherArray);
        }else{
            for (int i=0;i<array.size();i++){
                // Example: with id "7" remembered, the row whose id is "7" goes first even if the
                // server now flags another row as default.
                if (id!=null&&id.equals(array.getJSONObject(i).getString("id"))){
                    defaultArray.add(array.getJSONObject(i));
                }else{
                    otherArray.add(array.getJSONObject(i));
                }
            }
            jsonArray.addAll(defaultArray);
            jsonArray.addAll(otherArray);
        }
        addressAdapter.notifyDataSetChanged();
    }
}
