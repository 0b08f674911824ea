/*
 * Pages through a fixed list of drawable resource ids, with one full-size ImageView per page. The
 * list is set only in the constructor, and because getItemPosition is not overridden, existing
 * pages keep their positions.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页的适配器：每页一张图片资源
 */
public class My_View_Adapter extends PagerAdapter {
    private Context context;
    private List<Integer> list;

    public My_View_Adapter(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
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
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The values are resource ids loaded directly, not URLs, so no ImageLoader is involved.
        iv.setImageResource(list.get(position));
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ImageView that instantiateItem returned as the page key.
        container.removeView((View) object);
    }
}
