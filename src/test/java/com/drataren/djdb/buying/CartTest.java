/*
 * Drives the cart tab of MainActivity over rows filled by ShopTest's addToCart, reading each row's
 * views by list position and answering delete dialogs through ShadowAlertDialog. Prices in the
 * sums below work out at one yuan a chance.
 */
package com.drataren.djdb.buying;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.AccountActivity;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/** The cart tab. */
public class CartTest extends ShopTest {

    /**
     * Starts MainActivity with an empty intent and switches to the cart tab, settling so the rows
     * are drawn before they are read.
     */
    private MainActivity cartTab() throws Exception {
        MainActivity m = start(MainActivity.class, new Intent());
        m.findViewById(R.id.footer_rbtn_shopcar).performClick();
        settle();
        return m;
    }

    /**
     * getChildAt counts only the child views on screen, so row indexes hold while all rows fit, as
     * with the few rows here.
     */
    private static void tap(MainActivity m, int row, int button) {
        ((ListView) m.findViewById(R.id.shopcar_lv)).getChildAt(row).findViewById(button).performClick();
    }

    private static String quantity(MainActivity m, int row) {
        return text(((ListView) m.findViewById(R.id.shopcar_lv)).getChildAt(row).findViewById(R.id.shopadapter_tv_count));
    }

    private static void delete(MainActivity m, int row, int answer) throws Exception {
        tap(m, row, R.id.shopadapter_delete);
        // The latest dialog is the one the delete tap just opened; BUTTON_POSITIVE confirms and
        // BUTTON_NEGATIVE keeps the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
    }

    @Test
    public void cartChangesQuantitiesDeletesAfterConfirmingKeepsTheBadgeAndSettles() throws Exception {
        addToCart("3", 2);
        addToCart("1", 1);
        MainActivity m = cartTab();
        // The badge counts rows, 2 after adding two products.
        assertEquals("2", text(m, R.id.snum));
        assertEquals("共2件商品", text(m, R.id.shopcar_tv_num));
        // 2 chances of product 3 plus 1 of product 1 at one yuan each give 3 yuan.
        assertEquals("合计：3元", text(m, R.id.shopcar_tv_money));
        tap(m, 1, R.id.shopadapter_btn_jia);
        settle();
        assertEquals("2", quantity(m, 1));
        // Row 1, holding product 1's single chance, goes from 1 to 2, so the total rises by one
        // yuan to 4.
        assertEquals("合计：4元", text(m, R.id.shopcar_tv_money));
        tap(m, 0, R.id.shopadapter_btn_jian);
        settle();
        // Row 0 drops from 2 to 1 and the total falls back to 3.
        assertEquals("1", quantity(m, 0));
        assertEquals("合计：3元", text(m, R.id.shopcar_tv_money));

        // Settling without a login opens LoginActivity; after logIn caches a user on the app, the
        // same click opens AccountActivity.
        m.findViewById(R.id.shopcar_count).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
        // onApp true writes the login into the app's cache, which the next click sees; no money is
        // added.
        logIn("13800000001", 0, true);
        m.findViewById(R.id.shopcar_count).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted(m).getComponent().getClassName());

        delete(m, 0, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the dialog keeps both rows.
        assertEquals("共2件商品", text(m, R.id.shopcar_tv_num));
        delete(m, 0, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("共1件商品", text(m, R.id.shopcar_tv_num));
        assertEquals("1", text(m, R.id.snum));
        delete(m, 0, DialogInterface.BUTTON_POSITIVE);
        settle();
        // Deleting the last row shows the empty view and hides the footer and the badge.
        assertEquals(View.VISIBLE, m.findViewById(R.id.no_goods).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.footer).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.snum).getVisibility());
    }

    /** Adding again adds to the same row; the quantity stays between 1 and the chances left. */
    @Test
    public void quantityStaysBetweenOneAndTheChancesLeft() throws Exception {
        // This user buys 2 of product 3's chances through the server and is not cached on the app;
        // the cart below then stops at 3, the chances left after this purchase.
        String a = logIn("13800000001", 2, false);
        buy(a, "3", 2);
        addToCart("3", 4);
        MainActivity m = cartTab();
        assertEquals("共1件商品", text(m, R.id.shopcar_tv_num));
        // Asking for 4 gives a row of 3, the cap.
        assertEquals("3", quantity(m, 0));
        tap(m, 0, R.id.shopadapter_btn_jia);
        settle();
        // Plus at the cap leaves 3.
        assertEquals("3", quantity(m, 0));
        // Three minus taps from 3 would reach 0, but the quantity stops at 1.
        for (int i = 0; i < 3; i++) {
            tap(m, 0, R.id.shopadapter_btn_jian);
            settle();
        }
        assertEquals("1", quantity(m, 0));
        // One chance at one yuan.
        assertEquals("合计：1元", text(m, R.id.shopcar_tv_money));
    }
}
