package com.drataren.djdb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.CalculateListViewAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.wrapper.CalcuteWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the product "id" from the intent extras and sets up the list with an empty
 * CalculateListViewAdapter. It then requests page 1 of the calculation result for that product and
 * hands the returned msg to the adapter. The header_js button opens an explanation dialog, and the
 * back label finishes the activity. A failed request is ignored, so the list stays empty.
 */
public class CalculationDetailActivity extends Activity {

	ListView calListView;//计算结果信息listview
	RelativeLayout header_re;
	ImageView header_img;
	TextView header_tv_title;
	TextView header_tv_stitle;
	Button header_js;

	String id;

	CalculateListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_calculation_detail);

		initView();//初始化布局
	}

	private void initListView(){
		// The adapter starts with null data and is attached before getData runs, so onResponse
		// always finds it ready for setData.
		adapter = new CalculateListViewAdapter(this,null);
		calListView.setAdapter(adapter);
	}

	private void initView(){
		calListView = (ListView)findViewById(R.id.listview_calculate);
		header_re = (RelativeLayout)findViewById(R.id.header_re);
		header_img = (ImageView)findViewById(R.id.header_img);
		header_tv_title = (TextView)findViewById(R.id.header_tv_title);
		header_tv_stitle = (TextView)findViewById(R.id.header_tv_stitle);
		header_js = (Button)findViewById(R.id.header_js);

		header_tv_stitle.setText("奖品详情");
		header_tv_title.setText("计算结果");
		header_js.setVisibility(View.VISIBLE);
		header_img.setVisibility(View.GONE);

		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras with "id", because getExtras returns null for an intent
		// that has none.
		id = bundle.getString("id");//得到商品的id

		click click1 = new click();
		// The shared listener has a case only for header_js, so a tap on header_re does nothing.
		header_re.setOnClickListener(click1);
		header_js.setOnClickListener(click1);
		header_tv_stitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalculationDetailActivity.this.finish();
			}
		});

		initListView();
		getData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calculation_detail, menu);
		return true;
	}

	class click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.header_js://点击计算按钮，弹出说明对话框
					View mView = LayoutInflater.from(CalculationDetailActivity.this).inflate(R.layout.layout_cdialog,null);
					AlertDialog.Builder builder = new AlertDialog.Builder(CalculationDetailActivity.this);
					builder.setView(mView);
					// The handler is empty; the dialog closes by itself when its button is
					// pressed.
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
					break;
			}
		}
	}

	public void getData(){
		OkHttpUtils.get()
				.url(MyURL.getURL(MyURL.CALCUTE_RESULT,this)
						+ "&productid="+id
						+ "&pageNo=1")
				.build()
				.readTimeOut(10000L)
				.connTimeOut(10000L)
				.writeTimeOut(10000L)
				.execute(new Callback<CalcuteWrapper>() {
					@Override
					public CalcuteWrapper parseNetworkResponse(Response response) throws Exception {
						String json = response.body().string();
						// The full response body is logged at error level under the tag "name"
						// before it is parsed.
						Log.e("name",json+"查看计算结果");
						return JSON.parseObject(json,CalcuteWrapper.class);
					}

					@Override
					public void onError(Call call, Exception e) {
						
					}

					@Override
					public void onResponse(CalcuteWrapper calcuteWrapper) {
						adapter.setData(calcuteWrapper.getMsg());
					}
				});
	}
}
