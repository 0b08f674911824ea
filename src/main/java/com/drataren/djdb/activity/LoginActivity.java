/*
 * Logs a user in, either by posting the typed username and password with device details to the
 * login endpoint or by sending a WeChat authorization request. A successful post stores the parsed
 * login in ACache under "login", stores its balance under "balance", returns it to the caller as a
 * RESULT_OK result with "num" 4, and finishes. The response cookies supply remember_token and
 * session, which are copied onto the login message before it is stored. onRestart checks the same
 * "login" entry, so a cached login found when the screen comes back also ends it with that result.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.utils.ProgressUtils;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends Activity implements View.OnClickListener{
	/**
	 * The two delete buttons clear the name and password fields; each is visible only while its
	 * field has focus and holds text.
	 */
	private Button login_btn_weixin,login_btn_login,login_btn_delete01,login_btn_delete02;
	private IWXAPI api;
	/**
	 * These are reassigned on every WeiXinLogin call; only APP_ID is passed to the SDK there.
	 */
	private String APP_ID,MCH_ID,KEY;
	private boolean isClick;
	private EditText login_ed_name,login_ed_pass;
	/**
	 * remember_token and session are filled from response cookies in parseNetworkResponse and read
	 * later in onResponse. json keeps the raw body so onError can show the server's message;
	 * username and password only drive the delete buttons, since post_login reads the fields
	 * directly.
	 */
	private String username,password,remember_token,session,json;
	private LinearLayout login_tv_back;
	private TextView login_tv_findpass,login_tv_register;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initview();
		login_ed_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				username = login_ed_name.getText().toString();
				if(username.length() > 0){
					login_btn_delete01.setVisibility(View.VISIBLE);
				}else{
					login_btn_delete01.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Losing focus hides the clear button; gaining focus shows it only for non-empty text, so
		// at most the focused field shows one.
		login_ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					login_btn_delete01.setVisibility(View.INVISIBLE);
				}else {
					username = login_ed_name.getText().toString();
					if(username.length() > 0){
						login_btn_delete01.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		login_ed_pass.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				password = login_ed_pass.getText().toString();
				if(password.length() > 0){
					login_btn_delete02.setVisibility(View.VISIBLE);
				}else{
					login_btn_delete02.setVisibility(View.INVISIBLE);
				}
			}
		});
		login_ed_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					login_btn_delete02.setVisibility(View.INVISIBLE);
				}else {
					password = login_ed_pass.getText().toString();
					if(password.length() > 0){
						login_btn_delete02.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		login_btn_delete01.setOnClickListener(this);
		login_btn_delete02.setOnClickListener(this);
		login_btn_login.setOnClickListener(this);
		login_btn_weixin.setOnClickListener(this);
		login_tv_back.setOnClickListener(this);
		login_tv_findpass.setOnClickListener(this);
		login_tv_register.setOnClickListener(this);
	}

	/**
	 * Must run before onCreate attaches listeners, because every view field is null until it does.
	 */
	private void initview() {
		login_btn_delete01 = (Button) findViewById(R.id.login_btn_delete01);
		login_btn_delete02 = (Button) findViewById(R.id.login_btn_delete02);
		login_btn_login = (Button) findViewById(R.id.login_btn_login);
		login_btn_weixin = (Button) findViewById(R.id.login_btn_weixin);
		login_ed_name = (EditText) findViewById(R.id.login_ed_name);
		login_ed_pass = (EditText) findViewById(R.id.login_ed_pass);
		login_tv_back = (LinearLayout) findViewById(R.id.login_tv_back);
		login_tv_findpass = (TextView) findViewById(R.id.login_tv_findpass);
		login_tv_register = (TextView) findViewById(R.id.login_tv_register);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ACache aCache = ACache.get(this);
		// A cached login means the user is already signed in, so the screen returns that login
		// instead of asking again.
		if(aCache.getAsObject("login")!= null){
			LoginWrapper login = (LoginWrapper) aCache.getAsObject("login");
			Intent intent2 = new Intent();
			intent2.putExtra("data", login);
			// MainActivity.onActivityResult passes this value to setSelect, so 4 selects the fifth
			// tab.
			intent2.putExtra("num", 4);
			setResult(RESULT_OK, intent2);
			aCache.remove("other_login");
			Logs.e("onRestart", "登陆状态");
			finish();
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv_back:
			finish();
			break;
		case R.id.login_tv_register:
			Intent intent_register = new Intent(LoginActivity.this,
					RegisterActivity.class);
			intent_register.putExtra("title", "用户注册");
			startActivity(intent_register);
			break;
		case R.id.login_btn_weixin:
			// isClick stops repeated taps from sending several WeChat auth requests. onResume
			// clears it, so one request can be sent each time the screen comes back to the front;
			// so does a tap that finds WeChat not installed.
			if (!isClick) {
				isClick = true;
				WeiXinLogin();
			}
			break;
		case R.id.login_btn_delete01:
			login_ed_name.setText(null);
			break;
		case R.id.login_btn_delete02:
			login_ed_pass.setText(null);
			break;
		case R.id.login_tv_findpass:
			Intent intent_findpass = new Intent(LoginActivity.this,
					FindpassActivity.class);
			startActivity(intent_findpass);
			break;
		case R.id.login_btn_login:
			// The progress dialog shown here is dismissed in onError or onResponse.
			ProgressUtils.showProgress(LoginActivity.this);
			post_login();
			break;
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		isClick = false;
	}

	private void WeiXinLogin() {
		APP_ID = "YOUR_WECHAT_APP_ID";
		MCH_ID = "YOUR_MCH_ID";
		KEY = "YOUR_API_KEY";
		// The API object is created and registered with APP_ID once, then reused by later taps.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, APP_ID, true);
			api.registerApp(APP_ID);
		}
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您还没有安装微信!", Toast.LENGTH_SHORT).show();
			isClick = false;
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "happygo";
			req.transaction = "login";
			api.sendReq(req);
		}

	}

	private void post_login() {
		// Clearing json keeps a failed connection from making onError show a toast built from an
		// earlier attempt's body.
		json = null;
		// Each timeout is 10 * 1000 = 10000 ms; "os" and "platform" both carry the system version.
		OkHttpUtils.post().url(MyURL.getURL(MyURL.LOGIN))
				.addParams("os", MyUtils.getSystemVersion())
				.addParams("ver", MyURL.ver)
				.addParams("platform", MyUtils.getSystemVersion())
				.addParams("iphonename", MyUtils.getPhoneName())
				.addParams("device", MyUtils.getPhoneIMEI(this))
				.addParams("username", login_ed_name.getText().toString())
				.addParams("password", login_ed_pass.getText().toString())
				.build().readTimeOut(10 * 1000).connTimeOut(10 * 1000)
				.writeTimeOut(10 * 1000).execute(new Callback<LoginWrapper>() {
					@Override
					public LoginWrapper parseNetworkResponse(Response response)
							throws Exception {
						json = response.body().string();
						List<String> cookies = response.headers().values(
								"Set-Cookie");
						// The first cookie is taken as the remember token and the second as the
						// session; each value is the text after the first "=" up to the first ";",
						// so "t=abc; path=/" gives "abc". With fewer than two cookies, both fields
						// keep what they held before.
						if (cookies.size() >= 2) {
							String[] tokenPair = cookies.get(0).split("=", 2);
							String[] tokenParts = tokenPair[1].split(";");
							remember_token = tokenParts[0];
							String[] sessionPair = cookies.get(1).split("=", 2);
							String[] sessionParts = sessionPair[1].split(";");
							session = sessionParts[0];
						}
						Logs.e("json", json);
						return JSON.parseObject(json, LoginWrapper.class);
					}

					@Override
					public void onError(Call call, Exception e) {
						ProgressUtils.dismissProgress();
						// If no body was read, onError shows no toast; a body that is no JSON object
						// shows "登录失败".
						if(json != null){
							StringWrapper stringWrapper = JSON.isValidObject(json) ? JSON.parseObject(json, StringWrapper.class) : null;
							Toast.makeText(getApplicationContext(),
									stringWrapper != null ? stringWrapper.getMsg() : "登录失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResponse(LoginWrapper response) {
						// The cookie values are set on the message before it goes into the Intent
						// and the cache, so both copies carry them.
						response.getMsg()
								.setRemember_token(remember_token);
						response.getMsg().setSession(session);
						Intent intent2 = new Intent();
						intent2.putExtra("num", 4);
						intent2.putExtra("data", response);
						setResult(RESULT_OK, intent2);
						// keep the login for 30 days (in seconds)
						ACache.get(getApplicationContext()).put("login",
								response, 60 * 60 * 24 * 30);
						// The balance is cached as a string, built by appending "" to the value.
						ACache.get(getApplicationContext()).put(
								"balance",
								response.getMsg().getBalance() + "");
						ProgressUtils.dismissProgress();
						finish();
					}
				});
	}
}
