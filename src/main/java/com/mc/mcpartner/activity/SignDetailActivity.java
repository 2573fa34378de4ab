/*
 * Shows a merchant's daily check-in screen: the current credit, the number of signed days, and a
 * horizontal list of entries backed by one shared JSONArray. The same button sends a check-in
 * request, and it switches to red packet mode when the detail response reports packet "1". In that
 * mode it opens a dialog whose share option shows a popup that sends a register link containing
 * the stored phone number. When the "shareResult" preference is "1" on resume, a detail dialog
 * opens and requests the packet amount. Whether today is already signed is kept locally as
 * per-merchant year, month and day strings, and a successful check-in or packet opening requests
 * the credit notes again.
 */
package com.mc.mcpartner.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.adapter.SignDetailAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.view.HorizontialListView;
import com.mc.mcpartner.wxapi.WxOpen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序注释 :签到明细
 */

public class SignDetailActivity extends BaseActivity implements SignDetailAdapter.UpdateDataListener {

    private View    status_view;

    private ImageView back_img;
    private ImageView redpClose_img;
    private TextView  sign_text;

    /**
     * Replaced by a new dialog each time setRedpDialog runs; onClick dismisses whichever instance
     * was created last.
     */
    private Dialog            redpDialog;
    private SignDetailAdapter signDetailAdapter;
    /**
     * The same instance is given to the adapter, and SignDetailRequest clears and refills it in
     * place, so the adapter never needs to be replaced.
     */
    private JSONArray         jsonArray;
    private TextView          days_text;
    private TextView          jifen_text;
    /**
     * Assigned only by setRedpDetailDialog, together with money_text, which RedpRequest later
     * fills with the amount.
     */
    private Dialog            redpDetailDialog;
    private TextView          money_text;
    private ImageView         redpDetailClose_img;
    private WxOpen            wxOpen;
    private String            phone;
    /**
     * Base page for the share link; onClick appends "?phone=" and the stored phone number to it.
     */
    private String            registerSrc;
    private BasePopupWindow   sharePopupWindow;
    private HorizontialListView listView;

    /**
     * 图片数组
     */
    private int[] imgs = {R.mipmap.sign_detail_first, R.mipmap.sign_detail_second, R.mipmap.sign_detail_third
            , R.mipmap.sign_detail_forth, R.mipmap.sign_detail_fifth, R.mipmap.sign_detail_sixth, R.mipmap.sign_detail_redp};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base class's onCreate runs, so any view lookups made
        // during that call find this layout.
        setContentView(R.layout.activity_sign_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing flag defaults to "0", so the detail dialog opens only when the flag was stored
        // as "1". The flag is removed right away so that a later resume does not open a second
        // dialog.
        if ("1".equals(sp.getString("shareResult", "0"))) {
            setRedpDetailDialog();
            SharedPreferences.Editor edit = sp.edit();
            edit.remove("shareResult");
            edit.apply();
        }
    }

    @Override
    protected void initView() {
        status_view = findViewById(R.id.status_view);
        back_img = (ImageView) findViewById(R.id.back_img);
        days_text = (TextView) findViewById(R.id.days_text);
        jifen_text = (TextView) findViewById(R.id.jifen_text);
        sign_text = (TextView) findViewById(R.id.sign_text);
        listView = (HorizontialListView) findViewById(R.id.listView);
    }

    @Override
    protected void addListener() {
        back_img.setOnClickListener(this);
        // The adapter calls back through updateData, which requests the credit notes again.
        signDetailAdapter.setUpdateDataListener(this);
    }

    @Override
    protected void initData() {
        setTransparentStatusBar(true, status_view);
        registerSrc = "http://share.example/page/register0.html";
        // If no phone number is stored, the empty default leaves the share link ending in
        // "?phone=" with nothing after it.
        phone = sp.getString("phoneNum", "");
        wxOpen = new WxOpen(this);

        // The cached credit is shown until the detail response overwrites both the text and the
        // cache.
        String jifen = sp.getString("credit", "");
        jifen_text.setText("目前积分：" + jifen + "积分");

        // The listener is attached even on a signed day; there, setClickable(false) keeps taps
        // from reaching onClick.
        sign_text.setOnClickListener(this);
        if (!isCanSign()) {
            sign_text.setText("已签到");
            sign_text.setClickable(false);
            sign_text.setBackgroundResource(R.drawable.shape_circle_clicked);
        }
        // Clears any flag left over from earlier, so only a flag stored after this point can
        // trigger the dialog in onResume.
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("shareResult");
        edit.apply();

        // The adapter starts with an empty array and shows entries once SignDetailRequest fills
        // it.
        jsonArray = new JSONArray();
        signDetailAdapter = new SignDetailAdapter(this, imgs, jsonArray);

        listView.setAdapter(signDetailAdapter);

        new Request(context)
                .url(Constants.service_1 + "user.do?action=getCreditNotes&merId="
                        + merId)
                .start(new SignDetailRequest());
    }

    /**
     * Sends the same credit notes request as initData, so the list, credit, day count and button
     * state all refresh.
     */
    @Override
    public void updateData() {
        new Request(context)
                .url(Constants.service_1 + "user.do?action=getCreditNotes&merId="
                        + merId)
                .start(new SignDetailRequest());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.sign_text:
                // The button text selects the action: "领取红包" means packet mode and opens the
                // dialog, while any other text that is still clickable sends a check-in.
                if (!"领取红包".equals(sign_text.getText().toString().trim())) {
                    new Request(context)
                            .url(Constants.service_1 + "user.do?action=checkIn&merId="
                                    + merId)
                            .start(new SignRequest());
                } else {
                    setRedpDialog();
                }
                break;
            case R.id.redpClose_img:
                redpDialog.dismiss();
                break;
            case R.id.redpShare_img:
                redpDialog.dismiss();
                setSharePopupWindow();
                break;
            case R.id.redpDetailClose_img:
                redpDetailDialog.dismiss();
                break;
            // Both share targets build the same link and differ only in the last argument passed
            // to setWebShare.
            case R.id.erweima_session_layout:
                sharePopupWindow.dismiss();
                String session = registerSrc + "?phone=" + phone;
                wxOpen.setWebShare(false, session, "session");
                break;
            case R.id.erweima_timeline_layout:
                sharePopupWindow.dismiss();
                String timeline = registerSrc + "?phone=" + phone;
                wxOpen.setWebShare(false, timeline, "timeline");
                break;
            case R.id.erweima_cancel_text:
                sharePopupWindow.dismiss();
                break;
        }
    }

    /**
     * 判断是否可签到
     *
     * @return
     */
    private boolean isCanSign() {
        // isCanSign compares today's year, month and day, formatted in the default locale, with
        // the strings stored under keys prefixed by merId. Any mismatch returns true. For example,
        // a stored day of "05" against today's "06" allows signing, and so do missing values,
        // whose empty default never matches.
        SimpleDateFormat sf_y = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat sf_m = new SimpleDateFormat("MM", Locale.getDefault());
        SimpleDateFormat sf_d = new SimpleDateFormat("dd", Locale.getDefault());
        Date date = new Date();
        String nowyear = sf_y.format(date);
        String nowmonth = sf_m.format(date);
        String nowday = sf_d.format(date);

        String preYear = sp.getString(merId + "_year", "");
        String preMonth = sp.getString(merId + "_month", "");
        String preDay = sp.getString(merId + "_day", "");
        return !nowyear.equals(preYear) || !nowmonth.equals(preMonth) || !nowday.equals(preDay);
    }

    /**
     * 签到请求
     */
    private class SignRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            // The server's "result" text is shown as a toast whatever it says.
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
            // The button is locked and today's date is stored even when the result lacks "成功", so
            // isCanSign reports false for the rest of the day.
            sign_text.setText("已签到");
            sign_text.setClickable(false);
            sign_text.setBackgroundResource(R.drawable.shape_circle_clicked);
            SimpleDateFormat sf_y = new SimpleDateFormat("yyyy", Locale.getDefault());
            SimpleDateFormat sf_m = new SimpleDateFormat("MM", Locale.getDefault());
            SimpleDateFormat sf_d = new SimpleDateFormat("dd", Locale.getDefault());
            Date date = new Date();
            String nowyear = sf_y.format(date);
            String nowmonth = sf_m.format(date);
            String nowday = sf_d.format(date);

            SharedPreferences.Editor edit = sp.edit();
            edit.putString(merId + "_year", nowyear);
            edit.putString(merId + "_month", nowmonth);
            edit.putString(merId + "_day", nowday);
            // Only a result containing "成功" updates the credit and requests the details again.
            if (jsonObject.getString("result").contains("成功")) {
                String jifen = jsonObject.getString("credit");
                edit.putString("credit", jifen);
                jifen_text.setText("目前积分：" + jifen + "积分");
                new Request(context)
                        .url(Constants.service_1 + "user.do?action=getCreditNotes&merId="
                                + merId)
                        .start(new SignDetailRequest());
            }
            // One apply commits the date keys and, when present, the new credit together.
            edit.apply();
        }
    }

    /**
     * 领取红包请求
     */
    private class RedpRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            // The amount is shown only when the "return" field contains "成功"; the details are then
            // refetched so the button leaves packet mode if the server no longer reports "1".
            if (jsonObject.getString("return").contains("成功")) {
                money_text.setText(jsonObject.getString("money"));

                new Request(context)
                        .url(Constants.service_1 + "user.do?action=getCreditNotes&merId="
                                + merId)
                        .start(new SignDetailRequest());
            }
        }
    }

    /**
     * 签到明细请求
     */
    private class SignDetailRequest implements Request.OnSuccessListener {
        @Override
        public void onSuccess(Request request) {
            // The credit from this response becomes the cached value that initData shows on the
            // next start.
            JSONObject jsonObject = JSONObject.parseObject(request.getResult());
            //积分
            String credit = jsonObject.getString("credit");
            jifen_text.setText("目前积分：" + credit + "积分");
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("credit", credit);
            edit.apply();
            //签到天数
            String sign = jsonObject.getString("sign");
            days_text.setText(sign);
            //可否领取红包
            String isGetRedp = jsonObject.getString("packet");
            // Only "1" switches the button to the red packet mode. Any other value returns a
            // button in red packet mode to the signed state.
            if ("1".equals(isGetRedp)) {
                sign_text.setText("领取红包");
                sign_text.setBackgroundResource(R.drawable.theme_shape_circle);
                sign_text.setClickable(true);
            } else if ("领取红包".equals(sign_text.getText().toString().trim())) {
                sign_text.setText("已签到");
                sign_text.setClickable(false);
                sign_text.setBackgroundResource(R.drawable.shape_circle_clicked);
            }
            // Clearing and adding keeps the array instance that the adapter holds, and
            // notifyDataSetChanged makes the list redraw it.
            JSONArray data = jsonObject.getJSONArray("data");
            jsonArray.clear();
            jsonArray.addAll(data);
            signDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置签到领取红包的dialog
     */
    private void setRedpDialog() {
        // Inflates a new dialog on each call; its close and share images both route to this
        // activity's onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_redp, null);
        redpDialog = new Dialog(this, R.style.Dialog);
        redpDialog.setContentView(view);
        redpDialog.show();
        redpClose_img = (ImageView) view.findViewById(R.id.redpClose_img);
        ImageView redpShare_img = (ImageView) view.findViewById(R.id.redpShare_img);
        redpClose_img.setOnClickListener(this);
        redpShare_img.setOnClickListener(this);
    }

    /**
     * 设置签到领取红包详情的dialog
     */
    private void setRedpDetailDialog() {
        // The open request is sent right after the dialog is shown, so money_text is already
        // assigned when RedpRequest writes the amount.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_redp_detail, null);
        redpDetailDialog = new Dialog(this, R.style.Dialog);
        redpDetailDialog.setContentView(view);
        redpDetailDialog.show();
        redpDetailClose_img = (ImageView) view.findViewById(R.id.redpDetailClose_img);
        money_text = (TextView) view.findViewById(R.id.money_text);

        redpDetailClose_img.setOnClickListener(this);

        new Request(context)
                .url(Constants.service_1 + "user.do?action=openPacket&merId="
                        + merId)
                .start(new RedpRequest());
    }

    /**
     * 设置分享选择的popupwindow
     */
    private void setSharePopupWindow() {
        // The popup is anchored at the bottom of the R.id.linearLayout view, and its three options
        // are handled by onClick, which dismisses the popup first.
        View v_choose = LayoutInflater.from(this).inflate(R.layout.share_choose_layout, null);
        sharePopupWindow = new BasePopupWindow(this, this);
        sharePopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        sharePopupWindow.setContentView(v_choose);
        sharePopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        sharePopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        sharePopupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);

        LinearLayout session = (LinearLayout) v_choose.findViewById(R.id.erweima_session_layout);
        LinearLayout timeline = (LinearLayout) v_choose.findViewById(R.id.erweima_timeline_layout);
        TextView cancel = (TextView) v_choose.findViewById(R.id.erweima_cancel_text);

        session.setOnClickListener(this);
        timeline.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

}
