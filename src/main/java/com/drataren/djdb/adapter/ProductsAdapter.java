/*
 * Shows the product list in rows, each with a thumbnail, title, total, remaining, participant
 * count, progress bar and cart button. setData swaps the list and redraws. Thumbnails come from
 * the adapter's ACache instance when present, otherwise from ImageLoader, and bitmaps fetched
 * through loadImage are put back into that cache. Tapping the cart button stores the product
 * through MyUtils.updateCart and then notifies the ProductsFragment given to setCallbackListner.
 * That fragment must be set before the first tap.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drataren.djdb.R;
import com.drataren.djdb.fragment.ProductsFragment;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.AllProductsWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ProductsAdapter extends BaseAdapter {

    ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private List<AllProductsWrapper.MsgBean.DataBean> data;
    /**
     * Obtained once in the constructor and shared by every bind and every load callback.
     */
    private ACache aCache;
    /**
     * Notified with an empty string after each cart addition.
     */
    private ProductsFragment callbackListner;

    public void setData(List<AllProductsWrapper.MsgBean.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public ProductsAdapter(Context context, List<AllProductsWrapper.MsgBean.DataBean> data) {
        this.context = context;
        this.data = data;
        aCache = ACache.get(context);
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row's bean is read before inflation because a new view seeds its image tag with this
        // bean's thumbnail URL.
        final AllProductsWrapper.MsgBean.DataBean bean = data.get(position);
        Logs.e("views", data.size() + "view");
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.products_item, null);
            viewHolder = new ViewHolder();
            viewHolder.products_iv = (ImageView) convertView.findViewById(R.id.products_img);
            viewHolder.products_shopcar = (ImageView) convertView.findViewById(R.id.products_shopcar);
            viewHolder.products_iv.setTag(bean.getThumb());
            viewHolder.products_name = (TextView) convertView.findViewById(R.id.products_name);
            viewHolder.products_num = (TextView) convertView.findViewById(R.id.products_num);
            viewHolder.products_remain = (TextView) convertView.findViewById(R.id.products_remain);
            viewHolder.products_pb = (ProgressBar) convertView.findViewById(R.id.products_pb);
            // Looked up by the same id as products_shopcar, so both fields refer to one view.
            viewHolder.products_ib = (ImageView) convertView.findViewById(R.id.products_shopcar);
            viewHolder.products_canyu = (TextView) convertView.findViewById(R.id.products_canyu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind so it captures this row's bean. A recycled row
        // therefore adds the product it now shows, not the one it showed before.
        viewHolder.products_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //存入缓存
                MyUtils.updateCart(1, ACache.get(context), bean.getAlready(), bean.getThumb(), bean.getTitle(), bean.getDetail(), bean.get_id(), bean.getPriority2(), bean.getTotal(), bean.getIssue(), bean.getRemaining());
                Toast.makeText(context, "加入购物车成功", Toast.LENGTH_LONG).show();
                //更新购物数量
                callbackListner.onCallBack("");
            }

        });


        // The tag holds the last bound thumbnail URL. A fresh view always matches and goes through
        // ACache/loadImage. A recycled view with another URL uses displayImage. A display still
        // running into this view for the row it showed before is dropped.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.products_iv);
        String URL = (String) viewHolder.products_iv.getTag();
        if (URL.equals(bean.getThumb())) {
            if (aCache.getAsBitmap(bean.getThumb()) != null) {
                Bitmap bm = aCache.getAsBitmap(URL);
                viewHolder.products_iv.setImageBitmap(bm);
            } else {
                MyUtils myUtils = new MyUtils();
                DisplayImageOptions options = myUtils.getOptions();
                ImageLoader.getInstance().loadImage(bean.getThumb(), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // A view bound to another URL since keeps its own picture.
                        if (s.equals(viewHolder.products_iv.getTag()))
                            viewHolder.products_iv.setImageBitmap(bitmap);
                        // Cached under its URL with 6000 (1 * 60 * 100) as the save time, even
                        // when the view no longer shows it, so a later bind of that URL is served
                        // from ACache.
                        aCache.put(s, bitmap, 1 * 60 * 100);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

        } else {
            // A recycled view showing another product. On a cache miss, ImageLoader binds the URL
            // to the view directly, and that bitmap is not written to ACache here.
            if (aCache.getAsBitmap(bean.getThumb()) == null) {
                ImageLoader.getInstance().displayImage(bean.getThumb(), viewHolder.products_iv);
            } else {
                Bitmap bm = aCache.getAsBitmap(bean.getThumb());
                viewHolder.products_iv.setImageBitmap(bm);
            }

        }

        // Stored after the branch so the next bind, and any pending loadImage callback, can tell
        // which URL the view now belongs to.
        viewHolder.products_iv.setTag(bean.getThumb());

        viewHolder.products_name.setText(data.get(position).getTitle());
        // Counts are joined with an empty string because setText(int) would be read as a resource
        // id.
        viewHolder.products_num.setText(data.get(position).getTotal() + "");
        viewHolder.products_remain.setText(data.get(position).getRemaining() + "");
        // Participants are total minus remaining. For example, total 100 and remaining 35 give 65,
        // and the bar with max 100 stands at 65.
        int canyus = bean.getTotal() - bean.getRemaining();
        viewHolder.products_canyu.setText(canyus + "");
        viewHolder.products_pb.setMax(bean.getTotal());
        viewHolder.products_pb.setProgress(bean.getTotal() - bean.getRemaining());

        return convertView;
    }

    public void setCallbackListner(ProductsFragment callbackListner) {
        this.callbackListner = callbackListner;
    }

    /**
     * Static, so holders keep no reference to the adapter. Each one is stored as its row's tag.
     */
    static class ViewHolder {
        ImageView products_iv;
        TextView products_name;
        TextView products_num;
        TextView products_remain;
        ProgressBar products_pb;
        ImageView products_ib;
        TextView products_canyu;
        ImageView products_shopcar;
    }

}
