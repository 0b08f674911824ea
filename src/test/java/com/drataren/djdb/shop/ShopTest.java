package com.drataren.djdb.shop;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.AppTest;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;

import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/** Shared steps of the shopping tests: an account set up through the server's routes, and pulls. */
abstract class ShopTest extends AppTest {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private String cookie = "";

    /** Registers the phone through the server's routes and caches the login as LoginActivity does. */
    protected void logIn(String phone) throws Exception {
        post("/code", "username", phone).close();
        post("/register", "username", phone, "auth_code", server.lastCode(phone)).close();
        String sign = Base64.getEncoder().encodeToString(MyUtils.getMD5("SIGN_SALT_PLACEHOLDER" + phone + "pw").getBytes());
        Response r = post("/register2", "username", phone, "password", "pw", "sign", sign);
        List<String> c = r.headers("Set-Cookie");
        LoginWrapper login = JSON.parseObject(r.body().string(), LoginWrapper.class);
        login.getMsg().setRemember_token(c.get(0).split("[=;]")[1]);
        login.getMsg().setSession(c.get(1).split("[=;]")[1]);
        ACache.get(RuntimeEnvironment.getApplication()).put("login", login);
        cookie = MyUtils.getCookie(RuntimeEnvironment.getApplication());
    }

    /** Balance by a paid recharge (the test's own call sets billing paid), then buys chances. */
    protected void buy(int money, String... sidAndQuantity) throws Exception {
        server.setBillingPaid(true);
        check(post("/recharge", "money", "" + money, "paytype", "wx"));
        for (int i = 0; i < sidAndQuantity.length; i += 2) {
            check(post("/pay", "goods", "[{\"sid\":\"" + sidAndQuantity[i] + "\",\"issue\":0,\"quantity\":"
                    + sidAndQuantity[i + 1] + "}]"));
        }
    }

    private static void check(Response r) throws Exception {
        assertEquals("0", JSON.parseObject(r.body().string()).getString("code"));
    }

    private Response post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        return HTTP.newCall(new Request.Builder().url(server.url() + path).header("Cookie", cookie)
                .post(form.build()).build()).execute();
    }

    /** The page at the url, fetched with the headers the WebView was given. */
    protected static String page(String url, Map<String, String> headers) throws Exception {
        return HTTP.newCall(new Request.Builder().url(url).headers(Headers.of(headers)).build()).execute().body().string();
    }

    /** A finger drag down (a pull to refresh) or up (a pull to load more) over the view. */
    protected static void pull(View v, boolean up) {
        long t = SystemClock.uptimeMillis();
        float y = 300, dy = up ? -300 : 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }
}
