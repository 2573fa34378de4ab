/*
 * Shows one points-mall item and takes an order for it. initData requests the item by the "id"
 * intent extra. DetailRequest stores the reply in jsonObject, fills the header, and loads a local
 * HTML page; when that page finishes, the WebViewClient passes the detail image value into it
 * through an escaped JavaScript call. Tapping buy builds the popup, whose views (need_text,
 * address_text, number_text) are then used by onClick, setMoney, AddressRequest and
 * onActivityResult. Submitting sends the order, and on success SubmitRequest hands the amounts,
 * order id and allowed pay ways to a new JifenMallPay. jsonObject is shared by nearly every method
 * and is null until the detail reply arrives.
 */
package com.mc.mcpartner.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.mcpay.JifenMallPay;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.BasePopupWindow;

import java.text.DecimalFormat;

/**
 * 积分商城_商品详情
 */

public class JMallDetailActivity extends BaseActivity{

    private SmartImageView goods_img; //商品图片
    private TextView jifen_text; //商品名称（积分+余额）
    private TextView price_text; //商品名称（价格）
    private TextView goodsName_text; //商品名称
    private WebView desc_webView; //商品详情图片
    private TextView trade_text; //立即购买
    private TextView tv_fare; //快递费

    private BasePopupWindow buyPopupWindow; //立即购买弹出窗口
    private TextView need_text; //缺少积分
    private TextView address_text; //收货地址
    private TextView number_text; //数量
    /**
     * Parsed detail reply for the item; assigned only in DetailRequest, so the popup, the quantity
     * buttons, the web page callback and setMoney all rely on it already being set.
     */
    private JSONObject jsonObject;

    /**
     * Points balance as text from preferences (empty when absent); setMoney parses it and shows a
     * toast if it is not a number.
     */
    private String credit;
    /**
     * Receiver name and phone of the chosen address, set by AddressRequest or by the address
     * screens' results, and sent URL-encoded with the order.
     */
    private String name;
    private String phone;

    private JifenMallPay jifenMallPay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups made during the superclass
        // setup find this layout's views.
        setContentView(R.layout.activity_jmall_detail);
        super.onCreate(savedInstanceState);
    }

    protected void initView() {
        goods_img = (SmartImageView) findViewById(R.id.goods_img);
        jifen_text = (TextView) findViewById(R.id.jifen_text);
        price_text = (TextView) findViewById(R.id.price_text);
        goodsName_text = (TextView) findViewById(R.id.goodsName_text);
        desc_webView = (WebView) findViewById(R.id.desc_webView);
        trade_text = (TextView) findViewById(R.id.trade_text);
        tv_fare = (TextView) findViewById(R.id.tv_fare);
    }

    protected void addListener() {
        trade_text.setOnClickListener(this);

    }

    protected void initData() {
        setTitle("积分商城");
        // Read once here; a change to the stored balance while this screen is open is not picked
        // up.
        credit = sp.getString("credit", "");

        WebSettings ws = desc_webView.getSettings();
        // JavaScript must be on, because onPageFinished calls setImgUrl inside the loaded page.
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("utf-8");
        desc_webView.setWebViewClient(webViewClient);

        // Falls back to id 0 when the extra is missing, and that value is still sent to the
        // server.
        int goodsId = getIntent().getIntExtra("id", 0);
        new Request(context)
                .url(Constants.service_1 + "commod.do?action=getCommodIdApi&id=" + goodsId)
                .start(new DetailRequest());
    }


    /**
     * Fills the header views from the detail reply and then starts the description page, whose
     * load completion triggers the image injection.
     */
    private class DetailRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(Request request) {
            jsonObject = JSONObject.parseObject(request.getResult());
            goods_img.setImageUrl(jsonObject.getString("image"));
            // A zero mustpay shows points only; otherwise cash is appended, e.g. integral "300"
            // and mustpay 5.0 give "300积分+5.0元".
            if(jsonObject.getDoubleValue("mustpay") == 0){
                jifen_text.setText(jsonObject.getString("integral") + "积分");
            } else{
                jifen_text.setText(jsonObject.getString("integral") + "积分+" + jsonObject.getDoubleValue("mustpay") + "元");
            }
            price_text.setText("￥" + jsonObject.getString("money") + "元");
            // The list price is struck through, so it reads as the original price beside the
            // points price.
            price_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            goodsName_text.setText(jsonObject.getString("name"));

            double fare = jsonObject.getDoubleValue("fare");
            // A fare of 0 shows free shipping; otherwise the double is printed as is, e.g. 8.0
            // gives "快递8.0元".
            if(fare == 0){
                tv_fare.setText("快递包邮");
            } else{
                tv_fare.setText("快递" + fare + "元");
            }

            desc_webView.loadUrl("file:///android_asset/goods_info.html");
        }
    }

    /**
     * Only onPageFinished adds behaviour; the other two overrides defer to the default handling.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // jsonObject is set before the page load is started in DetailRequest, so it is
            // available here.
            String textContent = jsonObject.getString("xqImage");
            desc_webView.loadUrl("javascript:setImgUrl(\"" + escapeJsString(textContent) + "\")");
        }
    };

    private static String escapeJsString(String value) {
        // A null input becomes the text "null" rather than throwing.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c >= 0x7f || c == '"' || c == '\'' || c == '\\'
                    || c == '<' || c == '>' || c == '&' || c == '%') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Each case below except this one is a view inside the buy popup, registered in
            // setBuyPopupWindow.
            case R.id.trade_text: //立即购买
                setBuyPopupWindow();
                break;
            case R.id.buyClose_img: //弹出窗口：关闭
                buyPopupWindow.dismiss();
                break;
            case R.id.address_layout: //收货地址
                // The placeholder text marks "no address yet", so the user goes to create one;
                // otherwise to the picker. Both use request code 1, handled in onActivityResult.
                if("点击添加地址".equals(address_text.getText().toString().trim())){
                    Intent intent = new Intent(JMallDetailActivity.this, EditAddressActivity.class);
                    startActivityForResult(intent, 1);
                } else{
                    Intent intent = new Intent(JMallDetailActivity.this, AddressActivity.class);
                    intent.putExtra("title", "请选择地址");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.jian_img: //数量减
                int num = Integer.parseInt(number_text.getText().toString().trim());
                // Quantity never drops below 1.
                if(num == 1){
                    return;
                } else {
                    num--;
                    number_text.setText("" + num);
                    setMoney(num);
                }
                break;
            case R.id.jia_img: //数量加
                int num_1 = Integer.parseInt(number_text.getText().toString().trim());
                try {
                    // "percentage" is used as the stock count; the plus button stops once the
                    // quantity equals it.
                    int percentage = Integer.parseInt(jsonObject.getString("percentage"));
                    if(num_1 == percentage){
                        Toast.makeText(this, "不能超过库存量！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (NumberFormatException e){
                    // Unreadable stock only warns; the quantity is still increased below.
                    Toast.makeText(this, "库存数据异常！", Toast.LENGTH_SHORT).show();
                }

                num_1++;
                number_text.setText("" + num_1);
                setMoney(num_1);
                break;
            case R.id.submit_text: //提交
                try {
                    int percentage = Integer.parseInt(jsonObject.getString("percentage"));
                    // Zero stock blocks the order; unreadable stock only warns and lets the order
                    // go on.
                    if(percentage == 0){
                        Toast.makeText(this, "商品已售罄！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (NumberFormatException e){
                    Toast.makeText(this, "库存数据异常！", Toast.LENGTH_SHORT).show();
                }

                int goodsId = jsonObject.getIntValue("id"); //商品id

                String address = address_text.getText().toString().trim();
                // The placeholder means no address was loaded or chosen, so the order is refused.
                if("点击添加地址".equals(address)){
                    Toast.makeText(this, "请先添加地址！", Toast.LENGTH_SHORT).show();
                    return;
                }

                int number = Integer.parseInt(number_text.getText().toString().trim());

                // Free-text values are Uri.encode'd; the id and quantity are plain integers and
                // merId comes from the base activity.
                String submitUrl = Constants.service_1 + "corder.do?action=addExchangeApi" +
                        "&id=" + goodsId +
                        "&site=" +  Uri.encode(address) +
                        "&number=" +  number +
                        "&phone=" +  Uri.encode(phone) +
                        "&merId=" + merId +
                        "&name=" + Uri.encode(name);

                new Request(context)
                        .url(submitUrl)
                        .start(new SubmitRequest());

                break;
        }
    }

    private class AddressRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(Request request) {
            JSONObject addressObject = JSONObject.parseObject(request.getResult());
            // A reply without a name is treated as "no default address", which shows the
            // placeholder that onClick and the submit check compare against.
            if(addressObject.getString("name") == null){
                address_text.setText("点击添加地址");
            } else{
                address_text.setText(addressObject.getString("address"));
                name = addressObject.getString("name");
                phone = addressObject.getString("phone");
            }
        }
    }

    private class SubmitRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(Request request) {
            JSONObject submitObject = JSONObject.parseObject(request.getResult());
            // Success is detected by the state text containing "成功"; any other state text is shown
            // to the user as the error.
            if(submitObject.getString("state").contains("成功")){
                buyPopupWindow.dismiss();
                jifenMallPay = new JifenMallPay(activity);
                //积分商城提交订单成功后，进入支付环节
                String deductIntegral = submitObject.getString("deductIntegral"); //您需要积分
                String money = submitObject.getString("money"); //您需要现金
                String dealId = submitObject.getString("orderId"); //订单id

                JSONObject payWaySettingObject = submitObject.getJSONObject("pointsPay"); //商家支付方式
                // Each pay way is allowed only when its flag is exactly 1; missing flags read as
                // 0.
                boolean isAlipay = payWaySettingObject.getIntValue("aliPayPoints") == 1 ? true : false;
                boolean isWeixinpay = payWaySettingObject.getIntValue("wxPayPoints") == 1 ? true : false;
                boolean isBankpay = payWaySettingObject.getIntValue("balancePayPoints") == 1 ? true : false;

                jifenMallPay.setPayPopupWindow(deductIntegral, money, dealId, isAlipay, isWeixinpay, isBankpay, "RightDown");
            } else {
                Toast.makeText(activity, submitObject.getString("state"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 is acted on. Code 1 is an address pick; code 2 carries coupon
        // amounts, forwarded only once a payment flow has been created.
        if(resultCode == 1){
            if(requestCode == 1){ //收货地址
                address_text.setText(data.getStringExtra("address"));
                name = data.getStringExtra("name");
                phone = data.getStringExtra("phone");
            }
            if(requestCode == 2){ //选择电子券
                if(jifenMallPay!=null){
                    jifenMallPay.setElectronicCoupons(data.getStringExtra("amount"), data.getStringExtra("electronicCouponsAmount"));
                }
            }
        }
    }

    private void setBuyPopupWindow() {
        // Ignores repeat taps while the popup is open, so a second window is not stacked on the
        // first.
        if(buyPopupWindow !=null && buyPopupWindow.isShowing()){
            return;
        }
        // 引入购买窗口视图
        View contentView = LayoutInflater.from(this).inflate(R.layout.jifen_buy_popupwindow,
                null);
        // 创建弹出窗口
        buyPopupWindow = new BasePopupWindow(this, this);
        // 设置动画效果
        buyPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);

        // 设置顶层视图
        buyPopupWindow.setContentView(contentView);
        // 设置宽高
        buyPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置弹出窗口的宽
        buyPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置弹出窗口的高

        // 更新视图
        buyPopupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);

        // These locals share names with the header fields but are the popup's own views, so the
        // header stays unchanged.
        ImageView buyClose_img = (ImageView) contentView.findViewById(R.id.buyClose_img); //关闭
        SmartImageView goods_img = (SmartImageView) contentView.findViewById(R.id.goods_img); //商品图片
        TextView goodsName_text = (TextView) contentView.findViewById(R.id.goodsName_text); //商品名称
        TextView jifen_text = (TextView) contentView.findViewById(R.id.jifen_text); //商品名称（积分+余额）
        TextView price_text = (TextView) contentView.findViewById(R.id.price_text); //商品名称（价格）
        // need_text, address_text and number_text are kept in fields because setMoney, onClick,
        // AddressRequest and onActivityResult update them after this method returns.
        need_text = (TextView) contentView.findViewById(R.id.need_text); //缺少积分
        TextView residue_text = (TextView) contentView.findViewById(R.id.residue_text); //剩余商品
        LinearLayout address_layout = (LinearLayout) contentView.findViewById(R.id.address_layout); //收货地址
        address_text = (TextView) contentView.findViewById(R.id.address_text);
        ImageView jian_img = (ImageView) contentView.findViewById(R.id.jian_img); //数量减
        ImageView jia_img = (ImageView) contentView.findViewById(R.id.jia_img); //数量加
        number_text = (TextView) contentView.findViewById(R.id.number_text);
        TextView submit_text = (TextView) contentView.findViewById(R.id.submit_text); //提交

        buyClose_img.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        jian_img.setOnClickListener(this);
        jia_img.setOnClickListener(this);
        submit_text.setOnClickListener(this);

        goods_img.setImageUrl(jsonObject.getString("image"));
        goodsName_text.setText(jsonObject.getString("name"));
        if(jsonObject.getDoubleValue("mustpay") == 0){
            jifen_text.setText(jsonObject.getString("integral") + "积分");
        } else{
            jifen_text.setText(jsonObject.getString("integral") + "积分+" + jsonObject.getDoubleValue("mustpay") + "元");
        }

        price_text.setText("￥" + jsonObject.getString("money") + "元");
        price_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        residue_text.setText("库存" + jsonObject.getString("percentage"));

        // The starting quantity is whatever number the popup layout shows.
        setMoney(Integer.parseInt(number_text.getText().toString().trim()));

        // Loads the merchant's default address into the popup's address view.
        new Request(context)
                .url(Constants.service_1 + "user.do?action=getDefAds&merId=" + merId)
                .start(new AddressRequest());
    }

    /**
     * 设置金额
     * @param num 数量
     */
    private void setMoney(int num){

        // Takes 100 points as worth 1 yuan. Example with credit "500", integral "300", money "10",
        // mustpay 0 and num 2: x=500, y=5, z=600, m=6, cash 1, so it shows "可用500积分抵扣5元，还需现金1元".
        // With x=0 it uses the cash price instead: m=20, giving "需支付现金20元".
        double x = 0; //拥有积分
        double y = 0; //积分抵钱
        double z = 0; //所需积分
        double m = 0; //金额

        try
        {
            x = Double.parseDouble(credit);
            // "#.##" prints at most two decimals and drops trailing zeros, e.g. 1.50 prints as
            // "1.5".
            DecimalFormat df = new DecimalFormat("#.##");
            y = x / 100;
            z = Double.parseDouble(jsonObject.getString("integral")) * num;
            if(x != 0){
                m = z / 100;
            } else {
                m = Double.parseDouble(jsonObject.getString("money")) * num;
            }

            double col_money = m - y;
            // The per-item cash part times the quantity, added to every cash total shown below.
            double juanyu = jsonObject.getDoubleValue("mustpay") * num;
            if(x < z){
                need_text.setVisibility(View.VISIBLE);
                if(x == 0){
                    need_text.setText("当前可用积分为0，需支付现金" + df.format(col_money + juanyu) + "元");
                } else {
                    need_text.setText("可用" + df.format(x) + "积分抵扣" + df.format(y) + "元，还需现金" + df.format(col_money + juanyu) + "元");
                }
            } else {
                // With enough points, the line is hidden unless the item also needs cash.
                if(jsonObject.getDoubleValue("mustpay") == 0){
                    need_text.setVisibility(View.GONE);
                } else {
                    need_text.setVisibility(View.VISIBLE);
                    need_text.setText("需要积分" + z + "+" + jsonObject.getDoubleValue("mustpay") + "元");
                }
            }
        } catch(NumberFormatException e)
        {
            Toast.makeText(this, "积分数据异常！", Toast.LENGTH_SHORT).show();
            // Returning here also skips the salesman check, so the line keeps its earlier state.
            return;
        }

        String isSalesman = sp.getString("isSalesman", "");
        // For salesmen the line is always hidden, whatever was computed above.
        if("1".equals(isSalesman)){
            need_text.setVisibility(View.GONE);
        }

    }

}
