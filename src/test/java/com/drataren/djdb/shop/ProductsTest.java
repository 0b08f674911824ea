/*
 * Drives the products tab of the main screen under Robolectric against the `server` that `AppTest`
 * provides. `open()` starts `MainActivity`, switches to the products tab and waits until both
 * lists have loaded, then fills the `themes` and `products` fields the tests work on. Product rows
 * are always reached past `getHeaderViewsCount()`, because the pull-to-refresh list puts header
 * views ahead of the adapter's rows. The tests cover category filtering, the cart toast, badge and
 * cache, thumbnails in recycled rows, and paging.
 */
package com.drataren.djdb.shop;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.wrapper.AllProductsWrapper;
import com.drataren.djdb.wrapper.CartWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The products tab. */
public class ProductsTest extends AppTest {
    /**
     * Set only by `open()`, so every test calls it before touching these.
     */
    private MainActivity main;
    private ListView themes, products;

    private void open() throws Exception {
        main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.footer_rbtn_products).performClick();
        // The products list exists only once the tab switch has inflated it, so it must be waited
        // for before it is looked up.
        waitFor(() -> main.findViewById(R.id.products_lv) != null);
        themes = (ListView) main.findViewById(R.id.classfy_lv);
        products = ((PullToRefreshListView) main.findViewById(R.id.products_lv)).getRefreshableView();
        // Both lists load asynchronously. The test goes on only when product rows exist and the
        // category list shows exactly four rows.
        waitFor(() -> products.getChildCount() > 0 && themes.getChildCount() == 4);
    }

    private String title(int row) {
        // `row` counts data rows, so the header views are skipped: with one header, row 0 is child
        // 1. Only visible rows have children.
        return ((TextView) products.getChildAt(row + products.getHeaderViewsCount()).findViewById(R.id.products_name)).getText().toString();
    }

    @Test
    public void categoriesAddToCartAndOpeningAProduct() throws Exception {
        open();
        // The unfiltered list starts with eight rows.
        assertEquals(8, count(products));
        assertEquals("家用电器", ((TextView) themes.getChildAt(2).findViewById(R.id.classfy_tv)).getText().toString());
        assertEquals("家用电器", ((AllProductsWrapper.MsgBean.ThemesBean) themes.getItemAtPosition(2)).getName());
        assertEquals("生活百货", ((AllProductsWrapper.MsgBean.ThemesBean) themes.getItemAtPosition(3)).getName());
        // Position and id 2 select the third category, and the list reloads asynchronously, hence
        // the wait for its two rows.
        themes.performItemClick(themes.getChildAt(2), 2, 2);
        waitFor(() -> count(products) == 2);
        assertEquals("电饭煲 4L", title(0));

        // Adds the second filtered row to the cart, not the first one whose title was checked.
        products.getChildAt(1 + products.getHeaderViewsCount()).findViewById(R.id.products_shopcar).performClick();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        TextView badge = (TextView) main.findViewById(R.id.snum);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // `ListView` positions include the header views, so the data row is offset by them here as
        // well.
        products.performItemClick(null, 1 + products.getHeaderViewsCount(), 1);
        // The detail screen receives the product's URL, a number type and the header title as
        // extras.
        Intent detail = nextStarted(main);
        assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.url() + "/detail?id=6_1", detail.getStringExtra("detail"));
        assertEquals(2, detail.getIntExtra("numbertype", 0));
        assertEquals("全部商品", detail.getStringExtra("headtitle"));
    }

    @Test
    public void addingAgainRaisesTheQuantityUpToTheChancesLeft() throws Exception {
        // With a logged-in user whose earlier purchase used up some chances, clicking rows 0 and 2
        // twice each should leave quantities 2 and 1. The second product stops at one copy.
        buy(logIn("13800000007", 4, true), "3", 4);
        open();
        for (int row : new int[]{0, 0, 2, 2}) {
            products.getChildAt(row + products.getHeaderViewsCount()).findViewById(R.id.products_shopcar).performClick();
        }
        // The cart is read back from the `"cart"` entry of `ACache`.
        CartWrapper cart = (CartWrapper) ACache.get(main).getAsObject("cart");
        assertEquals(2, cart.getGoods().size());
        assertEquals(2, cart.getGoods().get(0).getQuantity());
        assertEquals(1, cart.getGoods().get(1).getQuantity());
        // The badge counts distinct goods (2), not the summed quantity (3).
        assertEquals("2", ((TextView) main.findViewById(R.id.snum)).getText().toString());
    }

    @Test
    public void aLateThumbnailStaysOutOfAReusedRow() throws Exception {
        open();
        // Unwraps the header adapter so positions 0 and 1 are the first two products themselves.
        Adapter a = ((HeaderViewListAdapter) products.getAdapter()).getWrappedAdapter();
        HomeTest.reusedRowKeepsItsThumb(a, products, 0, ((AllProductsWrapper.MsgBean.DataBean) a.getItem(0)).getThumb(),
                1, ((AllProductsWrapper.MsgBean.DataBean) a.getItem(1)).getThumb(), R.id.products_img);
    }

    @Test
    public void pagingKeepsTheRowsAndACategoryRestartsAtPageOne() throws Exception {
        open();
        // Scrolling to the last row puts the list at its end, so the pull that follows loads the
        // next page.
        products.setSelection(products.getCount() - 1);
        settle();
        pull(main.findViewById(R.id.products_lv), true);
        settle();
        // After paging the row count is still eight.
        assertEquals(8, count(products));
        // Choosing a category reloads from page one, giving that category's two rows, not the next
        // page of them.
        themes.performItemClick(themes.getChildAt(3), 3, 3);
        waitFor(() -> count(products) == 2);
        assertEquals("保温杯 500ml", title(0));
    }
}
