/*
 * Binds the same ShaiDanWrapper records as a history list that uses the shaidanjilu layout. That
 * layout adds a creation time, shown in two views, and a container, shaidan_ll, that groups the
 * images. Rows are recycled through a static ViewHolder stored as the tag, and setData swaps the
 * list and redraws.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.ShaiDanWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShaidanjiluAdapter extends BaseAdapter {
	/**
	 * Current records; when null, getCount reports zero.
	 */
	private List<ShaiDanWrapper.MsgBean.DataBean> data;
	Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();


	public ShaidanjiluAdapter(Context context, List<ShaiDanWrapper.MsgBean.DataBean> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<ShaiDanWrapper.MsgBean.DataBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change meaning whenever setData changes the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null root, the root layout parameters of shaidanjilu are not applied against
			// the list.
			convertView = View.inflate(context, R.layout.shaidanjilu, null);

			holder.shaidan_head_img = (ImageView) convertView.findViewById(R.id.shaidan_head_img);
			holder.shaidan_img1 = (ImageView) convertView.findViewById(R.id.shaidan_img1);
			holder.shaidan_img2 = (ImageView) convertView.findViewById(R.id.shaidan_img2);
			holder.shaidan_img3 = (ImageView) convertView.findViewById(R.id.shaidan_img3);

			holder.shaidan_tv_name = (TextView) convertView.findViewById(R.id.shaidan_tv_name);
			holder.shaidan_tv_phonenum = (TextView) convertView.findViewById(R.id.shaidan_tv_phonenum);
			holder.shaidan_tv_time = (TextView) convertView.findViewById(R.id.shaidan_tv_time);
			holder.shaidan_pinglun = (TextView) convertView.findViewById(R.id.shaidan_pinglun);
			holder.shaidan_tv_shijian = (TextView) convertView.findViewById(R.id.shaidan_tv_shijian);
			holder.shaidan_ll = (LinearLayout) convertView.findViewById(R.id.shaidan_ll);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//设置一些配置
		MyUtils myUtils = new MyUtils();
		// The avatar and the item images use different DisplayImageOptions, both taken from a new
		// MyUtils on each bind.
		DisplayImageOptions options = myUtils.getSimpleOptions();
		imageLoader.displayImage(data.get(position).getHead_picture(), holder.shaidan_head_img, options);
		DisplayImageOptions options1 = myUtils.getOptions();
		List<String> list = data.get(position).getImages();
			// For one to three images, shaidan_ll is made visible and the first N slots are loaded
			// in list order. A recycled row may still hold an earlier item's images, so the unused
			// slots are made INVISIBLE and, with no images, shaidan_ll is hidden.
			if (!list.isEmpty()) {
				if (list.size() == 1) {
					holder.shaidan_ll.setVisibility(View.VISIBLE);
					imageLoader.displayImage(list.get(0).toString(), holder.shaidan_img1, options1);
					holder.shaidan_img2.setVisibility(View.INVISIBLE);
					holder.shaidan_img3.setVisibility(View.INVISIBLE);
				} else if (list.size() == 2) {
					holder.shaidan_ll.setVisibility(View.VISIBLE);
					holder.shaidan_img2.setVisibility(View.VISIBLE);
					imageLoader.displayImage(list.get(0).toString(), holder.shaidan_img1, options1);
					imageLoader.displayImage(list.get(1).toString(), holder.shaidan_img2, options1);
					holder.shaidan_img3.setVisibility(View.INVISIBLE);
				} else if (list.size() == 3) {
					holder.shaidan_ll.setVisibility(View.VISIBLE);
					holder.shaidan_img2.setVisibility(View.VISIBLE);
					holder.shaidan_img3.setVisibility(View.VISIBLE);
					imageLoader.displayImage(list.get(0).toString(), holder.shaidan_img1, options1);
					imageLoader.displayImage(list.get(1).toString(), holder.shaidan_img2, options1);
					imageLoader.displayImage(list.get(2).toString(), holder.shaidan_img3, options1);
				}
			} else {
				// GONE, unlike the per-slot INVISIBLE, takes away the whole image strip's space in
				// rows with no images.
				holder.shaidan_ll.setVisibility(View.GONE);
			}
		String nickname = data.get(position).getNickname();
		// A null or empty nickname falls back to the username; for example, nickname null and
		// username "user1" shows "user1".
		if (TextUtils.isEmpty(nickname)) {
			holder.shaidan_tv_phonenum.setText(data.get(position).getUsername());
		} else {
			holder.shaidan_tv_phonenum.setText(data.get(position).getNickname());
		}
		holder.shaidan_tv_name.setText(data.get(position).getFirst_title());
		// The same creation time is written to both time views, shaidan_tv_time here and
		// shaidan_tv_shijian below.
		holder.shaidan_tv_time.setText(data.get(position).getCreate_time());
		holder.shaidan_pinglun.setText(data.get(position).getContent());
		holder.shaidan_tv_shijian.setText(data.get(position).getCreate_time());
		return convertView;
	}
	
	/**
	 * Static, so holders keep no adapter reference; its fields match the ids looked up when a row
	 * is inflated.
	 */
	static class ViewHolder {
		ImageView shaidan_head_img, shaidan_img1, shaidan_img2, shaidan_img3;
		TextView shaidan_tv_name, shaidan_tv_phonenum,
				shaidan_tv_time, shaidan_pinglun, shaidan_tv_shijian;
		LinearLayout shaidan_ll;
	}
}
