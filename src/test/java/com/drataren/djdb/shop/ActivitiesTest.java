package com.drataren.djdb.shop;

import android.content.Intent;
import android.webkit.WebView;

import com.drataren.djdb.R;
import com.drataren.djdb.activity.ActivitiesActivity;
import com.drataren.djdb.utils.MyUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P2: a banner's page, with the login cookie for the app's own host only, and its share link. */
public class ActivitiesTest extends ShopTest {

    private WebView open(String url) {
        ActivitiesActivity a = start(ActivitiesActivity.class, new Intent().putExtra("url", url));
        return (WebView) a.findViewById(R.id.webView);
    }

    @Test
    public void pageCarriesTheCookieAndItsShareLinkGoesToTheStandIn() throws Exception {
        logIn("13800000003");
        WebView web = open(server.url() + "/hl_wx_share");
        assertEquals(server.url() + "/hl_wx_share", shadowOf(web).getLastLoadedUrl());
        String cookie = MyUtils.getCookie(RuntimeEnvironment.getApplication());
        assertTrue(cookie.startsWith("remember_token="));
        assertEquals(cookie, shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        Matcher link = Pattern.compile("href=\"(/[^\"]*shar[^\"]*)\"").matcher(
                page(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders()));
        assertTrue(link.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + link.group(1)));
        assertEquals("您还没有安装微信!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherHostsGetNoCookieAndOtherLinksNoShare() throws Exception {
        logIn("13800000004");
        WebView web = open("http://example.org/promo");
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/next"));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
