/*
 * Runs the password-recovery screen, which has a phone number field, a verification code field, a
 * button that requests a code and a submit button. Text watchers enable each button from what is
 * typed. Requesting a code posts the phone number and starts a countdown in timenum; the phone
 * watcher also reads timenum, so typing cannot re-enable the button mid-count. Submitting posts
 * the phone number with the typed code and, on success, opens the reset-password screen with the
 * returned user_id and the code, then finishes. Each request keeps its raw reply in a field so
 * that its error callback can show the server's message.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.FindPassWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class FindpassActivity extends Activity implements View.OnClickListener {
	private Button findpass_btn_register,findpass_btn_yanzheng,findpass_btn_delete;
	private EditText findpass_ed_yanzheng,findpass_ed_phonenum;
	private String phonenum,yanzhengnum;
	private boolean iscommit;
	private TextView header_tv_title, header_stitle;
	RelativeLayout header_re;
	ImageView header_img;
	private long sec_before;
	private long sec_after;
	/**
	 * Seconds left in the resend countdown; 60 means no countdown is running, and onClick resets
	 * it to 60 when the count reaches 0.
	 */
	private int timenum=60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findpass);
		initview();
		findpass_ed_phonenum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rereads the whole field on every edit, so pasting and deleting are handled the
				// same way.
				phonenum=findpass_ed_phonenum.getText().toString();
				if (phonenum.length()>0){
					findpass_btn_delete.setVisibility(View.VISIBLE);
					// Sets the same listener again on each non-empty edit; repeating it just
					// replaces the previous one.
					findpass_btn_delete.setOnClickListener(FindpassActivity.this);
					// The code button is enabled only at exactly 11 characters, and not while the
					// countdown runs (timenum is 60 only when it does not). Its click listener is
					// attached here, so it has no handler until a full-length number is first typed.
					if (phonenum.length()==11 && timenum == 60){
						findpass_btn_yanzheng.setEnabled(true);
						findpass_btn_yanzheng.setBackgroundResource(R.drawable.register_press);
						findpass_btn_yanzheng.setOnClickListener(FindpassActivity.this);
					}else {
						findpass_btn_yanzheng.setEnabled(false);
						findpass_btn_yanzheng.setBackgroundResource(R.drawable.register_unpress);
					}
				}else {
					findpass_btn_yanzheng.setEnabled(false);
					findpass_btn_yanzheng.setBackgroundResource(R.drawable.register_unpress);
					findpass_btn_delete.setVisibility(View.GONE);
				}
			}
		});

		findpass_ed_yanzheng.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				yanzhengnum=findpass_ed_yanzheng.getText().toString();
				// Submit unlocks at five or more characters, and its click listener is attached
				// only once that length is reached; shorter text disables the button without
				// removing the listener.
				if (yanzhengnum.length()>=5){
					findpass_btn_register.setEnabled(true);
					findpass_btn_register.setBackgroundResource(R.drawable.register_press);
					findpass_btn_register.setOnClickListener(FindpassActivity.this);
				}else {
					findpass_btn_register.setEnabled(false);
					findpass_btn_register.setBackgroundResource(R.drawable.register_unpress);
				}
			}
		});
	}
	private void initview() {
		findpass_btn_register=(Button) findViewById(R.id.findpass_btn_register);
		findpass_btn_yanzheng=(Button) findViewById(R.id.findpass_btn_yanzheng);
		findpass_btn_delete=(Button) findViewById(R.id.findpass_btn_delete);
		findpass_ed_yanzheng=(EditText) findViewById(R.id.findpass_ed_yanzheng);
		findpass_ed_phonenum=(EditText) findViewById(R.id.findpass_ed_phonenum);
		header_tv_title=(TextView) findViewById(R.id.header_tv_title);
		header_stitle=(TextView) findViewById(R.id.header_tv_stitle);
		header_re=(RelativeLayout) findViewById(R.id.header_re);
		header_img=(ImageView) findViewById(R.id.header_img);
		header_img.setVisibility(View.GONE);
		header_stitle.setText("用户登录");
		header_tv_title.setText("找回密码");
		header_stitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindpassActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.findpass, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.findpass_btn_delete:
				// Clearing fires the phone watcher at once, which sets the delete button GONE; the
				// next line then leaves it INVISIBLE, so it keeps its space in the layout.
				findpass_ed_phonenum.setText(null);
				findpass_btn_delete.setVisibility(View.INVISIBLE);
				findpass_btn_yanzheng.setEnabled(false);
				findpass_btn_yanzheng.setBackgroundResource(R.drawable.register_unpress);
				break;
			case R.id.findpass_btn_yanzheng:
				// Disabled at once so repeated taps cannot send several code requests.
				findpass_btn_yanzheng.setEnabled(false);
				findpass_btn_yanzheng.setBackgroundResource(R.drawable.register_unpress);
				post_yanzhengnum();
				// Countdown before the code can be requested again
				findpass_btn_yanzheng.post(new Runnable() {
					@Override
					public void run() {
						// The first tick runs right after the click and shows 59, with later ticks
						// a second apart. About 59 seconds later timenum reaches 0, the button is
						// re-enabled and timenum returns to 60. The countdown runs whatever the
						// request's outcome.
						timenum--;
						findpass_btn_yanzheng.setText(timenum + "秒重新获取");
						if (timenum <= 0) {
							findpass_btn_yanzheng.setText("获取验证码");
							findpass_btn_yanzheng.setEnabled(true);
							findpass_btn_yanzheng.setBackgroundResource(R.drawable.register_press);
							timenum = 60;
						} else {
							findpass_btn_yanzheng.postDelayed(this, 1000);
						}
					}
				});
				break;
			case R.id.findpass_btn_register:
				post_commit();
				break;
		}
	}

	/**
	 * Asks the server to send a recovery code for the typed phone number, tagged "find_pw" with
	 * device details, where os and platform both carry the system version. Clearing json first
	 * keeps onError from showing a body left by an earlier request.
	 */
	public void post_yanzhengnum() {
		json = null;
		OkHttpUtils.post().url(MyURL.getURL(MyURL.CODE))
				.addParams("os", MyUtils.getSystemVersion())
				.addParams("ver", MyURL.ver)
				.addParams("platform", MyUtils.getSystemVersion())
				.addParams("iphonename", MyUtils.getPhoneName())
				.addParams("device", MyUtils.getPhoneIMEI(this))
				.addParams("company", "find_pw")
				.addParams("username", findpass_ed_phonenum.getText().toString())
				.build()
				.readTimeOut(10000)
				.connTimeOut(10000)
				.writeTimeOut(10000)
				.execute(new Callback<FindPassWrapper>() {

					@Override
					public FindPassWrapper parseNetworkResponse(Response response) throws Exception {
						 // The body is stored before parsing, so if parsing throws and the call
						 // ends in onError, the server's message is still available there.
						 json = response.body().string();
						Log.e("name",json);
						FindPassWrapper findPass =JSON.parseObject(json,FindPassWrapper.class);
						return findPass;
					}

					@Override
					public void onError(Call call, Exception e) {
						// Shows the msg of a saved body that is a JSON object; with no body, as
						// after a connection failure, or with non-JSON text, the fixed failure
						// message is shown.
						if (json!=null && JSON.isValidObject(json)){
							StringWrapper stringWrapper = JSON.parseObject(json,StringWrapper.class);
							Toast.makeText(getApplicationContext(),stringWrapper.getMsg(),Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),"验证码发送失败",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResponse(FindPassWrapper response) {
						Toast.makeText(getApplicationContext(),response.getCode(),Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Posts the phone number and typed code for verification, using json_commit the same way
	 * post_yanzhengnum uses json.
	 */
	public void post_commit(){
		json_commit = null;
		OkHttpUtils.post().url(MyURL.getURL(MyURL.FINDPASS))
				.addParams("os",MyUtils.getSystemVersion())
				.addParams("ver",MyURL.ver)
				.addParams("platform",MyUtils.getSystemVersion())
				.addParams("iphonename",MyUtils.getPhoneName())
				.addParams("device",MyUtils.getPhoneIMEI(this))
				.addParams("phone",findpass_ed_phonenum.getText().toString())
				.addParams("auth_code",findpass_ed_yanzheng.getText().toString())
				.build().readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
				.execute(new Callback<FindPassWrapper>() {
					@Override
					public FindPassWrapper parseNetworkResponse(Response response) throws Exception {
						 json_commit = response.body().string();
						FindPassWrapper findPass = JSON.parseObject(json_commit,FindPassWrapper.class);
						return findPass;
					}

					@Override
					public void onError(Call call, Exception e) {
						if (json_commit!=null && JSON.isValidObject(json_commit)){
							StringWrapper stringWrapper = JSON.parseObject(json_commit,StringWrapper.class);
							Toast.makeText(FindpassActivity.this,stringWrapper.getMsg(),Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(FindpassActivity.this,"找回密码失败",Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onResponse(FindPassWrapper response) {
						Intent it = new Intent(FindpassActivity.this,ResetpassActivity.class);
						// The returned user_id is passed under the key "username", together with
						// the code the user typed; finish removes this screen, so Back from the
						// reset screen skips it.
						it.putExtra("username",response.getMsg().getUser_id());
						it.putExtra("auth_code",findpass_ed_yanzheng.getText().toString());
						startActivity(it);
						finish();
					}
				});
	}
	/**
	 * Raw bodies of the code and submit responses, read by their onError callbacks; each request
	 * clears its own first.
	 */
	private String json,json_commit;
}
