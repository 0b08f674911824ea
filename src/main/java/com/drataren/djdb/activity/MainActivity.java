/*
 * Hosts five bottom tabs in a FragmentTabHost and keeps the five footer ImageViews' selected state
 * in step with the current tab. Version info comes from the launching intent's "data" extra or,
 * when that is absent, from a GET to the version-check endpoint; a non-empty URL brings up an
 * update dialog. The tab can change from footer taps, from a RESULT_OK result's "num" extra, or
 * from a new intent's "num". It also shows the cached cart's item count, tracks foreground state
 * in the static isForeground, and registers a receiver for pushed messages while alive.
 */
package com.drataren.djdb.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.Jpush.ExampleUtil;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.fragment.CarFragment;
import com.drataren.djdb.fragment.HomeFragment;
import com.drataren.djdb.fragment.MeFragment;
import com.drataren.djdb.fragment.NewOpenFragment;
import com.drataren.djdb.fragment.ProductsFragment;
import com.drataren.djdb.impl.CallBackListener;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.CartWrapper;
import com.drataren.djdb.wrapper.VersionCheckWrapper;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class MainActivity extends FragmentActivity implements CallBackListener{
	/**
	 * The indices match the order of the tabs added in initTabHost (0 home through 4 me);
	 * setSelect and Click both rely on this.
	 */
	ImageView[] tv = new ImageView[5];
	TextView snum,carnumber;
	public FragmentTabHost tabHost;
	/**
	 * Holds the tab index taken from the latest onNewIntent.
	 */
	private int num = 0;//标记底部tab的index
	private VersionCheckWrapper version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Intent intent = getIntent();
		if(intent.getSerializableExtra("data") == null){
			get_version();
			Logs.e("getIntent", "data=null");
		}else{
			version = (VersionCheckWrapper) intent.getSerializableExtra("data");
			Logs.e("getIntent", "version");
			// An empty or null URL means no update is offered, so no dialog is shown.
			if(!TextUtils.isEmpty(version.getUrl())){
				update(version.getMsg(),version.getUrl());
			}
		}
		registerMessageReceiver();
		initTextView();
		initTabHost();
	}

	/**
	 * The version and platform are sent as query parameters; onError is empty, so a failed check
	 * shows nothing.
	 */
	private void get_version(){
		OkHttpUtils
				.get()
				.url(MyURL.getURL(MyURL.VERSION_CHECK)
						+ "?ver="
						+ MyUtils.getAppVersion(this)
						+ "&platform="
						+ MyURL.platform)
				.build()
				.readTimeOut(10*1000)
				.connTimeOut(10*1000)
				.writeTimeOut(10*1000)
				.execute(
						new Callback<VersionCheckWrapper>() {
							public VersionCheckWrapper parseNetworkResponse(
									Response response) throws Exception {
								String body = response.body().string();
								Logs.e("body", "body=" + body);
								return JSON.parseObject(body, VersionCheckWrapper.class);
							}

							public void onError(Call call, Exception e) {
							}

							@Override
							public void onResponse(
									VersionCheckWrapper response) {
								version = response;
								if(!TextUtils.isEmpty(version.getUrl())){
									update(version.getMsg(),version.getUrl());
								}
							}
						});
	}

	/**
	 * 实现版本升级
	 */
	private void update(String msg, final String url) {
		// The positive button opens the URL with ACTION_VIEW; the negative button does nothing
		// beyond closing the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新提示");
		builder.setMessage(msg);
		// 添加选择按钮并注册监听
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("暂不更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// 显示对话框
		builder.show();
	}
	/**
	 * 获取底部TABHOST
	 */
	private void initTextView() {
		tv[0] = (ImageView) findViewById(R.id.footer_rbtn_home);
		tv[1] = (ImageView) findViewById(R.id.footer_rbtn_products);
		tv[2] = (ImageView) findViewById(R.id.footer_rbtn_newopen);
		tv[3] = (ImageView) findViewById(R.id.footer_rbtn_shopcar);
		tv[4] = (ImageView) findViewById(R.id.footer_rbtn_me);
		snum = (TextView) findViewById(R.id.snum);
		// This must follow the snum lookup, because initCarnumber writes to snum.
		initCarnumber();
		tv[0].setSelected(true);
		Click click = new Click();
		tv[0].setOnClickListener(click);
		tv[1].setOnClickListener(click);
		tv[2].setOnClickListener(click);
		tv[3].setOnClickListener(click);
		tv[4].setOnClickListener(click);
		
	}
	public void initCarnumber(){
		// With no cached cart, the badge is left as it is; an empty goods list hides it; otherwise
		// it shows the count, for example 3 goods gives "3". onResume calls this again, so the
		// badge refreshes when the screen returns.
		CartWrapper cart = (CartWrapper) ACache.get(MainActivity.this).getAsObject("cart");
		if(cart != null){
			if(cart.getGoods().size() == 0){
				snum.setVisibility(View.GONE);
			}else{
				snum.setVisibility(View.VISIBLE);
				snum.setText(cart.getGoods().size()+"");
			}
		}
	}
	@Override
	public void onCallBack(String name) {
		
	}
	@Override
	// 重写物理键后退事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes to exit and is never passed to super, so a single press never
		// closes the screen.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	
	/**
	 * Double press to exit: the first press sets isExit and posts a message that clears it after
	 * 2000 ms; a second press before then finishes the activity. Presses at 0 s and 1.5 s exit,
	 * while presses at 0 s and 2.5 s show the toast again.
	 */
	private static boolean isExit = false;
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Logs.e("Msg", "exit application");
			finish();
		}
	}
	/**
	 * 切换底部TABHOST选中项
	 */
	public void setSelect(int current) {
		// current must be 0 to 4, both for the tab switch and for the tv lookup; all icons are
		// cleared before the chosen one is selected.
		tabHost.setCurrentTab(current);
		ImageView line = tv[current];
		for (int i = 0; i < 5; i++)
			tv[i].setSelected(false);
		line.setSelected(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results switch tabs; a missing "num" falls back to 0, the home tab.
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras(); 
			int num = b.getInt("num",0);
			Log.e("name", num+"====首页num");
			setSelect(num);
		}
	}
	/**
	 * 实现底部TABHOST
	 */
	private void initTabHost() {
		// setup must run before addTab, and the order of the addTab calls fixes the tab indices.
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.main_realTabcontent);
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("首页"),
				HomeFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("products").setIndicator("全部商品"),ProductsFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("newopen").setIndicator("即将揭晓"),
				NewOpenFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("car").setIndicator("购物车"),
				CarFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("me").setIndicator("我"),
				MeFragment.class, null);
		
	    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
		});
	}

	/**
	 * Each case selects its own icon, clears the other four, and switches to the matching tab,
	 * with the same effect as setSelect on that index.
	 */
	public class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.footer_rbtn_home:
				tv[0].setSelected(true);
				tv[1].setSelected(false);
				tv[2].setSelected(false);
				tv[3].setSelected(false);
				tv[4].setSelected(false);
				tabHost.setCurrentTab(0);
				break;
			case R.id.footer_rbtn_products:
				tv[1].setSelected(true);
				tv[0].setSelected(false);
				tv[2].setSelected(false);
				tv[3].setSelected(false);
				tv[4].setSelected(false);
				tabHost.setCurrentTab(1);
				break;
			case R.id.footer_rbtn_newopen:
				tv[2].setSelected(true);
				tv[1].setSelected(false);
				tv[0].setSelected(false);
				tv[3].setSelected(false);
				tv[4].setSelected(false);
				tabHost.setCurrentTab(2);
				break;
			case R.id.footer_rbtn_shopcar:
				tv[3].setSelected(true);
				tv[1].setSelected(false);
				tv[2].setSelected(false);
				tv[0].setSelected(false);
				tv[4].setSelected(false);
				tabHost.setCurrentTab(3);
				break;
			case R.id.footer_rbtn_me:
				tv[4].setSelected(true);
				tv[1].setSelected(false);
				tv[2].setSelected(false);
				tv[3].setSelected(false);
				tv[0].setSelected(false);
				tabHost.setCurrentTab(4);
				break;
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this one; a missing "num"
		// selects tab 0.
		this.setIntent(intent);
		num = intent.getIntExtra("num", 0);		
		setSelect(num);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// isForeground is public and static, so other code can check whether this screen is
		// showing; it is true between onResume and onPause.
		isForeground = true;
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		initCarnumber();
	}
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate, which must have run for mMessageReceiver to be
		// set.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	public static boolean isForeground = false;
	/**
	 * The only action the receiver's filter accepts and onReceive checks.
	 */
	public static final String MESSAGE_RECEIVED_ACTION  = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE                 = "title";
	public static final String KEY_MESSAGE               = "message";
	public static final String KEY_EXTRAS                = "extras";

	private MessageReceiver mMessageReceiver;

	private void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver is registered at runtime, so it only hears broadcasts between onCreate and
		// onDestroy.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The text is built from the message and, when ExampleUtil.isEmpty reports extras as
			// non-empty, from the extras as well.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				
			}
		}
	}
}
