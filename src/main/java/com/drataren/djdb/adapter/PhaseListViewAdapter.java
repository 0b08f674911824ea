/*
 * Shows a history list of past winners, one row per DataBean, with avatar, name, title, IP, user
 * id, count and lucky number. setData swaps the list and redraws. getView inflates a row once and
 * then reuses it through the ViewHolder stored in its tag. Avatars are loaded by the shared
 * ImageLoader with simple options built once in the constructor.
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
import com.drataren.djdb.wrapper.HistorywinWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhaseListViewAdapter extends BaseAdapter {

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once from MyUtils.getSimpleOptions and reused for every avatar load.
     */
    DisplayImageOptions options;
    private Context context;
    private List<HistorywinWrapper.MsgBean.DataBean> data;

    public PhaseListViewAdapter(Context context, List<HistorywinWrapper.MsgBean.DataBean> data) {
        this.context = context;
        this.data = data;
        MyUtils myUtils = new MyUtils();
        options = myUtils.getSimpleOptions();
    }


    public void setData(List<HistorywinWrapper.MsgBean.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested; getItem and getView assume a
        // non-null list.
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

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_phase, null);
            viewHolder = new ViewHolder();
            viewHolder.phase_img = (ImageView) convertView.findViewById(R.id.phase_img);
            viewHolder.phase_name = (TextView) convertView.findViewById(R.id.phase_name);
            viewHolder.phase_time = (TextView) convertView.findViewById(R.id.phase_time);
            viewHolder.phase_IP = (TextView) convertView.findViewById(R.id.phase_IP);
            viewHolder.phase_ID = (TextView) convertView.findViewById(R.id.phase_ID);
            viewHolder.phase_number = (TextView) convertView.findViewById(R.id.phase_number);
            viewHolder.phase_lucknum = (TextView) convertView.findViewById(R.id.phase_lucknum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // displayImage binds the URL to this ImageView, so a reused row gets the new avatar rather
        // than the one it showed before.
        imageLoader.displayImage(data.get(position).getHead_picture(), viewHolder.phase_img, options);
        String nickname = data.get(position).getNickname();
        // An empty nickname falls back to the username. The nickname must not be null, since
        // isEmpty is called on it.
        if (nickname.isEmpty()) {
            viewHolder.phase_name.setText(data.get(position).getUsername());
        } else {
            viewHolder.phase_name.setText(nickname);
        }
        viewHolder.phase_time.setText(data.get(position).getTitle());
        viewHolder.phase_IP.setText(data.get(position).getIp());
        // Numbers are turned into strings first, because TextView.setText with an int looks up a
        // string resource by that id.
        viewHolder.phase_ID.setText(data.get(position).getUid() + "");
        // The count gets the unit character appended, so 3 shows as 3次.
        viewHolder.phase_number.setText(data.get(position).getCount() + "次");
        viewHolder.phase_lucknum.setText(data.get(position).getLuck_num() + "");
        return convertView;
    }

    class ViewHolder {
        ImageView phase_img;
        TextView phase_name;
        TextView phase_time;
        TextView phase_IP;
        TextView phase_ID;
        TextView phase_number;
        TextView phase_lucknum;

    }
}
