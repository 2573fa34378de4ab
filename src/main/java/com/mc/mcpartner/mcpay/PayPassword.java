/*
 * Shows a bottom popup with an on-screen number pad for a merchant's six-digit payment password,
 * then either registers a new password with the server or hands the entered digits to the caller's
 * listener. The constructor reads merId from the "mchb" preferences and checks a per-merchant
 * flag; when the flag is unset it asks the server whether a password already exists, and
 * PwdRequest switches to entry mode if one does. The title text is the shared mode state: the
 * confirm branch of onClick reads it to choose between posting an MD5 hash of a new password
 * (answered by SetPwdRequest) and calling the listener. Callers show the popup through
 * setPayPasswordListener, which also stores the listener that confirm needs in entry mode.
 */
package com.mc.mcpartner.mcpay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.MD5Util;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.view.PasswordEditTextView;

import okhttp3.FormBody;

public class PayPassword implements View.OnClickListener{
    private Activity activity;
    private String merId;
    private SharedPreferences sp;
    private BasePopupWindow passwordPopupWindow;
    private PasswordEditTextView password_edit;
    /**
     * Doubles as the mode switch: onClick compares its text with the set-password title to decide
     * what confirm does.
     */
    private TextView title_text;
    private PayPasswordListener payPasswordListener;

    public PayPassword(Activity activity) {
        this.activity = activity;
        // Same "mchb" file that PosMallPay reads and writes.
        sp = activity.getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = sp.getString("merId", "");

        // Must run before the flag check, because both branches below write title_text, which this
        // method assigns.
        setPasswordPopupWindow();

        // The flag key is per merchant, e.g. merId "123" gives "123_isSetPayPwd", so switching
        // merchants rechecks the server.
        if(sp.getBoolean(merId+"_isSetPayPwd", false)){
            title_text.setText("请输入支付密码");
        }else{
            title_text.setText("请先设置支付密码");
            // The popup stays in set-password mode unless PwdRequest later reports that a password
            // already exists.
            Request request = new Request(activity);
            String arg = Constants.service_1+"wallet.do?action=getPwd&merId="+merId;
            request.url(arg).start(new PwdRequest());
        }
    }

    /**
     * Builds the popup and wires its 13 clickable views (close, ten digits, delete, confirm) to
     * this listener; it does not show the window.
     */
    private void setPasswordPopupWindow(){
        View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_password, null);
        passwordPopupWindow = new BasePopupWindow(activity, activity);
        passwordPopupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        passwordPopupWindow.setContentView(view);
        passwordPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        passwordPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        title_text = (TextView) view.findViewById(R.id.title_text);
        ImageView pswClose_img = (ImageView) view.findViewById(R.id.pswClose_img);
        password_edit = (PasswordEditTextView) view.findViewById(R.id.password_edit);
        TextView one_text = (TextView) view.findViewById(R.id.one_text);
        TextView two_text = (TextView) view.findViewById(R.id.two_text);
        TextView three_text = (TextView) view.findViewById(R.id.three_text);
        TextView four_text = (TextView) view.findViewById(R.id.four_text);
        TextView five_text = (TextView) view.findViewById(R.id.five_text);
        TextView six_text = (TextView) view.findViewById(R.id.six_text);
        TextView seven_text = (TextView) view.findViewById(R.id.seven_text);
        TextView eight_text = (TextView) view.findViewById(R.id.eight_text);
        TextView nine_text = (TextView) view.findViewById(R.id.nine_text);
        TextView delete_text = (TextView) view.findViewById(R.id.delete_text);
        TextView zero_text = (TextView) view.findViewById(R.id.zero_text);
        TextView sure_text = (TextView) view.findViewById(R.id.sure_text);

        pswClose_img.setOnClickListener(this);
        one_text.setOnClickListener(this);
        two_text.setOnClickListener(this);
        three_text.setOnClickListener(this);
        four_text.setOnClickListener(this);
        five_text.setOnClickListener(this);
        six_text.setOnClickListener(this);
        seven_text.setOnClickListener(this);
        eight_text.setOnClickListener(this);
        nine_text.setOnClickListener(this);
        delete_text.setOnClickListener(this);
        zero_text.setOnClickListener(this);
        sure_text.setOnClickListener(this);

        // Input comes only from the on-screen number pad
        password_edit.setInputType(InputType.TYPE_NULL);
    }

    /**
     * An animation style set on a PopupWindow applies at the next show, so callers must call this
     * before setPayPasswordListener.
     */
    public void setAnimationStyle(int style){
        passwordPopupWindow.setAnimationStyle(style);
        passwordPopupWindow.cancelTransParent();
    }

    /**
     * Showing is tied to registering the listener; the anchor is the activity's R.id.linearLayout,
     * so the hosting layout must contain that id.
     */
    public void setPayPasswordListener(PayPasswordListener payPasswordListener){
        View linearLayout = activity.findViewById(R.id.linearLayout);
        passwordPopupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
        this.payPasswordListener = payPasswordListener;
    }

    public void dismissPopupWindow(){
        passwordPopupWindow.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Each digit key appends one character to the trimmed field text; the field length is
        // checked only at confirm.
        switch (view.getId()){
            case R.id.pswClose_img:
                passwordPopupWindow.dismiss();
                break;

            case R.id.one_text:
                // For example, field "12" plus the 3 key leaves "123".
                String str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "1");
                break;
            case R.id.two_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "2");
                break;
            case R.id.three_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "3");
                break;
            case R.id.four_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "4");
                break;
            case R.id.five_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "5");
                break;
            case R.id.six_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "6");
                break;
            case R.id.seven_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "7");
                break;
            case R.id.eight_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "8");
                break;
            case R.id.nine_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "9");
                break;
            case R.id.delete_text:
                str = password_edit.getText().toString().trim();
                // An empty field returns here, which keeps substring away from an end index of -1.
                if (str.length() == 0) return;
                password_edit.setText(str.substring(0, str.length()-1));
                break;
            case R.id.zero_text:
                str = password_edit.getText().toString().trim();
                password_edit.setText(str+ "0");
                break;

            case R.id.sure_text:
                str = password_edit.getText().toString().trim();
                // Only exactly six characters pass; five or seven digits show a toast and nothing
                // is sent or reported.
                if(str.length()!=6){
                    Toast.makeText(activity, "请输入密码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Set-password mode: the plain digits never leave the device, only their UTF-8 MD5
                // hash posted with action and merId.
                if("请先设置支付密码".equals(title_text.getText().toString().trim())){
                    FormBody formBody = new FormBody.Builder()
                            .add("action", "addPwd")
                            .add("merId", merId)
                            .add("pwd", MD5Util.MD5Encode(str, "utf-8"))
                            .build();
                    Request request = new Request(activity);
                    String arg = Constants.service_1+"wallet.do?";
                    request.post(formBody).url(arg).start(new SetPwdRequest());
                    // Returning here skips the listener; SetPwdRequest closes the popup once the
                    // server answers.
                    return;
                }
                // Entry mode passes the raw six digits, leaving any hashing to the listener.
                payPasswordListener.payPassword(str);
                break;
        }
    }

    /**
     * Handles the existence check: only a non-null state with data equal to "已存在" flips the title
     * to entry mode and caches the flag, so later constructions skip the request; any other answer
     * leaves set-password mode.
     */
    private class PwdRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(Request request) {
            JSONObject json = JSONObject.parseObject(request.getResult());
            String state = json.getString("state");
            String data = json.getString("data");

            if(null != state && null != data && data.trim().equals("已存在")){
                title_text.setText("请输入支付密码");
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(merId+"_isSetPayPwd", true);
                editor.apply();
            }
        }
    }

    /**
     * Handles the reply to a new password; the popup is dismissed before the null check, so it
     * closes whatever the answer.
     */
    private class SetPwdRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(Request request) {
            JSONObject json = JSONObject.parseObject(request.getResult());
            String state = json.getString("state");
            String data = json.getString("data");

            passwordPopupWindow.dismiss();

            if (null==state || null==data)return;

            // Success needs both state "1" and data "添加成功"; commit writes the flag synchronously
            // before the toast.
            if(state.trim().equals("1") && data.trim().equals("添加成功")){
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(merId+"_isSetPayPwd", true);
                editor.commit();
                Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
            }else if(data.equals("已存在")){
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(merId+"_isSetPayPwd", true);
                editor.commit();
            }else{
                // Any other reply shows the server's data text unchanged.
                Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the confirmed six-digit entry as plain text.
     */
    public interface PayPasswordListener{
        void payPassword(String payPassword);
    }
}
