/*
 * Checks that ActivitiesActivity loads the address from its "url" extra in its WebView, sending
 * the login cookie as a Cookie header only when that address is on the test server's host. It also
 * checks how its WebViewClient treats links. The first test fetches the page itself with the
 * WebView's headers, finds a share link in it, and expects the client to take the link and show a
 * toast. The second opens a foreign host and expects no cookie and no toast.
 */
package com.drataren.djdb.shop;

import android.content.Intent;
import android.webkit.WebView;

import com.drataren.djdb.AppTest;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.ActivitiesActivity;
import com.drataren.djdb.utils.MyUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A banner's page, with the login cookie for the app's own host only, and its share link. */
public class ActivitiesTest extends AppTest {

    private WebView open(String url) {
        // The page's address travels only in the "url" extra; the tests read it back with
        // getLastLoadedUrl.
        ActivitiesActivity a = start(ActivitiesActivity.class, new Intent().putExtra("url", url));
        return (WebView) a.findViewById(R.id.webView);
    }

    /** The page at the url, fetched with the headers the WebView was given. */
    private static String page(String url, Map<String, String> headers) throws Exception {
        // The shadow WebView only records loads, so the page is fetched here with OkHttp. The
        // server thus sees exactly the headers the activity passed, cookie included.
        return new OkHttpClient().newCall(new Request.Builder().url(url).headers(Headers.of(headers)).build()).execute().body().string();
    }

    @Test
    public void pageCarriesTheCookieAndItsShareLinkGoesToTheStandIn() throws Exception {
        logIn("13800000003", 0, true);
        WebView web = open(server.url() + "/hl_wx_share");
        assertEquals(server.url() + "/hl_wx_share", shadowOf(web).getLastLoadedUrl());
        String cookie = MyUtils.getCookie(RuntimeEnvironment.getApplication());
        assertTrue(cookie.startsWith("remember_token="));
        assertEquals(cookie, shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        // Captures a site-relative href that contains "shar": for href="/share?id=1" the group is
        // "/share?id=1", which is then made absolute against the server.
        Matcher link = Pattern.compile("href=\"(/[^\"]*shar[^\"]*)\"").matcher(
                page(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders()));
        assertTrue(link.find());
        // True means the client handled the link itself instead of letting the WebView follow it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + link.group(1)));
        assertEquals("您还没有安装微信!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherHostsGetNoCookieAndOtherLinksNoShare() throws Exception {
        logIn("13800000004", 0, true);
        WebView web = open("http://example.org/promo");
        // No Cookie header reaches example.org, because the cookie goes only to the app's own
        // host.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        // This link is taken over too, but the zero toast count shows it isn't treated as a share.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/next"));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
