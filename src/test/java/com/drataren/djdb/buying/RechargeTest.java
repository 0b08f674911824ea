/*
 * Tops up the balance from the me tab of MainActivity and checks what reaches the screen. The
 * recharge screen is started with the intent main asked for, which keeps the result request paired
 * with it. One commit runs while the server reports the payment unpaid and the screen must stay
 * open. A second runs after the server is set to paid and must finish with result code 99 and the
 * new balance. That result is fed back to main across a stop and restart, as Android does, and the
 * me tab must then show it.
 */
package com.drataren.djdb.buying;

import android.content.Intent;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Recharging from the me tab through the billing stand-in. */
public class RechargeTest extends ShopTest {

    @Test
    public void unpaidRechargeIsSaidSoAndAPaidOneCreditsTheMeTab() throws Exception {
        // Logs in with a balance of 0, so the me tab starts at 0 and the 100 shown later can only
        // have come from this recharge.
        logIn("13800000001", 0, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity m = main.get();
        m.findViewById(R.id.footer_rbtn_me).performClick();
        settle();
        assertEquals("0", text(m, R.id.me_tv_goldnum));
        m.findViewById(R.id.me_btn_recharge).performClick();
        // The intent main started for a result is reused to launch RechargeActivity, so
        // receiveResult below answers the request main made.
        Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
        final RechargeActivity r = start(RechargeActivity.class, request);
        r.findViewById(R.id.recharge_100).performClick();
        r.findViewById(R.id.recharge_btn_commit).performClick();
        // With billing unpaid, the commit must give the 支付未完成 toast and leave the screen open for
        // another try.
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());

        // The same commit is repeated once the server reports the payment as paid; no amount is
        // picked again, because the 100 selection is still in place.
        server.setBillingPaid(true);
        r.findViewById(R.id.recharge_btn_commit).performClick();
        waitFor(r::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        ShadowActivity result = shadowOf(r);
        assertEquals(99, result.getResultCode());
        assertEquals("100", result.getResultIntent().getStringExtra("balance"));
        // Main is paused and stopped before the result and restarted after, matching the order in
        // which Android hands an activity its result.
        main.pause().stop();
        shadowOf(m).receiveResult(request, result.getResultCode(), result.getResultIntent());
        main.restart().start().resume();
        assertEquals("100", text(m, R.id.me_tv_goldnum));
    }
}
