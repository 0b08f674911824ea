/*
 * Shows the consumer-protection description page: the header gets a title and a back link that
 * finishes the activity, its image is hidden, and the WebView loads the show_consumer page under
 * the host API; an options menu is inflated from the activity's menu resource.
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

public class Customer_shuomingActivity extends Activity implements View.OnClickListener {
	TextView header_stitle, header_title;
	RelativeLayout header_re;
	ImageView header_img;
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_shuoming);
		initview();
		
		
	}

	private void initview() {
		header_stitle=(TextView) findViewById(R.id.header_tv_stitle);
		header_title=(TextView) findViewById(R.id.header_tv_title);
		header_re=(RelativeLayout) findViewById(R.id.header_re);
		webView=(WebView) findViewById(R.id.xfsm_web);
		
		header_title.setText("消费者保障说明");
		header_stitle.setText("返回");
		header_img=(ImageView) findViewById(R.id.header_img);
		header_img.setVisibility(View.GONE);
		webView.loadUrl(MyURL.HostAPI+"/show_consumer");
		header_stitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Customer_shuomingActivity.this.finish();
			}
		});
	}

	/**
	 * Returning true makes the inflated menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer_shuoming, menu);
		return true;
	}
	
	/**
	 * Dispatches on view id, but no id has a case, so a click routed here does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}

}
