/*
 * Shows a fixed page in a WebView. On create it hides the window title, inflates the layout, sets
 * the header to a back label with the right-hand image hidden, and loads the about-us path under
 * the API host. Tapping the back label finishes the activity.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;

public class About_UsActivity extends Activity implements View.OnClickListener{
	TextView header_stitle,header_title;
	RelativeLayout header_re;
	WebView webView;
	ImageView header_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about__us);
		initview();
		
	}
	private void initview() {
		header_stitle=(TextView) findViewById(R.id.header_tv_stitle);
		header_title=(TextView) findViewById(R.id.header_tv_title);
		header_re=(RelativeLayout) findViewById(R.id.header_re);
		webView=(WebView) findViewById(R.id.ab_web);
		header_title.setText("关于我们");
		header_stitle.setText("返回");
		header_img=(ImageView) findViewById(R.id.header_img);
		header_img.setVisibility(View.GONE);
		// The page is loaded with no extra headers, so no login cookie is sent with it.
		webView.loadUrl(MyURL.HostAPI + "/show_aboutus");
		header_stitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				About_UsActivity.this.finish();
			}
		});
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about__us, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
		
	}
}
