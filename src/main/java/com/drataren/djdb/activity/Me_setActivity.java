/*
 * Settings screen that shows the app version and opens four information screens from its rows. The
 * logout button sends a GET to the logout URL with the cached cookie. On a response it shows the
 * server message, returns RESULT_OK with num 4, removes the cached "login" and finishes. On an
 * error it removes both "login" and "cookie" from the cache but stays open. Back returns
 * RESULT_CANCELED with num 4.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LogoutWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设置界面
 *
 */
public class Me_setActivity extends Activity implements View.OnClickListener{
	ImageView header_img;
	RelativeLayout header_re;
	TextView header_stitle,header_title,me_set_banben;
	private RelativeLayout me_set_rl01,me_set_rl02,me_set_rl03,me_set_rl04;
	Button me_set_tuichu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_me_set);
		initview();
		
		me_set_rl01.setOnClickListener(this);
		me_set_rl02.setOnClickListener(this);
		me_set_rl03.setOnClickListener(this);
		me_set_rl04.setOnClickListener(this);
		me_set_tuichu.setOnClickListener(this);
	}
	private void initview() {
		me_set_rl01 = (RelativeLayout) findViewById(R.id.me_set_rl01);
		me_set_rl02 = (RelativeLayout) findViewById(R.id.me_set_rl02);
		me_set_rl03 = (RelativeLayout) findViewById(R.id.me_set_rl03);
		me_set_rl04 = (RelativeLayout) findViewById(R.id.me_set_rl04);
		me_set_tuichu = (Button) findViewById(R.id.me_set_tuichu);

		header_img = (ImageView) findViewById (R.id.header_img);
		header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
		header_title = (TextView) findViewById(R.id.header_tv_title);
		header_re = (RelativeLayout)findViewById(R.id.header_re);
		me_set_banben = (TextView) findViewById(R.id.me_set_banben);
		
		header_img.setVisibility(View.GONE);
		header_title.setText("更多");
		header_stitle.setText("个人中心");
		String appVersion = MyUtils.getAppVersion(Me_setActivity.this);
		// Prefixes the version string, e.g. "1.2" is shown as "v1.2".
		me_set_banben.setText("v"+appVersion);
		
		
		
		// Finishing here sets no result, so the caller receives RESULT_CANCELED without the num
		// extra.
		header_stitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me_set, menu);
		return true;
	}
	
	@Override
	public void onClick(View view) {
		Intent it;
		switch (view.getId()) {
		case R.id.me_set_rl01:	
			it=new Intent(Me_setActivity.this,About_UsActivity.class);
			startActivity(it);
			break;
		case R.id.me_set_rl02:	
			it=new Intent(Me_setActivity.this,Help_zhongxinActivity.class);
			startActivity(it);
			break;
		case R.id.me_set_rl03:	
			it=new Intent(Me_setActivity.this,Serv_xieyiActivity.class);
			startActivity(it);
			break;
		case R.id.me_set_rl04:	
			it=new Intent(Me_setActivity.this,Customer_shuomingActivity.class);
			startActivity(it);
			break;
		case R.id.me_set_tuichu:
			exitSystem();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 退出系统
	 */
	private void exitSystem() {
		// The cookie is read once, before the request is built, and sent as the Cookie header.
		String cookie = MyUtils.getCookie(this);
		OkHttpUtils
		.get()
		.url(MyURL.getURL(MyURL.LOGOUT,this))
		.addHeader("Cookie", cookie)
		.build()
		.readTimeOut(10000)
		.connTimeOut(10000)
		.writeTimeOut(10000)
		.execute(new Callback<LogoutWrapper>() {

			@Override
			public LogoutWrapper parseNetworkResponse(Response response)throws Exception {
				// The raw body is logged, then parsed by fastjson into LogoutWrapper.
				String json = response.body().string();
				Logs.e("name", json);
				return JSON.parseObject(json, LogoutWrapper.class);
			}

			// On a network or parse error both cached entries are cleared, but no result is set
			// and the screen stays open.
			@Override
			public void onError(Call call, Exception e) {
				//删除缓存数据
				ACache.get(getApplicationContext()).remove("login");
				//删除cookie
				ACache.get(Me_setActivity.this).remove("cookie");
				Logs.e("onError", e.toString());
			}

			@Override
			public void onResponse(LogoutWrapper response) {
				// On success only "login" is removed; the cached cookie entry is left as is. The
				// toast shows the server's msg text.
				Toast.makeText(Me_setActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
	        	intent.putExtra("num", 4);
	        	Me_setActivity.this.setResult(RESULT_OK, intent);
				//删除缓存数据
				ACache.get(getApplicationContext()).remove("login");
				Me_setActivity.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means holding Back fires this branch only once, not on every
		// auto-repeat event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
        	Intent intent = new Intent();
        	intent.putExtra("num", 4);
        	this.setResult(RESULT_CANCELED, intent);
			ACache.get(getApplicationContext()).getAsString("login");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
