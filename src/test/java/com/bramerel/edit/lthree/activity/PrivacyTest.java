package com.bramerel.edit.lthree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bramerel.edit.lthree.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import policy.PolicyServer;

/** The privacy page comes from the policy service, else from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Held so tearDown can stop it; a test that stops it early sets it to null so it is not
     * stopped twice.
     */
    private PolicyServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("policy.base.url");
    }

    private String start(File pages) throws Exception {
        // start(0) lets the server take a free port, so the base URL is known only after it
        // starts, and it is published before any screen is built.
        server = new PolicyServer(pages).start(0);
        System.setProperty("policy.base.url", server.getBaseUrl());
        return server.getBaseUrl();
    }

    /** Opens the screen and waits (up to 10 s) for the URL its WebView loads. */
    private static String loadedUrl(int type) throws InterruptedException {
        // type picks the page: 0 gives the privacy policy and 1 the user agreement, as the
        // expected URLs show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type);
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        // The deadline is wall-clock time because the request runs on a real thread; each pass
        // sleeps 20 ms and then runs the main looper's pending work.
        long end = System.currentTimeMillis() + 10_000;
        while (webView.getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null if nothing loaded within 10 s, which then fails the caller's equality
        // check.
        return webView.getLastLoadedUrl();
    }

    @Test
    public void serviceUpLoadsItsPage() throws Exception {
        // The served folder is the app's own assets, so the service has the pages under pages/.
        String base = start(new File("src/main/assets"));
        assertEquals(base + "pages/privacy_policy.html", loadedUrl(0));
        assertEquals(base + "pages/user_agreement.html", loadedUrl(1));
        // The loading shown meanwhile is gone once the answer is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void codeOtherThan200LoadsTheAssetPage() throws Exception {
        // The service knows no page for this app: it answers code 404.
        start(temp.newFolder("empty"));
        // Any answer other than 200 must lead to the bundled asset page, for both types.
        assertEquals("file:///android_asset/privacy_policy.html", loadedUrl(0));
        assertEquals("file:///android_asset/user_agreement.html", loadedUrl(1));
    }

    @Test
    public void serviceDownLoadsTheAssetPage() throws Exception {
        // The server stops right after starting, so its port refuses connections; the null keeps
        // tearDown from stopping it again.
        start(temp.newFolder("pages"));
        server.stop();
        server = null;
        assertEquals("file:///android_asset/privacy_policy.html", loadedUrl(0));
        // The loading dialog must also be dismissed when the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("file:///android_asset/user_agreement.html", loadedUrl(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void finishedPageGetsTheAppName() throws Exception {
        start(new File("src/main/assets"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", 0);
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // onPageFinished is called directly with an asset URL; the client must then evaluate
        // textModify with the app name as a quoted string.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/privacy_policy.html");
        assertEquals("textModify('" + activity.getString(R.string.app_name) + "')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
