/*
 * Fills a grid of newly revealed items. Each cell shows the thumbnail and the title, plus either a
 * countdown view while open_secs is positive or the winner's nickname and lucky number once it is
 * zero or less. setData replaces the list, and getView reuses cells through a ViewHolder stored as
 * the view tag.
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
import com.drataren.djdb.wrapper.NewOpenWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 最新揭晓的格子：图片、名称，揭晓中或获得者和幸运号码
 */
public class NewOpentAdapter extends BaseAdapter {
    private Context context;
    private List<NewOpenWrapper.MsgBean.DataBean> list;

    public NewOpentAdapter(Context context, List<NewOpenWrapper.MsgBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the whole list and redraws it; a null list gives zero cells.
     */
    public void setData(List<NewOpenWrapper.MsgBean.DataBean> list) {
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

    /** NewOpenFragment indexes its list by this id */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_newopen_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.daojishi = (TextView) convertView.findViewById(R.id.daojishi);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewOpenWrapper.MsgBean.DataBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.getThumb(), holder.img);
        holder.title.setText(bean.getTitle());
        // open_secs above 0: still counting down to the reveal
        boolean waiting = bean.getOpen_secs() > 0;
        // The three visibilities are set on every call, so a recycled cell that showed a winner
        // hides it again when its new bean is still waiting. For example, open_secs 30 shows only
        // daojishi, and open_secs 0 shows the name and the number.
        holder.daojishi.setVisibility(waiting ? View.VISIBLE : View.GONE);
        holder.name.setVisibility(waiting ? View.GONE : View.VISIBLE);
        holder.num.setVisibility(waiting ? View.GONE : View.VISIBLE);
        // The winner texts are filled even while they are hidden, and this adapter never writes
        // any text into daojishi.
        holder.name.setText("获得者：" + bean.getNickname());
        holder.num.setText("幸运号码：" + bean.getLuck_num());
        return convertView;
    }

    /**
     * Holds the five views of a cell, found once when the cell is inflated.
     */
    static class ViewHolder {
        ImageView img;
        TextView title;
        TextView daojishi;
        TextView name;
        TextView num;
    }
}
