/*
 * Lists logistics entries, with each row showing a bean's thumbnail through ImageLoader, its title
 * and its status text. setData swaps the list and refreshes the view. getView uses the ViewHolder
 * pattern, so each row looks up its three views only once, when it is inflated.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.wrapper.EmssWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 物流信息列表：商品图片、名称和物流状态
 */
public class EmmsAdapter extends BaseAdapter {
    private Context context;
    private List<EmssWrapper.MsgBean.DataBean> list;

    public EmmsAdapter(Context context, List<EmssWrapper.MsgBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The list is replaced rather than merged; a null list shows an empty list, because getCount
     * treats it as zero.
     */
    public void setData(List<EmssWrapper.MsgBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder is stored as the tag, and a recycled row gets its
        // holder back from the tag, so the tag must not be set to anything else.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_emms_adapter, parent, false);
            holder = new ViewHolder();
            holder.emms_adapter_img = (ImageView) convertView.findViewById(R.id.emms_adapter_img);
            holder.emms_adapter_name = (TextView) convertView.findViewById(R.id.emms_adapter_name);
            holder.emms_adapter_tv = (TextView) convertView.findViewById(R.id.emms_adapter_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EmssWrapper.MsgBean.DataBean bean = list.get(position);
        // All three views are rewritten for every position, so nothing from the row's previous
        // bean remains.
        ImageLoader.getInstance().displayImage(bean.getThumb(), holder.emms_adapter_img);
        holder.emms_adapter_name.setText(bean.getTitle());
        holder.emms_adapter_tv.setText(bean.getStatus());
        return convertView;
    }

    /**
     * Caches the row's image, name and status views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView emms_adapter_img;
        TextView emms_adapter_name;
        TextView emms_adapter_tv;
    }
}
