/*
 * Shows a checkout screen for the cached cart. onCreate reads the CartWrapper cached under "cart",
 * turns its goods into the goods string and calls check_cart, which posts that string and fills
 * the list, the total and the balance from the reply. Tapping pay sends the same string to the pay
 * endpoint. On code "0" the cached cart is emptied and the new balance is cached before the screen
 * closes. Both requests carry the saved cookie and 10-second read, connect and write timeouts, and
 * every other click closes the screen.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.adapter.AccountAdapter;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.CartWrapper;
import com.drataren.djdb.wrapper.CheckShoppingCartWrapper;
import com.drataren.djdb.wrapper.StringWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 结算：核对购物车，用账户余额支付
 */
public class AccountActivity extends Activity implements View.OnClickListener {
    private TextView header_tv_title, header_stitle;
    private ListView account_lv;
    private TextView account_price, account_jinbi;
    private Button products_pay;
    /**
     * Kept so that post_pay can clear this same object and cache it again after a successful
     * payment.
     */
    private CartWrapper cart;
    /** 购物车里的商品（sid、issue、quantity）的 JSON 文本 */
    private String goods;
    /**
     * Raw body of the cart-check reply. It stays null until a body has been read, so onError shows
     * a toast only when the server actually answered.
     */
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account);
        header_tv_title = (TextView) findViewById(R.id.header_tv_title);
        header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
        account_lv = (ListView) findViewById(R.id.account_lv);
        account_price = (TextView) findViewById(R.id.account_price);
        account_jinbi = (TextView) findViewById(R.id.account_jinbi);
        products_pay = (Button) findViewById(R.id.products_pay);
        header_tv_title.setText("结算");
        findViewById(R.id.header_img).setVisibility(View.GONE);
        header_stitle.setOnClickListener(this);
        findViewById(R.id.header_iv_back).setOnClickListener(this);
        products_pay.setOnClickListener(this);

        // The goods string is built once here and sent unchanged by both check_cart and post_pay,
        // so the pay request carries exactly the goods that were checked.
        cart = (CartWrapper) ACache.get(this).getAsObject("cart");
        goods = JSON.toJSONString(cart.getGoods());
        check_cart();
    }

    private void check_cart() {
        OkHttpUtils.post().url(MyURL.getURL(MyURL.CHECK_SHOPPING_CART, getApplicationContext()))
                .addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
                .addParams("goods", goods)
                .build().readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
                .execute(new Callback<CheckShoppingCartWrapper>() {
                    @Override
                    public CheckShoppingCartWrapper parseNetworkResponse(Response response) throws Exception {
                        json = response.body().string();
                        return JSON.parseObject(json, CheckShoppingCartWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // 期数已结束或剩余人次不足时，显示服务器的说明并回到购物车
                        if (json != null) {
                            // Reuses the raw body kept by parseNetworkResponse and reads only its
                            // msg field.
                            StringWrapper s = JSON.parseObject(json, StringWrapper.class);
                            Toast.makeText(getApplicationContext(), s.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Closes on every error, with or without a message, so checkout never
                        // stays open without a checked cart.
                        finish();
                    }

                    @Override
                    public void onResponse(CheckShoppingCartWrapper response) {
                        // The adapter receives the whole reply; the two labels below take the
                        // total and the balance from the same object.
                        account_lv.setAdapter(new AccountAdapter(AccountActivity.this, response));
                        account_price.setText("合计：" + response.getTotal() + "元");
                        account_jinbi.setText("余额：" + response.getBalance() + "元");
                    }
                });
    }

    private void post_pay() {
        OkHttpUtils.post().url(MyURL.getURL(MyURL.PAY, getApplicationContext()))
                .addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
                .addParams("goods", goods)
                .build().readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
                .execute(new Callback<StringWrapper>() {
                    // Raw pay reply, kept per request so that onResponse can read the balance
                    // field from the same body.
                    String body;

                    @Override
                    public StringWrapper parseNetworkResponse(Response response) throws Exception {
                        body = response.body().string();
                        return JSON.parseObject(body, StringWrapper.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(StringWrapper response) {
                        Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        // Any code other than "0" leaves the cart and the screen as they are; the
                        // message toast above is the only feedback.
                        if ("0".equals(response.getCode())) {
                            // 已买下：清空购物车，记下新的余额
                            ACache aCache = ACache.get(getApplicationContext());
                            // Clearing the goods list and caching the same object again leaves a
                            // "cart" entry that is present but empty, which CarFragment counts as
                            // zero items.
                            cart.getGoods().clear();
                            aCache.put("cart", cart);
                            // The new balance comes from a second parse of the raw body's
                            // "balance" key, not from StringWrapper.
                            aCache.put("balance", JSON.parseObject(body).getString("balance"));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the pay button has its own case; the header subtitle and the back arrow both fall
        // through to finish.
        switch (v.getId()) {
            case R.id.products_pay:
                post_pay();
                break;
            default:
                finish();
                break;
        }
    }
}
