package com.drataren.djdb.shop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.ActivitiesActivity;
import com.drataren.djdb.activity.BaseWebView;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.activity.RechargeActivity;
import com.drataren.djdb.activity.ShaidanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1: the home tab. */
public class HomeTest extends AppTest {

    private MainActivity home() throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent());
        final ListView hot = (ListView) main.findViewById(R.id.listView_hottoday);
        waitFor(() -> hot.getChildCount() == 8);
        return main;
    }

    private String started(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void bannersHotListAndShortcuts() throws Exception {
        MainActivity main = home();
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager_adv);
        View dot0 = main.findViewById(R.id.iv_adv_point0), dot1 = main.findViewById(R.id.iv_adv_point1);
        assertEquals(2, banner.getAdapter().getCount());
        assertTrue(dot0.isEnabled() && !dot1.isEnabled() && dot1.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.iv_adv_point2).getVisibility());
        banner.setCurrentItem(1);
        assertTrue(dot1.isEnabled() && !dot0.isEnabled());
        banner.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        ListView hot = (ListView) main.findViewById(R.id.listView_hottoday);
        hot.getChildAt(2).findViewById(R.id.percent_gouwuche).performClick();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        TextView badge = (TextView) main.findViewById(R.id.snum);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        hot.performItemClick(hot.getChildAt(2), 2, 2);
        Intent detail = nextStarted(main);
        assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.url() + "/detail?id=3_1", detail.getStringExtra("detail"));
        assertEquals(2, detail.getIntExtra("numbertype", 0));

        assertEquals(LoginActivity.class.getName(), started(main, R.id.opt_chongzhi));
        main.findViewById(R.id.opt_showorder).performClick();
        Intent it = nextStarted(main);
        assertEquals(ShaidanActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(2, it.getIntExtra("num", 0));
        assertEquals(BaseWebView.class.getName(), started(main, R.id.opt_problem));
        main.findViewById(R.id.opt_class).performClick();
        assertTrue(main.findViewById(R.id.footer_rbtn_products).isSelected());
    }

    @Test
    public void loggedInBannerOpensItsPageAndRechargeOpens() throws Exception {
        logIn("13800000001", 0, true);
        MainActivity main = home();
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager_adv);
        banner.setCurrentItem(1);
        banner.getChildAt(1).performClick();
        Intent page = nextStarted(main);
        assertEquals(ActivitiesActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/show_help", page.getStringExtra("url"));
        assertEquals(RechargeActivity.class.getName(), started(main, R.id.opt_chongzhi));
    }

    @Test
    public void countdownEndReloadsTheHomeWithTheWinner() throws Exception {
        String cookie = logIn("13800000002", 5, true);
        server.setCountdownSeconds(3);
        MainActivity main = home();
        final GridView grid = (GridView) main.findViewById(R.id.gridView_newreveal);
        assertEquals(0, grid.getChildCount());
        buy(cookie, "3", 5);
        long soldOut = System.currentTimeMillis();
        pull(main.findViewById(R.id.home_sv), false);
        waitFor(() -> grid.getChildCount() == 1);
        final TextView winner = (TextView) grid.getChildAt(0).findViewById(R.id.home_huode);
        WebView countdown = (WebView) grid.getChildAt(0).findViewById(R.id.webView);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.GONE, winner.getVisibility());
        assertEquals("file:///android_asset/countdown.html", shadowOf(countdown).getLastLoadedUrl());
        shadowOf(countdown).getWebViewClient().onPageFinished(countdown, "file:///android_asset/countdown.html");
        assertTrue(shadowOf(countdown).getLastLoadedUrl().matches("javascript:countdown\\('[123]', '0.04'\\)"));
        Thread.sleep(Math.max(0, soldOut + 3100 - System.currentTimeMillis()));
        assertTrue(shadowOf(countdown).getWebViewClient().shouldOverrideUrlLoading(countdown, "objc://finishCountDown"));
        waitFor(() -> winner.getVisibility() == View.VISIBLE);
        assertEquals("恭喜138****0002获得", winner.getText().toString());
        assertEquals(View.GONE, countdown.getVisibility());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = nextStarted(main);
        assertEquals(server.url() + "/detail?id=3_1", detail.getStringExtra("detail"));
        assertEquals(1, detail.getIntExtra("numbertype", 0));
    }
}
