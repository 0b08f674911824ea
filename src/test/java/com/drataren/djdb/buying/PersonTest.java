/*
 * Drives the profile screen of a user through a backend server running inside the test, after
 * buying through it. The first test covers the participation and winning tabs, paging, the cart
 * badge, opening records and the jump to the cart tab. The second shows that ticket numbers run on
 * across buyers. The third shows that failed or non-JSON answers end the refresh, and that a page
 * arriving after the tab changed stays with its own tab. Each test seeds data first, then opens
 * the screen, because the screen loads on start.
 */
package com.drataren.djdb.buying;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.PersonActivity;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.fragment.CarFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user's page with the participation and winning records. */
public class PersonTest extends ShopTest {

    /**
     * Builds the intent PersonActivity reads: the uid of the profile to show, plus a header title,
     * then starts it through the inherited start helper.
     */
    private PersonActivity person(String uid) {
        Intent in = new Intent();
        in.putExtra("uid", uid);
        in.putExtra("headtitle", "已揭晓");
        return start(PersonActivity.class, in);
    }

    @Test
    public void personPageShowsBothRecordTabsPagesAddsToCartOpensARecordAndGoesToTheCart() throws Exception {
        // A one-second countdown is why the test sleeps a second before opening the profile: by
        // then every sold-out issue has been drawn.
        server.setCountdownSeconds(1);
        // The balance of 31 covers exactly the purchases below: six single chances (6) plus five
        // sell-outs of five chances (25).
        String b = logIn("13800000002", 31, false);
        // eleven issues joined: six on sale, and 3 and 7 sold out three and two times (won by b)
        for (String p : "1 2 4 5 6 8 3 3 3 7 7".split(" ")) {
            // Each buy of 5 on products 3 and 7 takes a whole issue, so 3 reaches its third issue
            // and 7 its second, giving five won records and six on sale.
            buy(b, p, p.equals("3") || p.equals("7") ? 5 : 1);
        }
        Thread.sleep(1000);
        final PersonActivity p = person("10001");
        final PullToRefreshListView dlv = (PullToRefreshListView) p.findViewById(R.id.qdrecord);
        final ListView list = dlv.getRefreshableView();
        // The first page holds 10 of the 11 records, so the pull-up must bring exactly one more.
        waitFor(() -> count(list) == 10);
        assertEquals("138****0002", text(p, R.id.person_name));
        assertEquals("10001", text(p, R.id.person_id));
        pullUp(dlv);
        waitFor(() -> count(list) == 11);
        pullUp(dlv);
        // A second pull-up past the end adds nothing and only shows the toast, so the count stays
        // at 11.
        waitFor(() -> "没有更多记录了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, count(list));

        p.findViewById(R.id.zj_btn).performClick();
        // The winning tab lists only the five drawn issues, newest first, so row 0 is issue 2 of
        // product 7.
        waitFor(() -> count(list) == 5);
        assertTrue(p.findViewById(R.id.zj_btn).isSelected());
        List<View> won = rows(list);
        assertEquals("(第2期)保温杯 500ml", text(won.get(0).findViewById(R.id.tab_title)));
        assertEquals("138****0002", text(won.get(0).findViewById(R.id.tab_name)));
        p.findViewById(R.id.qd_btn).performClick();
        // Switching back shows the 11 participation rows at once, which the assertion reads
        // without waiting.
        assertEquals(11, count(list));

        // Rows 0–4 are the won issues and row 5 the first on-sale one, so its cart button adds one
        // item and shows the badge.
        View onSale = rows(list).get(5);
        assertEquals("(第1期)双肩背包", text(onSale.findViewById(R.id.dtab_title)));
        onSale.findViewById(R.id.dtabhost_shopcar).performClick();
        assertEquals("1", text(p, R.id.gouwuchenum));
        assertEquals(View.VISIBLE, p.findViewById(R.id.gouwuchenum).getVisibility());

        // A won row opens the revealed detail (numbertype 1) of issue 7_2; an on-sale row opens
        // the buying detail (numbertype 2).
        click(list, 0);
        Intent record = nextStarted(p);
        assertEquals(server.url() + "/detail?id=7_2", record.getStringExtra("detail"));
        assertEquals(1, record.getIntExtra("numbertype", 0));
        click(list, 5);
        assertEquals(2, nextStarted(p).getIntExtra("numbertype", 0));

        // MainActivity is built beforehand so the intent the header button starts can be handed to
        // it with newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        p.findViewById(R.id.header_img).performClick();
        assertTrue(p.isFinishing());
        // The header button finishes the profile and starts main; delivering that intent has to
        // switch main to the cart fragment, which lists the one item added above.
        main.newIntent(nextStarted(p));
        settle();
        assertEquals(CarFragment.class, main.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_realTabcontent).getClass());
        assertEquals(1, count((ListView) main.get().findViewById(R.id.shopcar_lv)));
    }

    /** Each purchase gets the next numbers of its issue, from 10000001 on, whoever buys. */
    @Test
    public void numbersRunOnFrom10000001AcrossBuyers() throws Exception {
        // Buyer a takes numbers 10000001–10000002, and b, buying after a, takes 10000003–10000005
        // of the same issue.
        String a = logIn("13800000001", 2, false);
        String b = logIn("13800000002", 3, false);
        buy(a, "2", 2);
        buy(b, "2", 3);
        // The profile opened is uid 10002, the second user logged in, so its only record is b's
        // three chances.
        final PersonActivity p = person("10002");
        final ListView list = ((PullToRefreshListView) p.findViewById(R.id.qdrecord)).getRefreshableView();
        waitFor(() -> count(list) == 1);
        View row = rows(list).get(0);
        assertEquals("3次", text(row.findViewById(R.id.dtab_number)));
        row.findViewById(R.id.dtab_slucky).performClick();
        // popupNumbers returns an empty list until the popup exists, so this waits for the lookup
        // to fill it.
        waitFor(() -> popupNumbers(p).size() == 3);
        assertEquals("[10000003, 10000004, 10000005]", popupNumbers(p).toString());
    }

    @Test
    public void aFailedProfileEndsTheRefreshAndEachTabKeepsItsOwnRows() throws Exception {
        // A zero countdown draws each sold-out issue at once, so no sleep is needed before opening
        // the profile.
        server.setCountdownSeconds(0);
        String b = logIn("13800000002", 31, false);
        for (String p : "1 2 4 5 6 8 3 3 3 7 7".split(" ")) {
            buy(b, p, p.equals("3") || p.equals("7") ? 5 : 1);
        }
        // No network: the profile fails and the list leaves its refreshing state.
        MyURL.HostAPI = "http://127.0.0.1:1";
        final PersonActivity p = person("10001");
        final PullToRefreshListView dlv = (PullToRefreshListView) p.findViewById(R.id.qdrecord);
        final ListView list = dlv.getRefreshableView();
        // The first wait sees the refresh start and the second sees the header return to 下拉刷新,
        // which shows the failure ended the refresh.
        waitFor(() -> "正在刷新...".equals(text(dlv.mHeaderLayout)));
        waitFor(() -> "下拉刷新".equals(text(dlv.mHeaderLayout)));
        // An answer that is not JSON (a network's sign-in page, say) ends it too.
        MyURL.HostAPI = server.url() + "/show_help?to=";
        pull(dlv, false);
        waitFor(() -> "下拉刷新".equals(text(dlv.mHeaderLayout)));
        MyURL.HostAPI = server.url();
        pull(dlv, false);
        waitFor(() -> count(list) == 10);
        assertEquals("138****0002", text(p, R.id.person_name));

        // The user pulls up for the next page and, before it comes, opens the winning tab.
        // (The server answers under its own lock, so holding it keeps the requests in flight.)
        synchronized (server) {
            pullUp(dlv);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            p.findViewById(R.id.zj_btn).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The count can pass through other values while the two answers land; settle lets
        // everything finish before the exact check.
        waitFor(() -> count(list) >= 5);
        settle();
        // Five rows means the late participation page was not appended to the winning tab.
        assertEquals(5, count(list));
        p.findViewById(R.id.qd_btn).performClick();
        // Back on the participation tab all 11 rows show, so the page that came late was kept for
        // its own tab.
        assertEquals(11, count(list));
    }
}
