/*
 * Binds each entry of a CheckShoppingCartWrapper's msg list to a row showing its title and its
 * money value followed by "人次". setData swaps in a new wrapper and redraws. Rows reuse their views
 * through a tagged ViewHolder.
 */
package com.drataren.djdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.wrapper.CheckShoppingCartWrapper;

public class AccountAdapter extends BaseAdapter{


    /**
     * Read without null checks by getCount, getItem and getView, so both the wrapper and its msg
     * list must be non-null.
     */
    private CheckShoppingCartWrapper data;

    public void setData(CheckShoppingCartWrapper data) {


        this.data = data;
        notifyDataSetChanged();
    }

    private Context context;

    public AccountAdapter(Context context, CheckShoppingCartWrapper data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.getMsg().size();
    }

    @Override
    public Object getItem(int position) {
        return data.getMsg().get(position);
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

            // Inflating with a null parent drops the layout parameters declared on the row
            // layout's root element.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_account, null);
            viewHolder = new ViewHolder();
            viewHolder.account_name = (TextView) convertView.findViewById(R.id.account_name);
            viewHolder.account_num = (TextView) convertView.findViewById(R.id.account_num);

            // convertViewにタグをつける
            convertView.setTag(viewHolder);

        } else {
            // convertViewにタグがついたViewHolderを送り返す
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.account_name.setText(data.getMsg().get(position).getTitle());
        // The amount is followed by "人次", so a money value of 5 is shown as "5人次".
        viewHolder.account_num.setText(data.getMsg().get(position).getMoney() + "人次");
        return convertView;

    }

    static class ViewHolder {
        TextView account_name;
        TextView account_num;
    }


}
