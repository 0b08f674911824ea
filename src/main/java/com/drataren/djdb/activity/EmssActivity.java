/*
 * Lists logistics records page by page in a pull-to-refresh list, with a placeholder image when
 * there are none. onResume waits until the list header is laid out and then sets the list
 * refreshing, so the first load starts without a gesture. A pull-down clears list and resets
 * pageNo to 1, and a pull-up advances pageNo; both then call get_wuliu, whose reply replaces or
 * extends list before it goes to the adapter. Tapping a row opens the detail screen with that
 * row's detail text.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.EmmsAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.EmssWrapper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class EmssActivity extends Activity {
	private PullToRefreshListView ems_lv;
	private List<EmssWrapper.MsgBean.DataBean> list;
	private TextView header_tv_title, header_stitle;
	RelativeLayout header_re;
	ImageView header_img, emss_src;
	private EmmsAdapter adapter;
	/**
	 * One-based page number sent with each request; the pull handlers and the failure paths in
	 * get_wuliu move it.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_emss);
		initview();
		initListView();
		header_tv_title.setText("物流发放");
		ems_lv.setMode(PullToRefreshBase.Mode.BOTH);

		// The arguments pick only the end-side loading layout, so these labels apply to the
		// pull-up footer and not to the header.
		ILoadingLayout loadingLayoutProxy = ems_lv.getLoadingLayoutProxy(false, true);
		loadingLayoutProxy.setPullLabel("这是上拉加载哦！");// 刚下拉时，显示的提示
		loadingLayoutProxy.setRefreshingLabel("我正在上拉加载哦！");// 刷新时
		loadingLayoutProxy.setReleaseLabel("我已经完成上拉加载了！");

		ems_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The reset and reload run on the UI thread half a second later, the same thread
				// on which onResponse edits list and pageNo.
				ems_lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Together these checks always leave list null and pageNo at 1, so the
						// next reply replaces the rows; for example, at pageNo 3 with 30 rows,
						// both are reset before get_wuliu runs.
						if (pageNo != 1) {
							list = null;
							pageNo = 1;
						}
						if (pageNo == 1) {
							if (list != null) {
								list = null;
							}
						}
						get_wuliu();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ems_lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Moves to the next page; its rows are appended to list in onResponse. A
						// failed or empty page moves back, so the next pull-up asks for it again.
						pageNo += 1;
						get_wuliu();
					}
				}, 500);
			}
		});
		ems_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(EmssActivity.this, WuliuXiangqinagActivity.class);
				// The row is taken from the adapter, which keeps showing the old rows while a reload
				// has cleared list; the pull-to-refresh header at position 0 is skipped by the list.
				it.putExtra("detail", ((EmssWrapper.MsgBean.DataBean) parent.getItemAtPosition(position)).getDetail());
				startActivity(it);
			}

		});
	}

	public void initview() {
		ems_lv = (PullToRefreshListView) findViewById(R.id.ems_lv);
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
		header_re = (RelativeLayout) findViewById(R.id.header_re);
		header_img = (ImageView) findViewById(R.id.header_img);
		emss_src = (ImageView) findViewById(R.id.emss_src);

		header_stitle.setText("个人中心");
		header_img.setVisibility(View.GONE);
		header_stitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmssActivity.this.finish();
			}
		});
	}

	public void initListView() {
		// list is still null here; rows reach the adapter later through setData in onResponse.
		adapter = new EmmsAdapter(this, list);
		ems_lv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ems_lv.mHeaderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				Log.e("onPreDraw", "onPreDraw" + ems_lv.mHeaderLayout.getHeight());
				// Returning false cancels each draw while the header has no height; once it has
				// one, the listener removes itself and starts the refresh. A new listener is added
				// on every resume.
				if (ems_lv.mHeaderLayout.getHeight() > 0) {
					ems_lv.mHeaderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
					ems_lv.setRefreshing(true);
				}
				return false;
			}
		});
	}

	/**
	 * Requests the current page with the stored login cookie and 10-second timeouts; for pageNo 2,
	 * the URL from MyURL.getURL gets "&pageNo=2" appended, and the body is parsed into an
	 * EmssWrapper.
	 */
	public void get_wuliu() {
		OkHttpUtils
				.get()
				.url(MyURL.getURL(MyURL.WULIUINFO, getApplicationContext()) + "&pageNo=" + pageNo)
				.addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
				.build()
				.readTimeOut(10000)
				.connTimeOut(10000)
				.writeTimeOut(10000)
				.execute(new Callback<EmssWrapper>() {
					@Override
					public EmssWrapper parseNetworkResponse(Response response) throws Exception {
						String json = response.body().string();
						EmssWrapper emss = JSON.parseObject(json, EmssWrapper.class);
						return emss;
					}

					@Override
					public void onError(Call call, Exception e) {
						// Hides the refresh indicator first in both outcomes, so a failed load
						// does not leave the spinner running.
						ems_lv.onRefreshComplete();
						if (pageNo > 1) {
							pageNo--;
						}
					}

					@Override
					public void onResponse(EmssWrapper response) {
						ems_lv.onRefreshComplete();
						boolean empty = response.getMsg().getData().isEmpty();
						if (empty == false) {
							// Restores the list if an earlier empty first page replaced it with
							// the placeholder.
							ems_lv.setVisibility(View.VISIBLE);
							emss_src.setVisibility(View.GONE);
							// On the first page, list takes the reply's own list object and later
							// pages add to it; two pages of 10 rows give 20 rows, and the same
							// growing list is passed to setData each time.
							if (list == null) {
								list = response.getMsg().getData();
							} else {
								list.addAll(response.getMsg().getData());
							}
							adapter.setData(list);
						} else {
							// An empty first page swaps the list for a placeholder image. An empty
							// later page leaves the list unchanged and is asked for again next time.
							if (pageNo == 1) {
								ems_lv.setVisibility(View.GONE);
								emss_src.setVisibility(View.VISIBLE);
							} else {
								pageNo--;
							}
						}
					}
				});
	}
}
