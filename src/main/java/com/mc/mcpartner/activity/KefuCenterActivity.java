/*
 * Shows a help screen with a category picker, a FAQ list, an in-app chat entry and a phone-call
 * entry. initData asks service_5 for the question categories, and onSuccess shows the first
 * category's name in tv_posType and requests that category's FAQs from service_1. The second reply
 * refills jsonArray behind the RecyclerView adapter. Tapping tv_posType opens a drop-down built
 * once from questionType, and tapping an entry there switches the category and requests its FAQs.
 * Both replies arrive in the same onSuccess, which tells them apart by URL.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.ProblemAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.view.MyDialog;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class KefuCenterActivity extends BaseActivity implements Request.OnSuccessListener{
    private ProblemAdapter problemAdapter;
    private RecyclerView rv_problem;
    private LinearLayout ll_kefu_line;
    private LinearLayout ll_kefu_phone;
    private TextView tv_posType;
    private JSONArray jsonArray=new JSONArray();
    private JSONArray questionType=new JSONArray();
    private BasePopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place for whatever
        // BaseActivity's onCreate runs.
        setContentView(R.layout.activity_kefu_center);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(){
        ll_kefu_line=(LinearLayout)findViewById(R.id.ll_kefu_line);
        ll_kefu_phone=(LinearLayout)findViewById(R.id.ll_kefu_phone);
        tv_posType=(TextView)findViewById(R.id.tv_posType);
        rv_problem = (RecyclerView)findViewById(R.id.rv_problem);
    }

    @Override
    protected void addListener(){
        ll_kefu_line.setOnClickListener(this);
        ll_kefu_phone.setOnClickListener(this);
        tv_posType.setOnClickListener(this);

    }

    @Override
    protected void initData(){
        setTitle("客服中心");
        // Only the category list is requested here; the FAQ request follows from onSuccess once a
        // first category is known.
        new Request(context).url(Constants.service_5+"/app/getKefuQuestionType").start(this);
        rv_problem.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Reads a JSON array from an assets file and shows it the same way as the server FAQ reply.
     * Lines are concatenated with no separator, so newlines are dropped. Only an IOException is
     * caught and turned into a toast; a parse error is not caught here.
     */
    private void getData(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            StringBuffer buffer=new StringBuffer();
            while((line = bufReader.readLine()) != null){
                buffer.append(line);
            }
            bufReader.close();
            JSONArray questions=com.alibaba.fastjson.JSONArray.parseArray(buffer.toString());
            // The same jsonArray instance that was handed to the adapter is refilled rather than
            // replaced, so notifyDataSetChanged on the existing adapter shows the new rows.
            jsonArray.clear();
            jsonArray.addAll(questions);
            if(problemAdapter==null){
                problemAdapter = new ProblemAdapter(context, jsonArray);
                rv_problem.setAdapter(problemAdapter);
            }else {
                problemAdapter.notifyDataSetChanged();
            }
        } catch (IOException e) { /* 错误处理 */
            toastShort("请稍后再试！");
        }
    }
    /**
     * type goes into the query string as given, with no encoding. The reply is handled by
     * onSuccess's FAQ branch, because this URL is built on service_1 rather than service_5.
     */
    private void getDataFromServer(String type){
        new Request(context).url(Constants.service_1+"app.do?action=getKefuQuestion&type="+type).start(this);
    }

    @Override
    public void onSuccess(Request request) {
        // Replies are routed by URL: one containing service_5 is treated as the category list, and
        // every other reply is parsed as a FAQ array.
        if(request.getUrl().contains(Constants.service_5)){
            try {
                if(request.getResult()==null||"".equals(request.getResult())){
                }else {
                    JSONObject jsonObject=JSON.parseObject(request.getResult());
                    if(200==jsonObject.getIntValue("code")){
                        questionType.clear();
                        questionType.addAll(jsonObject.getJSONArray("data"));
                        // With no category, the label keeps its text and no FAQ request is made
                        // here.
                        if(questionType.size()>0){
                            // The label gets a trailing space, while drop-down entries hold the
                            // bare typeName, which is the text onClick matches against.
                            tv_posType.setText(questionType.getJSONObject(0).getString("typeName")+" ");
                            getDataFromServer(questionType.getJSONObject(0).getString("type"));
                        }
                        // A code-200 reply returns here. An empty result, another code or a
                        // parse exception returns after the catch, without FAQ parsing.
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        //填充FAQ
        JSONArray questions=com.alibaba.fastjson.JSONArray.parseArray(request.getResult());
        if(questions==null){
            return;
        }
        // The same refill-then-notify pattern as getData keeps the adapter bound to one array
        // instance.
        jsonArray.clear();
        jsonArray.addAll(questions);
        if(problemAdapter==null){
            problemAdapter = new ProblemAdapter(context, jsonArray);
            rv_problem.setAdapter(problemAdapter);
        }else {
            problemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ll_kefu_line:
                //进入客服聊天界面前
                String nickName=sp.getString("nickname","");
                HashMap<String, String> clientInfo = new HashMap<>();
                clientInfo.put("name", nickName);
                // The same clientInfo map is passed both as the initial client info and as an
                // update, with merId as the customized id.
                startActivity(new MQIntentBuilder(context).setCustomizedId(merId).setClientInfo(clientInfo)
                        .updateClientInfo(clientInfo).build());
            break;
            case R.id.ll_kefu_phone:
                MyDialog.Builder builder=new MyDialog.Builder(context);
                builder.setMessage("拨打电话：400-123-4567");
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // If no activity can handle ACTION_DIAL, startActivity throws, and the
                        // user sees a toast instead of a crash.
                        try{
                            Intent intent=new Intent().setAction(Intent.ACTION_DIAL);
                            Uri data=Uri.parse("tel:"+"4001234567");
                            intent.setData(data);
                            startActivity(intent);
                        }catch (Exception uexp){
                            toastShort("拨号失败！");
                        }
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.create().show();
                break;
            // Every drop-down entry shares this id, so the tapped one is matched to a category by
            // its text. The first category whose typeName equals it wins. With no match, the popup
            // stays open.
            case R.id.questionType:
                TextView textview = (TextView) view;
                for(int i=0;i<questionType.size();i++){
                    if(textview.getText().equals(questionType.getJSONObject(i).getString("typeName"))){
                        popupWindow.dismiss();
                        tv_posType.setText(questionType.getJSONObject(i).getString("typeName")+" ");
                        getDataFromServer(questionType.getJSONObject(i).getString("type"));
                        return;
                    }

                }
                break;

            case R.id.tv_posType:
                showPosTypePopupWindow();
                break;
        }
    }

    private void showPosTypePopupWindow() {
        // Nothing is shown until categories have loaded. Once built, the popup is reused as is, so
        // later changes to questionType do not alter its entries.
        if (popupWindow == null && questionType.size() == 0) {
            return;
        }
        if (popupWindow != null) {
            popupWindow.showAsDropDown(tv_posType);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_kefu_postype, null);
            popupWindow = new BasePopupWindow(context,activity);
            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.showAsDropDown(tv_posType);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.kf_type);
            // With three categories, three entries are added. Building also re-selects category 0
            // and requests its FAQs, which onSuccess already did for that category, so the first
            // opening repeats that request.
            for(int i=0;i<questionType.size();i++){
                if(i==0){
                    tv_posType.setText(questionType.getJSONObject(i).getString("typeName")+" ");
                    getDataFromServer(questionType.getJSONObject(i).getString("type"));
                }
                TextView textView = new TextView(this);
                textView.setId(R.id.questionType);
                textView.setText(questionType.getJSONObject(i).getString("typeName"));
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.white_click);
                textView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // Each entry is 50dp tall, converted to pixels.
                textView.setHeight(AppUtil.dp2px(50));
                textView.setOnClickListener(this);
                linearLayout.addView(textView);
            }


        }

    }
}
