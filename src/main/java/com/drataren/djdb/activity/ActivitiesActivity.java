/*
 * Opens the URL passed as the "url" intent extra in a JavaScript-enabled WebView. It adds the
 * cached login cookie only when that URL's scheme and host match the API host. A custom
 * WebViewClient intercepts every link the page follows: links whose URL contains "shar" build a
 * WeChat timeline share of an invite page, and no link is loaded by the WebView itself. Tapping
 * the header bar finishes the activity.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import www.QMGame.com.wxapi.Util;

public class ActivitiesActivity extends Activity implements View.OnClickListener{
	WebView webView;
	RelativeLayout header_re;
	TextView header_stitle,header_title;
	ImageView header_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activities);
		initview();
	}
	private void initview() {
		header_stitle=(TextView) findViewById(R.id.header_tv_stitle);
		header_title=(TextView) findViewById(R.id.header_tv_title);
		header_re=(RelativeLayout) findViewById(R.id.header_re);
		webView=(WebView) findViewById(R.id.webView);
		header_title.setText("活动");
		header_stitle.setText("返回");
		header_img=(ImageView) findViewById(R.id.header_img);
		header_img.setVisibility(View.GONE);
		// The whole header bar is the close control; onClick finishes the activity on its id.
		header_re.setOnClickListener(this);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		WebSettings ws = webView.getSettings();
		ws.setUseWideViewPort(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 缩小内容以适应屏幕宽度
		ws.setLoadWithOverviewMode(true);
		// 设置WebView是否支持缩放
		ws.setSupportZoom(true);
		// 设置WebView是否应该支持可使用JavaScript打开的新窗口
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置WebView是否允许执行JavaScript
		ws.setJavaScriptEnabled(true);
		// 启用或禁用DOM存储api。默认值为false。
		ws.setDomStorageEnabled(true);
		// 设置WebView是否使用其内置的变焦机制，该机制集合屏幕缩放控件使用，默认是false，不可缩放。
		ws.setBuiltInZoomControls(true);
		// 启用或禁用访问文件数据。
		ws.setAllowFileAccess(true);
		// 启用或disable本地存储api。默认值为false。
		ws.setDatabaseEnabled(true);
		MyWebViewClient webViewClient = new MyWebViewClient();
		webView.setWebViewClient(webViewClient);

		// With a missing or empty "url" extra nothing is loaded and the WebView stays blank.
		if (!TextUtils.isEmpty(url)) {
			Map<String, String> extraHeaders = new HashMap<>();

			// The cookie from MyUtils.getCookie goes only to the API host, so pages on other hosts
			// load without it.
			if (isHostApiUrl(url)) {
				String cookies = MyUtils.getCookie(this);
				extraHeaders.put("Cookie", cookies);
			}
			webView.loadUrl(url, extraHeaders);
		}
		
	}
	private static boolean isHostApiUrl(String url) {
		Uri target = Uri.parse(url);
		Uri api = Uri.parse(MyURL.HostAPI);
		return target.getHost() != null && target.getScheme() != null
				&& target.getHost().equalsIgnoreCase(api.getHost())
				&& target.getScheme().equalsIgnoreCase(api.getScheme());
	}
	/**
	 * Only shouldOverrideUrlLoading adds behaviour; onPageFinished just defers to the base class.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// This is a plain substring test, so "share", "sharing" or "shar" anywhere in the
			// query string all trigger the share.
			if (url.contains("shar")) {
				WXWebpageObject webpage = new WXWebpageObject();
				// The shared link is the API host's share path, with the value from
				// MyUtils.getUserPhone appended as old_mobileID.
				webpage.webpageUrl = MyURL.HostAPI + "/hl_wx_share" + "?old_mobileID="+MyUtils.getUserPhone(ActivitiesActivity.this);
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "我在大家夺宝，随时随地一元就买！！！";
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.zhijiao);
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.transaction = "分享";
				// WXSceneTimeline posts to the user's timeline rather than to a single chat.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				ACache.get(ActivitiesActivity.this).getAsString("payconf");
				String APP_ID = "WX_APP_ID_PLACEHOLDER";

				// The API object is created and registered on every share tap, before the
				// installed check and sendReq.
				IWXAPI api = WXAPIFactory.createWXAPI(ActivitiesActivity.this, APP_ID, true);
				api.registerApp(APP_ID);
				if (!api.isWXAppInstalled()) {
					Toast.makeText(ActivitiesActivity.this, "您还没有安装微信!", Toast.LENGTH_SHORT).show();
				} else {
					api.sendReq(req);
				}
			}
			// Returning true for every URL means the WebView never follows any clicked link
			// itself, whether or not it is a share link.
			return true;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_re:
			finish();
			break;

		default:
			break;
		}
		
	}
}
