/*
 * Shows a customer-consultation screen: a header titled for consulting, with a back link that
 * finishes the activity, and a WebView that loads the consult page under the host API. The user_id
 * extra read in onCreate is used only by get_customer, which requests customer data with 10-second
 * timeouts and only logs the reply.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerActivity extends Activity {

	private String url =MyURL.HostAPI +"/consult";
	private String user_id;
	private TextView header_tv_title;
	private TextView header_stitle;
	RelativeLayout header_re;
	ImageView header_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer);
		// Null when the launching intent has no such extra, and get_customer would then append the
		// text "null" to its URL.
		user_id = getIntent().getStringExtra("user_id");
		initview();
		WebView webView = (WebView) findViewById(R.id.aa);
		webView.loadUrl(url);

	}
	private void initview() {
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
		header_re = (RelativeLayout) findViewById(R.id.header_re);
		header_img = (ImageView) findViewById(R.id.header_img);
		header_tv_title.setText("客服咨询");
		header_stitle.setText("返回");
		header_img.setVisibility(View.GONE);
		header_stitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					CustomerActivity.this.finish();
				}
			});
	}
	
	/**
	 * parseNetworkResponse returns null and both outcome callbacks are empty, so the logged body
	 * is the only visible effect.
	 */
	public void get_customer(){
		OkHttpUtils.get().
				url(MyURL.getURL(MyURL.CUSTOMER, getApplicationContext())+"&user_id="+
						user_id).build().readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
						.execute(new Callback() {
			@Override
			public Object parseNetworkResponse(Response response) throws Exception {
				String json = response.body().string();
				Log.e("name", "客服咨询"+json);
				return null;
			}

			@Override
			public void onError(Call call, Exception e) {
				
			}

			@Override
			public void onResponse(Object response) {
				
			}
		});
	}
}
