/*
 * Pages through a list of image URLs. Each page is a new full-size ImageView filled by the shared
 * ImageLoader, which MyApplication initialises. setList swaps the list, and because
 * getItemPosition returns POSITION_NONE, every page is rebuilt after the swap.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品详情的图片轮播：每页一张网络图片
 */
public class AdvViewpagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> list;

    public AdvViewpagerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of an error.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(list.get(position), iv);
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view itself, so removing it undoes the addView done in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 新的图片列表到来时重建所有页
        return POSITION_NONE;
    }
}
