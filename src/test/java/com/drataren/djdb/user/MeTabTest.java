/*
 * Drives MainActivity's Me tab under Robolectric, logged out and logged in, through the real
 * screens it launches. Each test registers or logs in through the UserTest steps against the test
 * server. It then clicks views and checks, through next, which activity each click started. next
 * takes each launch off the record, so every check sees only the launch its own click caused.
 * Results are handed back by hand to stand in for finished screens. The last test also fetches
 * each settings page from the server to prove it exists.
 */
package com.drataren.djdb.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.About_UsActivity;
import com.drataren.djdb.activity.AdressActivity;
import com.drataren.djdb.activity.CustomerActivity;
import com.drataren.djdb.activity.Customer_shuomingActivity;
import com.drataren.djdb.activity.EmssActivity;
import com.drataren.djdb.activity.Grab_singleActivity;
import com.drataren.djdb.activity.Help_zhongxinActivity;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.Me_informationActivity;
import com.drataren.djdb.activity.Me_setActivity;
import com.drataren.djdb.activity.RechargeActivity;
import com.drataren.djdb.activity.RechargerecordsActivity;
import com.drataren.djdb.activity.RegisterActivity;
import com.drataren.djdb.activity.Serv_xieyiActivity;
import com.drataren.djdb.activity.ShaidanActivity;
import com.drataren.djdb.activity.SuggestActivity;
import com.drataren.djdb.activity.WinPrizeActivity;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import www.QMGame.com.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab logged out and logged in, the settings screen and the server's pages. */
public class MeTabTest extends UserTest {
    /**
     * The order matters: the logged-in test pairs the first six entries with its screens array by
     * index, and the share button is left last so it falls outside that loop and is clicked on its
     * own.
     */
    static final int[] BUTTONS = {R.id.me_img_head, R.id.me_btn_set, R.id.me_address, R.id.me_wuliu,
            R.id.me_yijian, R.id.me_kefu, R.id.me_btn_share};

    @Test
    public void loggedOutEveryActionAsksForLoginAndARegistrationMadeMeanwhileShowsOnReturn() throws Exception {
        // The controller is kept and not just its activity, so the test can later cycle the same
        // MainActivity through pause and resume.
        ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = tab.get();
        main.findViewById(R.id.footer_rbtn_me).performClick();
        settle();
        // With no cached login, the tab shows the logged-out block and hides the logged-in one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.befor_login_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.after_login_rl).getVisibility());
        GridView grid = (GridView) main.findViewById(R.id.me_in_choose);
        // Logged out, the options grid has three cells; after a login it grows to four.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        next(main, LoginActivity.class);
        main.findViewById(R.id.me_btn_login).performClick();
        next(main, LoginActivity.class);
        // Every button, share included, must send a logged-out user to LoginActivity; each next
        // also clears that launch before the following click.
        for (int button : BUTTONS) {
            main.findViewById(button).performClick();
            next(main, LoginActivity.class);
        }

        main.findViewById(R.id.me_btn_register).performClick();
        // The intent MainActivity sent starts the RegisterActivity, so registration runs on the
        // screen the tab really opened; a null code means the code the server issued is typed.
        setPassword(registerPhone(start(RegisterActivity.class, next(main, RegisterActivity.class)), PHONE, null), PASS);
        // Registration finished on other activities while MainActivity stayed resumed; the new
        // login is expected to show only after this pause and resume.
        tab.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.after_login_rl).getVisibility());
        assertEquals(PHONE, text(main, R.id.me_tv_name));
        // The grid's fourth cell is awaited rather than asserted at once, as it may arrive after
        // the resume returns.
        waitFor(() -> grid.getAdapter().getCount() == 4);
    }

    @Test
    public void loggedInTheMeTabOpensEachScreenAndSharesTheAppLink() throws Exception {
        // register leaves the login cached, so the tab opens logged in.
        register(PHONE, PASS);
        MainActivity main = meTab();
        assertEquals(PHONE, text(main, R.id.me_tv_name));
        // A fresh account shows a balance of "0".
        assertEquals("0", text(main, R.id.me_tv_goldnum));
        GridView grid = (GridView) main.findViewById(R.id.me_in_choose);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        Class<?>[] cells = {Grab_singleActivity.class, WinPrizeActivity.class, RechargerecordsActivity.class,
                ShaidanActivity.class};
        // labels[i] is the text of cell i, and cells[i] is the screen that cell opens.
        String[] labels = {"抢单记录", "中奖记录", "充值记录", "晒单记录"};
        for (int i = 0; i < 4; i++) {
            // Each adapter item is a map whose "text" key holds the cell's label.
            assertEquals(labels[i], ((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"));
            grid.performItemClick(grid.getChildAt(i), i, i);
            next(main, cells[i]);
        }
        // Matched by index with BUTTONS: head picture, settings, address, wuliu, yijian and kefu.
        Class<?>[] screens = {Me_informationActivity.class, Me_setActivity.class, AdressActivity.class,
                EmssActivity.class, SuggestActivity.class, CustomerActivity.class};
        for (int i = 0; i < screens.length; i++) {
            main.findViewById(BUTTONS[i]).performClick();
            next(main, screens[i]);
        }
        main.findViewById(R.id.me_btn_recharge).performClick();
        // getBooleanExtra defaults to false, so the assertion fails if the recharge intent lacks a
        // true showWX extra.
        assertTrue(next(main, RechargeActivity.class).getBooleanExtra("showWX", false));

        main.findViewById(R.id.me_btn_share).performClick();
        // WeChat is not installed in the test environment, so sharing only shows this toast.
        assertEquals("您还没有安装微信!", ShadowToast.getTextOfLatestToast());
        // WeChat's answer to a share
        Intent shared = new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK).putExtra("transaction", "分享");
        // Given ERR_OK for a share transaction, the entry activity finishes at once and reports
        // success in a toast.
        assertTrue(start(WXEntryActivity.class, shared).isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInOfAUserWithoutAHeadPictureShowsTheBalanceAndLoadsTheOptionsGrid() throws Exception {
        register(PHONE, PASS);
        // Five is credited on the server through the session cookie, and then the cached login is
        // dropped. The tab therefore opens logged out, with three cells, for an account that has
        // money.
        recharge(MyUtils.getCookie(RuntimeEnvironment.getApplication()), 5);
        ACache.get(RuntimeEnvironment.getApplication()).remove("login");
        MainActivity main = meTab();
        GridView grid = (GridView) main.findViewById(R.id.me_in_choose);
        assertEquals(3, grid.getAdapter().getCount());
        main.findViewById(R.id.me_btn_login).performClick();
        Intent request = next(main, LoginActivity.class);
        // login returns once the screen has finished or shown a toast.
        LoginActivity login = login(request, PHONE, PASS);
        // the login of a user who has no head picture
        Intent result = shadowOf(login).getResultIntent();
        LoginWrapper user = (LoginWrapper) result.getSerializableExtra("data");
        // The head picture is blanked before the result is handed back, so MainActivity takes the
        // branch for a user with no picture.
        user.getMsg().setHead_picture("");
        // putExtra replaces the "data" extra with the edited user, under the same request and
        // result code LoginActivity set.
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), result.putExtra("data", user));
        // "5" is the amount credited above, read back through the login.
        assertEquals("5", text(main, R.id.me_tv_goldnum));
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("充值记录", ((Map<?, ?>) grid.getAdapter().getItem(2)).get("text"));
    }

    @Test
    public void settingsShowTheVersionAndOpenTheServersPages() throws Exception {
        register(PHONE, PASS);
        MainActivity main = meTab();
        main.findViewById(R.id.me_btn_set).performClick();
        Me_setActivity set = start(Me_setActivity.class, next(main, Me_setActivity.class));
        assertEquals("v1.0", text(set, R.id.me_set_banben));
        // The four arrays line up by index: settings row i opens screens[i], whose WebView webs[i]
        // must load pages[i].
        int[] rows = {R.id.me_set_rl01, R.id.me_set_rl02, R.id.me_set_rl03, R.id.me_set_rl04};
        Class<?>[] screens = {About_UsActivity.class, Help_zhongxinActivity.class, Serv_xieyiActivity.class,
                Customer_shuomingActivity.class};
        int[] webs = {R.id.ab_web, R.id.help_web, R.id.serve_web, R.id.xfsm_web};
        String[] pages = {"/show_aboutus", "/show_help", "/show_service", "/show_consumer"};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            // The cast is unchecked because the screens array is typed Class<?>[].
            shows(start((Class<? extends Activity>) screens[i], next(set, screens[i])), webs[i], pages[i]);
        }
        main.findViewById(R.id.me_kefu).performClick();
        // The customer service button on the Me tab loads "/consult" in the view R.id.aa.
        shows(start(CustomerActivity.class, next(main, CustomerActivity.class)), R.id.aa, "/consult");
    }

    /** The screen's WebView loads the server's page, and the server has it. */
    private void shows(Activity page, int web, String path) throws Exception {
        // Robolectric's WebView only records the URL given to it and fetches nothing, so the page
        // is requested separately below.
        String url = shadowOf((WebView) page.findViewById(web)).getLastLoadedUrl();
        assertEquals(server.url() + path, url);
        // try-with-resources closes the response and its body once the status is read.
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, answer.code());
        }
    }
}
