/*
 * Edits the user's delivery address. On create it reads user_id and nickname from the intent,
 * binds the form and starts get_userinfo, which fills the fields with the saved address when it
 * arrives. Tapping the location row opens a province/city/county picker built from "city.json".
 * The save button shows a progress dialog while post_address sends the form and device details to
 * the logistics endpoint. A response code of "0" opens a confirmation dialog whose button closes
 * the screen.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.AddressPicker;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.drataren.djdb.wrapper.LogisticsWrapper;
import com.drataren.djdb.wrapper.LogisticsWrapper2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class AdressActivity extends Activity implements View.OnClickListener{
	private EditText adress_ed_name,adress_ed_phonenum,adress_ed_guhua,adress_ed_adress;
	private TextView adress_tv_location,header_stitle,header_tv_title;
	private String nickname;
	private String user_id;
	private Button adress_btn_save;
	private RelativeLayout adress_rl;
	RelativeLayout header_re;
	ImageView header_img;
	private String new_json;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adress);
		// One dialog is created here and reused for every save; each path through post_address
		// cancels it.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("请稍后，正在上传...");
		Intent mintent=getIntent();
		user_id=mintent.getStringExtra("user_id");
		nickname=mintent.getStringExtra("nickname");
		// initview has to run first: it binds the form fields and header_tv_title, which the next
		// line uses. The other header views are bound below instead.
		initview();
		header_tv_title.setText("收货地址");
		header_stitle=(TextView) findViewById(R.id.header_tv_stitle);
		header_re=(RelativeLayout) findViewById(R.id.header_re);
		header_img=(ImageView) findViewById(R.id.header_img);
		header_stitle.setText("个人中心");
		header_img.setVisibility(View.GONE);
		adress_btn_save.setOnClickListener(this);
		adress_rl.setOnClickListener(this);
		header_stitle.setOnClickListener(this);
		// The fetch starts at once, and its response overwrites all five fields, including
		// anything typed before it arrived.
		get_userinfo();
	}
	private void initview() {
		adress_btn_save=(Button) findViewById(R.id.adress_btn_save);
		adress_rl=(RelativeLayout) findViewById(R.id.adress_rl);
		adress_ed_adress=(EditText) findViewById(R.id.adress_ed_adress);
		adress_ed_guhua=(EditText) findViewById(R.id.adress_ed_guhua);
		adress_ed_name=(EditText) findViewById(R.id.adress_ed_name);
		adress_ed_phonenum=(EditText) findViewById(R.id.adress_ed_phonenum);
		adress_tv_location=(TextView) findViewById(R.id.adress_tv_location);
		header_tv_title=(TextView) findViewById(R.id.header_tv_title);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.adress, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_stitle:
			finish();
			break;
		case R.id.adress_rl:
			// The picker data is re-read and re-parsed from "city.json" on every tap.
			ArrayList<AddressPicker.Province> data = new ArrayList<AddressPicker.Province>();
			String json = MyUtils.readText(this, "city.json");
			data.addAll(JSON.parseArray(json,AddressPicker.Province.class));
			 AddressPicker picker = new AddressPicker(this, data);
			 picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
			 @Override
			 public void onAddressPicked(AddressPicker.Province province, AddressPicker.City city, AddressPicker.County county) {
				// Only the city and county names are kept, joined with no separator. For example,
				// city "A" and county "B" give "AB", and the province is dropped.
				String adress=city.getAreaName()+county.getAreaName();
				adress_tv_location.setText(adress);
			 }
			 });
			picker.show();
			break;
		case R.id.adress_btn_save:
			// The dialog is shown before the request, and the callbacks or the no-login branch
			// cancel it.
			loadingDialog.show();
			post_address();
			break;

		default:
			break;
		}
		
	}
	public void post_address() {
		// When no login is cached, no request is sent and the loading dialog is cancelled.
		LoginWrapper loginWrapper=(LoginWrapper) ACache.get(getApplication()).getAsObject("login");
		if(loginWrapper!=null){
		// Here the cookie is built from the cached login's remember_token and session, while
		// get_userinfo uses MyUtils.getCookie instead.
		String remember_token = loginWrapper.getMsg().getRemember_token();
		String session=loginWrapper.getMsg().getSession();
		OkHttpUtils
				.post()
				.url(MyURL.getURL(MyURL.LOGISTICS_SETTING2))
				.addHeader("Cookie", "remember_token=" + remember_token + ";session=" + session)
				.addParams("ver", MyURL.ver)
				.addParams("platform", MyURL.platform)
				.addParams("os", MyUtils.getSystemVersion())
				.addParams("iphonename", MyUtils.getPhoneName())
				.addParams("device", MyUtils.getPhoneIMEI(this))
				.addParams("user_id", user_id)
				.addParams("to", adress_ed_name.getText().toString())
				.addParams("phone", adress_ed_phonenum.getText().toString())
				.addParams("tel", adress_ed_guhua.getText().toString())
				.addParams("location", adress_tv_location.getText().toString())
				.addParams("addr", adress_ed_adress.getText().toString())
				.addParams("alias_name", nickname)
				.build()
				.readTimeOut(10000L)
				.connTimeOut(10000L)
				.writeTimeOut(10000L)
				.execute(new Callback<LogisticsWrapper>() {
					@Override
					public LogisticsWrapper parseNetworkResponse(Response response)
							throws Exception {
						String json = response.body().string();
						return JSON.parseObject(json, LogisticsWrapper.class);
					}
					@Override
					public void onError(Call call, Exception e) {

						loadingDialog.cancel();
						Toast.makeText(getApplicationContext(), "上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(LogisticsWrapper logisticsWrapper) {

						loadingDialog.cancel();
						// The server's msg is toasted for every parsed response. Only code "0"
						// opens the success dialog; any other code leaves the form open for
						// another try.
						Toast.makeText(getApplicationContext(), logisticsWrapper.getMsg(), Toast.LENGTH_SHORT).show();
						if (logisticsWrapper.getCode().equals("0")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(AdressActivity.this);
							builder.setTitle("提示");
							builder.setMessage("       修改成功!");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The screen closes only after the user confirms the dialog.
									finish();
								}
							});
							builder.show();
						}

					}
					});

	} else {
		loadingDialog.cancel();
	}
	}
	/**
	 * user_id is added with a leading "&", so it is joined as-is onto whatever query getURL with
	 * the context returns. Errors are ignored, which leaves the fields empty.
	 */
	public void get_userinfo() {
		OkHttpUtils
				.get()
				.url(MyURL.getURL(MyURL.LOGISTICS_SETTING2,getApplicationContext())+"&user_id="+user_id)
				.addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
				.build()
				.readTimeOut(10000L)
				.connTimeOut(10000L)
				.writeTimeOut(10000L)
				.execute(new Callback<LogisticsWrapper2>() {
					@Override
					public LogisticsWrapper2 parseNetworkResponse(Response response) throws Exception {
						String json = response.body().string();
						return JSON.parseObject(json, LogisticsWrapper2.class);
					}
					@Override
					public void onError(Call call, Exception e) {

					}
					
					@Override
					public void onResponse(LogisticsWrapper2 logisticsWrapper) {
						LogisticsWrapper2.MsgBean msgBean = logisticsWrapper.getMsg();
						adress_ed_name.setText(msgBean.getTo());
						adress_ed_phonenum.setText(msgBean.getPhone());
						adress_ed_guhua.setText(msgBean.getTel());
						adress_ed_adress.setText(msgBean.getAddr());
						adress_tv_location.setText(msgBean.getLocation());
					}
				});
	}
}
