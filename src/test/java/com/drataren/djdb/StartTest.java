/*
 * Drives WelcomeActivity to the MainActivity it launches, waits for the home list to fill from the
 * backend, then clicks the footer tabs from last to first. After each click it checks that the
 * matching fragment fills the tab container and that the button is selected.
 */
package com.drataren.djdb;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.WelcomeActivity;
import com.drataren.djdb.fragment.CarFragment;
import com.drataren.djdb.fragment.HomeFragment;
import com.drataren.djdb.fragment.MeFragment;
import com.drataren.djdb.fragment.NewOpenFragment;
import com.drataren.djdb.fragment.ProductsFragment;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from its launcher and MainActivity opens each of its five tabs. */
public class StartTest extends AppTest {

    @Test
    public void launcherLeadsToMainWithFiveTabsAndTheCatalogueOnHome() throws Exception {
        // The first instance is started and dropped; only the second is waited on for the next
        // activity.
        start(WelcomeActivity.class, new Intent());
        final WelcomeActivity splash = start(WelcomeActivity.class, new Intent());
        waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = nextStarted(splash);
        // Fails unless the started activity is MainActivity itself.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = start(MainActivity.class, next);
        final ListView hot = (ListView) main.findViewById(R.id.listView_hottoday);
        // Waits until the hot list has an adapter with at least one row from the backend's answer.
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);

        int[] footers = {R.id.footer_rbtn_home, R.id.footer_rbtn_products, R.id.footer_rbtn_newopen,
                R.id.footer_rbtn_shopcar, R.id.footer_rbtn_me};
        Class<?>[] fragments = {HomeFragment.class, ProductsFragment.class, NewOpenFragment.class,
                CarFragment.class, MeFragment.class};
        // Going from me back to home means every click leaves a different tab, and home, shown at
        // start, is checked last only after it has really been left.
        for (int i = footers.length - 1; i >= 0; i--) {
            main.findViewById(footers[i]).performClick();
            settle();
            // The fragment now in the tab container must be the class paired with the same index.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_realTabcontent);
            assertEquals(fragments[i], shown.getClass());
            assertTrue(main.findViewById(footers[i]).isSelected());
        }
    }
}
