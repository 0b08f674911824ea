/*
 * Binds the goods in a CartWrapper to list rows, showing each item's total, remaining count,
 * quantity, thumbnail and title. Each row has plus, minus and delete buttons. Each change first
 * goes to MyUtils.updateCart with the ACache store, the goods object and a delta: 1 for plus, -1
 * for minus, 0 for delete. The CarFragment is then told through onCallBack with a Chinese action
 * label. setData supplies the rows, and setListener must be called before any button is pressed.
 */
package com.drataren.djdb.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.fragment.CarFragment;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.CartWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 购物车fragment的适配器
 */
public class ShopingAdapter extends BaseAdapter {
    Context context;
    /**
     * One holder field is reused by every getView call, so after binding it points at the most
     * recently bound row, not at any fixed row.
     */
    ViewHolder holder = null;

    /** 这个集合是需要显示的数据 */
    private CartWrapper data;
    /**
     * Each button handler calls this without a null check, so it has to be set through setListener
     * before the user can press a button.
     */
    private CarFragment listener;
    private int count;
    private int count1;

    public ShopingAdapter(Context context) {
        this.context = context;
    }

    public void setData(CartWrapper data) {
        this.data = data;
        //刷新列表
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Until setData passes non-null data the list has zero rows, so getView and getItem are
        // never asked to read a null wrapper.
        return data == null ? 0 : data.getGoods().size();
    }

    @Override
    public Object getItem(int position) {
        return data.getGoods().get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //拿到每个条目的数据
        final CartWrapper.Goods goods = data.getGoods().get(position);

        // A fresh row view is inflated only when there is no recycled one; a recycled view brings
        // its ViewHolder back through the tag set below.
        if (convertView == null) {
            //把布局转成view
            convertView = View.inflate(context, R.layout.activity_shopcar_adapter, null);
            holder = new ViewHolder();
            //找控件
            holder.shopadapter_btn_jia = (Button) convertView.findViewById(R.id.shopadapter_btn_jia);
            holder.shopadapter_btn_jian = (Button) convertView.findViewById(R.id.shopadapter_btn_jian);

            holder.shopadapter_delete = (Button) convertView.findViewById(R.id.shopadapter_delete);
            holder.shopadapter_img = (ImageView) convertView.findViewById(R.id.shopadapter_img);
            holder.shopadapter_tv_all = (TextView) convertView.findViewById(R.id.shopadapter_tv_all);
            holder.shopadapter_tv_shengyu = (TextView) convertView.findViewById(R.id.shopadapter_tv_shengyu);
            holder.shopadapter_tv_count = (TextView) convertView.findViewById(R.id.shopadapter_tv_count);
            holder.shopadapter_tv_name = (TextView) convertView.findViewById(R.id.shopadapter_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //数据的绑定
        holder.shopadapter_tv_all.setText("" + data.getGoods().get(position).getTotal());
        holder.shopadapter_tv_shengyu.setText("" + data.getGoods().get(position).getRemaining());
        holder.shopadapter_tv_count.setText(String.valueOf(data.getGoods().get(position).getQuantity()));
        ImageLoader.getInstance().displayImage(goods.getThumb(), holder.shopadapter_img);
        holder.shopadapter_tv_name.setText(goods.getTitle());

        //删除事件
        holder.shopadapter_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("删除");
                builder.setMessage("亲，真的要删除宝贝吗？");
                // The cache is updated with delta 0 while the goods object is still at this
                // position; only then is it removed from the list and the list redrawn.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //更新缓存
                        MyUtils.updateCart(ACache.get(context),
                                data.getGoods().get(position),
                                0);

                        //移除集合
                        data.getGoods().remove(position);
                        //更新LV的显示
                        listener.onCallBack("删除");
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });

        // The row's own count TextView rides on the button tag, because the shared holder field
        // may point at another row by the time of the click.
        holder.shopadapter_btn_jia.setTag(holder.shopadapter_tv_count);
        holder.shopadapter_btn_jia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv_count = (TextView) v.getTag();
                String str = tv_count.getText().toString();
                // The new count comes from the text on screen; for example "3" becomes 4, is shown
                // as "4", and the cache gets a delta of 1.
                int num = Integer.valueOf(str);
                num = num + 1;//如果想得到库存  判断是否大于库存
                tv_count.setText(String.valueOf(num));

                //更新缓存存入购物车
                MyUtils.updateCart(ACache.get(context),
                        data.getGoods().get(position),
                        1);
                listener.onCallBack("增加");
            }
        });

        holder.shopadapter_btn_jian.setTag(holder.shopadapter_tv_count);
        holder.shopadapter_btn_jian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv_count = (TextView) v.getTag();
                String str = tv_count.getText().toString();
                int num = Integer.valueOf(str);
                num = num - 1;
                // The count never drops below 1: from "1", num becomes 0, so neither the text nor
                // the cache changes. Deleting is the only way to remove an item.
                if (num > 0) {
                    tv_count.setText(String.valueOf(num));

                    //更新缓存存入购物车
                    MyUtils.updateCart(ACache.get(context),
                            data.getGoods().get(position),
                            -1);
                    listener.onCallBack("减少");
                }
            }
        });

        return convertView;
    }

    /**
     * Keeps the views found once per inflated row, so later binds skip findViewById.
     */
    static class ViewHolder {
        Button shopadapter_btn_jia;//加
        Button shopadapter_btn_jian;//减
        Button shopadapter_delete;//删除
        ImageView shopadapter_img;//图片
        TextView shopadapter_tv_all;//总计
        TextView shopadapter_tv_shengyu;//剩余
        TextView shopadapter_tv_count;//数量
        TextView shopadapter_tv_name;//名称
    }

    public void setListener(CarFragment listener) {
        this.listener = listener;
    }

}
