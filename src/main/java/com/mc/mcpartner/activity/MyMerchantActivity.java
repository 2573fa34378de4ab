/*
 * Merchant summary page for one device type. initData first shows cached data: the merchant list
 * from CacheUtil and five summary figures from the shared preferences. It then sends two requests:
 * merchantSuccess replaces the list and caches it, while onSuccess writes the five figures back to
 * the preferences and shows them. Every storage key is merId, a fixed infix and type, so each type
 * keeps its own data. Row taps open a merchant's detail, and the all-merchants row opens
 * AllMerchantActivity with the same type.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.MyMerchantAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;

public class MyMerchantActivity extends BaseActivity implements Request.OnSuccessListener, AdapterView.OnItemClickListener{

    private ListView listView;

    private TextView count_text;
    private TextView mCount_text;
    private TextView mChant_text;
    private TextView chant_text;
    private TextView dayNewMerchant_text;

    private LinearLayout ll_allMerchant;

    /**
     * Intent extra "type", 0 if missing. Values 0, 1 and 2 select the QPOS/X, POS/D and HPOS/H
     * URLs; any other value sends no request and leaves only cached data.
     */
    private Integer type;

    /**
     * Backs whichever list is on screen, from cache or from the latest response; onItemClick reads
     * rows from it by position.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_merchant);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        listView= (ListView) findViewById(R.id.listView);
        count_text= (TextView) findViewById(R.id.count_text);
        mCount_text= (TextView) findViewById(R.id.mCount_text);
        mChant_text= (TextView) findViewById(R.id.mChant_text);
        chant_text= (TextView) findViewById(R.id.chant_text);
        dayNewMerchant_text= (TextView) findViewById(R.id.dayNewMerchant_text);
        ll_allMerchant= (LinearLayout) findViewById(R.id.ll_allMerchant);
    }

    @Override
    protected void addListener() {
        ll_allMerchant.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("我的商户");

        Intent intent=getIntent();
        type = intent.getIntExtra("type", 0);

        String merchantUrl=null;
        String moneyUrl=null;

        // Key example: merId "88" with type 2 reads "88_merchant_2". A hit fills the list before
        // any request is sent.
        JSONArray merchantCache = (JSONArray) CacheUtil.getData(context,merId + "_merchant_" + type);
        if(merchantCache!=null){
//            取出缓存数据
            jsonArray = merchantCache;
            listView.setAdapter(new MyMerchantAdapter(merchantCache));
        }

        // Each figure falls back to "0" when its key is missing, for example on the first visit
        // for a type.
        mCount_text.setText(sp.getString(merId + "_merchant_mCount_" + type,"0"));
        count_text.setText(sp.getString(merId + "_merchant_count_" + type,"0"));
        mChant_text.setText(sp.getString(merId + "_merchant_mChant_" + type,"0"));
        chant_text.setText(sp.getString(merId + "_merchant_chant_" + type,"0"));
        dayNewMerchant_text.setText(sp.getString(merId + "_merchant_dayNewMerchant_" + type,"0"));

        if (type==1){
            merchantUrl = Util.stringAdd(Constants.service_1,"members.do?action=getMyMerchants&page=1&size=3&postype=POS");
            moneyUrl = Util.stringAdd(Constants.service_1,"device.do?action=getMyMerchantSun&type=D&merId=",merId);
        }else if(type==0){
            merchantUrl = Util.stringAdd(Constants.service_1,"members.do?action=getMyMerchants&page=1&size=3&postype=QPOS");
            moneyUrl = Util.stringAdd(Constants.service_1,"device.do?action=getMyMerchantSun&type=X&merId=",merId);
        }else if(type==2){
            merchantUrl = Util.stringAdd(Constants.service_1,"members.do?action=getMyMerchants&page=1&size=3&postype=HPOS");
            moneyUrl = Util.stringAdd(Constants.service_1,"device.do?action=getMyMerchantSun&type=H&merId=",merId);
        }
        // The list request reports to merchantSuccess and the figures request reports to this
        // activity, so each response has its own handler.
        if(merchantUrl!=null&&!"".equals(merchantUrl.trim()))
        new Request(context).url(merchantUrl)
                .replacedView(listView)
                .haveCache(merchantCache!=null&&merchantCache.size()!=0)
                .start(merchantSuccess);

        if(moneyUrl!=null&&!"".equals(moneyUrl.trim()))
            new Request(context).url(moneyUrl)
                .isNoProgress(true)
                .start(this);
    }

    private Request.OnSuccessListener merchantSuccess=new Request.OnSuccessListener() {
        @Override
        public void onSuccess(Request request) {
            jsonArray= JSONObject.parseObject(request.getResult()).getJSONArray("data");
            // An empty reply goes to setNoData and is not cached, so any earlier cache entry is
            // left as it was.
            if(jsonArray.size()==0){
                request.setNoData();
            }else{
                listView.setAdapter(new MyMerchantAdapter(jsonArray));
                CacheUtil.setData(context, jsonArray,merId + "_merchant_" + type);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes jsonArray, the array the shown adapter was built from (cache or
        // response).
        Intent intent=new Intent(context,MerchantDetailActivity.class);
        intent.putExtra("json",jsonArray.getJSONObject(position).toJSONString());
        startActivity(intent);
    }

    @Override
    public void onSuccess(Request request) {
        JSONObject jsonObject= JSONObject.parseObject(request.getResult());
        jsonObject.getJSONArray("device");

        // Preference keys map to response fields as follows: mCount from monthMoney, count from
        // sunMoney, mChant from monthSun, chant from numSun, dayNewMerchant from today_sh.
        // initData reads the same keys, so the two places must change together.
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(merId + "_merchant_mCount_" + type, jsonObject.getString("monthMoney"));
        editor.putString(merId + "_merchant_count_" + type, jsonObject.getString("sunMoney"));
        editor.putString(merId + "_merchant_mChant_" + type, jsonObject.getString("monthSun"));
        editor.putString(merId + "_merchant_chant_" + type, jsonObject.getString("numSun"));
        editor.putString(merId + "_merchant_dayNewMerchant_" + type, jsonObject.getString("today_sh"));
        // apply writes the preferences in the background. The texts below are set directly from
        // the response, not read back from the preferences.
        editor.apply();

        mCount_text.setText(jsonObject.getString("monthMoney"));
        count_text.setText(jsonObject.getString("sunMoney"));
        mChant_text.setText(jsonObject.getString("monthSun"));
        chant_text.setText(jsonObject.getString("numSun"));
        dayNewMerchant_text.setText(jsonObject.getString("today_sh"));
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ll_allMerchant){
            Intent intent = new Intent(this,AllMerchantActivity.class);
            // type is passed on so the next screen shows the same device type.
            intent.putExtra("type",type);
            startActivity(intent);
        }
    }
}
