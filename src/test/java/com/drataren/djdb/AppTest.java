/*
 * Base class every app test extends: before each test it starts BackendServer and points
 * MyURL.HostAPI at it, and it stops the server after. Its helpers run the main looper alongside
 * real time so answers from worker threads reach the screens, start activities, and post forms
 * straight to the server. logIn builds a user through the server's own routes and can also cache
 * that login in ACache as the app would. post() records the Set-Cookie headers of each answer, so
 * logIn reads cookies right after its second post, before anything posts again.
 */
package com.drataren.djdb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.wrapper.LoginWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Base of the app's tests: the backend replacement runs on a free port and the app points at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    /**
     * One client shared by all tests; post() calls it synchronously from the test thread.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    protected BackendServer server;
    /** The Set-Cookie headers of the last answer to post(). */
    private List<String> cookies;

    @Before
    public void startServer() {
        // A port of 0 lets the server pick a free one, read back through url().
        server = BackendServer.start(0);
        // Must be set before any activity starts, so the screens' requests reach this server.
        MyURL.HostAPI = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds; HTTP
     * answers arrive from worker threads.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 second deadline in wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round advances the looper clock 20 ms and runs what is due, then sleeps 20 ms
            // of real time below, so delayed posts and answers arriving from other threads both
            // get their turn.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a success in the last round still counts; past the
            // deadline the test fails.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, long enough for the requests in flight to be answered. */
    protected void settle() throws Exception {
        // The condition ignores app state, so settle always waits the full 800 ms of wall time,
        // which is at most 40 rounds since each round sleeps 20 ms.
        final long end = System.currentTimeMillis() + 800;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * setup() creates, starts, resumes and makes the activity visible, so the returned screen is
     * already shown and its first requests may be in flight.
     */
    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next activity the given screen started, or null. */
    protected Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // following one or null.
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Posts the form (names and values) to the server with the cookie; the answer's body. */
    protected String post(String cookie, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form holds name, value pairs and must have an even length; an odd one fails on the last
        // name's missing value.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // The Cookie header is sent even when cookie is empty, as logIn's first two posts do; the
        // try closes the response.
        try (Response r = HTTP.newCall(new Request.Builder().url(server.url() + path).header("Cookie", cookie)
                .post(body.build()).build()).execute()) {
            // Overwritten on every post, so logIn must read it before posting again.
            cookies = r.headers("Set-Cookie");
            // The body is read while the response is still open.
            return r.body().string();
        }
    }

    /**
     * A new user signed in through the server's routes (WeChat sign-in bound to the phone), onApp also
     * cached on the app as LoginActivity caches a login, with money yuan from a paid recharge. Its cookie.
     */
    protected String logIn(String phone, int money, boolean onApp) throws Exception {
        // Has the server issue a code for the phone, which server.lastCode reads back on the next
        // line.
        post("", "/code", "username", phone);
        // The phone also serves as the openid, so each phone gives a distinct WeChat identity.
        String body = post("", "/register_oauth", "phone", phone, "auth_code", server.lastCode(phone), "openid", phone);
        // Takes the text between the first = and ; of the first two Set-Cookie headers, so
        // remember_token=abc; Path=/ gives abc; this needs remember_token first and session
        // second.
        String token = cookies.get(0).split("[=;]")[1], session = cookies.get(1).split("[=;]")[1];
        if (onApp) {
            // The register answer is parsed into the app's LoginWrapper and given the cookie
            // values, so the app holds the same session as the test.
            LoginWrapper login = JSON.parseObject(body, LoginWrapper.class);
            login.getMsg().setRemember_token(token);
            login.getMsg().setSession(session);
            // Written under the login and balance keys as LoginActivity caches them; balance goes
            // in as a string.
            ACache cache = ACache.get(RuntimeEnvironment.getApplication());
            cache.put("login", login);
            cache.put("balance", login.getMsg().getBalance() + "");
        }
        // The two values joined into one Cookie header, used by every later post as this user.
        String cookie = "remember_token=" + token + ";session=" + session;
        // Zero or negative money skips the recharge, leaving the balance from registration.
        if (money > 0) {
            recharge(cookie, money);
        }
        return cookie;
    }

    /** A recharge of money yuan, paid: the test's own call sets billing paid for it, then unpaid again. */
    protected void recharge(String cookie, int money) throws Exception {
        // Billing is marked paid only for this call and unpaid again after it, so other requests
        // in the test see unpaid billing.
        server.setBillingPaid(true);
        // money goes as decimal text with paytype wx, and the answer's msg must be 充值成功.
        assertEquals("充值成功", JSON.parseObject(post(cookie, "/recharge", "money", "" + money, "paytype", "wx")).getString("msg"));
        server.setBillingPaid(false);
    }

    /** Buys quantity chances of the product's current issue from the user's balance. */
    protected void buy(String cookie, String product, int quantity) throws Exception {
        // A one-item JSON array, so product 3 and quantity 2 give
        // [{"sid":"3","issue":0,"quantity":2}]; issue is always 0 here.
        String goods = "[{\"sid\":\"" + product + "\",\"issue\":0,\"quantity\":" + quantity + "}]";
        assertEquals("支付成功", JSON.parseObject(post(cookie, "/pay", "goods", goods)).getString("msg"));
    }

    /** A finger drag over the view, up (a pull to load more) or down (a pull to refresh). */
    protected static void pull(View v, boolean up) {
        long t = SystemClock.uptimeMillis();
        // Up drags from y 600 to y 100, down from 100 to 600, both at x 100, a travel of 500
        // pixels.
        float from = up ? 600 : 100, to = up ? 100 : 600;
        // Down, one move and up go straight to the view, 50 ms apart, with no moves in between.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** The number of rows of a list or grid, its header rows left out. */
    protected static int count(AdapterView<?> list) {
        // A ListView with one header and 10 items has getCount 11 and gives 10; any other
        // AdapterView keeps its getCount.
        return list.getCount() - (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String text(View v) {
        // The view must be a TextView and found; a null or other view throws.
        return ((TextView) v).getText().toString();
    }
}
