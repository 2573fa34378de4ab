/*
 * Shows one VIP product: a local HTML page displays its image, and a bottom popup lets the user
 * pick a package and a payment method. Product data arrives as a JSON string in the launching
 * intent and is parsed once in initData. The buy button opens the popup, and the popup's grids
 * store the chosen package (name, price, pid) and payment method (payWays) in fields. The popup's
 * pay button either starts a trial request or creates an order. onSuccess then sends the order to
 * Alipay or WeChat Pay, depending on payWays.
 */
package com.mc.mcpartner.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.VipPriceAdapter;
import com.mc.mcpartner.alipayapi.Alipay;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.ShapeTextView;
import com.mc.mcpartner.wxapi.WXPay;

public class VipDetailActivity extends BaseActivity implements Request.OnSuccessListener {

    private WebView wv_bg;
    private TextView buy_text;
    /**
     * Parsed in initData from the "jsonString" extra; supplies role, imgUrl, isCanPay, id and
     * packages, so onClick needs initData to have run first.
     */
    private JSONObject jsonObject; //包装后的对象
    private int id;
    /**
     * Set together with name and price when a package cell is tapped; sent as the pid query
     * parameter when the order is created.
     */
    private int pid;
    private String name;
    private String price;
    /**
     * Set when a payment cell is tapped and cleared to "" when a trial package is picked;
     * onSuccess compares it with "支付宝" to choose the payment SDK.
     */
    private String payWays;
    /**
     * Built on the first buy tap and kept, so later taps reshow the same popup with its earlier
     * highlights and field values.
     */
    private BasePopupWindow payPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views initView looks up already
        // exist if the base class's onCreate runs that hook.
        setContentView(R.layout.activity_vip_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        wv_bg = findViewById(R.id.wv_bg);
        buy_text = findViewById(R.id.buy_text);
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {
        // Every later step reads this object, so the activity depends on the launching intent
        // carrying the "jsonString" extra.
        jsonObject = JSONObject.parseObject(getIntent().getStringExtra("jsonString"));
        setTitle(jsonObject.getString("role"));

        // JavaScript must be on for the javascript: URL sent in onPageFinished to run in the page.
        wv_bg.getSettings().setJavaScriptEnabled(true);
        wv_bg.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_bg.loadUrl("file:///android_asset/goods_info.html");
        wv_bg.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once the asset page has loaded, its setImgUrl function is called with imgUrl
                // wrapped in double quotes; the value is inserted as is, not escaped.
                wv_bg.loadUrl("javascript:setImgUrl(\"" + jsonObject.getString("imgUrl") + "\")");
            }
        });

        // The listener is attached before the isCanPay check because setOnClickListener makes a
        // view clickable again; the later setClickable(false) must come after it.
        buy_text.setOnClickListener(this);

        // A missing isCanPay reads as false, so the buy button is disabled unless the product
        // explicitly allows payment.
        if (!jsonObject.getBooleanValue("isCanPay")) {
            buy_text.setSelected(true);
            buy_text.setClickable(false);
        }
        id = jsonObject.getIntValue("id");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_text:
                payPopupWindow(jsonObject.getJSONArray("packages"));
                break;
        }
    }

    private void payPopupWindow(final JSONArray jsonArray) {
        // On reuse, the jsonArray argument is ignored; the grids keep the adapters and listeners
        // built on the first call.
        if (payPopupWindow != null) {
            payPopupWindow.showAtLocation((View) findViewById(R.id.wv_bg), Gravity.BOTTOM, 0, 0);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_vip_detail, null);
            payPopupWindow = new BasePopupWindow(activity, activity);
            payPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
            payPopupWindow.setContentView(view);
            payPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            payPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            payPopupWindow.showAtLocation((View) findViewById(R.id.wv_bg), Gravity.BOTTOM, 0, 0);

            final GridView gv_price = view.findViewById(R.id.gv_price);
            final GridView gv_payWays = view.findViewById(R.id.gv_payWays);
            TextView payButton = view.findViewById(R.id.tv_pay);

            /**支付方式*/
            final JSONArray payWaysArray = new JSONArray();
            JSONObject alipay = new JSONObject();
            alipay.put("name", "支付宝");
            payWaysArray.add(alipay);
            JSONObject wechat = new JSONObject();
            wechat.put("name", "微信");
            payWaysArray.add(wechat);
            gv_price.setAdapter(new VipPriceAdapter(jsonArray));

            gv_payWays.setAdapter(new VipPriceAdapter(payWaysArray));

            gv_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only the grid's current child views are reset, then the tapped cell is
                    // highlighted, so at most one price cell looks selected.
                    for (int x=0; x<gv_price.getChildCount(); x++){
                        View v = gv_price.getChildAt(x);
                        ShapeTextView tv_price = v.findViewById(R.id.tv_price);
                        ImageView iv_price = v.findViewById(R.id.iv_price);
                        tv_price.setStrokeColor(Color.parseColor("#DDDDDD"));
                        iv_price.setVisibility(View.GONE);
                    }
                    // Position i indexes the packages array directly; tapping the second cell, for
                    // example, takes name, price and id from element 1.
                    name = jsonArray.getJSONObject(i).getString("name");
                    price = jsonArray.getJSONObject(i).getString("price");
                    pid = jsonArray.getJSONObject(i).getIntValue("id");
                    // A trial package needs no payment, so any chosen method is cleared and its
                    // highlight removed.
                    if (name.contains("试用")) {
                        payWays = "";
                        for (int x=0; x<gv_payWays.getChildCount(); x++){
                            View v = gv_payWays.getChildAt(x);
                            ShapeTextView tv_price = v.findViewById(R.id.tv_price);
                            ImageView iv_price = v.findViewById(R.id.iv_price);
                            tv_price.setStrokeColor(Color.parseColor("#DDDDDD"));
                            iv_price.setVisibility(View.GONE);
                        }
                    }
                    ShapeTextView tv_price = view.findViewById(R.id.tv_price);
                    ImageView iv_price = view.findViewById(R.id.iv_price);
                    tv_price.setStrokeColor(getResources().getColor(R.color.themeColor));
                    iv_price.setVisibility(View.VISIBLE);
                }
            });

            gv_payWays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Pay-way taps do nothing until a package is chosen, or while a free-trial
                    // package is selected.
                    if (name == null || name.contains("免费试用")) {
                        return;
                    }
                    for (int x=0; x<gv_payWays.getChildCount(); x++){
                        View v = gv_payWays.getChildAt(x);
                        ShapeTextView tv_price = v.findViewById(R.id.tv_price);
                        ImageView iv_price = v.findViewById(R.id.iv_price);
                        tv_price.setStrokeColor(Color.parseColor("#DDDDDD"));
                        iv_price.setVisibility(View.GONE);
                    }
                    payWays = payWaysArray.getJSONObject(i).getString("name");
                    ShapeTextView tv_price = view.findViewById(R.id.tv_price);
                    ImageView iv_price = view.findViewById(R.id.iv_price);
                    tv_price.setStrokeColor(getResources().getColor(R.color.themeColor));
                    iv_price.setVisibility(View.VISIBLE);
                }
            });

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pay button requires a chosen package first; name stays null until a
                    // price cell is tapped.
                    if (name == null || "".equals(name)) {
                        ToastUtil.show("请选择开通时间");
                        return;
                    }
                    // Trial packages skip payment: tryOutVip is called with the product id, and
                    // the server's "result" text is shown in a dialog.
                    if (name.contains("试用")) {
                        new Request(context)
                                .url(Constants.service_1 + "members.do?action=tryOutVip&id=" + id)
                                .start(new Request.OnSuccessListener() {
                                    @Override
                                    public void onSuccess(Request request) {
                                        payPopupWindow.dismiss();
                                        JSONObject json = JSONObject.parseObject(request.getResult());
                                        MyDialog.Builder builder = new MyDialog.Builder(context);
                                        builder.setMessage(json.getString("result"));
                                        builder.setPositiveButton("确定", null);
                                        builder.create().show();
                                    }
                                });
                    } else {
                        // A paid package also needs a method. The addVipOrder2 response goes to
                        // this activity's onSuccess.
                        if (payWays == null || "".equals(payWays)) {
                            ToastUtil.show("请选择支付方式");
                            return;
                        }
                        new Request(context)
                                .url(Constants.service_1 + "members.do?action=addVipOrder2&id=" + id + "&pid="+ pid)
                                .start(VipDetailActivity.this);
                    }
                }
            });
        }

    }

    @Override
    public void onSuccess(Request request) {
        // Handles only the order-creation response; a status other than the string "200" shows the
        // server's "result" message and keeps the popup open.
        JSONObject result = JSONObject.parseObject(request.getResult());
        if (!"200".equals(result.getString("status"))) {
            MyDialog.Builder builder = new MyDialog.Builder(context);
            builder.setMessage(result.getString("result"));
            builder.setPositiveButton("确定", null);
            builder.create().show();
            return;
        }
        String orderId = result.getString("orderId");
        if (null == orderId || "".equals(orderId)) {
            toastShort("订单号异常！");
            return;
        }
        // Once an order id exists, the buy button is disabled and the popup closed, so the same
        // product cannot be ordered twice from this screen.
        buy_text.setSelected(true);
        buy_text.setClickable(false);
        payPopupWindow.dismiss();
        // Only an exact "支付宝" goes to Alipay, with the price string unchanged; every other value
        // is handled as WeChat Pay.
        if ("支付宝".equals(payWays)) {
            new Alipay(activity).setAlipay(orderId, price);
        } else {
            try {
                // WeChat gets the amount in fen, so "12.5" becomes 1250, rounded to avoid losing a
                // fen to floating-point error.
                double price_WeChat = Double.parseDouble(price) * 100;
                new WXPay(activity).getPrepayId(orderId, Math.round(price_WeChat)+"");
            } catch (NumberFormatException e) {
                toastShort("微信支付异常！");
            }
        }
    }

}
