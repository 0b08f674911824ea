/*
 * Exercises the welcome, main and three otherwise unreached screens under Robolectric against the
 * `server` from `AppTest`. The tests cover the first-run guide and later splash, the version
 * prompt, switching to the cart tab by activity result or by new intent, the double back press,
 * and the push receiver's lifetime. `ActivityController` is used wherever a test needs to move
 * `MainActivity` through pause, stop, restart or destroy. The private `tap` sends a real touch
 * through the window, and `back` sends a key-down of the back key.
 */
package com.drataren.djdb.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.Grab_singleActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.activity.Share_singleActivity;
import com.drataren.djdb.activity.UserShaidanActivity;
import com.drataren.djdb.activity.WelcomeActivity;
import com.drataren.djdb.adapter.Me_chooseAdapter;
import com.drataren.djdb.wrapper.VersionCheckWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and main screens, and three screens that nothing starts, run from their screens against the
 * backend replacement.
 */
public class MainScreenTest extends AppTest {

    @Test
    public void firstRunGuideDotsFollowThePageAndItsButtonEntersMain() {
        WelcomeActivity guide = start(WelcomeActivity.class, new Intent());
        // Starting the guide already clears `isFirstRun` in the `"share"` preferences, so any
        // later start takes the splash path.
        assertFalse(guide.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.my_view);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // The page indicator follows the pager: on page 1, point2 is enabled and point1 is not.
        assertTrue(guide.findViewById(R.id.point2).isEnabled());
        assertFalse(guide.findViewById(R.id.point1).isEnabled());
        // The button gets a touch dispatched through the window, not `performClick`, so the
        // activity's own touch handling is what opens main.
        tap(guide.findViewById(R.id.rl));
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunSplashHandsTheCurrentVersionToMainWhichShowsNoDialog() throws Exception {
        // The first start uses up the first-run flag. The second one is the splash, which has no
        // pager.
        start(WelcomeActivity.class, new Intent());
        final WelcomeActivity splash = start(WelcomeActivity.class, new Intent());
        assertNull(splash.findViewById(R.id.my_view));
        // The splash starts main only after its version check returns, so the test waits for the
        // started intent.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = nextStarted(splash);
        // The version result travels to main as the serializable `"data"` extra, and that same
        // intent starts main below.
        assertEquals("", ((VersionCheckWrapper) next.getSerializableExtra("data")).getUrl());
        start(MainActivity.class, next);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionPromptsAndOkOpensTheUrl() throws Exception {
        // The server now reports a version newer than the app's, so main is expected to raise the
        // prompt once its check returns.
        server.setNewestVersion("1.1", "http://example.org/app.apk");
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新提示", shadowOf(dialog).getTitle());
        assertEquals("发现新版本 1.1，是否更新？", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted before the started `ACTION_VIEW` intent is read.
        shadowOf(getMainLooper()).idle();
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/app.apk", view.getDataString());
    }

    @Test
    public void aResultWithNumSelectsItsTab() throws Exception {
        logIn("13800000001", 0, true);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.footer_rbtn_me).performClick();
        settle();
        GridView grid = (GridView) main.findViewById(R.id.me_in_choose);
        // The first grid entry of the logged-in Me tab opens `Grab_singleActivity`.
        grid.performItemClick(null, 0, 0);
        Intent toGrab = nextStarted(main);
        Grab_singleActivity grab = start(Grab_singleActivity.class, toGrab);
        grab.findViewById(R.id.header_img).performClick();
        // The grab screen's header sets a result. Feeding it back to main must select the `"car"`
        // tab and move the footer selection from Me to the cart.
        shadowOf(main).receiveResult(toGrab, shadowOf(grab).getResultCode(), shadowOf(grab).getResultIntent());
        assertEquals("car", main.tabHost.getCurrentTabTag());
        assertTrue(main.findViewById(R.id.footer_rbtn_shopcar).isSelected());
        assertFalse(main.findViewById(R.id.footer_rbtn_me).isSelected());
    }

    @Test
    public void buyingOnADetailOpensTheCartTabByNewIntentAndTheBadgeCountsTheGoods() throws Exception {
        // A controller keeps hold of main so it can be stopped, later handed a new intent and
        // restarted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        final ListView hot = (ListView) main.findViewById(R.id.listView_hottoday);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        hot.performItemClick(null, 0, 0);
        // Main is stopped as it would be while the detail screen covers it.
        controller.pause().stop();
        final ProductsDetailActivity detail = start(ProductsDetailActivity.class, nextStarted(main));
        waitFor(() -> ((TextView) detail.findViewById(R.id.pdetails_name)).length() > 0);
        detail.findViewById(R.id.products_goumai).performClick();
        TextView badge = (TextView) main.findViewById(R.id.snum);
        // Buying does not touch the badge of the stopped main. It changes only when the intent
        // below arrives.
        assertEquals(View.GONE, badge.getVisibility());
        // Delivers the intent the detail screen started to the existing main, which must switch to
        // the cart tab and show one good on the badge.
        controller.newIntent(nextStarted(detail)).restart().resume();
        assertEquals("car", main.tabHost.getCurrentTabTag());
        assertTrue(main.findViewById(R.id.footer_rbtn_shopcar).isSelected());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void backOnceWarnsAndBackTwiceWithinTwoSecondsLeaves() {
        MainActivity main = start(MainActivity.class, new Intent());
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Advancing the clock 2.1 s lets the two-second window lapse, so the next press only warns
        // again. The third press, inside a fresh window, finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void pushReceiverLivesWithTheScreenAndResumeMarksItForeground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Intent message = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "hi");
        // After setup exactly one receiver is registered for the message action.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(message).size());
        // `isForeground` is static, so it is set on resume and cleared on pause, whichever
        // instance it belongs to.
        assertTrue(MainActivity.isForeground);
        controller.get().sendBroadcast(message);
        shadowOf(getMainLooper()).idle();
        controller.pause();
        assertFalse(MainActivity.isForeground);
        controller.stop().destroy();
        // Destroying the screen unregisters the receiver, leaving none for the action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(message).isEmpty());
    }

    @Test
    public void shareSingleOpensWithItsLayout() {
        Share_singleActivity screen = start(Share_singleActivity.class, new Intent());
        assertEquals("意见反馈", text(screen, R.id.header_tv_title));
        // `performClick` returns true only when the view has a click listener.
        assertTrue(screen.findViewById(R.id.share_single_img).performClick());
    }

    @Test
    public void userShaidanOpensWithItsPageAndBackCloses() {
        UserShaidanActivity screen = start(UserShaidanActivity.class, new Intent());
        assertEquals("用户晒单", text(screen, R.id.header_tv_title));
        // The web view must have been told to load the show-bill list page.
        assertEquals("http://app.example/ShowBillList.html",
                shadowOf((WebView) screen.findViewById(R.id.usershai_web)).getLastLoadedUrl());
        // The header's second title acts as the back button and finishes the screen.
        screen.findViewById(R.id.header_tv_stitle).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meChooseOpensWithItsLayout() {
        // `Me_chooseAdapter` is started here as an activity.
        Me_chooseAdapter screen = start(Me_chooseAdapter.class, new Intent());
        assertNotNull(screen.findViewById(R.id.me_chooseadapter_tv));
    }

    /** A finger down and up on the middle of the view, dispatched through the window as a touch. */
    private void tap(View view) {
        // The window location is the top-left corner. With a corner at (10, 20) and a 100×40 view,
        // the touch lands at (60, 40).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        Activity activity = (Activity) view.getContext();
        // Both events use uptime, as touch events do, and the up follows 50 ms after the down so
        // it reads as a tap.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click the touch posted before the test checks its effect.
        shadowOf(getMainLooper()).idle();
    }

    private void back(Activity activity) {
        // Only a key-down is sent, and the tests expect the screen to react to it alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
