/*
 * Binds the daxiang list of a MainWrapper.MsgBean to rows showing a thumb, title, total, remaining
 * and a progress bar, and adds items to a cart stored in ACache under "cart". Each image view's
 * tag holds the thumb url it was last bound to, and comparing that tag with the row's thumb
 * decides how the image is filled: from the ACache bitmap cache, or through ImageLoader. Cart
 * clicks tell the HomeFragment set by setCallbackListner, which must be set before the first
 * click.
 */
package com.drataren.djdb.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.fragment.HomeFragment;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.CartWrapper;
import com.drataren.djdb.wrapper.CartWrapper.Goods;
import com.drataren.djdb.wrapper.MainWrapper;
import com.drataren.djdb.wrapper.MainWrapper.MsgBean.DaxiangBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class HotListViewAdapter extends BaseAdapter {
	ImageLoader imageLoader = ImageLoader.getInstance();
	int i = 0;
	private MainWrapper.MsgBean data;
	private FragmentActivity context;
	private HomeFragment callbackListner;
	/**
	 * One cache serves both the cart object and the downloaded bitmaps keyed by url.
	 */
	private ACache aCache;

	public HotListViewAdapter(FragmentActivity context, MainWrapper.MsgBean data) {
		this.context = context;
		this.data = data;
		aCache = ACache.get(context);
	}

	public void setData(MainWrapper.MsgBean data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null MsgBean gives zero rows; the daxiang list itself is read without a null check.
		return data == null ? 0 : data.getDaxiang().size();
	}

	@Override
	public DaxiangBean getItem(int position) {

		return data.getDaxiang().get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	static class ViewHolder {

		ImageView hot_img;
		TextView hot_name, hot_total, hot_remaining;
		ProgressBar percent_pb;
		ImageButton percent_gouwuche;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DaxiangBean bean = data.getDaxiang().get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_hottoday, null);
			holder = new ViewHolder();

			holder.hot_img = (ImageView) convertView.findViewById(R.id.hot_img);
			// Tagging the thumb at inflation makes the first bind of a new view take the
			// matching-url path.
			holder.hot_img.setTag(bean.getThumb());
			holder.hot_name = (TextView) convertView.findViewById(R.id.hot_name);
			holder.hot_total = (TextView) convertView.findViewById(R.id.hot_total);
			holder.hot_remaining = (TextView) convertView.findViewById(R.id.hot_remaining);
			holder.percent_gouwuche = (ImageButton) convertView.findViewById(R.id.percent_gouwuche);
			holder.percent_pb = (ProgressBar) convertView.findViewById(R.id.percent_pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind, so it captures the bean of the current position
		// and not that of a recycled row.
		holder.percent_gouwuche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Object object = aCache.getAsObject("cart");
				CartWrapper cartWrapper;
				if (object == null) {

					cartWrapper = new CartWrapper();

				} else {

					cartWrapper = (CartWrapper) object;
				}

				// Merging rule: a cart without a goods list gets a new list holding this item;
				// otherwise every entry with the same title has its quantity set to 1, and the
				// item is only appended when none matched. Example: an entry "A" at quantity 3
				// becomes 1 when "A" is clicked again.
				if (cartWrapper.getGoods() == null) {

					Goods goods = new Goods();
					goods.setData(1, bean.getAlready(), bean.getThumb(), bean.getTitle(), bean.getDetail(), bean.get_id(), bean.getPriority2(),
							bean.getTotal(), bean.getIssue(), bean.getRemaining());
					cartWrapper.setGoods(new ArrayList<Goods>());
					cartWrapper.getGoods().add(goods);

				} else {

					boolean have = false;
					for (int i = 0; i < cartWrapper.getGoods().size(); i++) {

						Goods goods = cartWrapper.getGoods().get(i);
						if (goods.getTitle().equals(bean.getTitle())) {

							have = true;
							goods.setQuantity(1);
							cartWrapper.getGoods().set(i, goods);
						}
					}
					if (!have) {
						Goods goods = new Goods();
						goods.setData(1, bean.getAlready(), bean.getThumb(), bean.getTitle(), bean.getDetail(), bean.get_id(), bean.getPriority2(),
								bean.getTotal(), bean.getIssue(), bean.getRemaining());
						cartWrapper.getGoods().add(goods);
					}
				}
				// The whole wrapper is written back, then the fragment is notified with an empty
				// string.
				aCache.put("cart", cartWrapper);
				callbackListner.onCallBack("");

			}
		});

		final ViewHolder finalHolder = holder;

		// A matching url means the image view shows the same thumb as before, or was just
		// inflated. Either way it is filled from the cache or loaded with a listener that caches
		// the bitmap. A display still running into this view for the item it showed before is dropped.
		ImageLoader.getInstance().cancelDisplayTask(finalHolder.hot_img);
		final String url = (String) finalHolder.hot_img.getTag();

		if (url.equals(bean.getThumb())) {

			if (aCache.getAsBitmap(bean.getThumb()) != null) {
				Bitmap bitmap = aCache.getAsBitmap(url);

				finalHolder.hot_img.setImageBitmap(bitmap);

			} else {

				MyUtils myUtils = new MyUtils();
				DisplayImageOptions options = myUtils.getOptions();
				ImageLoader.getInstance().loadImage(bean.getThumb(), options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						// A view bound to another thumb since keeps its own picture.
						if (imageUri.equals(finalHolder.hot_img.getTag()))
							finalHolder.hot_img.setImageBitmap(loadedImage);

						// The loaded bitmap is cached under its url, so the next bind of this
						// thumb reads it from ACache.
						aCache.put(imageUri, loadedImage, 6000);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
		} else {
			// The view was showing a different thumb, so the image comes from the cache or from a
			// direct ImageLoader display.
			if (aCache.getAsBitmap(bean.getThumb()) == null) {

				ImageLoader.getInstance().displayImage(bean.getThumb(), holder.hot_img);

			} else {

				Bitmap bitmap = aCache.getAsBitmap(bean.getThumb());
				holder.hot_img.setImageBitmap(bitmap);
			}
		}
		// Updated after loading, so the next bind compares against this row's thumb.
		holder.hot_img.setTag(bean.getThumb());
		holder.hot_name.setText(bean.getTitle());
		holder.hot_total.setText("" + bean.getTotal());
		holder.hot_remaining.setText("" + bean.getRemaining());
		holder.percent_pb.setMax(bean.getTotal());
		// Example: total 50 with 20 remaining shows progress 30 of 50.
		holder.percent_pb.setProgress(bean.getTotal() - bean.getRemaining());

		convertView.setBackgroundColor(Color.WHITE);
		return convertView;

	}

	/**
	 * Returns the detail value of the item at the position; it fails like getItem when data is
	 * null.
	 */
	public String getURL(int position) {

		return data.getDaxiang().get(position).getDetail();
	}

	public void setCallbackListner(HomeFragment callbackListner) {
		this.callbackListner = callbackListner;
	}
}
