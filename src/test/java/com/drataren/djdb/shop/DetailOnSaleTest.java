/*
 * Drives ProductsDetailActivity for an issue still on sale against the test server. Purchases are
 * made beforehand through buy, so the photos, sold count, remaining count, progress bar and
 * purchase records have known values. Purchase records load a page at a time: a pull-up asks for
 * the next page and a pull-down reloads the issue. The first test also adds to the cart and buys
 * now, then hands the resulting intent to a MainActivity. The second buys the issue out while the
 * screen is open and follows the countdown into the revealed state.
 */
package com.drataren.djdb.shop;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.wrapper.CartWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail of an issue on sale (numbertype 2). */
public class DetailOnSaleTest extends AppTest {

    @Test
    public void photosProgressRecordsPagingAddToCartAndBuyNow() throws Exception {
        String cookie = logIn("13800000006", 11, true);
        for (int i = 0; i < 11; i++) {
            // Eleven separate purchases of one unit each give eleven purchase records, one more
            // than the list's first page shows.
            buy(cookie, "6", 1);
        }
        Intent in = new Intent().putExtra("detail", server.url() + "/detail?id=6_1").putExtra("numbertype", 2)
                .putExtra("headtitle", "全部商品");
        final ProductsDetailActivity detail = start(ProductsDetailActivity.class, in);
        final ListView records = (ListView) detail.findViewById(R.id.prize_lv);
        // Waiting for exactly 10 rows confirms the first page has arrived, with the eleventh
        // record left for a later pull-up.
        waitFor(() -> records.getAdapter().getCount() == 10);

        ViewPager photos = (ViewPager) detail.findViewById(R.id.viewpager_adv);
        assertEquals(2, photos.getAdapter().getCount());
        photos.setCurrentItem(1);
        assertTrue(detail.findViewById(R.id.adv_iv_point2).isEnabled() && !detail.findViewById(R.id.adv_iv_point1).isEnabled());
        assertEquals("空气净化器", text(detail, R.id.pdetails_name));
        assertEquals("100", text(detail, R.id.pdetails_num));
        // Remaining is total minus sold: 100 − 11 = 89.
        assertEquals("89", text(detail, R.id.pdetails_remain));
        ProgressBar progress = (ProgressBar) detail.findViewById(R.id.pdetails_pb);
        // Progress counts units sold against the total, so 11 of a maximum of 100.
        assertEquals(11, progress.getProgress());
        assertEquals(100, progress.getMax());

        PullToRefreshScrollView sv = (PullToRefreshScrollView) detail.findViewById(R.id.sv);
        // The scroll view is brought to its bottom first so that pull(sv, true) acts as the
        // pull-up that loads more records. The count rising from 10 to 11 shows this.
        sv.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
        settle();
        // A pull-up that fails, the server out of reach, leaves the next one to ask for that page.
        MyURL.HostAPI = "http://127.0.0.1:1";
        // Port 1 on the loopback address refuses the connection, so this request fails.
        pull(sv, true);
        settle();
        // MyURL.HostAPI is static and shared by every test. It must point back at the server
        // before the retry and before any later request.
        MyURL.HostAPI = server.url();
        pull(sv, true);
        waitFor(() -> records.getAdapter().getCount() == 11);

        detail.findViewById(R.id.products_jianru).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(detail, R.id.gouwuchenum));
        detail.findViewById(R.id.products_goumai).performClick();
        Intent buy = nextStarted(detail);
        assertEquals(MainActivity.class.getName(), buy.getComponent().getClassName());
        CartWrapper cart = (CartWrapper) ACache.get(detail).getAsObject("cart");
        // Quantity 2 means buy-now added to the same cart entry the add-to-cart button made,
        // rather than opening a second one.
        assertEquals(2, cart.getGoods().get(0).getQuantity());
        assertEquals("6_1", cart.getGoods().get(0).getSid());

        // A separate, fully set-up MainActivity receives the buy intent through newIntent, as a
        // running main screen would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main.newIntent(buy);
        settle();
        assertTrue(main.get().findViewById(R.id.footer_rbtn_shopcar).isSelected());
    }

    @Test
    public void sellingOutCountsDownThenReloadsThisIssueAndItsRecords() throws Exception {
        String cookie = logIn("13800000007", 30, true);
        for (int i = 0; i < 11; i++) {
            buy(cookie, "5", 1);
        }
        final ProductsDetailActivity detail = start(ProductsDetailActivity.class,
                new Intent().putExtra("detail", server.url() + "/detail?id=5_1").putExtra("numbertype", 2));
        final ListView records = (ListView) detail.findViewById(R.id.prize_lv);
        waitFor(() -> records.getAdapter().getCount() == 10);
        server.setCountdownSeconds(2);
        // On top of the 11 units already bought, 19 more bring the total to 30. That sells out the
        // issue, so its countdown, set to 2 s, starts.
        buy(cookie, "5", 19);
        PullToRefreshScrollView sv = (PullToRefreshScrollView) detail.findViewById(R.id.sv);
        // False makes this a pull-down, which reloads the issue and so reveals its sold-out state.
        pull(sv, false);
        waitFor(() -> detail.findViewById(R.id.jiedjs).getVisibility() == View.VISIBLE);
        waitFor(() -> detail.findViewById(R.id.zjx).getVisibility() == View.VISIBLE);
        // The screen reloads 2 s after its countdown ends.
        Thread.sleep(2000);
        // Sleeping lets the server's wall-clock countdown run out. Advancing the paused main
        // looper by 2 s then fires the screen's delayed reload, which sleeping alone wouldn't run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> detail.findViewById(R.id.llay).getVisibility() == View.VISIBLE
                && text(detail, R.id.luckynum).startsWith("100000"));
        sv.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
        settle();
        pull(sv, true);
        // Twelve records: the 11 single-unit buys plus the one 19-unit buy. Records count
        // purchases, not units.
        waitFor(() -> records.getAdapter().getCount() == 12);
    }
}
