/*
 * Gathers the screen helpers the shop tests share on top of AppTest: detail intents, adding to the
 * cart, reading adapter rows and popup numbers, pulling up and tapping rows. Rows are read by
 * asking the adapter for a fresh view, which skips header rows and does not depend on what is laid
 * out on screen. The numbers popup is read through Robolectric's record of the latest popup, so
 * callers wait until it has rows.
 */
package com.drataren.djdb.buying;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Screen helpers of the shop tests. */
public abstract class ShopTest extends AppTest {
    /**
     * The id is both the URL query and an extra, and numbertype picks the screen mode: 1 for a
     * drawn or drawing issue, 2 for one on sale.
     */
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
        // Waits for the product name so the taps below land once the current issue has loaded.
        waitFor(() -> text(d, R.id.pdetails_name).length() > 0);
        for (int i = 0; i < times; i++) {
            d.findViewById(R.id.products_jianru).performClick();
        }
    }

    /** The row views of a list or grid, each made by its adapter, its header rows left out. */
    protected static List<View> rows(AdapterView<?> list) {
        List<View> rows = new ArrayList<>();
        // The loop starts at getCount minus count, which skips the header rows at the front. For a
        // list with one header and 10 rows it runs positions 1 to 10.
        for (int i = list.getCount() - count(list); i < list.getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a new view, so the result is
            // independent of the views on screen.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The numbers the latest popup shows, the lucky one (red) marked with a "*". */
    protected static List<String> popupNumbers(Activity a) {
        PopupWindow p = Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        List<String> numbers = new ArrayList<>();
        // A null popup gives an empty list rather than an exception, so waitFor can poll on the
        // size until the popup exists.
        for (View v : p == null ? new ArrayList<View>() : rows((GridView) p.getContentView().findViewById(R.id.dialog_gv))) {
            numbers.add(text(v) + (((TextView) v).getCurrentTextColor() == Color.RED ? "*" : ""));
        }
        return numbers;
    }

    /** Scrolls the list to its end and drags a finger up it: the pull-up that loads the next page. */
    protected void pullUp(PullToRefreshListView v) throws Exception {
        // The list is moved to its last row, and the looper is idled so it scrolls there, before
        // the drag, which only loads the next page from the end of the list.
        v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        pull(v, true);
    }

    protected static void click(ListView list, int row) {
        // The adapter positions of ListView count the header rows, so row 0 is at position 1 when
        // there is one header.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }
}
