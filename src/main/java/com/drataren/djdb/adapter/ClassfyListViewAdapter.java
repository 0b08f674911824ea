/*
 * Lists product categories, with row 0 fixed as "全部商品" and each later row naming one theme from
 * the wrapper. Positions are offset by one, so row n shows theme n−1. setData swaps the wrapper
 * and redraws, and a null wrapper yields no rows at all.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.wrapper.AllProductsWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClassfyListViewAdapter extends BaseAdapter {
    private Context context;
    private AllProductsWrapper data;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ClassfyListViewAdapter(Context context, AllProductsWrapper data) {
        this.context = context;
        this.data = data;
    }

    public void setData(AllProductsWrapper data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row is "全部商品". For example, 5 themes give 6 rows.
        return data == null ? 0 : data.getMsg().getThemes().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0, "全部商品", has no theme.
        return position > 0 ? data.getMsg().getThemes().get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 第 0 行为“全部商品”，其余行对应分类
        AllProductsWrapper.MsgBean.ThemesBean bean = null;
        // Offset by one for the leading row: position 1 shows theme 0.
        if (position > 0)
            bean = data.getMsg().getThemes().get(position - 1);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false keeps the row layout's own layout
            // parameters without attaching the view twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_classfy, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.classfy_tv = (TextView) convertView.findViewById(R.id.classfy_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bean is null only for row 0, which always shows the fixed "全部商品" label.
        if (bean == null) {
            viewHolder.classfy_tv.setText("全部商品");
        } else {
            viewHolder.classfy_tv.setText(bean.getName());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView classfy_tv;
    }

}
