/*
 * Shows the details of one exchangeable machine product and lets the user pick a sub-product and a
 * quantity before going on to order confirmation. initData fetches the detail using the goodsId
 * extra. The success callback stores the first data record in the jsonObject field and fills the
 * banner pager, the text fields, the credit line and a local web page, whose image URL is injected
 * once the page loads. The buy button builds a bottom popup on first use. The popup reads that
 * same record for stock and subGoods, keeps the chosen sub-product in goodsPosition and the count
 * in number_text, and passes both to SureMachineOrdersActivity. It relies on the detail request
 * having succeeded, because it reads jsonObject.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.GoodsImageAdapter;
import com.mc.mcpartner.adapter.GoodsTypeAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
    机具商品详情
 */
public class MachineDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView name_text;
    private TextView price_text;
    private TextView buy_text;
    private TextView position_text;
    private TextView info_text;
    private WebView webView;
    private LinearLayout zftJingXuan_layout;//支付通精选
    private TextView goodsCredit_text;//积分
    private LinearLayout jihuo_layout;//包激活显示
    private ImageView img_explain;//用机说明图片
    /**
     * Built on the first buy tap and reused afterwards, so the quantity and chosen sub-product
     * carry over when it is reopened.
     */
    private BasePopupWindow buyPopupWindow;
    /**
     * First record of the response's data array. It is set in GoodsDetailRequest and read by the
     * popup, the sub-product grid and the trade click.
     */
    private JSONObject jsonObject;
    private String goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_machine_detail);

        super.onCreate(savedInstanceState);
    }

    protected void initView() {
        viewPager = findViewById(R.id.viewPager);
        name_text = findViewById(R.id.name_text);
        price_text = findViewById(R.id.price_text);
        buy_text = findViewById(R.id.buy_text);
        webView = findViewById(R.id.webView);
        position_text = findViewById(R.id.position_text);
        info_text = findViewById(R.id.info_text);
        zftJingXuan_layout = findViewById(R.id.zftJingXuan_layout);
        goodsCredit_text = findViewById(R.id.goodsCredit_text);
        jihuo_layout = findViewById(R.id.jihuo_layout);
        img_explain = findViewById(R.id.img_explain);
    }

    protected void addListener() {
        buy_text.setOnClickListener(this);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    //ViewPage触发接口
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // position is zero-based, so page 0 shows "1/3".
            position_text.setText((position + 1) + "/3");
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    protected void initData() {
        setTitle("机具兑换");
        goodsId = getIntent().getStringExtra("goodsId");
        //该商品显示用机说明
        if("G2004130951451001".equals(goodsId)){
            // Only this one goods id loads the usage explanation image; for every other id
            // img_explain is left untouched.
            Glide.with(context).load(R.mipmap.fangey_img_hpos).into(img_explain);
        }
        // JavaScript has to be on because the detail page later receives its image URL through a
        // javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        // Matches the fixed three banners built in setBanner.
        position_text.setText("1/3");
        new Request(context)
                .url(Constants.service_1 + "goods.do?action=getGoodsDetail&goodsId=" + goodsId)
                .start(new GoodsDetailRequest());
    }

    //商品详情回调
    private class GoodsDetailRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            // Only the first data entry is kept. The qualified name is needed because the local
            // jsonObject, which holds the whole response, shadows the field.
            MachineDetailActivity.this.jsonObject = jsonObject.getJSONArray("data").getJSONObject(0);

            //商品轮播图
            setBanner(MachineDetailActivity.this.jsonObject);
            //商品名称
            name_text.setText(MachineDetailActivity.this.jsonObject.getString("goodsName"));
            //商品价格
            price_text.setText(MachineDetailActivity.this.jsonObject.getString("price"));
            //设置商品详情
            final String infoUrl = MachineDetailActivity.this.jsonObject.getString("infoImgSrc");
            info_text.setText(MachineDetailActivity.this.jsonObject.getString("goodsInfo"));

            //get credit
            int credit = MachineDetailActivity.this.jsonObject.getIntValue("credit");
            if (credit == 0) {
                goodsCredit_text.setText("此产品无积分获取");
            } else {
                goodsCredit_text.setText("兑换获得" + credit + "积分");
            }

            //set jihuo
            if (!"支付通".equals(MachineDetailActivity.this.jsonObject.getString("goodsName"))) {
                zftJingXuan_layout.setVisibility(View.GONE);
                jihuo_layout.setVisibility(View.GONE);
            }

            //显示html
            webView.loadUrl("file:///android_asset/goods_info.html");

            // The client is attached on the main thread right after loadUrl, before the asset page
            // can finish, so its onPageFinished runs for that load and injects the image URL.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // infoUrl is quoted and escaped so that it reaches the page's setImgUrl as one
                    // string argument, whatever characters it holds.
                    webView.loadUrl("javascript:setImgUrl(" + toJsStringLiteral(infoUrl) + ")");
                }
            });
        }
    }


    //转为JavaScript字符串字面量
    private static String toJsStringLiteral(String value) {
        // String.valueOf turns null into the text null, so a missing infoImgSrc becomes the
        // JavaScript string "null" rather than a bare identifier.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // A fixed locale keeps the escape text independent of device settings.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }

    //设置Banner轮播
    private void setBanner(JSONObject jsonObject) {
        // Always builds exactly three pages, from banner1 to banner3, which is why the position
        // label counts out of 3.
        List<SmartImageView> list = new ArrayList<>();
        SmartImageView imageView1 = new SmartImageView(MachineDetailActivity.this);
        imageView1.setImageUrl(jsonObject.getString("banner1"));
        list.add(imageView1);
        SmartImageView imageView2 = new SmartImageView(MachineDetailActivity.this);
        imageView2.setImageUrl(jsonObject.getString("banner2"));
        list.add(imageView2);
        SmartImageView imageView3 = new SmartImageView(MachineDetailActivity.this);
        imageView3.setImageUrl(jsonObject.getString("banner3"));
        list.add(imageView3);

        viewPager.setAdapter(new GoodsImageAdapter(MachineDetailActivity.this, list));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_text://立即兑换
                setBuyPopupWindow();
                break;
            // close_img, jia_img, jian_img and trade_text get this listener only in
            // setBuyPopupWindow. So these cases run only after the popup exists and number_text
            // has been assigned.
            case R.id.close_img://关闭
                buyPopupWindow.dismiss();
                break;
            case R.id.jia_img://➕
                // The text watcher resets empty, zero or unparsable text to 1, so parseInt here
                // receives a number, and the count simply goes up by one.
                int number1 = Integer.parseInt(number_text.getText().toString().trim());
                int number2 = number1 + 1;
                number_text.setText(number2 + "");
                break;
            case R.id.jian_img://➖
                int number3 = Integer.parseInt(number_text.getText().toString().trim());
                // The count never drops below 1: from 3 a tap gives 2, then 1, and further taps
                // are ignored.
                if (number3 == 1) {
                    return;
                }
                int number4 = number3 - 1;
                number_text.setText(number4 + "");
                break;
            case R.id.trade_text://立即兑换
                int number5 = Integer.parseInt(number_text.getText().toString().trim());
                // goodsPosition starts at 0, so the first sub-product is used if none was tapped.
                // The whole sub-product record is passed on as a JSON string together with the
                // count.
                String goodsJSONObject = jsonObject.getJSONArray("subGoods").getJSONObject(goodsPosition).toJSONString();
                Intent intent = new Intent(context, SureMachineOrdersActivity.class);
                intent.putExtra("jsonString", goodsJSONObject);
                intent.putExtra("goodsNumber", number5);
                startActivity(intent);
                buyPopupWindow.dismiss();

                break;
        }
    }

    private int goodsPosition;//商品的位置

    private void setBuyPopupWindow() {
        // There are three cases. If the popup is showing, nothing happens. If it was built but is
        // hidden, it is shown again with its previous state. On the first call it is built, shown
        // and wired.
        if (buyPopupWindow != null && buyPopupWindow.isShowing()) {
            return;
        }
        if (buyPopupWindow != null) {
            buyPopupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.buy_popupwindow, null);
        buyPopupWindow = new BasePopupWindow(this, this);
        buyPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        buyPopupWindow.setContentView(contentView);
        buyPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        buyPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        buyPopupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);

        //控件
        ImageView close_img = contentView.findViewById(R.id.close_img);
        SmartImageView goods_img = contentView.findViewById(R.id.goods_img);
        TextView goodsName_text = contentView.findViewById(R.id.goodsName_text);
        TextView goodsPrice_text = contentView.findViewById(R.id.price_text);
        TextView residue_text = contentView.findViewById(R.id.residue_text);
        ImageView jian_img = contentView.findViewById(R.id.jian_img);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        ImageView jia_img = contentView.findViewById(R.id.jia_img);
        number_text = contentView.findViewById(R.id.number_text);
        TextView trade_text = contentView.findViewById(R.id.trade_text);
        close_img.setOnClickListener(this);
        jian_img.setOnClickListener(this);
        jia_img.setOnClickListener(this);
        trade_text.setOnClickListener(this);

        residue_text.setText("库存：" + jsonObject.getIntValue("stock"));
        // Puts the cursor after the first character, so the layout's initial count text must be at
        // least one character long.
        number_text.setSelection(1);
        // Every later change to the count, including setText from the plus, minus and item clicks,
        // passes through this watcher.
        number_text.addTextChangedListener(textWatcher);

        setGoodsType(goods_img, goodsName_text, goodsPrice_text, recyclerView);
    }

    private EditText number_text;

    //输入监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty, zero or unparsable text becomes 1. Clearing the field gives "" and then 1, 00
            // parses to 0 and becomes 1, and a value beyond int range throws and becomes 1. That
            // setText runs this watcher again, which then sees 1 and leaves it.
            String number = s.toString().trim();
            number_text.setSelection(number.length());
            if ("".equals(number)) {
                number_text.setText("1");
            } else {
                try {
                    int i = Integer.parseInt(number);
                    if (i == 0) {
                        number_text.setText("1");
                    }
                } catch (NumberFormatException e) {
                    number_text.setText("1");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    //商品类型显示
    private void setGoodsType(final SmartImageView goods_img, final TextView goodsName_text,
                              final TextView goodsPrice_text, RecyclerView recyclerView) {
        // The sub-product list from the stored record drives both the grid cells and the
        // item-click updates.
        final JSONArray jsonArray = jsonObject.getJSONArray("subGoods");

        int spanSize = getSpanSize();
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanSize);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //按名称长度加3确定占用列数，不超过总列数
                String goodsName = jsonArray.getJSONObject(position).getString("subGoodsName").trim();
                // With 24 columns, a 4-character name takes 7 columns, and a 25-character name
                // takes all 24, so it fills a row by itself.
                if (goodsName.length() + 3 < spanSize) {
                    return goodsName.length() + 3;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        final GoodsTypeAdapter goodsTypeAdapter = new GoodsTypeAdapter(context, jsonArray);
        recyclerView.setAdapter(goodsTypeAdapter);
        //设置点击事件
        goodsTypeAdapter.setOnItemClickListener(new GoodsTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Saved for the trade click, which orders this sub-product.
                goodsPosition = position;
                //图片
                goods_img.setImageUrl(jsonArray.getJSONObject(position).getString("subGoodsImg"));
                //名称
                goodsName_text.setText(jsonArray.getJSONObject(position).getString("subGoodsName"));
                //价格
                goodsPrice_text.setText(jsonArray.getJSONObject(position).getString("subGoodsPrice"));
                //默认数量
                number_text.setText("1");
            }
        });

    }

    //按屏幕宽度计算总列数
    private int getSpanSize() {
        // The column count is how many 15dp steps fit across the screen, using integer division.
        // For example, if the width is 1080 and dp2px(15) returns 45, the grid has 24 columns.
        int screenWidth = AppUtil.getScreenWidth();
        return screenWidth / AppUtil.dp2px(15);
    }

}
