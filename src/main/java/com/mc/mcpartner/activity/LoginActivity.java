/*
 * Signs a user in by phone number and password, a one-time SMS code, or WeChat authorization, then
 * saves the returned profile in SharedPreferences and opens MainActivity. Every button goes
 * through onClick: the login button calls newLogin, and the WeChat button starts an auth request
 * whose code arrives later through getMessageEvent. Both of those paths post to the same
 * "/user/login" endpoint and share BootLoginRequest, which decides from the response code whether
 * to finish, ask for an SMS code, or switch into account-binding mode. The shared state is the
 * "wxopenid" preference and the visibility of the SMS row, because both change what the next
 * newLogin call sends. A background countdown thread feeds the handler so the SMS button stays
 * locked for 60 seconds.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.FormatUtil;
import com.mc.mcpartner.util.GetDeviceId;
import com.mc.mcpartner.util.ImageUtil;
import com.mc.mcpartner.util.MD5Util;
import com.mc.mcpartner.util.MessageEvent;
import com.mc.mcpartner.util.Util;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.wxapi.WxOpen;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import okhttp3.FormBody;

public class LoginActivity extends BaseActivity {
	
	private EditText username_edit,password_edit,smsCode_edit;
	private ImageView iv_loginBanner,usernameClear_img,passwordClear_img;
	private TextView tv_forget,login_text,wxlogin_text,register_text,smsCode_text;
	/**
	 * Set by each setTime call; onDestroy interrupts whichever countdown thread was started last.
	 */
	private Thread countThread;
	private LinearLayout smsCode_layout;
	private CheckBox cb_remember;
	/**
	 * Hold the values from the last login attempt so the response listeners can save them.
	 * initData first fills them from preferences.
	 */
	private String userName,passWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An openid is stored only by a 205 response, and newLogin sends binding fields whenever
		// it exists. Clearing it on every resume means the next login falls back to the
		// phone/password path unless a new 205 arrives after this resume.
		String wxopenid = sp.getString("wxopenid", null);
		if(wxopenid!=null) {
			SharedPreferences.Editor editor= sp.edit();
			editor.remove("wxopenid");
			editor.apply();
		}
	}

	@Override
	protected void initView() {
		iv_loginBanner=findViewById(R.id.iv_loginBanner);
		tv_forget=findViewById(R.id.tv_forget);tv_forget.setOnClickListener(this);
		cb_remember=findViewById(R.id.cb_remember);
		username_edit=findViewById(R.id.username_edit);
		password_edit=findViewById(R.id.password_edit);
		login_text=findViewById(R.id.login_text);
		wxlogin_text=findViewById(R.id.wxlogin_text);
		register_text=findViewById(R.id.register_text);
		smsCode_layout=findViewById(R.id.smsCode_layout);
		smsCode_edit=findViewById(R.id.smsCode_edit);
		smsCode_text=findViewById(R.id.smsCode_text);
		usernameClear_img=findViewById(R.id.usernameClear_img);
		passwordClear_img=findViewById(R.id.passwordClear_img);
	}

	@Override
	protected void addListener() {
		login_text.setOnClickListener(this);
		wxlogin_text.setOnClickListener(this);
		register_text.setOnClickListener(this);
		smsCode_text.setOnClickListener(this);
		username_edit.addTextChangedListener(usernameTextWatcher);
		usernameClear_img.setOnClickListener(this);
		username_edit.setOnFocusChangeListener(usernameOnFocusChangeListener);
		password_edit.addTextChangedListener(passwordTextWatcher);
		passwordClear_img.setOnClickListener(this);
		password_edit.setOnFocusChangeListener(passwordOnFocusChangeListener);
	}

	@Override
	protected void initData() {
		setTransparentStatusBar(true);
		ImageUtil.setUrl(context,12,0,iv_loginBanner);
		
		// The phone number is always restored, but the password only fills the field when
		// "remember" was ticked last time.
		userName=sp.getString("userName", "");
		passWord=sp.getString("passWord", "");
		username_edit.setText(userName);
		cb_remember.setChecked(sp.getBoolean("remember_checkbox", false));
		if(cb_remember.isChecked()) {
			password_edit.setText(passWord);
		}
		// The listener is attached after the checkbox is restored, so the restore itself does not
		// write the preference back.
		cb_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("remember_checkbox", isChecked);
				editor.apply();
			}
		});
	}
	
	/**
	 * Checks run in order and the first failure shows its toast and stops, so an empty phone field
	 * never reaches the format check. The password is sent as its MD5 hex over UTF-8, not in plain
	 * text.
	 */
	private void login() {
		username_edit.clearFocus();
		password_edit.clearFocus();
		hideKeyboard(username_edit);
		hideKeyboard(password_edit);

		userName=username_edit.getText().toString().trim();
		passWord=password_edit.getText().toString().trim();
		String phoneId = GetDeviceId.getDeviceId(this);
		if("".equals(userName)) {
			toastShort("手机号不能为空！");
		} else if(FormatUtil.isNotPhone(userName)) {
			toastShort("请输入正确的手机号！");
		} else if("".equals(passWord)) {
			toastShort("密码不能为空！");
		} else if(phoneId==null||"".equals(phoneId)) {
			toastShort("获取设备Id失败！");
		} else {
			SharedPreferences.Editor editor = sp.edit();
			// Saved before the request goes out, so the device id is already in preferences even
			// if the login then fails.
			editor.putString("phoneId", phoneId);
			editor.apply();
			
			FormBody requestBody = new FormBody.Builder()
	    			.add("action", "login")
	    			.add("username", userName)
	    			.add("password", MD5Util.MD5Encode(passWord, "utf-8"))
	    			.add("phoneId", phoneId)
	    			.build();
	    	new Request(context).url(Constants.service_1+"user.do").post(requestBody).start(new LoginRequest());
		}
	}
	
	private class LoginRequest implements Request.OnSuccessListener {
		@Override
		public void onSuccess(Request request) {
			JSONObject json = JSON.parseObject(request.getResult());
			// Success is detected only by an exact match on this result text; any other text
			// counts as a failure.
			if(json.getString("result").equals("登录成功")) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("isLogin", "1");
				editor.putString("D_address", json.getString("address"));
				editor.putString("headImgSrc", json.getString("headImgSrc"));
				editor.putString("isRealName", json.getString("isRealName"));
				editor.putString("merId", json.getString("merId"));
				editor.putString("nickname", json.getString("nickname"));
				editor.putString("phoneNum", json.getString("phoneNum"));
				editor.putString("userName", userName);
				// The plain password stays on the device only while "remember" is ticked.
				// Otherwise any copy saved earlier is removed.
				if(cb_remember.isChecked()) {
					editor.putString("passWord", passWord);
				} else {
					editor.remove("passWord");
				}
				editor.putString("isSalesman", json.getString("isSalesman"));
				editor.putString("identity", json.getString("identity"));
				editor.putString("token", json.getString("token"));
				String wallet=json.getString("wallet");
				if(wallet!=null&&!wallet.trim().equals("")) {
					editor.putString("wallet", "0");
				}
				editor.apply();
				Intent intent = new Intent(context,MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				MyDialog.Builder builder = new MyDialog.Builder(context);
				builder.setTitle("提示");
				// A device mismatch is recognised by substring. It reveals the SMS row so the user
				// can request and enter a code.
				if(json.getString("result").contains("不匹配")) {
					builder.setMessage("检测到您在新设备登录，需要填写验证码！");
					smsCode_layout.setVisibility(View.VISIBLE);
				} else {
					builder.setMessage(json.getString("result"));
				}
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		}
	}
	
	/**
	 * Unlike login, this sends no password: the phone number, device id and SMS code alone make up
	 * the request under the "loginAndChange" action.
	 */
	private void reLogin() {
		username_edit.clearFocus();
		password_edit.clearFocus();
		hideKeyboard(username_edit);
		hideKeyboard(password_edit);

		userName=username_edit.getText().toString().trim();
		passWord=password_edit.getText().toString().trim();
		String smsCode=smsCode_edit.getText().toString().trim();
		String phoneId = GetDeviceId.getDeviceId(this);
		if("".equals(userName)) {
			toastShort("手机号不能为空！");
		} else if(FormatUtil.isNotPhone(userName)) {
			toastShort("请输入正确的手机号！");
		} else if("".equals(passWord)) {
			toastShort("密码不能为空！");
		} else if("".equals(smsCode)) {
			toastShort("验证码不能为空！");
		} else if(phoneId==null||"".equals(phoneId)) {
			toastShort("获取设备Id失败！");
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("phoneId", phoneId);
			editor.apply();
			
			FormBody requestBody = new FormBody.Builder()
	    			.add("action", "loginAndChange")
	    			.add("phone", userName)
	    			.add("phoneId", phoneId)
	    			.add("smsCode", smsCode)
	    			.build();
	    	new Request(context).url(Constants.service_1+"user.do").post(requestBody).start(new ReLoginRequest());
		}
	}
	
	/**
	 * Has two modes, chosen by the stored openid. With an openid it binds the typed account to
	 * that WeChat user and skips every local check. Without one it validates like login and sends
	 * the device id. The SMS code is required only while the SMS row is visible, which a 202
	 * response turns on.
	 */
	private void newLogin() {
		username_edit.clearFocus();
		password_edit.clearFocus();
		hideKeyboard(username_edit);
		hideKeyboard(password_edit);

		userName=username_edit.getText().toString().trim();
		passWord=password_edit.getText().toString().trim();
		String smsCode=smsCode_edit.getText().toString().trim();
		String wxOpendId = sp.getString("wxopenid", null);
		String phoneId = GetDeviceId.getDeviceId(this);
		SharedPreferences.Editor editor = sp.edit();
		// This runs before any validation, so a null device id is written as well;
		// SharedPreferences treats a null putString as removing the key.
		editor.putString("phoneId", phoneId);
		editor.apply();
		
		FormBody.Builder builder = new FormBody.Builder();
		if(wxOpendId!=null) {
			builder.add("username", userName);
			builder.add("password", MD5Util.MD5Encode(passWord, "utf-8"));
			builder.add("wxOpendId", wxOpendId);
		} else {
			if("".equals(userName)) {
				toastShort("手机号不能为空！");
				return;
			} else if(FormatUtil.isNotPhone(userName)) {
				toastShort("请输入正确的手机号！");
				return;
			} else if("".equals(passWord)) {
				toastShort("密码不能为空！");
				return;
			} else if(phoneId==null||"".equals(phoneId)) {
				toastShort("获取设备Id失败！");
				return;
			}
			builder.add("username", userName);
			builder.add("password", MD5Util.MD5Encode(passWord, "utf-8"));
			builder.add("phoneId", phoneId);
			if(smsCode_layout.getVisibility()!=View.GONE) {
				if("".equals(smsCode)) {
					toastShort("验证码不能为空！");
					return;
				} else {
					builder.add("smsCode", smsCode);
				}
			}
		}
		FormBody requestBody = builder.build();

    	new Request(context).url(Util.stringAdd(Constants.service_6, "/user/login")).post(requestBody).start(new BootLoginRequest());
	}
	
	/**
	 * Shared by newLogin and the WeChat code path. Code 200 completes the login, 205 keeps the
	 * openid for binding, 202 asks for an SMS code, and any other code shows the server's msg. Any
	 * exception inside, such as unparseable text or a missing data object, ends in the generic
	 * "login error" toast.
	 */
	private class BootLoginRequest implements Request.OnSuccessListener {
		@Override
		public void onSuccess(Request request) {
			try {
				JSONObject json = JSON.parseObject(request.getResult());
				if(json.getIntValue("code")==200) {
					JSONObject jsonReturn = json.getJSONObject("data");
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("isLogin", "1");
					editor.putString("D_address", jsonReturn.getString("address"));
					editor.putString("headImgSrc", jsonReturn.getString("headImgSrc"));
					editor.putString("isRealName", jsonReturn.getString("isRealName"));
					editor.putString("merId", jsonReturn.getString("merId"));
					editor.putString("nickname", jsonReturn.getString("nickname"));
					editor.putString("phoneNum", jsonReturn.getString("phoneNum"));
					// When this response comes from a WeChat code, userName still holds whatever
					// was restored in initData or typed on the last attempt.
					editor.putString("userName", userName);
					if(cb_remember.isChecked()) {
						editor.putString("passWord", passWord);
					} else {
						editor.remove("passWord");
					}
					editor.putString("isSalesman", jsonReturn.getString("isSalesman"));
					editor.putString("identity", jsonReturn.getString("identity"));
					editor.putString("token", jsonReturn.getString("token"));
					String wallet=jsonReturn.getString("wallet");
					if(wallet!=null&&!wallet.trim().equals("")) {
						editor.putString("wallet", "0");
					}
					editor.apply();
					Intent intent = new Intent(context,MainActivity.class);
					startActivity(intent);
					finish();
				} else if(json.getIntValue("code")==205) {
					// WeChat account not yet bound: keep the openid and switch to binding mode
					JSONObject jsonReturn = json.getJSONObject("data");
					login_text.setText("绑定账户");
					// Hiding the WeChat button keeps the user in binding mode. The relabelled
					// login button then calls newLogin, which sends the stored openid.
					wxlogin_text.setVisibility(View.GONE);
					SharedPreferences.Editor editor= sp.edit();
					editor.putString("wxopenid", jsonReturn.getString("openid"));
					editor.apply();
				} else if(json.getIntValue("code")==202) {
					MyDialog.Builder builder = new MyDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage("检测到您在新设备登录，需要填写验证码！");
					// Showing this row makes the next newLogin call insist on a non-empty SMS
					// code.
					smsCode_layout.setVisibility(View.VISIBLE);
					builder.setPositiveButton("确定",null);
					builder.create().show();
				} else {
					MyDialog.Builder builder = new MyDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage(json.getString("msg"));
					builder.setPositiveButton("确定",null);
					builder.create().show();
				}
			} catch (Exception e) {
				toastShort("登录异常");
			}
		}
	}
	
	/**
	 * Handles the loginAndChange response with the same success text and mismatch handling as
	 * LoginRequest.
	 */
	private class ReLoginRequest implements Request.OnSuccessListener {
		@Override
		public void onSuccess(Request request) {
			JSONObject json = JSON.parseObject(request.getResult());
			if(json.getString("result").equals("登录成功")) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("isLogin", "1");
				editor.putString("D_address", json.getString("address"));
				editor.putString("headImgSrc", json.getString("headImgSrc"));
				editor.putString("isRealName", json.getString("isRealName"));
				editor.putString("merId", json.getString("merId"));
				editor.putString("nickname", json.getString("nickname"));
				editor.putString("phoneNum", json.getString("phoneNum"));
				editor.putString("token", json.getString("token"));
				editor.putString("userName", userName);
				if(cb_remember.isChecked()) {
					editor.putString("passWord", passWord);
				} else {
					editor.remove("passWord");
				}
				editor.putString("isSalesman", json.getString("isSalesman"));
				String wallet=json.getString("wallet");
				if(wallet!=null&&!wallet.trim().equals("")) {
					editor.putString("wallet", "0");
				}
				editor.apply();
				Intent intent = new Intent(context,MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				MyDialog.Builder builder = new MyDialog.Builder(context);
				builder.setTitle("提示");
				if(json.getString("result").contains("不匹配")) {
					builder.setMessage("检测到您在新设备登录，需要填写验证码！");
					smsCode_layout.setVisibility(View.VISIBLE);
				} else {
					builder.setMessage(json.getString("result"));
				}
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// Ids not listed here fall through with no action.
		switch(view.getId()) {
		case R.id.usernameClear_img:
			username_edit.setText("");
			break;
		case R.id.passwordClear_img:
			password_edit.setText("");
			break;
		case R.id.smsCode_text:
			getSms();
			break;
		case R.id.tv_forget:
			startActivity(new Intent(context,ForgetPwdActivity.class));
			break;
		case R.id.register_text:
			Intent intent = new Intent(context,WebViewActivity.class);
			intent.putExtra("title", "注册");
			intent.putExtra("url",Constants.service_1+"page/app_register.html");
			startActivity(intent);
			break;
		case R.id.login_text:
			newLogin();
			break;
		case R.id.wxlogin_text:
			WxOpen wxOpen = new WxOpen(this);
			// Without the WeChat app installed the request cannot be sent, so only a toast is
			// shown.
			boolean isInstall = wxOpen.hasWXApp();
			if(!isInstall) {
				Toast.makeText(this, "您暂未安装微信", Toast.LENGTH_SHORT).show();
			} else {
				SendAuth.Req req = new SendAuth.Req();
				// The scope asks for user-info authorization. The authorization code is expected
				// back as the "wxcode" entry of a MessageEvent tagged "LoginActivity".
				req.scope = "snsapi_userinfo";
				req.state = "wx_login_duzun";
				wxOpen.getWxApi().sendReq(req);
			}
			break;
		}
	}
	
	/**
	 * Only emptiness is checked here, not phone format. The countdown starts before the request is
	 * sent, and the empty listener ignores the response, so a failed send still locks the button
	 * for the full 60 seconds.
	 */
	private void getSms() {
		String phoneNum=username_edit.getText().toString().trim();
		if("".equals(phoneNum)) {
			Toast.makeText(this,"手机号不能为空！",Toast.LENGTH_SHORT).show();
		} else {
			setTime();
			FormBody requestBody = new FormBody.Builder()
					.add("action","changeAndLogin")
					.add("phoneNum",phoneNum)
					.build();
			new Request(context).url(Constants.service_1+"sms.do").post(requestBody).start(new Request.OnSuccessListener() {
				@Override
				public void onSuccess(Request request) {
					
				}
			});
		}
	}
	
	// Counts down from 59 seconds, posting each remaining second to the handler
	private void setTime() {
		countThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends 60 messages, 59 down to 0, about one second apart. For example, the first
				// tap shows "59s" at once, and "重新获取" appears roughly 59 seconds later.
				int seconds = 59;
				while (seconds >=0) {
					try {
						Message msg = new Message();
						msg.obj = seconds;
						msg.what = 1;
						handler.sendMessage(msg);
						// An interrupt from onDestroy lands here as an InterruptedException, which
						// the catch turns into a break so the thread ends.
						Thread.sleep(1000);
						seconds--;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		countThread.start();
	}

	@Override
	protected void onDestroy() {
		if (countThread != null) {
			countThread.interrupt();
		}
		// Removing queued countdown messages stops the handler from touching the views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The clear icon tracks whether the phone field holds any non-blank text, so text made only of
	 * spaces keeps it hidden.
	 */
	private TextWatcher usernameTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if("".equals(s.toString().trim())) {
				usernameClear_img.setVisibility(View.GONE);
			} else {
				usernameClear_img.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * The clear icon shows only on the focused field: it is hidden on focus loss and reshown on
	 * focus gain when the text is non-blank.
	 */
	private View.OnFocusChangeListener usernameOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				if(!"".equals(username_edit.getText().toString().trim())) {
					usernameClear_img.setVisibility(View.VISIBLE);
				}
			} else {
				usernameClear_img.setVisibility(View.GONE);
			}
		}
	};
	
	private TextWatcher passwordTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if("".equals(s.toString().trim())) {
				passwordClear_img.setVisibility(View.GONE);
			} else {
				passwordClear_img.setVisibility(View.VISIBLE);
			}
		}
	};
	private View.OnFocusChangeListener passwordOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				if(!"".equals(password_edit.getText().toString().trim())) {
					passwordClear_img.setVisibility(View.VISIBLE);
				}
			} else {
				passwordClear_img.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Built on the thread that creates the activity, the main thread, so its callback may update
	 * views. Returning false lets Handler's own handleMessage also run.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				Integer sec = (Integer) msg.obj;
				// At zero the button becomes clickable again. Every other value shows the
				// remaining seconds and keeps it locked, which stops a second countdown while one
				// is running.
				if (sec == 0) {
					smsCode_text.setText("重新获取");
					smsCode_text.setClickable(true);
				} else {
					smsCode_text.setText(sec + "s");
					smsCode_text.setClickable(false);
				}
			}
			return false;
		}
	});
	
	@Override
	public void getMessageEvent(MessageEvent event) {
		super.getMessageEvent(event);
		// Reacts only to events tagged "LoginActivity". The payload must be a HashMap, and a null
		// or blank "wxcode" is ignored.
		if("LoginActivity".equals(event.getMessage())) {
			HashMap<String, Object> data = (HashMap<String, Object>) event.getData();
			String wxcode = (String) data.get("wxcode");
			System.out.println("wxcode received");
			if(wxcode!=null&&!"".equals(wxcode.trim())) {
				// Only the code is posted. BootLoginRequest then either logs in or, on 205, stores
				// the openid and switches to binding mode.
				FormBody requestBody = new FormBody.Builder()
						.add("wxCode",wxcode)
						.build();
				new Request(context).url(Util.stringAdd(Constants.service_6, "/user/login")).post(requestBody).start(new BootLoginRequest());
			}
		}
	}
}
