/*
 * Opens the Apple sign-in screen the way a game does, by capturing the intent goWebActivity starts
 * and building the activity from it. The tests then call its WebViewClient directly to simulate
 * redirects, load errors and SSL errors, and check the screen's result, toasts, error page and the
 * reports the server received.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.ResourceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Sdk;
import support.SdkTestCase;
import support.Wait;

/**
 * The Apple sign-in screen, opened as a game opens it, with its web client driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AppleLoginTest extends SdkTestCase {
    private BSGameAppleLoginActivity open() {
        // goWebActivity starts the screen for a result; the started intent is read back and used
        // to build the activity in Robolectric.
        BSGameAppleLoginActivity.goWebActivity(Sdk.activity, "com.game.client", "https://game.test/apple");
        Intent intent = shadowOf(Sdk.activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BSGameAppleLoginActivity.class, intent).setup().get();
    }

    private static WebView webView(BSGameAppleLoginActivity screen) {
        return screen.findViewById(AppContextHolder.id.web_view);
    }

    private static WebViewClient client(BSGameAppleLoginActivity screen) {
        return shadowOf(webView(screen)).getWebViewClient();
    }

    private static View view(BSGameAppleLoginActivity screen, String name) {
        // Error-page views are looked up by resource name at run time.
        return screen.findViewById(ResourceHelper.getId(screen, name));
    }

    @Test
    public void opensOnTheAuthorizeUrlOfTheClient() {
        // The screen first loads Apple's authorize URL, carrying the client id, the redirect URI
        // and a response type of "code".
        Uri url = Uri.parse(shadowOf(webView(open())).getLastLoadedUrl());

        assertEquals("appleid.apple.com", url.getHost());
        assertEquals("com.game.client", url.getQueryParameter("client_id"));
        assertEquals("https://game.test/apple", url.getQueryParameter("redirect_uri"));
        assertEquals("code", url.getQueryParameter("response_type"));
    }

    @Test
    public void aRedirectEndsTheScreenWithTheCodeACancelOrAFailure() {
        BSGameAppleLoginActivity screen = open();
        // A redirect with a code in the fragment finishes the screen with APPLE_LOGIN_CODE and the
        // code in "apple_code".
        client(screen).shouldOverrideUrlLoading(webView(screen), "https://game.test/apple#code=c0de&state=s");
        assertTrue(screen.isFinishing());
        assertEquals(BSGameAppleLoginActivity.APPLE_LOGIN_CODE, shadowOf(screen).getResultCode());
        assertEquals("c0de", shadowOf(screen).getResultIntent().getStringExtra("apple_code"));

        screen = open();
        // An error fragment finishes the screen and shows the cancel toast.
        client(screen).shouldOverrideUrlLoading(webView(screen), "https://game.test/apple#error=user_cancelled_authorize");
        assertTrue(screen.isFinishing());
        assertEquals("取消苹果登录", ShadowToast.getTextOfLatestToast());

        screen = open();
        // An empty code counts as a failure: the screen finishes and shows the failure toast.
        client(screen).shouldOverrideUrlLoading(webView(screen), "https://game.test/apple#code=");
        assertTrue(screen.isFinishing());
        assertEquals("苹果登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorsShowTheErrorPageAndAreReported() throws Exception {
        BSGameAppleLoginActivity screen = open();
        WebView web = webView(screen);
        // A load error with code -2 hides the web view and shows the error page.
        client(screen).onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://appleid.apple.com/x");
        assertEquals(View.VISIBLE, view(screen, "obratix_linearLayoutError_ag").getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // The error is reported once, and the server also receives one web_load_finish request.
        Wait.until(() -> server.reports.size() == 1 && server.received("web_load_finish") == 1);
        JSONObject report = server.reports.get(0);
        assertEquals("web_load", report.getString("event_id"));
        assertEquals("-2", report.getString("code"));
        assertEquals("https://appleid.apple.com/x", report.getString("web_loadurl"));
        // The report carries the failing code and URL along with the current server id.
        assertEquals("server-1", report.getString("server_id"));

        // Tapping refresh hides the error page and reloads the web view exactly once.
        view(screen, "obratix_iv_error_refresh_captch_ag").performClick();
        assertEquals(View.GONE, view(screen, "obratix_linearLayoutError_ag").getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // An SSL error also shows the error page and sends a second report naming
        // onReceivedSslError.
        client(screen).onReceivedSslError(web, null, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://appleid.apple.com"));
        assertEquals(View.VISIBLE, view(screen, "obratix_linearLayoutError_ag").getVisibility());
        Wait.until(() -> server.reports.size() == 2);
        assertEquals("onReceivedSslError", server.reports.get(1).getString("message"));
    }

    @Test
    public void offlineShowsTheErrorPageAndWithoutTheSdkTheScreenCloses() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) Sdk.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline at open, the screen goes straight to the error page without showing the web
        // view.
        shadowOf(manager).setActiveNetworkInfo(null);
        BSGameAppleLoginActivity screen = open();
        assertEquals(View.VISIBLE, view(screen, "obratix_linearLayoutError_ag").getVisibility());
        assertEquals(View.GONE, webView(screen).getVisibility());

        Sdk.reset();
        // Without an initialized SDK the screen finishes as soon as it is created.
        assertTrue(open().isFinishing());
    }
}
