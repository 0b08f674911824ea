/*
 * Checks the product detail of a drawn or drawing issue and the screens it leads to. These are the
 * winner, the numbers popup with the lucky one marked, the calculation list and dialog, past
 * reveals and the jump to the newest issue. A second test watches a live countdown survive a
 * pull-up and end in a reload that shows the winner. A third shows that a failed page of past
 * reveals is asked for again on the next pull-up. The last rebuilds the draw from the purchase
 * times the calculation screen lists.
 */
package com.drataren.djdb.buying;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.CalculationDetailActivity;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.activity.TophaseoutActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The detail of a revealed or revealing issue (numbertype 1), and the draw it shows. */
public class RevealTest extends ShopTest {

    @Test
    public void revealedIssueShowsWinnerNumbersCalculationPastRevealsAndJoinsTheNewest() throws Exception {
        server.setCountdownSeconds(1);
        // A balance of 10 is more than the five chances bought; the sleep lets the one-second
        // countdown end before the detail opens.
        String a = logIn("13800000001", 10, false);
        buy(a, "3", 5);
        Thread.sleep(1000);
        final ProductsDetailActivity d = start(ProductsDetailActivity.class, detail("3_1", 1));
        // Lucky numbers of a five-chance issue run from 10000001 to 10000005, so the prefix shows
        // that the winner has loaded.
        waitFor(() -> text(d, R.id.luckynum).startsWith("1000000"));
        String luck = text(d, R.id.luckynum);
        assertEquals("138****0001", text(d, R.id.prize_name));
        assertEquals("5次", text(d, R.id.prize_number));
        assertEquals("第2期正在火热进行中", text(d, R.id.products_hotqi));
        d.findViewById(R.id.prize_name).performClick();
        assertEquals("10001", nextStarted(d).getStringExtra("uid"));

        d.findViewById(R.id.seeprize_number).performClick();
        waitFor(() -> popupNumbers(d).size() == 5);
        List<String> numbers = Arrays.asList("10000001", "10000002", "10000003", "10000004", "10000005");
        // The popup marks the red number with "*", so the expected list is the five numbers with
        // the lucky one starred.
        assertEquals(numbers.toString().replace(luck, luck + "*"), popupNumbers(d).toString());

        d.findViewById(R.id.luckybtn).performClick();
        CalculationDetailActivity c = start(CalculationDetailActivity.class, nextStarted(d));
        final ListView calc = (ListView) c.findViewById(R.id.listview_calculate);
        // One purchase in all, so the calculation holds that single time plus two further rows.
        waitFor(() -> count(calc) == 1 + 2);
        c.findViewById(R.id.header_js).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        d.findViewById(R.id.old_reveal).performClick();
        TophaseoutActivity past = start(TophaseoutActivity.class, nextStarted(d));
        final PullToRefreshListView pastList = (PullToRefreshListView) past.findViewById(R.id.phase_lv);
        // Product 3 has one drawn issue, so the past reveals list has one row, and opening it must
        // show the same lucky number.
        waitFor(() -> count(pastList.getRefreshableView()) == 1);
        click(pastList.getRefreshableView(), 0);
        final ProductsDetailActivity old = start(ProductsDetailActivity.class, nextStarted(past));
        waitFor(() -> text(old, R.id.luckynum).equals(luck));
        assertEquals("往期揭晓", text(old, R.id.header_tv_title));

        // Tapping join while logged out starts LoginActivity; once logged in, the same tap opens
        // the buying detail (numbertype 2) of the newest issue, 3_2.
        d.findViewById(R.id.products_liji).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(d).getComponent().getClassName());
        logIn("13800000002", 0, true);
        d.findViewById(R.id.products_liji).performClick();
        Intent newest = nextStarted(d);
        assertEquals(server.url() + "/detail?id=3_2", newest.getStringExtra("detail"));
        assertEquals(2, newest.getIntExtra("numbertype", 0));
    }

    @Test
    public void revealingIssueCountsDownThenReloadsWithTheWinner() throws Exception {
        String a = logIn("13800000001", 5, false);
        // The first screen a test opens takes seconds under Robolectric: open it before the countdown.
        start(ProductsDetailActivity.class, detail("3_1", 1));
        server.setCountdownSeconds(6);
        buy(a, "3", 5);
        final ProductsDetailActivity d = start(ProductsDetailActivity.class, detail("3_1", 1));
        // The six-second countdown is caught once it is visible and at 3 or less, so the checks
        // below run while it is still going.
        waitFor(() -> d.findViewById(R.id.jiedjs).getVisibility() == View.VISIBLE && seconds(d) <= 3);
        assertEquals(View.GONE, d.findViewById(R.id.llay).getVisibility());
        // A pull-up for more records leaves the countdown running on.
        int before = seconds(d);
        PullToRefreshScrollView sv = (PullToRefreshScrollView) d.findViewById(R.id.sv);
        // Scrolls the inner ScrollView to the height of its content, so the drag counts as a
        // pull-up for more records.
        sv.getRefreshableView().scrollTo(0, sv.getRefreshableView().getChildAt(0).getHeight());
        pull(sv, true);
        settle();
        settle();
        // A lower value after the pull shows the timer still ticking rather than reset or stopped.
        assertTrue(seconds(d) < before);
        waitFor(() -> d.findViewById(R.id.zjx).getVisibility() == View.VISIBLE);
        // When the count reaches zero the screen reloads: llay returns with a lucky number, the
        // countdown block hides and all six digits read 0.
        waitFor(() -> d.findViewById(R.id.llay).getVisibility() == View.VISIBLE && text(d, R.id.luckynum).startsWith("1000000"));
        assertEquals(View.GONE, d.findViewById(R.id.jiedjs).getVisibility());
        assertEquals("000000", text(d, R.id.tv_hour_decade) + text(d, R.id.tv_hour_unit) + text(d, R.id.tv_min_decade)
                + text(d, R.id.tv_min_unit) + text(d, R.id.tv_sec_decade) + text(d, R.id.tv_sec_unit));
        assertEquals("138****0001", text(d, R.id.prize_name));
        assertEquals(View.VISIBLE, d.findViewById(R.id.seeprize_number).getVisibility());
    }

    /** The whole seconds the countdown shows (its middle pair of digits). */
    private static int seconds(ProductsDetailActivity d) {
        // The hour pair is ignored, so this works only for countdowns under a minute, as in the
        // test above.
        return Integer.parseInt(text(d, R.id.tv_min_decade) + text(d, R.id.tv_min_unit));
    }

    @Test
    public void aFailedPullUpOfPastRevealsLeavesTheNextToAskForThatPage() throws Exception {
        // Eleven drawn issues make one more than a page, so a second page exists to fail and ask
        // for again.
        revealEleven();
        TophaseoutActivity past = start(TophaseoutActivity.class, new Intent()
                .putExtra("histroyUrl", server.url() + "/history_win_bills?sid=3").putExtra("headtitle", "最新揭晓"));
        final PullToRefreshListView list = (PullToRefreshListView) past.findViewById(R.id.phase_lv);
        waitFor(() -> count(list.getRefreshableView()) == 10);
        // The server is out of reach for a pull-up, then back with the same issues.
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        pullUp(list);
        settle();
        server = BackendServer.start(port);
        // The issues are created again on the new server, so page two exists once more.
        revealEleven();
        pullUp(list);
        // Reaching 11 shows the failed pull-up did not move the page count past page two.
        waitFor(() -> count(list.getRefreshableView()) == 11);
    }

    /** Eleven issues of product 3, sold out and drawn. */
    private void revealEleven() throws Exception {
        // A zero countdown draws each issue as soon as its five chances are sold; 55 covers eleven
        // buys of five.
        server.setCountdownSeconds(0);
        String a = logIn("13800000001", 55, false);
        for (int i = 0; i < 11; i++) {
            buy(a, "3", 5);
        }
    }

    /**
     * The lucky number: the 50 purchase times (HHmmssSSS) up to the sell-out summed, modulo the
     * issue's total, plus 10000001; the numbers run from 10000001 in the order bought, and the
     * holder wins. The calculation lists later purchases, the 50, then earlier ones.
     */
    @Test
    public void drawSumsTheLast50PurchaseTimesAndTheHolderOfTheResultWins() throws Exception {
        server.setCountdownSeconds(1);
        // A balance of 53 covers the 50 single buys of product 6, the two chances of product 3 and
        // the one later buy of 6.
        String a = logIn("13800000001", 53, false);
        String b = logIn("13800000002", 3, false);
        for (int i = 0; i < 50; i++) {
            buy(a, "6", 1);
        }
        // Product 3 sells out on b's buy, so the 50 summed times are the last 48 of product 6 and
        // the two of product 3.
        buy(a, "3", 2);
        buy(b, "3", 3);
        // This buy comes after the sell-out and must be listed as a later purchase, outside the
        // sum.
        buy(a, "6", 1);
        Thread.sleep(1000);
        final ProductsDetailActivity d = start(ProductsDetailActivity.class, detail("3_1", 1));
        waitFor(() -> text(d, R.id.luckynum).startsWith("1000000"));
        d.findViewById(R.id.luckybtn).performClick();
        CalculationDetailActivity c = start(CalculationDetailActivity.class, nextStarted(d));
        final ListView calc = (ListView) c.findViewById(R.id.listview_calculate);
        // 55 rows: the one later buy, the 50 summed, the two earlier buys of product 6, and two
        // rows that hold the sum and a marker.
        waitFor(() -> count(calc) == 1 + 50 + 2 + 2 + 0);
        List<View> rows = rows(calc);
        long sum = 0;
        // Rows 2 to 51 are the 50 summed times; row 1 shows the sum and result, and row 52 has its
        // lin view shown.
        for (View row : rows.subList(2, 52)) {
            sum += Long.parseLong(text(row.findViewById(R.id.cal_accord)));
        }
        // Worked example: a sum ending in 7 gives 7 % 5 = 2, and so 10000003, a number held by b.
        long luck = sum % 5 + 10000001;
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.layout).getVisibility());
        assertEquals("1、求和:" + sum, text(rows.get(1).findViewById(R.id.calcute_sum)));
        assertEquals("3、计算结果:" + (sum % 5) + "(余数)+10000001=" + luck, text(rows.get(1).findViewById(R.id.calcute_result)));
        assertEquals(View.VISIBLE, rows.get(52).findViewById(R.id.lin).getVisibility());
        assertEquals(String.valueOf(luck), text(d, R.id.luckynum));
        // User a bought 10000001–10000002 and b 10000003–10000005, so the lucky number alone
        // decides which name is shown.
        assertEquals(luck < 10000003 ? "138****0001" : "138****0002", text(d, R.id.prize_name));
    }
}
