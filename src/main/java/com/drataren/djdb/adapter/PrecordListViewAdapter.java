/*
 * Lists won records, one row per DataBean, with the product thumbnail, title, count and the
 * winner's name, lucky number and publish time. setData swaps the list and redraws. Rows are
 * inflated once and reused through a ViewHolder kept in the view tag. Thumbnails are loaded by the
 * shared ImageLoader with its default display options.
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
import com.drataren.djdb.wrapper.WinWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PrecordListViewAdapter extends BaseAdapter {

    ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private List<WinWrapper.MsgBean.DataBean> data;

    public PrecordListViewAdapter(Context context, List<WinWrapper.MsgBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<WinWrapper.MsgBean.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means no rows; getItem and getView assume a non-null list.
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
        // Each bind reads the winner object three times, so every record must carry a non-null
        // winner.
        final WinWrapper.MsgBean.DataBean records = data.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_dtabhost, null);
            holder = new ViewHolder();
            holder.tab_img = (ImageView) convertView.findViewById(R.id.tab_img);
            holder.tab_title = (TextView) convertView.findViewById(R.id.tab_title);
            holder.tab_num = (TextView) convertView.findViewById(R.id.tab_num);
            holder.tab_number = (TextView) convertView.findViewById(R.id.tab_number);
            holder.tab_name = (TextView) convertView.findViewById(R.id.tab_name);
            holder.tab_lucky_num = (TextView) convertView.findViewById(R.id.tab_lucky_num);
            holder.tab_cnum = (TextView) convertView.findViewById(R.id.tab_cnum);
            holder.tab_time = (TextView) convertView.findViewById(R.id.tab_time);
            holder.tab_slucky = (TextView) convertView.findViewById(R.id.tab_slucky);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No options are passed, so the loader's configured defaults apply to these thumbnails.
        imageLoader.displayImage(records.getThumb(), holder.tab_img);
        holder.tab_title.setText(records.getTitle());
        // The int is joined with an empty string because setText(int) would treat it as a resource
        // id. tab_num and tab_cnum both show this same count.
        holder.tab_num.setText(records.getCount() + "");
        holder.tab_name.setText(records.getWinner().getUsername());
        holder.tab_lucky_num.setText(records.getWinner().getLuck_num() + "");
        holder.tab_cnum.setText(records.getCount() + "");
        holder.tab_slucky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The publish time is shown as the text the winner bean returns, without formatting.
        holder.tab_time.setText(records.getWinner().getPublish_time());

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter. Each one is stored as its row's tag.
     */
    static class ViewHolder {
        ImageView tab_img;
        TextView tab_title;
        TextView tab_num;
        TextView tab_number;
        TextView tab_name;
        TextView tab_lucky_num;
        TextView tab_cnum;
        TextView tab_time;
        TextView tab_slucky;

    }
}
