/*
 * Binds a MsgBean's houzi list into grid cells, each showing a thumbnail, a title and either a
 * winner line or a countdown page. setData stores the bean with the time it arrived and redraws,
 * and getView then reads one houzi entry per cell. Thumbnails come from ACache when present,
 * otherwise from ImageLoader, and bitmaps fetched through loadImage are put back into ACache.
 * Cells with seconds still to go get a MyWebViewClient, which runs the countdown script in a
 * WebView. When the page reports the end, that client asks the HomeFragment given to
 * setHomeFragment to fetch data again.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.fragment.HomeFragment;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.MainWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NrevealGridViewAdapter extends BaseAdapter {

    ImageLoader imageLoader = ImageLoader.getInstance();
    MainWrapper.MsgBean data;
    private Context context;
    private boolean stop;
    // When the data came, so a countdown shows the seconds left since then.
    private long fetched;
    /**
     * Receives the refetch request when a countdown ends. It must be set before any countdown can
     * finish, because MyWebViewClient calls it directly.
     */
    HomeFragment homeFragment;

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Replaces the whole bean and restarts the clock that getView subtracts from each cell's
     * open_secs, so seconds left are counted from this call.
     */
    public void setData(MainWrapper.MsgBean data) {
        this.data = data;
        fetched = System.currentTimeMillis();
        notifyDataSetChanged();
    }

    /**
     * A null bean is accepted; getCount then returns 0, so no cell is requested.
     */
    public NrevealGridViewAdapter(Context context, MainWrapper.MsgBean data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.getHouzi().size();
    }


    @Override
    public Object getItem(int position) {
        return data.getHouzi().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The cell's bean is read before inflation because a freshly inflated view seeds its image
        // tag with this bean's thumbnail URL.
        MainWrapper.MsgBean.HouziBean houziBean = data.getHouzi().get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_nreveal, null);
            viewHolder = new ViewHolder();
            viewHolder.home_img = (ImageView) convertView.findViewById(R.id.home_img);
            viewHolder.home_img.setTag(houziBean.getThumb());
            viewHolder.home_name = (TextView) convertView.findViewById(R.id.home_name);
            viewHolder.home_huode = (TextView) convertView.findViewById(R.id.home_huode);
            viewHolder.home_daojishi = (WebView) convertView.findViewById(R.id.webView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The image tag holds the thumbnail URL last bound to this view. A freshly inflated view
        // always matches, so it takes the ACache/loadImage path. A recycled view that showed
        // another URL goes to displayImage below. A display still running into this view for the
        // cell it showed before is dropped.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.home_img);
        String URL = (String) viewHolder.home_img.getTag();
        if (URL.equals(houziBean.getThumb())) {
            if (ACache.get(context).getAsBitmap(houziBean.getThumb()) != null) {
                Bitmap bm = ACache.get(context).getAsBitmap(URL);
                viewHolder.home_img.setImageBitmap(bm);
            } else {
                MyUtils myUtils = new MyUtils();
                DisplayImageOptions options = myUtils.getOptions();
                // loadImage is not bound to any ImageView. The listener writes into the holder
                // captured here, unless the view has since been bound to another URL, and stores
                // the bitmap in ACache under its URL.
                ImageLoader.getInstance().loadImage(houziBean.getThumb(), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (s.equals(viewHolder.home_img.getTag()))
                            viewHolder.home_img.setImageBitmap(bitmap);
                        // Each loaded bitmap is cached under its URL with 6000 (1 * 60 * 100) as
                        // the save time, even when the view has moved on, so a later bind of that
                        // URL is served from ACache.
                        ACache.get(context).put(s, bitmap, 1 * 60 * 100);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

        } else {
            // On a cache miss, ImageLoader binds the URL to the view itself, and that bitmap is
            // not written to ACache by this adapter.
            if (ACache.get(context).getAsBitmap(houziBean.getThumb()) == null) {
                ImageLoader.getInstance().displayImage(houziBean.getThumb(), viewHolder.home_img);
            } else {
                Bitmap bm = ACache.get(context).getAsBitmap(houziBean.getThumb());
                viewHolder.home_img.setImageBitmap(bm);
            }

        }

        // Set after the branch so the next bind of this view, and any pending loadImage callback,
        // can tell which URL the view now belongs to.
        viewHolder.home_img.setTag(houziBean.getThumb());

        viewHolder.home_name.setText(houziBean.getTitle());
        // An open_secs of 0 shows the winner line and hides the countdown; any other value shows
        // the countdown instead.
        int open_desc = data.getHouzi().get(position).getOpen_secs();
        if (open_desc == 0) {
            viewHolder.home_huode.setText("恭喜" + houziBean.getNickname() + "获得");
            viewHolder.home_huode.setVisibility(View.VISIBLE);
            viewHolder.home_daojishi.setVisibility(View.GONE);
        } else {
            viewHolder.home_huode.setVisibility(View.GONE);
            // Example: open_secs 120 with data that arrived 30 s ago passes 120 - 30 = 90 to the
            // page; after 150 s the difference is negative and Math.max clamps it to 0.
            viewHolder.home_daojishi.setVisibility(View.VISIBLE);
            // A new client is made on every bind, which reloads countdown.html with this cell's
            // seconds left since the data came.
            viewHolder.home_daojishi.setWebViewClient(new MyWebViewClient(viewHolder.home_daojishi,
                    Math.max(0, open_desc - (int) ((System.currentTimeMillis() - fetched) / 1000))));
        }

        // Reset on every bind, so a reused view does not keep another colour.
        convertView.setBackgroundColor(Color.WHITE);
        return convertView;
    }

    static class ViewHolder {
        ImageView home_img;
        TextView home_name;
        TextView home_huode;
        WebView home_daojishi;

    }

    public void setStop(boolean stop) {
        this.stop = stop;
        Logs.e("setStop", "stop=" + stop);


    }

    /**
     * Each instance carries one cell's seconds and drives the WebView it was given.
     */
    class MyWebViewClient extends WebViewClient {
        private WebView webView;
        private int time;

        public MyWebViewClient(WebView webView, int time) {
            this.webView = webView;
            this.time = time;
            // JavaScript is enabled before the load because onPageFinished calls the page's
            // countdown function.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("file:///android_asset/" + "countdown" + ".html");
            webView.setFocusable(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logs.e("onPageFinished", "loadUrl");
            // Starts the page script with this cell's seconds as a string and 0.04 as the second
            // argument.
            webView.loadUrl("javascript:countdown('" + time + "', '" + 0.04 + "')");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page ends its countdown by navigating to this URL. Data is fetched again only
            // while the fragment is visible.
            if (url.equals("objc://finishCountDown")) {
                if (homeFragment.isVisible()) {
                    homeFragment.getData();
                }
            }
            // Returning true for every URL keeps the WebView on the countdown page, so no link is
            // followed.
            return true;
        }
    }

}
