/*
 * Shows the shopping cart kept in ACache under "cart". onResume reloads it every time the page
 * comes back and fills in the list, the item count and the total, or shows the empty view instead.
 * ShopingAdapter reports edits through onCallBack, which reloads the cart the same way and asks
 * the hosting MainActivity to update its cart count. The footer button opens login when no cookie
 * is saved and opens checkout otherwise, and checkout reads the same cache key.
 */
package com.drataren.djdb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.AccountActivity;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.adapter.ShopingAdapter;
import com.drataren.djdb.impl.CallBackListener;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.CartWrapper;

/**
 * 购物车
 */
public class CarFragment extends Fragment implements CallBackListener, View.OnClickListener {
    private ListView shopcar_lv;
    private View no_goods, footer;
    private TextView shopcar_tv_num, shopcar_tv_money;
    private Button shopcar_count;
    private ShopingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopcar, container, false);
        ((TextView) view.findViewById(R.id.header_tv_title)).setText("购物车");
        view.findViewById(R.id.header_iv_back).setVisibility(View.GONE);
        view.findViewById(R.id.header_tv_stitle).setVisibility(View.GONE);
        view.findViewById(R.id.header_img).setVisibility(View.GONE);
        shopcar_lv = (ListView) view.findViewById(R.id.shopcar_lv);
        no_goods = view.findViewById(R.id.no_goods);
        footer = view.findViewById(R.id.footer);
        shopcar_tv_num = (TextView) view.findViewById(R.id.shopcar_tv_num);
        shopcar_tv_money = (TextView) view.findViewById(R.id.shopcar_tv_money);
        shopcar_count = (Button) view.findViewById(R.id.shopcar_count);
        // The adapter is created once with no data; initCart supplies the cart on every resume and
        // after every edit.
        adapter = new ShopingAdapter(getActivity());
        // Registering this fragment lets the adapter's increase, decrease and delete actions
        // trigger onCallBack.
        adapter.setListener(this);
        shopcar_lv.setAdapter(adapter);
        shopcar_count.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 其他页面可能改了缓存的购物车
        initCart();
    }

    /** 从缓存读购物车，显示列表、件数和合计（每人次一元），空时显示空购物车 */
    private void initCart() {
        CartWrapper cart = (CartWrapper) ACache.get(getActivity()).getAsObject("cart");
        // A missing cart counts as zero items, so the loop below is skipped, the empty view is
        // shown and the total reads 0.
        int count = cart == null ? 0 : cart.getGoods().size();
        int money = 0;
        // The total adds up quantities, not entries; for example, two goods with quantities 3 and
        // 5 give "共2件商品" and "合计：8元".
        for (int i = 0; i < count; i++) {
            money += cart.getGoods().get(i).getQuantity();
        }
        no_goods.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        shopcar_lv.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        footer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        shopcar_tv_num.setText("共" + count + "件商品");
        shopcar_tv_money.setText("合计：" + money + "元");
        // The cart is passed even when it is null, so the adapter always mirrors what is in the
        // cache.
        adapter.setData(cart);
    }

    /** ShopingAdapter 改了缓存（增加、减少、删除）后回调 */
    @Override
    public void onCallBack(String name) {
        // Reloading from the cache picks up whatever the adapter has just written there.
        initCart();
        ((MainActivity) getActivity()).initCarnumber();
    }

    @Override
    public void onClick(View v) {
        // Only shopcar_count is registered with this listener, so any click here is the checkout
        // button; an empty cookie sends the user to login first.
        if (MyUtils.getCookie(getActivity()).isEmpty()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            startActivity(new Intent(getActivity(), AccountActivity.class));
        }
    }
}
