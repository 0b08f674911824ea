/*
 * Covers registering, logging in, finding and resetting the password, WeChat sign-in and logging
 * out, each started from its own screen against the `server` and helpers of `UserTest`. Screens
 * pass control by started intents, which the tests read with `next` and start themselves, and
 * results return to main through `back`. The login outcome is checked in the `"login"` entry of
 * `ACache`, the cookie kept by `MyUtils`, and the Me tab's visible state. Refusals are checked as
 * well: a wrong code, an unsigned request, a wrong password and non-JSON answers each leave the
 * screen open with a failure toast. `call` invokes the app's own private steps past the point
 * where they would need WeChat's host.
 */
package com.drataren.djdb.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.FindpassActivity;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.Me_setActivity;
import com.drataren.djdb.activity.RegisterActivity;
import com.drataren.djdb.activity.ResetpassActivity;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import www.QMGame.com.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, find and reset the password, with the refusals they rest on. */
public class AccountTest extends UserTest {

    @Test
    public void registerFromTheLoginScreenCountsDownSetsThePasswordAndLogsIn() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.me_btn_login).performClick();
        Intent request = next(main, LoginActivity.class);
        // Built through a controller so the login screen can be stopped while registering runs and
        // restarted afterwards.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, request).setup();
        screen.get().findViewById(R.id.login_tv_register).performClick();
        RegisterActivity reg = start(RegisterActivity.class, next(screen.get(), RegisterActivity.class));
        screen.pause().stop();
        Button code = (Button) reg.findViewById(R.id.register_btn_yanzheng);
        // A number one digit short keeps the code button disabled.
        type(reg, R.id.register_ed_phonenum, "1380013800");
        assertFalse(code.isEnabled());
        registerPhone(reg, PHONE, null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // After sending, the button shows a countdown in the fifties and stays disabled until it
        // ends.
        assertTrue(code.getText().toString().matches("5\\d秒"));
        assertFalse(code.isEnabled());
        assertEquals(PHONE, setPassword(reg, PASS).getMsg().getUsername());
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());

        // back on the login screen, the login made meanwhile goes to the Me tab
        screen.restart();
        // Restarting the login screen after the registration logged in makes it finish at once.
        assertTrue(screen.get().isFinishing());
        // Returns the login screen's result to main, which must then show the logged-in Me tab.
        back(main, request, screen.get());
        assertEquals(View.VISIBLE, main.findViewById(R.id.after_login_rl).getVisibility());
        assertEquals(PHONE, text(main, R.id.me_tv_name));
    }

    @Test
    public void aWrongCodeIsRefusedAndAnUnsignedPasswordSetToo() throws Exception {
        // A wrong verification code gets the refusal toast and the screen neither finishes nor
        // starts another.
        RegisterActivity reg = registerPhone(start(RegisterActivity.class, new Intent()), PHONE, "1234567");
        toast("验证码错误");
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertFalse(reg.isFinishing());

        RegisterActivity right = registerPhone(start(RegisterActivity.class, new Intent()), PHONE, null);
        waitFor(() -> shadowOf(right).peekNextStartedActivity() != null);
        // Posting the password directly without the app's signature is refused, while the app's
        // own step with the right code succeeds.
        assertTrue(post("", MyURL.REGISTER2, "username", PHONE, "password", PASS, "sign", "").contains("签名错误"));
        assertEquals(PHONE, setPassword(right, PASS).getMsg().getUsername());
    }

    @Test
    public void logInCachesTheLoginAndTheMeTabShowsUserAndBalance() throws Exception {
        register(PHONE, PASS);
        // Gives the new account a balance of 5. Removing the cached login then makes the login
        // screen really log in.
        recharge(MyUtils.getCookie(RuntimeEnvironment.getApplication()), 5);
        ACache.get(RuntimeEnvironment.getApplication()).remove("login");

        MainActivity main = meTab();
        main.findViewById(R.id.me_btn_login).performClick();
        Intent request = next(main, LoginActivity.class);
        LoginActivity login = login(request, PHONE, PASS);
        assertTrue(login.isFinishing());
        // On success the cookie holds both a remember token and a session.
        assertTrue(MyUtils.getCookie(login).matches("remember_token=\\w+;session=\\w+"));
        back(main, request, login);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.after_login_rl).getVisibility());
        assertEquals(PHONE, text(main, R.id.me_tv_name));
        // The balance shown is the 5 recharged above.
        assertEquals("5", text(main, R.id.me_tv_goldnum));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        register(PHONE, PASS);
        ACache.get(RuntimeEnvironment.getApplication()).remove("login");
        LoginActivity login = login(new Intent(), PHONE, "wrong");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login stores no cookie.
        assertEquals("", MyUtils.getCookie(login));
    }

    @Test
    public void answersThatAreNoJsonAreToldAsFailedLoginRegistrationOrPasswordFinding() throws Exception {
        // a gateway in front of the server answers with a page of its own
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
            // Status 200 means only the non-JSON body, not the HTTP status, makes each answer
            // fail.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        try {
            // Every screen below now posts to the gateway, so each step must show its own failure
            // toast.
            MyURL.HostAPI = "http://127.0.0.1:" + gateway.getAddress().getPort();
            LoginActivity login = login(new Intent(), PHONE, PASS);
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());

            RegisterActivity reg = start(RegisterActivity.class, new Intent());
            type(reg, R.id.register_ed_phonenum, PHONE);
            reg.findViewById(R.id.register_btn_yanzheng).performClick();
            toast("验证码发送失败");
            type(reg, R.id.register_ed_yanzheng, "123456");
            reg.findViewById(R.id.register_btn_register).performClick();
            toast("注册失败");
            assertFalse(reg.isFinishing());

            FindpassActivity find = start(FindpassActivity.class, new Intent());
            type(find, R.id.findpass_ed_phonenum, PHONE);
            find.findViewById(R.id.findpass_btn_yanzheng).performClick();
            toast("验证码发送失败");
            type(find, R.id.findpass_ed_yanzheng, "123456");
            find.findViewById(R.id.findpass_btn_register).performClick();
            toast("找回密码失败");
            assertFalse(find.isFinishing());
        } finally {
            // Stopped in `finally` so the port is released even when an assertion fails.
            gateway.stop(0);
        }
    }

    @Test
    public void findAndResetThePasswordThenLogInWithTheNewOne() throws Exception {
        register(PHONE, PASS);
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_tv_findpass).performClick();
        FindpassActivity find = start(FindpassActivity.class, next(login, FindpassActivity.class));
        type(find, R.id.findpass_ed_phonenum, PHONE);
        find.findViewById(R.id.findpass_btn_yanzheng).performClick();
        toast("验证码已发送");
        // The code the server last sent to the number is typed in, as a user would.
        type(find, R.id.findpass_ed_yanzheng, server.lastCode(PHONE));
        find.findViewById(R.id.findpass_btn_register).performClick();
        // Verifying the code finishes the find screen, which starts the reset screen.
        waitFor(find::isFinishing);
        ResetpassActivity reset = start(ResetpassActivity.class, next(find, ResetpassActivity.class));
        type(reset, R.id.resetpass_ed_pass, "newpass");
        reset.findViewById(R.id.resetpass_btn_set).performClick();
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Only the new password logs in after the reset.
        assertTrue(login(new Intent(), PHONE, "newpass").isFinishing());
    }

    @Test
    public void weChatSignInThroughTheStandInAsFarAsThisMachineAllows() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_btn_weixin).performClick();
        // The test machine has no WeChat installed, so the login button only warns.
        assertEquals("您还没有安装微信!", ShadowToast.getTextOfLatestToast());
        // WeChat hands back a refused sign-in: the callback screen closes and nobody is logged in
        Intent refused = new Intent().putExtra("errCode", -4).putExtra("transaction", "login");
        // The callback screen finishes on a refusal code and leaves no cached login.
        assertTrue(start(WXEntryActivity.class, refused).isFinishing());
        assertNull(ACache.get(login).getAsObject("login"));

        // A granted one asks WeChat's own host for the token (unreachable here); from its answer on:
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent());
        // Continues the sign-in from the step after the token exchange, passing an open id, the
        // type and a token.
        call(entry, "post_other_login", "openid-1", "weixin", "token-1");
        waitFor(entry::isFinishing);
        // An open id not yet bound is sent on to phone verification.
        RegisterActivity verify = start(RegisterActivity.class, next(entry, RegisterActivity.class));
        assertEquals("手机验证", text(verify, R.id.header_tv_title));
        type(verify, R.id.register_ed_phonenum, PHONE);
        verify.findViewById(R.id.register_btn_yanzheng).performClick();
        waitFor(() -> server.lastCode(PHONE) != null);
        type(verify, R.id.register_ed_yanzheng, server.lastCode(PHONE));
        // the button first reads the WeChat profile (WeChat's host); REGISTER_OAUTH with its head image:
        call(verify, "post_other_register", MyURL.HostAPI + "/img/head.png");
        waitFor(verify::isFinishing);
        assertEquals(PHONE, ((LoginWrapper) ACache.get(login).getAsObject("login")).getMsg().getUsername());

        // the next sign-in of the bound WeChat account logs in at once
        ACache.get(login).remove("login");
        entry = start(WXEntryActivity.class, new Intent());
        call(entry, "post_other_login", "openid-1", "weixin", "token-2");
        waitFor(entry::isFinishing);
        // The bound open id logs in directly and starts no verification screen.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(PHONE, MyUtils.getUserPhone(login));
        assertTrue(MyUtils.getCookie(login).startsWith("remember_token="));
    }

    @Test
    public void logOutReturnsTheMeTabToItsLoggedOutState() throws Exception {
        register(PHONE, PASS);
        MainActivity main = meTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.after_login_rl).getVisibility());
        main.findViewById(R.id.me_btn_set).performClick();
        Intent request = next(main, Me_setActivity.class);
        Me_setActivity set = start(Me_setActivity.class, request);
        set.findViewById(R.id.me_set_tuichu).performClick();
        waitFor(set::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        back(main, request, set);
        settle();
        // Logging out turns the Me tab back to its logged-out layout, a grid of three entries, and
        // clears the cookie.
        assertEquals(View.VISIBLE, main.findViewById(R.id.befor_login_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.after_login_rl).getVisibility());
        assertEquals(3, ((GridView) main.findViewById(R.id.me_in_choose)).getAdapter().getCount());
        assertEquals("", MyUtils.getCookie(main));
    }

    /** Runs a step of the app's own whose request before it goes to WeChat's host. */
    static void call(Object screen, String method, String... args) throws Exception {
        // Every argument is taken as a `String`, so the method is looked up by name and that many
        // `String` parameters. For example, three arguments find `post_other_login(String, String,
        // String)`.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // `getDeclaredMethod` finds only methods declared on the screen's own class, not inherited
        // ones.
        Method m = screen.getClass().getDeclaredMethod(method, types);
        // Needed because these steps are not public.
        m.setAccessible(true);
        // An exception thrown inside the step reaches the test wrapped in
        // `InvocationTargetException`.
        m.invoke(screen, (Object[]) args);
    }
}
