/*
 * Binds a list of DataBean items to rows built from one layout holding two sub-layouts: items
 * whose open_secs is 0 or more show the first (result) layout, negative ones show the second
 * (progress and cart) layout. In the result case, a winner luck number of 0 shows placeholders
 * and, when isRefresh is set, runs a once-a-second countdown whose remaining seconds live in the
 * time view's Integer tag. When that countdown drops below zero, the registered listener gets
 * "回调". The check-number controls call getSearchnumData, which fetches numbers from the item's
 * search url and shows them in a popup. The cart button stores the item and sends "购物车" to the
 * listener, so setCallbackListener must be called before either can happen.
 */
package com.drataren.djdb.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.Grab_singleActivity;
import com.drataren.djdb.impl.CallBackListener;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.QiangDanWrapper.MsgBean.DataBean;
import com.drataren.djdb.wrapper.SearchNumWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Grab_SingleAdapter extends BaseAdapter {

	/**
	 * Rows come from this list; null gives zero rows, while getItem and getView index into it
	 * directly.
	 */
	private List<DataBean> data;
	/**
	 * True only when setData replaced a null list, so the constructor's list alone never starts a
	 * countdown. Example: constructed with null, then setData(list) sets true; a later setData
	 * sets false.
	 */
	private boolean isRefresh;
	
	/**
	 * Written on every bind of a result row, so it only holds the value from the most recent such
	 * bind.
	 */
	private int luck_num;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private CallBackListener callbackListener;

	Activity context;

	public Grab_SingleAdapter( Activity context, List<DataBean> data)
	{
		this.context = context;
		this.data = data;
	}

	/**
	 * The flag is computed from the old list before it is replaced, then the list redraws with the
	 * new data.
	 */
	public void setData(List<DataBean> data)
	{
		isRefresh = (this.data == null);
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}
	

	@Override
	public int getItemViewType(int position) {

		return position;
	}

	/**
	 * Views of the result layout, including the countdown and winner fields.
	 */
	class GViewHolder01
	{
		LinearLayout layout1, layout2;
		ImageView data_img;// 图片
		TextView data_tv_name; // 标题
		TextView data_tv_zongxu;// 总需
		TextView data_tv_cishu;// 次数
		TextView data_tv_canyu;// 参与

		TextView data_name;// 幸运面账号
		TextView data_num;// 幸运码
		TextView data_time;// 揭晓倒计时
		TextView data_time2;//已揭晓时间
		TextView data_tv_chakan;// 查看号码
		TextView data_canyu;// 参与次数
		
	}

	/**
	 * Views of the progress layout; layout1 and layout2 are the same view objects held by the
	 * GViewHolder01 of the row.
	 */
	class GViewHolder02
	{
		LinearLayout layout2, layout1;
		ImageView another_img, another_btn_car;// 物品图片  车
		ProgressBar another_progress;// 进度条条
		TextView another_tv_chankan;// 查看
		TextView another_tv_name;// 名字
		TextView another_tv_canyu;
		TextView another_tv_cishu;// 次数
		TextView another_tv_shengyu;// 剩余
		TextView another_tv_zongxu;// 总需
	}

	/**
	 * Both holders are built when a row is inflated and stored under two tag keys, so a recycled
	 * row can be rebound in either state; only the holder for the current status is fetched, and
	 * the other stays null.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		GViewHolder01 holder01 = null;
		GViewHolder02 holder02 = null;
		
		final	DataBean dataBean = data.get(position);
		
		// Decides the branch: 0 or more selects the result layout, negative selects the progress
		// layout.
		int status =	data.get(position).getOpen_secs();
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_grab__single_adapter, null);
			holder01 = new GViewHolder01();
			holder02 = new GViewHolder02();

			holder01.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
			holder01.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
			holder02.layout1 = holder01.layout1;
			holder02.layout2  = holder01.layout2;

			holder01.data_img = (ImageView) convertView.findViewById(R.id.data_img);
			holder01.data_tv_name = (TextView) convertView.findViewById(R.id.data_tv_name);
			holder01.data_tv_zongxu = (TextView) convertView.findViewById(R.id.data_tv_zongxu);
			holder01.data_tv_cishu = (TextView) convertView.findViewById(R.id.data_tv_cishu);
			holder01.data_tv_canyu = (TextView) convertView.findViewById(R.id.data_tv_canyu);

			holder01.data_name = (TextView) convertView.findViewById(R.id.data_name);
			holder01.data_num = (TextView) convertView.findViewById(R.id.data_num);
			holder01.data_time = (TextView) convertView.findViewById(R.id.data_time);
			holder01.data_time2 = (TextView) convertView.findViewById(R.id.data_time2);
			holder01.data_tv_chakan = (TextView) convertView.findViewById(R.id.data_tv_chakan);
			holder01.data_canyu = (TextView) convertView.findViewById(R.id.data_canyu);

			holder02.another_img = (ImageView) convertView.findViewById(R.id.another_img);
			holder02.another_btn_car = (ImageView) convertView.findViewById(R.id.another_btn_car);
			holder02.another_progress = (ProgressBar) convertView.findViewById(R.id.another_progress);
			holder02.another_tv_name = (TextView) convertView.findViewById(R.id.another_tv_name);
			holder02.another_tv_canyu = (TextView) convertView.findViewById(R.id.another_tv_canyu);
			holder02.another_tv_cishu = (TextView) convertView.findViewById(R.id.another_tv_cishu);
			holder02.another_tv_shengyu = (TextView) convertView.findViewById(R.id.another_tv_shengyu);
			holder02.another_tv_zongxu = (TextView) convertView.findViewById(R.id.another_tv_zongxu);
			holder02.another_tv_chankan = (TextView) convertView.findViewById(R.id.another_tv_chankan);

			// Keyed tags leave the plain tag free and let both holders sit on one view.
			convertView.setTag(R.string.tag1, holder01);
			convertView.setTag(R.string.tag2, holder02);
			
			if (status >= 0) {

				holder01.layout1.setVisibility(View.VISIBLE);
				holder01.layout2.setVisibility(View.GONE);
			} else {
				holder02.layout1.setVisibility(View.GONE);
				holder02.layout2.setVisibility(View.VISIBLE);
			}
		} else {
			if (status >= 0) {//已揭晓
				
				holder01 = (GViewHolder01) convertView.getTag(R.string.tag1);
				holder01.layout1.setVisibility(View.VISIBLE);
				holder01.layout2.setVisibility(View.GONE);
			} else {
				holder02 = (GViewHolder02) convertView.getTag(R.string.tag2);
				holder02.layout1.setVisibility(View.GONE);
				holder02.layout2.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		if (status >= 0)//已经揭晓更换数据
		{ 
			
			imageLoader.displayImage(dataBean.getThumb(), holder01.data_img);
			holder01.data_tv_name.setText(dataBean.getTitle());
			holder01.data_tv_zongxu.setText("总需:  "+dataBean.getTotal() +"人次");
			holder01.data_tv_cishu.setText("我参与次数："+dataBean.getCount()+"次");
			holder01.data_time.setVisibility(View.VISIBLE);
			holder01.data_time2.setVisibility(View.GONE);
			
			
			luck_num =dataBean.getWinner().getLuck_num();//幸运码 0 或 其他码
			if( luck_num==0)
			{
				holder01.data_name.setText("???");
				holder01.data_num.setText("???");
				holder01.data_canyu.setText("???");
				
				// Adds 25 seconds to the open time, except that an open_secs of exactly 0 stays 0.
				// Example: open_secs 35 gives 60, shown as "01:00"; open_secs 0 gives 0.
				int open_desc = dataBean.getOpen_secs() + 25;  //揭晓倒计时
				if (open_desc == 25) {
					open_desc = 0;
				}
				
				Log.e("open_desc", "opendesc="+open_desc);
				
				if(isRefresh )
			{
					// A countdown already running on this view (its tag 0 or more) goes on from the
					// new value; only a view without one starts a runnable.
					boolean running = holder01.data_time.getTag() instanceof Integer && (Integer) holder01.data_time.getTag() >= 0;
					holder01.data_time.setTag(open_desc);
						final 	GViewHolder01 finalHolder01 = holder01;
					
						if (!running) holder01.data_time.post(new Runnable() {
						
						@Override
						public void run() {
							// The count is read back from the tag on every tick, so a rebind that
							// stores a new value is picked up by the running loop. Example: 125
							// gives minutes 2 and seconds 5, shown as "02:05".
							int open_desc = (Integer) finalHolder01.data_time.getTag() ;
							int minutes = open_desc / 60;
							int seconds = open_desc % 60;
							
							if( seconds < 10)
								{
								 finalHolder01.data_time.setText("0" + minutes + ":0" + seconds);
									 }else
								 	{
								 		
								 		finalHolder01.data_time.setText("0" + minutes + ":" + seconds);
									 }
							 
							// After the decrement the new count is stored; when it reaches -1 the
							// loop stops posting itself, and the tag left below 0 lets a later
							// refresh bind start a new runnable.
							open_desc --;
							finalHolder01.data_time.setTag(open_desc);
							 
							if(open_desc < 0)
							{
								callbackListener.onCallBack("回调");
								Log.e("return", "return=true" + open_desc);
							}else
								{
									Log.e("return", "return=false" + open_desc);
									finalHolder01.data_time.postDelayed(this, 1000);
								}
						 
						}
					});
				}
			} else 
			{
				// Winner known: the countdown is hidden, and the publish time, nickname, luck
				// number and winner count are shown.
				holder01.data_time.setVisibility(View.GONE);
				holder01.data_time2.setVisibility(View.VISIBLE);
				
				holder01.data_time2.setText( dataBean.getPublish_time());
				holder01.data_name.setText( dataBean.getWinner().getNickname());//获取幸运名名称
				holder01.data_num.setText(dataBean.getLuck_num());//幸运码
				holder01.data_canyu.setText(""+dataBean.getWinner().getCount());//参与次数
			}
			
			
			//查看号码
			holder01.data_tv_chakan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.e("name", "111111大家好"+dataBean.getWinner().getLuck_num());
					// Passes the item's search url, title, own count and the winner's luck number
					// on to the popup request.
					getSearchnumData( v, dataBean.getSearch_luck_nums() , dataBean.getTitle() ,dataBean.getCount() , dataBean.getWinner().getLuck_num());
				}
			});
			
			
		} else //未揭晓
		{
			
			imageLoader.displayImage(dataBean.getThumb(), holder02.another_img);// 来自接口 img
			
			holder02.another_tv_name.setText(dataBean.getTitle());// 来自接口name
			holder02.another_tv_zongxu.setText("总需:"+dataBean.getTotal());// 来自接口zong
			holder02.another_tv_shengyu.setText("剩余:"+dataBean.getRemaining());// 来自接口shengyu
			holder02.another_tv_canyu.setText(dataBean.getHas()+"参与");// 来自接口canyu
			holder02.another_tv_cishu.setText(dataBean.getCount()+"次");// 来自接口cishu
			
			// Example: total 100 with 30 remaining fills the bar to 70 of 100.
			holder02.another_progress.setMax(dataBean.getTotal());//设置进度条
			holder02.another_progress.setProgress( dataBean.getTotal() - dataBean.getRemaining());
			
			
			holder02.another_tv_chankan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Log.e("name", "222222大家好"+dataBean.getWinner().getLuck_num());
					getSearchnumData( v, dataBean.getSearch_luck_nums() , dataBean.getTitle() ,dataBean.getCount() , dataBean.getWinner().getLuck_num());
				}
			});

			holder02.another_btn_car.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saves the item through the shared ACache, shows a toast, then tells the
					// listener so the host can react to the cart change.
					MyUtils.updateCart(1, ACache.get(context), 0, dataBean.getThumb(), dataBean.getTitle(), dataBean.getDetail(), dataBean.getId(), 0, dataBean.getTotal(), 0, dataBean.getRemaining());
					Toast.makeText(context, "加入购物车成功", Toast.LENGTH_LONG).show();
					callbackListener.onCallBack("购物车");
				}
			});
		}
		return convertView;
	}

	/**
	 * Takes the activity itself as the listener that receives countdown-end and cart events.
	 */
	public void setCallbackListener(Grab_singleActivity callbackListener) {
		this.callbackListener = callbackListener;
	}
	
	//弹框
	public void getSearchnumData(final View view , String url ,final String title,final int count,final int num)
	{
		// GET with 10-second read, connect and write timeouts; the body is parsed with Gson into
		// SearchNumWrapper and handled in onResponse.
		OkHttpUtils.get()
		.url(url)
		.build()
		.readTimeOut(10000)
		.connTimeOut(10000)
		.writeTimeOut(10000)
		.execute(new Callback<SearchNumWrapper>() {
			private String body;

			@Override
			public SearchNumWrapper parseNetworkResponse(final Response response) throws Exception {
				 // The raw body is kept in this request's own field so onError can parse the
				 // server's message from it; it stays null when no body was read.
				 body = response.body().string();
				Logs.e("SearchNumWrapper", body);
				return new Gson().fromJson( body, SearchNumWrapper.class);
			}

			@Override
			public void onError(Call call, Exception e) {
				// The body is parsed as a message only if it is a valid JSON object; otherwise
				// nothing is shown.
				StringWrapper stringWrapper = JSON.isValidObject(body) ? JSON.parseObject( body, StringWrapper.class) : null;
				if (stringWrapper != null)
					Toast.makeText( context,stringWrapper.getMsg(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(SearchNumWrapper response) {
			
			List<Integer > list = response.getMsg();
			
			 PopupWindow popupWindow = null ;
			
			 // Builds the popup from the returned number list, title, count and luck number,
			 // handing null as the existing window, then shows it centered at offset 5,5 unless it
			 // is already showing.
			 popupWindow = MyUtils.getPopupWindow( context, popupWindow, list,  title ,String.valueOf(count),num);
			
			 if(!popupWindow.isShowing())
			 {
							popupWindow.showAtLocation(view, Gravity.CENTER, 5, 5);
			 }
			}
		});
	}
	
}
