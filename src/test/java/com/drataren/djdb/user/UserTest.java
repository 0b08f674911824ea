/*
 * Gives the account, profile and Me tab tests the steps a user takes on the account screens, built
 * on AppTest's start, waitFor and test server. registerPhone must come before setPassword: the
 * first requests and enters the server's code, the second finishes on the password screen and
 * returns the cached login. Each wait ends on what the app visibly does, a new code on the server,
 * a toast, a finishing screen or a new launch. next and started consume an activity's launch
 * record, so a test can check its launches one at a time.
 */
package com.drataren.djdb.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.LoginActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.RegisterActivity;
import com.drataren.djdb.activity.SettingPwdActivity;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.wrapper.LoginWrapper;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account screens as a user takes them, shared by the account, profile and Me tab tests. */
public abstract class UserTest extends AppTest {
    /**
     * The account every test registers with, unless it registers another itself.
     */
    static final String PHONE = "13800138000", PASS = "pass123";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    void toast(String expected) throws Exception {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registering up to REGISTER on the screen: the code requested for the phone and typed (or the given one). */
    RegisterActivity registerPhone(RegisterActivity reg, String phone, String code) throws Exception {
        type(reg, R.id.register_ed_phonenum, phone);
        // The previous code is noted so the wait accepts only a code issued by this click, not one
        // left from an earlier registration of the same phone.
        String before = server.lastCode(phone);
        // Cleared first so the toast in the wait is the app's answer to this request and not an
        // older one.
        ShadowToast.reset();
        reg.findViewById(R.id.register_btn_yanzheng).performClick();
        waitFor(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before)
                && ShadowToast.getTextOfLatestToast() != null);
        // With no code given, the one the server last issued is typed, which registers
        // successfully.
        type(reg, R.id.register_ed_yanzheng, code == null ? server.lastCode(phone) : code);
        reg.findViewById(R.id.register_btn_register).performClick();
        return reg;
    }

    /** The rest of registering: SettingPwdActivity sets the password; answers the cached login. */
    LoginWrapper setPassword(RegisterActivity reg, String pass) throws Exception {
        // RegisterActivity starts the password screen only after the server accepts the code, so
        // the launch is awaited.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        SettingPwdActivity set = start(SettingPwdActivity.class, next(reg, SettingPwdActivity.class));
        type(set, R.id.setpwd_edt, pass);
        set.findViewById(R.id.setpwd_btn).performClick();
        waitFor(set::isFinishing);
        // The login that setting the password cached is returned.
        return (LoginWrapper) ACache.get(set).getAsObject("login");
    }

    LoginWrapper register(String phone, String pass) throws Exception {
        return setPassword(registerPhone(start(RegisterActivity.class, new Intent()), phone, null), pass);
    }

    /** Logs in on LoginActivity; answers the screen once the server has answered. */
    LoginActivity login(Intent intent, String phone, String pass) throws Exception {
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.login_ed_name, phone);
        type(login, R.id.login_ed_pass, pass);
        // Cleared so a toast from an earlier step is not read as the answer; the wait ends on
        // success, when the screen finishes, or on failure, when a toast appears.
        ShadowToast.reset();
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    /** The Me tab of a started MainActivity. */
    MainActivity meTab() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.footer_rbtn_me).performClick();
        // settle lets the tab's loading finish before the caller reads its views.
        settle();
        return main;
    }

    /** The screen the activity started last (it must be the expected one); both records are taken. */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = started(from);
        // A launch of any other screen fails the test here, naming the class that was started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent started(Activity from) {
        // The same launch is recorded in two queues, and both are taken, so the next call sees the
        // launch that follows.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        return intent;
    }

    /** Hands the finished screen's result back to the activity that started it with the request. */
    static void back(Activity from, Intent request, Activity screen) {
        // The screen's result code and data go back under the request it was started with, as when
        // a started activity finishes.
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
