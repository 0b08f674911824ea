/*
 * Lists a product's participation records, one row per DataBean, with avatar, nickname, IP, count
 * and creation time. The ImageLoader and the simple display options are set up in the constructor
 * and shared by every row. setData replaces the list and redraws. getView reuses rows through the
 * ViewHolder stored as their tag.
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
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.AllRecordsWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PrizeListViewAdapter extends BaseAdapter {
    ImageLoader imageLoader;
    DisplayImageOptions options;
    // 上下文对象
    private Context context;
    private List<AllRecordsWrapper.MsgBean.DataBean> data;

    public void setData(List<AllRecordsWrapper.MsgBean.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public PrizeListViewAdapter(Context context, List<AllRecordsWrapper.MsgBean.DataBean> data) {
        this.context = context;
        this.data = data;
        imageLoader = ImageLoader.getInstance();
        MyUtils myUtils = new MyUtils();
        options = myUtils.getSimpleOptions();
    }

    @Override
    public int getCount() {
        //判断data是否为空，不为空返回长度，空就返回0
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_prize, null);
            holder = new ViewHolder();
            holder.prize_img = (ImageView) convertView.findViewById(R.id.prize_civ_photo);
            holder.prizeitem_name = (TextView) convertView.findViewById(R.id.prizeitem_name);
            holder.prizeitem_ip = (TextView) convertView.findViewById(R.id.prizeitem_ip);
            holder.prizeitem_number = (TextView) convertView.findViewById(R.id.prizeitem_number);
            holder.prizeitem_time = (TextView) convertView.findViewById(R.id.prizeitem_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Center crop is set on every bind, so the avatar fills its view whatever the bitmap's
        // proportions.
        holder.prize_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.displayImage(data.get(position).getHead_picture(), holder.prize_img, options);
        holder.prizeitem_name.setText(data.get(position).getNickname());
        holder.prizeitem_ip.setText("(" + data.get(position).getIp() + ")");
        // The count sits inside fixed text, so a count of 5 gives 参与了5人次.
        holder.prizeitem_number.setText("参与了" + data.get(position).getCount() + "人次");
        // Creation time is shown as the bean returns it, without formatting.
        holder.prizeitem_time.setText(data.get(position).getCreate_time());
        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView prize_img;
        TextView prizeitem_name;
        TextView prizeitem_ip;
        TextView prizeitem_number;
        TextView prizeitem_time;
    }

}
