/*
 * Binds ShaiDanWrapper.MsgBean.DataBean records into new_shaidan rows that show an avatar, up to
 * three images, a display name, a title and the content text. getView reuses row views through a
 * ViewHolder stored as each view's tag, and setData replaces the list and triggers a redraw.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.ShaiDanWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShaidanAdapter extends BaseAdapter {
	/**
	 * Current records; when null, getCount reports zero and no rows are requested.
	 */
	private List<ShaiDanWrapper.MsgBean.DataBean> data;
	Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();


	public ShaidanAdapter(Context context, List<ShaiDanWrapper.MsgBean.DataBean> data) {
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
			// With a null root, the root layout parameters of new_shaidan are not applied against
			// the list.
			convertView = View.inflate(context, R.layout.new_shaidan, null);

			holder.shaidan_head_img = (ImageView) convertView.findViewById(R.id.shaidan_head_img);
			holder.shaidan_img1 = (ImageView) convertView.findViewById(R.id.shaidan_img1);
			holder.shaidan_img2 = (ImageView) convertView.findViewById(R.id.shaidan_img2);
			holder.shaidan_img3 = (ImageView) convertView.findViewById(R.id.shaidan_img3);

			holder.shaidan_tv_name = (TextView) convertView.findViewById(R.id.shaidan_tv_name);
			holder.shaidan_tv_phonenum = (TextView) convertView.findViewById(R.id.shaidan_tv_phonenum);
			holder.shaidan_pinglun = (TextView) convertView.findViewById(R.id.shaidan_pinglun);
				
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//设置一些配置
		MyUtils myUtils = new MyUtils();
		// The avatar uses the simple options and the item images use the other option set, both
		// taken from a new MyUtils on every bind.
		DisplayImageOptions options = myUtils.getSimpleOptions();
		imageLoader.displayImage(data.get(position).getHead_picture(), holder.shaidan_head_img, options);
		DisplayImageOptions options1 = myUtils.getOptions();
		List<String> list = data.get(position).getImages();
		boolean empty = list.isEmpty();
		// Slots are hidden with INVISIBLE rather than GONE, so they keep their space and the row
		// height does not depend on the image count.
		if (empty) {
				holder.shaidan_img1.setVisibility(View.INVISIBLE);
				holder.shaidan_img2.setVisibility(View.INVISIBLE);
				holder.shaidan_img3.setVisibility(View.INVISIBLE);
		} else {
			// For one to three images, the first N slots are shown and loaded in list order and
			// the rest are hidden; for example, two images fill img1 and img2 and hide img3.
			if (list.size() == 1) {
				holder.shaidan_img1.setVisibility(View.VISIBLE);
				imageLoader.displayImage(list.get(0).toString(), holder.shaidan_img1, options1);
				holder.shaidan_img2.setVisibility(View.INVISIBLE);
				holder.shaidan_img3.setVisibility(View.INVISIBLE);
			} else if (list.size() == 2) {
				holder.shaidan_img1.setVisibility(View.VISIBLE);
				holder.shaidan_img2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(list.get(0).toString(), holder.shaidan_img1, options1);
				imageLoader.displayImage(list.get(1).toString(), holder.shaidan_img2, options1);
				holder.shaidan_img3.setVisibility(View.INVISIBLE);
			} else if (list.size() == 3) {
				holder.shaidan_img1.setVisibility(View.VISIBLE);
				holder.shaidan_img2.setVisibility(View.VISIBLE);
				holder.shaidan_img3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(list.get(0).toString(), holder.shaidan_img1, options1);
				imageLoader.displayImage(list.get(1).toString(), holder.shaidan_img2, options1);
				imageLoader.displayImage(list.get(2).toString(), holder.shaidan_img3, options1);
			}
		}
		String nickname = data.get(position).getNickname();
		// TextUtils.isEmpty treats null and "" alike, so either one falls back to the username.
		if (TextUtils.isEmpty(nickname)) {
			holder.shaidan_tv_phonenum.setText(data.get(position).getUsername());
		} else {
			holder.shaidan_tv_phonenum.setText(data.get(position).getNickname());
		}
		// The title goes into the name view, while the phone-number view above shows the user's
		// display name.
		holder.shaidan_tv_name.setText(data.get(position).getFirst_title());
		holder.shaidan_pinglun.setText(data.get(position).getContent());
		return convertView;
	}
	
	/**
	 * Static, so holders keep no reference to the adapter; one holder is created per inflated row
	 * and then read back from the tag.
	 */
	static class ViewHolder {
		ImageView shaidan_head_img, shaidan_img1, shaidan_img2, shaidan_img3;
		TextView shaidan_tv_name, shaidan_tv_phonenum,
				shaidan_tv_time, shaidan_pinglun;
		
	}
}
