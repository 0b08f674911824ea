/*
 * Exercises the home tab of MainActivity against the test server. This covers the banner pager and
 * its dots, the hot list, the newly revealed grid and the shortcut buttons, checking which
 * activity each tap starts and with which extras. home() returns only after the hot list has bound
 * its 8 rows, so each test starts from loaded data. One test points the shared MyURL.HostAPI at a
 * proxy that reorders banners and sets it back before asserting. Another makes an issue sell out
 * with a short countdown. The last checks that a thumbnail arriving late for a row's previous item
 * never replaces the one it now shows.
 */
package com.drataren.djdb.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.ActivitiesActivity;
import com.drataren.djdb.activity.BaseWebView;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.activity.RechargeActivity;
import com.drataren.djdb.activity.ShaidanActivity;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.wrapper.MainWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab. */
public class HomeTest extends AppTest {

    private MainActivity home() throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent());
        final ListView hot = (ListView) main.findViewById(R.id.listView_hottoday);
        // Eight bound rows in the hot list is the sign that the home data has arrived and been
        // shown.
        waitFor(() -> hot.getChildCount() == 8);
        return main;
    }

    private String started(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Returns only the class name of the activity the click started, for tests that need no
        // extras.
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void bannersHotListAndShortcuts() throws Exception {
        MainActivity main = home();
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager_adv);
        View dot0 = main.findViewById(R.id.iv_adv_point0), dot1 = main.findViewById(R.id.iv_adv_point1);
        assertEquals(2, banner.getAdapter().getCount());
        // Two banners mean two enabled/visible dots, with the first marked current.
        assertTrue(dot0.isEnabled() && !dot1.isEnabled() && dot1.getVisibility() == View.VISIBLE);
        // The third dot is hidden because only two banners came back.
        assertEquals(View.GONE, main.findViewById(R.id.iv_adv_point2).getVisibility());
        banner.setCurrentItem(1);
        assertTrue(dot1.isEnabled() && !dot0.isEnabled());
        banner.getChildAt(1).performClick();
        // Logged out, a banner tap goes to login instead of its page.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        ListView hot = (ListView) main.findViewById(R.id.listView_hottoday);
        hot.getChildAt(2).findViewById(R.id.percent_gouwuche).performClick();
        // The cart button inside a row adds that row's item directly and bumps the badge to 1.
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        TextView badge = (TextView) main.findViewById(R.id.snum);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        hot.performItemClick(hot.getChildAt(2), 2, 2);
        Intent detail = nextStarted(main);
        assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.url() + "/detail?id=3_1", detail.getStringExtra("detail"));
        // An item on sale opens its detail with numbertype 2; the revealed grid later uses 1.
        assertEquals(2, detail.getIntExtra("numbertype", 0));

        // Recharge also requires login, unlike the show-order, help and category shortcuts below.
        assertEquals(LoginActivity.class.getName(), started(main, R.id.opt_chongzhi));
        main.findViewById(R.id.opt_showorder).performClick();
        Intent it = nextStarted(main);
        assertEquals(ShaidanActivity.class.getName(), it.getComponent().getClassName());
        // The "num" extra of 2 is whatever the home data supplied for the show-order shortcut.
        assertEquals(2, it.getIntExtra("num", 0));
        assertEquals(BaseWebView.class.getName(), started(main, R.id.opt_problem));
        main.findViewById(R.id.opt_class).performClick();
        assertTrue(main.findViewById(R.id.footer_rbtn_products).isSelected());
    }

    @Test
    public void loggedInBannerOpensItsPageAndRechargeOpens() throws Exception {
        logIn("13800000001", 0, true);
        MainActivity main = home();
        // A refresh brings the banners in the other order; the pager keeps its first ones, and a
        // tap opens the banner it shows.
        final AtomicBoolean asked = new AtomicBoolean();
        // Port 0 lets the system choose a free port; the proxy passes every request on to the main
        // server unchanged except for the banner list.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            JSONObject answer = JSON.parseObject(new OkHttpClient().newCall(new Request.Builder()
                    .url(server.url() + ex.getRequestURI()).build()).execute().body().string());
            // Reversing msg.wugui is what brings the banners back in the other order.
            Collections.reverse(answer.getJSONObject("msg").getJSONArray("wugui"));
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The flag is set only after the reordered answer has been written and the exchange
            // closed, so waitFor returns once the app has its reply.
            asked.set(true);
        });
        other.start();
        MyURL.HostAPI = "http://127.0.0.1:" + other.getAddress().getPort();
        pull(main.findViewById(R.id.home_sv), false);
        waitFor(asked::get);
        settle();
        // The host is restored before the proxy stops, so later requests, including the page the
        // banner opens, go to the main server.
        MyURL.HostAPI = server.url();
        other.stop(0);
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager_adv);
        banner.setCurrentItem(1);
        banner.getChildAt(1).performClick();
        Intent page = nextStarted(main);
        assertEquals(ActivitiesActivity.class.getName(), page.getComponent().getClassName());
        // The url is the one from the first load's order, showing the pager still holds the
        // banners it built first.
        assertEquals(server.url() + "/show_help", page.getStringExtra("url"));
        assertEquals(RechargeActivity.class.getName(), started(main, R.id.opt_chongzhi));
    }

    @Test
    public void countdownEndReloadsTheHomeWithTheWinner() throws Exception {
        String cookie = logIn("13800000002", 5, true);
        // A 3 s countdown after sell-out keeps the cell counting long enough to rebind it once
        // before the winner is known.
        server.setCountdownSeconds(3);
        MainActivity main = home();
        final GridView grid = (GridView) main.findViewById(R.id.gridView_newreveal);
        // Nothing has been revealed yet, so the grid starts empty.
        assertEquals(0, grid.getChildCount());
        // Buying 5 units of issue 3 sells it out and starts its countdown; soldOut marks when.
        buy(cookie, "3", 5);
        long soldOut = System.currentTimeMillis();
        pull(main.findViewById(R.id.home_sv), false);
        waitFor(() -> grid.getChildCount() == 1);
        final TextView winner = (TextView) grid.getChildAt(0).findViewById(R.id.home_huode);
        WebView countdown = (WebView) grid.getChildAt(0).findViewById(R.id.webView);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.GONE, winner.getVisibility());
        assertEquals("file:///android_asset/countdown.html", shadowOf(countdown).getLastLoadedUrl());
        // onPageFinished is called by hand because the shadow WebView loads nothing. It is what
        // makes the cell send its countdown call.
        shadowOf(countdown).getWebViewClient().onPageFinished(countdown, "file:///android_asset/countdown.html");
        // The seconds left can be 1 to 3, depending on how long passed since the sell-out before
        // the page finished.
        assertTrue(shadowOf(countdown).getLastLoadedUrl().matches("javascript:countdown\\('[123]', '0.04'\\)"));
        // Bound again a second later, as a scrolled grid binds its cells, the cell counts on from
        // the seconds left.
        int secs = seconds(shadowOf(countdown).getLastLoadedUrl());
        Thread.sleep(1100);
        // Passing the existing child as convertView rebinds that cell in place, as scrolling
        // would.
        grid.getAdapter().getView(0, grid.getChildAt(0), grid);
        shadowOf(countdown).getWebViewClient().onPageFinished(countdown, "file:///android_asset/countdown.html");
        assertTrue(seconds(shadowOf(countdown).getLastLoadedUrl()) < secs);
        // The wait runs until 3 s plus 100 ms after the sell-out, so the server's countdown has
        // surely ended. Math.max keeps the argument from going negative, which Thread.sleep
        // rejects.
        Thread.sleep(Math.max(0, soldOut + 3100 - System.currentTimeMillis()));
        assertTrue(shadowOf(countdown).getWebViewClient().shouldOverrideUrlLoading(countdown, "objc://finishCountDown"));
        waitFor(() -> winner.getVisibility() == View.VISIBLE);
        // The winner's phone number is shown with its middle four digits replaced by stars.
        assertEquals("恭喜138****0002获得", winner.getText().toString());
        assertEquals(View.GONE, countdown.getVisibility());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = nextStarted(main);
        assertEquals(server.url() + "/detail?id=3_1", detail.getStringExtra("detail"));
        // Once revealed, the same issue opens its detail with numbertype 1 instead of 2.
        assertEquals(1, detail.getIntExtra("numbertype", 0));
    }

    private static int seconds(String countdownCall) {
        // Takes the first quoted number of the countdown call: "javascript:countdown('2', '0.04')"
        // gives 2. The assert fails the test if no such call was loaded.
        Matcher m = Pattern.compile("countdown\\('(\\d+)'").matcher(countdownCall);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void aLateThumbnailStaysOutOfAReusedRow() throws Exception {
        // A zero countdown makes both sold-out issues appear in the revealed grid straight away,
        // so it has two cells to reuse.
        server.setCountdownSeconds(0);
        String cookie = logIn("13800000003", 10, false);
        buy(cookie, "3", 5);
        buy(cookie, "7", 5);
        MainActivity main = home();
        final GridView grid = (GridView) main.findViewById(R.id.gridView_newreveal);
        waitFor(() -> grid.getChildCount() == 2);
        ListView hot = (ListView) main.findViewById(R.id.listView_hottoday);
        Adapter a = hot.getAdapter();
        // The same check runs on the hot list and then on the grid, each with its own item type
        // and image view.
        reusedRowKeepsItsThumb(a, hot, 0, ((MainWrapper.MsgBean.DaxiangBean) a.getItem(0)).getThumb(),
                1, ((MainWrapper.MsgBean.DaxiangBean) a.getItem(1)).getThumb(), R.id.hot_img);
        a = grid.getAdapter();
        reusedRowKeepsItsThumb(a, grid, 0, ((MainWrapper.MsgBean.HouziBean) a.getItem(0)).getThumb(),
                1, ((MainWrapper.MsgBean.HouziBean) a.getItem(1)).getThumb(), R.id.home_img);
    }

    /**
     * Reuses a row for item b, whose thumbnail is cached, while the thumbnail of item a is still
     * loading for it, as a scrolled list does: first a new row of a (its thumbnail loaded apart from
     * the row), then a row of b bound to a (loaded into the row). Once a's has come, the row still
     * shows b's.
     */
    static void reusedRowKeepsItsThumb(Adapter adapter, ViewGroup parent, int a, String thumbA, int b, String thumbB,
                                       int image) throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Order 0 makes a new row for a and then rebinds it to b. Order 1 makes a row for b, binds
        // it to a and back to b.
        for (int order = 0; order < 2; order++) {
            // Clearing memory and removing a's thumbnail from ACache forces a's image to load
            // slowly. Putting a 2×2 bitmap for b makes b's show at once.
            ImageLoader.getInstance().clearMemoryCache();
            cache.remove(thumbA);
            cache.put(thumbB, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 6000);
            View row = adapter.getView(order == 0 ? a : b, null, parent);
            if (order == 1) {
                adapter.getView(a, row, parent);
            }
            adapter.getView(b, row, parent);
            ImageView iv = (ImageView) row.findViewById(image);
            // The drawable b's binding put into the view; it must survive a's load finishing.
            Drawable shown = iv.getDrawable();
            long end = System.currentTimeMillis() + 10000, more = 0;
            while (more == 0 || System.currentTimeMillis() < more) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
                // The first case waits for a's thumbnail to land in ACache. The second waits until
                // ImageLoader has nothing loading for the view. Either way the loop then runs 300
                // ms more so a late delivery has time to show.
                if (more == 0 && (order == 0 ? cache.getAsBitmap(thumbA) != null
                        : ImageLoader.getInstance().getLoadingUriForView(iv) == null)) {
                    more = System.currentTimeMillis() + 300;
                }
                // Ten seconds overall is the limit before the test fails as a timeout.
                assertTrue("thumbnail not loaded in time", System.currentTimeMillis() < end);
            }
            assertSame(shown, iv.getDrawable());
        }
    }
}
