/*
 * Checks settlement of the cart against the account balance. Items are added to the cart through
 * the detail screen, then AccountActivity is opened and its list is waited for before paying.
 * Paying must charge the total, empty the cart and hand out numbers, with the sold-out issue drawn
 * and visible on the profile. A total above the balance must be refused with nothing changed. An
 * issue that sold out while still in the cart must be named and close the screen.
 */
package com.drataren.djdb.buying;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.AccountActivity;
import com.drataren.djdb.activity.PersonActivity;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.wrapper.CartWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settling the cart from the account balance. */
public class SettleTest extends ShopTest {

    /**
     * Opens the settlement screen and waits until its adapter is set and lists the expected number
     * of cart items.
     */
    private AccountActivity settling(int items) throws Exception {
        final AccountActivity acc = start(AccountActivity.class, new Intent());
        final ListView list = (ListView) acc.findViewById(R.id.account_lv);
        waitFor(() -> list.getAdapter() != null && count(list) == items);
        return acc;
    }

    private int cartSize() {
        // Reads the cart the app keeps in ACache under "cart", so the test sees what the app
        // stored and not what the screen shows.
        return ((CartWrapper) ACache.get(RuntimeEnvironment.getApplication()).getAsObject("cart")).getGoods().size();
    }

    @Test
    public void settlingPaysFromTheBalanceGivesNumbersAndTheSoldOutIssueIsDrawn() throws Exception {
        server.setCountdownSeconds(1);
        logIn("13800000001", 10, true);
        // Five chances of product 3 fill its five-chance issue; with two of product 1 the total is
        // 7, under the balance of 10.
        addToCart("3", 5);
        addToCart("1", 2);
        final AccountActivity acc = settling(2);
        View item = rows((ListView) acc.findViewById(R.id.account_lv)).get(0);
        assertEquals("(第1期)蓝牙耳机", text(item.findViewById(R.id.account_name)));
        assertEquals("5人次", text(item.findViewById(R.id.account_num)));
        // Seven one-yuan chances make 7, so after paying the balance must read 10 − 7 = 3.
        assertEquals("合计：7元", text(acc, R.id.account_price));
        assertEquals("余额：10元", text(acc, R.id.account_jinbi));
        acc.findViewById(R.id.products_pay).performClick();
        waitFor(acc::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", ACache.get(acc).getAsString("balance"));
        assertEquals(0, cartSize());

        // Waits out the one-second countdown so the sold-out issue is drawn before the profile
        // opens.
        Thread.sleep(1000);
        Intent in = new Intent();
        in.putExtra("uid", "10001");
        final PersonActivity p = start(PersonActivity.class, in);
        final ListView records = ((PullToRefreshListView) p.findViewById(R.id.qdrecord)).getRefreshableView();
        waitFor(() -> count(records) == 2);
        List<View> rows = rows(records);
        // Row 0 is product 1, still on sale, with numbers 10000001–10000002; row 1 is the drawn
        // product 3 issue, which this user won.
        assertEquals("2次", text(rows.get(0).findViewById(R.id.dtab_number)));
        rows.get(0).findViewById(R.id.dtab_slucky).performClick();
        waitFor(() -> popupNumbers(p).size() == 2);
        assertEquals("[10000001, 10000002]", popupNumbers(p).toString());
        assertEquals("138****0001", text(rows.get(1).findViewById(R.id.tab_name)));
        long luck = Long.parseLong(text(rows.get(1).findViewById(R.id.tab_lucky_num)));
        assertTrue(luck >= 10000001 && luck <= 10000005);
    }

    @Test
    public void tooLittleBalanceIsRefusedAndNothingIsBought() throws Exception {
        // A balance of 5 against a total of 6 must be refused.
        logIn("13800000001", 5, true);
        addToCart("3", 5);
        addToCart("1", 1);
        AccountActivity acc = settling(2);
        acc.findViewById(R.id.products_pay).performClick();
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(acc.isFinishing());
        assertEquals(2, cartSize());
        // A second settlement screen is opened to read the balance again, showing nothing was
        // charged.
        assertEquals("余额：5元", text(settling(2), R.id.account_jinbi));
    }

    @Test
    public void anIssueSoldOutMeanwhileIsNamedAndSettlingCloses() throws Exception {
        logIn("13800000001", 0, true);
        addToCart("3", 1);
        // A second user buys all five chances of issue 3_1, so the chance in the first user's cart
        // can no longer be settled.
        buy(logIn("13800000002", 5, false), "3", 5);
        final AccountActivity acc = start(AccountActivity.class, new Intent());
        // The screen closes by itself on opening, before any pay tap, naming the ended issue in
        // the toast.
        waitFor(acc::isFinishing);
        assertEquals("(第1期)蓝牙耳机 已结束", ShadowToast.getTextOfLatestToast());
    }
}
