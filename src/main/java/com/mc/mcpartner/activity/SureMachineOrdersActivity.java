/*
 * Order confirmation for a machine product that arrives as a JSON string, with the quantity passed
 * separately. initData fills the goods views, computes the total from subGoodsPrice and requests
 * the default address. DefaultAddressRequest or the address picker's result sets the name, phone
 * and address fields, and submit is refused until all three are non-null. SubmitRequest reads the
 * server's reply and, on success, opens the PosMall payment popup with the returned order id and
 * price.
 */
package com.mc.mcpartner.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.mcpay.PosMallPay;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;

import java.text.DecimalFormat;

/**
 * 确认机器订单界面
 */
public class SureMachineOrdersActivity extends BaseActivity {

    /**
     * Set by the default-address callback or by the address picker; null means no usable address
     * yet.
     */
    private String phone;
    private String name;
    private String address;

    private LinearLayout noAddress_layout;
    private LinearLayout address_layout;
    private TextView name_text;
    private TextView phone_text;
    private TextView address_text;
    private SmartImageView goods_img;
    private TextView goodsName_text;
    private TextView goodsInfo_text;
    private TextView goodsPrice_text;
    private TextView goodsNumber_text;
    private TextView total_text;
    private TextView goodsTotal_text;
    private TextView submit_text;

    /**
     * Goods data parsed from the jsonString extra; initData reads it for display and onClick reads
     * goodsId and id from it at submit.
     */
    private JSONObject jsonObject;
    private int goodsNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sure_machine_orders);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        noAddress_layout = findViewById(R.id.noAddress_layout);
        address_layout = findViewById(R.id.address_layout);
        name_text = findViewById(R.id.name_text);
        phone_text = findViewById(R.id.phone_text);
        address_text = findViewById(R.id.address_text);
        goods_img = findViewById(R.id.goods_img);
        goodsName_text = findViewById(R.id.goodsName_text);
        goodsInfo_text = findViewById(R.id.goodsInfo_text);
        goodsPrice_text = findViewById(R.id.goodsPrice_text);
        goodsNumber_text = findViewById(R.id.goodsNumber_text);
        total_text = findViewById(R.id.total_text);
        goodsTotal_text = findViewById(R.id.goodsTotal_text);
        submit_text = findViewById(R.id.submit_text);

    }

    @Override
    protected void addListener() {
        noAddress_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        submit_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("确认订单");

        //获取跳转携带信息
        String str = getIntent().getStringExtra("jsonString");

        int defaultValue = 1;
        // Quantity from the Intent, 1 when the extra is absent.
        goodsNumber = getIntent().getIntExtra("goodsNumber", defaultValue);

        jsonObject = JSONObject.parseObject(str);

        //默认地址信息填充
        new Request(context)
                .url(Constants.service_1 + "user.do?action=getDefAds&merId=" + merId)
                .start(new DefaultAddressRequest());

        goods_img.setImageUrl(jsonObject.getString("subGoodsImg"));
        goodsName_text.setText(jsonObject.getString("subGoodsName"));
        goodsInfo_text.setText(jsonObject.getString("subGoodsDetail"));
        goodsPrice_text.setText("￥" + jsonObject.getString("subGoodsPrice"));
        goodsNumber_text.setText("x" + goodsNumber);
        /* set 设置商品总价 */
        try {
            // "#.##" drops trailing zeros; e.g. price "12.5" times 2 gives 25.0, shown as "25",
            // and "19.9" times 2 is shown as "39.8".
            double price = Double.parseDouble(jsonObject.getString("subGoodsPrice"));
            double total = price * goodsNumber;
            DecimalFormat df = new DecimalFormat("#.##");
            String totalString = df.format(total);
            total_text.setText("共" + goodsNumber + "件商品，合计：￥" + totalString);
            goodsTotal_text.setText("￥" + totalString);
        } catch (NumberFormatException e) {
            // Without a price no total can be shown, so a dialog that cannot be cancelled closes
            // the screen from its only button.
            MyDialog.Builder builder = new MyDialog.Builder(context);
            builder.setMessage("商品价格异常！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the address card and the empty-address prompt open the address list; the choice
            // returns through onActivityResult with request code 1.
            case R.id.address_layout:
            case R.id.noAddress_layout:
                //编辑地址或添加地址跳转
                Intent intent = new Intent(context, AddressActivity.class);
                intent.putExtra("title", "请选择地址");
                startActivityForResult(intent, 1);
                break;
            case R.id.submit_text:
                //提交
                if (name == null || phone == null || address == null) {
                    toastShort("请先添加地址！");
                    return;
                }
                String goodsId = jsonObject.getString("goodsId");
                int subGoodsId = jsonObject.getIntValue("id");
                // Address and phone are Uri-encoded, and so is the name; the ids, quantity and
                // merId are appended as they are. The id field of the goods JSON is sent as
                // subGoodsId.
                String url = Constants.service_1 + "order.do?action=addOrder&goodsId=" + goodsId + "&merId=" + merId + "&address=" + Uri.encode(address) + "&phoneNum=" + Uri.encode(phone) + "&number=" + goodsNumber + "&name=" + Uri.encode(name) + "&subGoodsId=" + subGoodsId;
                new Request(context)
                        .url(url)
                        .start(new SubmitRequest());
                break;
        }
    }

    //重写方法，获取选择地址
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 marks a chosen address. The fields are overwritten, so submit uses the
        // picked address instead of the default.
        if (requestCode == 1 && resultCode == 1) {
            noAddress_layout.setVisibility(View.GONE);
            address_layout.setVisibility(View.VISIBLE);
            name = data.getStringExtra("name");
            phone = data.getStringExtra("phone");
            address = data.getStringExtra("address");
            name_text.setText(name);
            phone_text.setText(phone);
            address_text.setText(address);
        }
    }

    //默认地址填充
    private class DefaultAddressRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            //解析请求返回值
            JSONObject object = JSONObject.parseObject(request.getResult());
            // The fields are assigned even when null, so a partial default address also blocks
            // submission until one is picked.
            name = object.getString("name");
            phone = object.getString("phone");
            address = object.getString("address");
            if (name != null && phone != null && address != null) {
                name_text.setText("收货人：" + name);
                phone_text.setText(phone);
                address_text.setText(address);
            } else {
                noAddress_layout.setVisibility(View.VISIBLE);
                address_layout.setVisibility(View.GONE);
            }
        }
    }

    // 提交设置
    private class SubmitRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            //解析请求返回值
            JSONObject object = JSONObject.parseObject(request.getResult());
            if (object.getString("result").contains("成功")) {
                // The amount passed on is the price returned by the server, not the total shown on
                // this screen.
                new PosMallPay(activity)
                        .setPayPopupWindow(object.getString("orderId"), object.getString("price"));
            } else {
                // Failure text from the server is shown as it is, and the screen stays open.
                MyDialog.Builder builder = new MyDialog.Builder(SureMachineOrdersActivity.this.context);
                builder.setMessage(object.getString("result"));
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }
        }
    }
}
