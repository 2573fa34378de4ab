/*
 * Shows the micoin balance for one product kind, chosen by the "type" extra, and lets the user
 * exchange micoins for goods through a bottom popup. initData picks the balance key in preferences
 * (type 1, 0, or 3/4) and the default goods id. The exchange button opens the trade popup
 * directly, or for type 3 first opens a chooser that overrides goodsId. The trade popup binds
 * address_text, number_text and tv_goodsName, which onClick and onActivityResult then read, so
 * those fields are only usable after it has been shown. Submitting sends an order request, and
 * SubmitRequest's reply rewrites the stored balance and opens the orders screen.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ImageUtil;
import com.mc.mcpartner.util.MibiUtil;
import com.mc.mcpartner.util.PosUtil;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.view.MyDialog;

/**
 * 米币兑换页面
 * */
public class MibiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only mibi_text belongs to the activity layout; the other three are looked up from the trade
     * popup and reassigned each time that popup is built.
     */
    private TextView mibi_text, tv_goodsName, address_text, number_text;
    private ImageView trade_img;
    private WebView webView;
    /**
     * goodsId is sent with the order; name and phone come from the default-address reply or from
     * the address screen's result, and are URL-encoded at submit time.
     */
    private String goodsId, name, phone;
    /**
     * Product kind from the launching intent: 0, 1, 3 and 4 are handled, and any other value shows
     * a zero balance.
     */
    private Integer type;
    /**
     * Balance kept as a decimal string; the plus button parses it to cap the quantity, so it must
     * stay numeric.
     */
    private String micoin = "0";
    /**
     * Kept so the close button, the submit reply and the reopen guard can all reach the current
     * trade popup.
     */
    private BasePopupWindow tradePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mibi);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mibi_text = (TextView) findViewById(R.id.mibi_text);
        trade_img = (ImageView) findViewById(R.id.trade_img);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void addListener() {
        trade_img.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("米币兑换", "米币记录");

        // A missing extra defaults to 0, which selects the "micoin" balance.
        type = getIntent().getIntExtra("type", 0);//读取传输过来的值
        ImageUtil.setUrl(context, 8, PosUtil.getGoodsId(type), webView);
        // Each type reads its own preference key, with types 3 and 4 sharing "micoinScanCode"; a
        // missing key yields "0".
        if (type.equals(1)) {
            //象棋pos
            micoin = sp.getString("micoinpos", "0");
            mibi_text.setText("米币余额：" + micoin + "米币");
        } else if (type.equals(0)) {
            //象棋
            micoin = sp.getString("micoin", "0");
            mibi_text.setText("米币余额：" + micoin + "米币");
        } else if (type.equals(3)||type.equals(4)) {
            micoin = sp.getString("micoinScanCode", "0");
            mibi_text.setText("米币余额：" + micoin + "米币");
        } else {
            mibi_text.setText("米币余额：0 米币");
        }
        // For type 3 this default is replaced by the chooser's fixed id before the trade popup
        // opens.
        goodsId = PosUtil.getGoodsId(type);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches both address screens started from address_layout, and result code
        // 1 means an address came back, so data is read only in that case.
        if (resultCode == 1 && requestCode == 1) {
            // address_text here is the view from the most recently built trade popup.
            address_text.setText(data.getStringExtra("address"));
            name = data.getStringExtra("name");
            phone = data.getStringExtra("phone");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Passes the same type on, so the record list picks the matching multiplier and query.
            case R.id.tv_record: {//兑换记录
                Intent intent = new Intent(MibiActivity.this, MibiRecordActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            }
            case R.id.trade_img: {//兑换按钮
                // A stored isSalesman of "1" blocks the exchange before any popup opens.
                if ("1".equals(sp.getString("isSalesman", ""))) {//销售员不能兑换
                    Toast.makeText(this, "不支持的用户类型！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Type 3 must choose a device first, because that choice sets goodsId and the
                // goods name label; type 4 keeps the default goods id.
                if (type.intValue() == 3) {
                    //先选择扫码盒或扫码枪
                    showScanHeWindow();
                } else {
                    tradePopupWindow();
                }

                break;
            }
            case R.id.trade_text: {

                // The placeholder text, which is set when the default-address reply has no name,
                // means no address has been chosen yet.
                String address = address_text.getText().toString().trim();
                if ("点击添加地址".equals(address)) {
                    Toast.makeText(this, "请先添加地址！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The quantity is at least 1, because the minus button never goes below it.
                int number = Integer.parseInt(number_text.getText().toString().trim());
                // Address, name and phone are URL-encoded because they are concatenated into the
                // query string.
                address = Uri.encode(address);
                String name = Uri.encode(this.name), phone = Uri.encode(this.phone);
                String url = null;
                // Types 3 and 4 use the same action and differ only by goodsId; any other type
                // leaves url null, and nothing is sent.
                if (type.intValue() == 0) {
                    //兑换象棋
                    url = Util.stringAdd(Constants.service_1, "order.do?action=addExc&goodsId=", goodsId,
                            "&merId=", merId, "&name=", name, "&address=", address, "&phoneNum=",
                            phone, "&number=", number);
                } else if (type.intValue() == 1) {
                    //兑换pos
                    url = Util.stringAdd(Constants.service_1, "order.do?action=addBigPosExc&goodsId=", goodsId,
                            "&merId=", merId, "&name=", name, "&address=", address, "&phoneNum=",
                            phone, "&number=", number);
                } else if (type.intValue() == 3) {
                    //兑换扫码盒或扫码枪
                    url = Util.stringAdd(Constants.service_1, "order.do?action=addScanCodeExc&goodsId=", goodsId,
                            "&merId=", merId, "&name=", name, "&address=", address, "&phoneNum=",
                            phone, "&number=", number);
                } else if (type.intValue() == 4) {
                    url = Util.stringAdd(Constants.service_1, "order.do?action=addScanCodeExc&goodsId=", goodsId,
                            "&merId=", merId, "&name=", name, "&address=", address, "&phoneNum=",
                            phone, "&number=", number);
                }
                if (url == null || "".equals(url.trim())) {
                    return;
                }
                // SubmitRequest handles the reply.
                new Request(context)
                        .url(url)
                        .start(new SubmitRequest());
                break;
            }
            case R.id.address_layout: {
                // With no address yet, the user goes straight to creating one; otherwise they pick
                // from the list. Both screens use request code 1, so onActivityResult handles
                // either.
                if ("点击添加地址".equals(address_text.getText().toString().trim())) {
                    Intent intent = new Intent(MibiActivity.this, EditAddressActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(MibiActivity.this, AddressActivity.class);
                    intent.putExtra("title", "请选择地址");
                    startActivityForResult(intent, 1);
                }
                break;
            }
            case R.id.close_img: {//关闭弹出框
                tradePopupWindow.dismiss();
                break;
            }
            case R.id.jia_img: {//加按钮
                // The quantity may rise only while it is below the balance: with micoin "5", a
                // quantity of 4 becomes 5, and a further tap at 5 shows the shortage toast.
                int number = Integer.parseInt(number_text.getText().toString().trim());
                if (number >= Integer.parseInt(micoin)) {
                    Toast.makeText(this, "米币数量不足！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    number++;
                    number_text.setText(number + "");
                }
                break;
            }
            case R.id.jian_img: {
                int number = Integer.parseInt(number_text.getText().toString().trim());
                // The quantity never drops below 1: 2 becomes 1, and further taps at 1 are
                // ignored.
                if (number == 1) {
                    return;
                }
                number_text.setText(--number + "");
                break;
            }
        }
    }

    //兑物品图(选择扫描盒还是扫描枪)
    private void showScanHeWindow() {
        // The chooser is built fresh on each call and is not stored in a field; the final local
        // lets its listeners dismiss it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_scan_he, null);
        final BasePopupWindow window = new BasePopupWindow(this, this);
        window.setAnimationStyle(R.style.UpDownWindowAnimation);
        window.setContentView(view);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);

        TextView tv_scanHe = (TextView) view.findViewById(R.id.tv_scanHe);//扫描盒
        TextView tv_scanQ = (TextView) view.findViewById(R.id.tv_scanQ);//扫描枪
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);//取消
        //扫描盒
        tv_scanHe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets a fixed goods id, then opens the trade popup before setting the name,
                // because tv_goodsName is only bound inside tradePopupWindow.
                goodsId = "G1906141211031004";
                window.dismiss();
                tradePopupWindow();
                tv_goodsName.setText("扫码盒");
            }
        });
        //扫码枪
        tv_scanQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the box choice, with the gun's fixed goods id.
                goodsId = "G1906141216341002";
                window.dismiss();
                tradePopupWindow();
                tv_goodsName.setText("扫码枪");
            }
        });
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    //兑换弹出框
    private void tradePopupWindow() {
        // Prevents a second popup from stacking on a visible one; a dismissed popup is rebuilt
        // from scratch and its address is fetched again.
        if (tradePopupWindow != null && tradePopupWindow.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_mibitrade, null);
        tradePopupWindow = new BasePopupWindow(this, this);
        tradePopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        tradePopupWindow.setContentView(view);
        tradePopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        tradePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        tradePopupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);

        ImageView close_img = (ImageView) view.findViewById(R.id.close_img);//关闭
        LinearLayout address_layout = (LinearLayout) view.findViewById(R.id.address_layout);//地址选择
        // These assignments point the fields at this popup's views, so later clicks and
        // onActivityResult act on the visible popup.
        address_text = (TextView) view.findViewById(R.id.address_text);
        ImageView jian_img = (ImageView) view.findViewById(R.id.jian_img);//-img
        ImageView jia_img = (ImageView) view.findViewById(R.id.jia_img);//+img
        number_text = (TextView) view.findViewById(R.id.number_text);
        TextView trade_text = (TextView) view.findViewById(R.id.trade_text);//兑换按钮
        tv_goodsName = (TextView) view.findViewById(R.id.tv_goodsName);//商品名称

        // All these clicks route back to onClick by view id.
        close_img.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        jian_img.setOnClickListener(this);
        jia_img.setOnClickListener(this);
        trade_text.setOnClickListener(this);

        // Fetches the merchant's default address to prefill the popup; until the reply arrives,
        // address_text keeps its layout text.
        new Request(context)
                .url(Constants.service_1 + "user.do?action=getDefAds&merId=" + merId)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        JSONObject object = JSONObject.parseObject(request.getResult());
                        // A reply without a name counts as no address, and the placeholder is the
                        // exact text that the submit and address handlers test for.
                        if (object.getString("name") == null) {
                            address_text.setText("点击添加地址");
                        } else {
                            address_text.setText(object.getString("address"));
                            name = object.getString("name");
                            phone = object.getString("phone");
                        }
                    }
                });
    }


    /**
     * 提交请求
     */
    private class SubmitRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            // The popup is dismissed before parsing, whether the order succeeded or failed.
            tradePopupWindow.dismiss();
            JSONObject object = JSONObject.parseObject(request.getResult());
            if ("succ".equals(object.getString("resultCode"))) {//提交成功
                Toast.makeText(MibiActivity.this, object.getString("result"), Toast.LENGTH_SHORT).show();
                // The server returns the new balance in base units, and it is scaled by the type's
                // MibiUtil multiplier before storing; for example, a reply of 3 with multiplier k
                // stores 3k.
                String micoin1 = object.getString("micoin");
                String mibi = null;
                // Type 1 updates "micoinpos", types 3 and 4 "micoinScanCode", and type 0 "micoin".
                if (type.intValue() == 1) {
                    //pos
                    mibi = (Integer.parseInt(micoin1) * MibiUtil.POSMibi) + "";
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("micoinpos", mibi);
                    editor.apply();
                } else if (type.intValue() == 3 || type.intValue() == 4) {
                    //扫码盒、扫码枪
                    mibi = (Integer.parseInt(micoin1) * MibiUtil.QRPOSMibi) + "";
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("micoinScanCode", mibi);
                    editor.apply();
                } else {
                    //象棋
                    mibi = (Integer.parseInt(micoin1) * MibiUtil.QPOSMibi) + "";
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("micoin", mibi);
                    editor.apply();
                }
                // micoin is updated too, so the plus button caps against the new balance if the
                // popup is reopened.
                micoin = mibi;
                mibi_text.setText("米币余额：" + mibi + "米币");

                SharedPreferences.Editor editor = sp.edit();
                //标示订单的类型
                editor.putString("order_type", "mibi");
                editor.apply();
                Intent intent = new Intent(MibiActivity.this,MyOrdersActivity.class);
                intent.putExtra("stat", "X");
                // setIntent replaces this activity's own intent with the orders intent, so any
                // later getIntent here no longer carries the "type" extra.
                setIntent(intent);
                startActivity(intent);

            } else {//提交失败
                // On failure, the server's result message is shown in a dialog and the stored
                // balance is left unchanged.
                MyDialog.Builder builder = new MyDialog.Builder(MibiActivity.this);
                builder.setMessage(object.getString("result"));
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }
        }
    }

}
