/*
 * Lists a user's numbers as plain text rows, one number per row, and colours a row red when its
 * number equals luckNum and dark grey otherwise. Both the list and luckNum are fixed at
 * construction.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drataren.djdb.R;

import java.util.List;

/**
 * 查看用户的夺宝号码，幸运号码标红
 */
public class ChankanAdapter extends BaseAdapter {
    private List<Integer> list;
    private int luckNum;
    private Context context;

    public ChankanAdapter(List<Integer> list, int luckNum, Context context) {
        this.list = list;
        this.luckNum = luckNum;
        this.context = context;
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
        // The row layout's root must be a TextView, because both recycled and newly inflated views
        // are cast to it.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(context).inflate(R.layout.activity_chankan_adapter, parent, false);
        }
        int number = list.get(position);
        tv.setText(String.valueOf(number));
        // The colour is set on every call so that a recycled red row is reset; for example, with
        // luckNum 7, the numbers 5 and 7 show grey and red.
        tv.setTextColor(number == luckNum ? Color.RED : Color.DKGRAY);
        return tv;
    }
}
