/*
 * Fills one row per map in the given list, copying four strings into four text views. Each value
 * is read from the map key that matches the view's id name. The adapter keeps the caller's list
 * reference and has no setter, so the caller must call notifyDataSetChanged after changing that
 * list.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drataren.djdb.R;

import java.util.List;
import java.util.Map;

public class CalculatebgListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map is expected to hold the keys cal_bgdate, cal_bgtime, cal_bgaccord and cal_bguser. A
     * missing key yields null, which TextView shows as empty text.
     */
    private List<Map<String, String>> data;

    public CalculatebgListViewAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // No null check here, so the list passed to the constructor must not be null.
        return data.size();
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
        // 缓存に引っかからない場合

        ViewHolder viewHolder = null;
        if (convertView == null) {

        // Inflating with a null parent drops the layout parameters declared on the row layout's
        // root element.
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_calculationbg, null);
        viewHolder = new ViewHolder();
        viewHolder.cal_bgdate = (TextView) convertView.findViewById(R.id.cal_bgdate);
        viewHolder.cal_bgtime = (TextView) convertView.findViewById(R.id.cal_bgtime);
        viewHolder.cal_bgaccord = (TextView) convertView.findViewById(R.id.cal_bgaccord);
        viewHolder.cal_bguser = (TextView) convertView.findViewById(R.id.cal_bguser);
            // convertViewにタグをつける
            convertView.setTag(viewHolder);

        } else {
            // convertViewにタグがついたViewHolderを送り返す
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The map keys match the view id names, so a row's map must use those exact strings.
        viewHolder.cal_bgdate.setText(data.get(position).get("cal_bgdate"));
        viewHolder.cal_bgtime.setText(data.get(position).get("cal_bgtime"));
        viewHolder.cal_bgaccord.setText(data.get(position).get("cal_bgaccord"));
        viewHolder.cal_bguser.setText(data.get(position).get("cal_bguser"));
        return convertView;
    }

    static class ViewHolder {
        TextView cal_bgdate;
        TextView cal_bgtime;
        TextView cal_bgaccord;
        TextView cal_bguser;
    }

}
