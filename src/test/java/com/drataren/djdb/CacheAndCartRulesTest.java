/*
 * Checks ACache expiry and the cart merging of MyUtils.updateCart directly against the
 * application's cache, without a backend or activity.
 */
package com.drataren.djdb;

import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.CartWrapper;
import com.drataren.djdb.wrapper.LoginWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The rules of the cache the login and the cart live in, and of adding to the cart. */
@RunWith(RobolectricTestRunner.class)
public class CacheAndCartRulesTest {

    @Test
    public void anEntryLivesForItsLifetimeOnly() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Saved with a lifetime of 1 second; balance below is saved without one and must outlive
        // it.
        cache.put("login", new LoginWrapper(), 1);
        cache.put("balance", "forever");
        assertNotNull(cache.getAsObject("login"));
        // 1100 ms, just past the 1 second lifetime, so the login entry has expired while balance
        // remains.
        Thread.sleep(1100);
        assertNull(cache.getAsObject("login"));
        assertEquals("forever", cache.getAsString("balance"));
        // After remove the string reads back as null, the same as a key never written.
        cache.remove("balance");
        assertNull(cache.getAsString("balance"));
    }

    @Test
    public void addingMergesAnIssueAndStopsAtWhatRemains() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Two identical adds of one to the phone row merge: the cart ends with one row of quantity
        // 2, not two rows.
        MyUtils.updateCart(1, cache, 0, "t", "phone", "d", "1_1", 1, 5, 1, 3);
        MyUtils.updateCart(1, cache, 0, "t", "phone", "d", "1_1", 1, 5, 1, 3);
        // This add, whose last argument is 0, leaves no row, as the size check of 1 below shows.
        MyUtils.updateCart(1, cache, 0, "t", "pad", "d", "2_1", 1, 5, 1, 0);
        CartWrapper cart = (CartWrapper) cache.getAsObject("cart");
        assertNotNull(cart);
        assertEquals(1, cart.getGoods().size());
        assertEquals(2, cart.getGoods().get(0).getQuantity());
        // Adding 5 to the quantity of 2 would give 7, but the row stops at 3, the same value as
        // the last argument.
        MyUtils.updateCart(5, cache, 0, "t", "phone", "d", "1_1", 1, 5, 1, 3);
        assertEquals(3, ((CartWrapper) cache.getAsObject("cart")).getGoods().get(0).getQuantity());
    }
}
