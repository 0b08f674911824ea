package com.drataren.djdb.buying;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Shop tests: users made, topped up and buying through the server's own routes, and screen helpers. */
public abstract class ShopTest extends AppTest {
    private final OkHttpClient http = new OkHttpClient();

    private Response post(String cookie, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        return http.newCall(new Request.Builder().url(server.url() + path).header("Cookie", cookie)
                .post(body.build()).build()).execute();
    }

    /**
     * A new user (phone registration through WeChat binding) topped up by a paid recharge of money
     * yuan; onApp also logs it in on the app as LoginActivity does. Its cookie.
     */
    protected String user(String phone, int money, boolean onApp) throws Exception {
        post("", "/code", "username", phone).close();
        Response r = post("", "/register_oauth", "phone", phone, "auth_code", server.lastCode(phone), "openid", phone);
        List<String> c = r.headers("Set-Cookie");
        String cookie = c.get(0).split(";")[0] + ";" + c.get(1).split(";")[0];
        if (onApp) {
            LoginWrapper w = JSON.parseObject(r.body().string(), LoginWrapper.class);
            w.getMsg().setRemember_token(c.get(0).split("[=;]")[1]);
            w.getMsg().setSession(c.get(1).split("[=;]")[1]);
            ACache cache = ACache.get(RuntimeEnvironment.getApplication());
            cache.put("login", w);
            cache.put("balance", w.getMsg().getBalance());
        }
        r.close();
        if (money > 0) {
            server.setBillingPaid(true);
            post(cookie, "/recharge", "money", "" + money, "paytype", "alipay").close();
            server.setBillingPaid(false);
        }
        return cookie;
    }

    /** Buys quantity chances of the product's current issue from the user's balance. */
    protected void buy(String cookie, String product, int quantity) throws Exception {
        post(cookie, "/pay", "goods", "[{\"sid\":\"" + product + "\",\"issue\":0,\"quantity\":" + quantity + "}]").close();
    }

    protected Intent detail(String id, int numbertype) {
        Intent in = new Intent();
        in.putExtra("detail", server.url() + "/detail?id=" + id);
        in.putExtra("id", id);
        in.putExtra("numbertype", numbertype);
        in.putExtra("headtitle", "最新揭晓");
        return in;
    }

    /** Adds the product's current issue to the cart from its detail screen, tapping 加入购物车 times times. */
    protected void addToCart(String product, int times) throws Exception {
        final ProductsDetailActivity d = start(ProductsDetailActivity.class, detail(product, 2));
        waitFor(() -> text(d, R.id.pdetails_name).length() > 0);
        for (int i = 0; i < times; i++) {
            d.findViewById(R.id.products_jianru).performClick();
        }
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The number of rows of a list or grid, its header rows left out. */
    protected static int count(AdapterView<?> list) {
        return list.getCount() - (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
    }

    /** The row views of a list or grid, each made by its adapter, its header rows left out. */
    protected static List<View> rows(AdapterView<?> list) {
        List<View> rows = new ArrayList<>();
        for (int i = list.getCount() - count(list); i < list.getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The numbers the latest popup shows, the lucky one (red) marked with a "*". */
    protected static List<String> popupNumbers(Activity a) {
        PopupWindow p = Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        List<String> numbers = new ArrayList<>();
        for (View v : p == null ? new ArrayList<View>() : rows((GridView) p.getContentView().findViewById(R.id.dialog_gv))) {
            numbers.add(text(v) + (((TextView) v).getCurrentTextColor() == 0xffff0000 ? "*" : ""));
        }
        return numbers;
    }

    /** Scrolls the list to its end and drags a finger up it: the pull-up that loads the next page. */
    protected void pullUp(PullToRefreshListView v) throws Exception {
        v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    protected static void click(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }
}
