/*
 * Lists recharge records, with each row showing the amount as "充值…元" and the creation time exactly
 * as the bean gives it. setData swaps the list and refreshes the view, and rows are recycled
 * through a ViewHolder stored as the view tag.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.wrapper.ShowMoneyWrapper.MsgBean.MoneyRecBean;

import java.util.List;

/**
 * 充值记录列表：金额和时间
 */
public class RechargerecordsAdapter extends BaseAdapter {
    private Context context;
    private List<MoneyRecBean> list;

    public RechargerecordsAdapter(Context context, List<MoneyRecBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list outright; a null list shows nothing, because getCount treats it as empty.
     */
    public void setData(List<MoneyRecBean> list) {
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
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_rechargerecords_adapter, parent, false);
            holder = new ViewHolder();
            holder.records_adapter_money = (TextView) convertView.findViewById(R.id.records_adapter_money);
            holder.records_adapter_time = (TextView) convertView.findViewById(R.id.records_adapter_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MoneyRecBean bean = list.get(position);
        // The amount is inserted as returned, so money 50 shows "充值50元", with no formatting or
        // rounding applied.
        holder.records_adapter_money.setText("充值" + bean.getMoney() + "元");
        // Shown as the raw string from the record, with no date parsing.
        holder.records_adapter_time.setText(bean.getCreate_time());
        return convertView;
    }

    static class ViewHolder {
        TextView records_adapter_money;
        TextView records_adapter_time;
    }
}
