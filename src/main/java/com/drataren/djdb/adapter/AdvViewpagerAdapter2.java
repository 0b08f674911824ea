/*
 * Pages through a list of banner image URLs the same way as AdvViewpagerAdapter and adds a click
 * listener on each page that reports the page's position to a CallBackListener. setList replaces
 * the URLs, and POSITION_NONE forces every page to be rebuilt, so the click handlers always match
 * the new list.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drataren.djdb.impl.CallBackListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页广告条：每页一张网络图片，点击时以"页码+活动"回调
 */
public class AdvViewpagerAdapter2 extends PagerAdapter {
    private Context context;
    private List<String> list;
    /**
     * Set through setListener; it has to be set before any page is tapped, because onClick calls
     * it without a null check.
     */
    private CallBackListener listener;

    public AdvViewpagerAdapter2(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setListener(CallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(list.get(position), iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeFragment reads the first character as the banner index
                listener.onCallBack(position + "活动");
            }
        });
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Rebuilding every page on notifyDataSetChanged keeps both the images and the captured
        // positions in step with the new list.
        return POSITION_NONE;
    }
}
