/*
 * Robolectric tests that open the protocol, web, introduction and buy-device pages the way their
 * callers do, check what each shows, and leave each one through its toolbar's back button. A
 * BackendServer is started before each test and stopped after it, and its base URL is the address
 * the web and buy pages are expected to load. The helpers build an activity from an intent and
 * drain the main looper, collect the text of visible views, and fetch a URL over HTTP so the
 * served page body can be read.
 */
package com.iflytek.cyber.car.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.iflytek.cyber.car.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The protocol, web, introduction and buy-device pages, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Set in startServer from Robolectric's runtime environment; used to build intents and resolve
     * string resources for the expected text.
     */
    private Application app;
    private BackendServer server;

    /**
     * Runs before every test, so each test has a running server whose base URL it can build
     * expected addresses from.
     */
    @Before
    public void startServer() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Walks the tree depth first and gathers the text of every TextView, each followed by a
     * newline. A view that is not VISIBLE returns "" at once, so nothing in a hidden subtree
     * counts. For example, a visible container holding a visible "A" and a GONE "B" gives "A\n".
     */
    private static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs work posted during those callbacks, such as a WebView load, before any assertion reads
     * the page.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T page = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    /**
     * The support Toolbar's navigation icon is an ImageButton child, so every ImageButton in the
     * toolbar is clicked. If none is found, nothing is clicked and the isFinishing assertion
     * fails.
     */
    private static void back(Activity page) {
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(page.isFinishing());
    }

    /**
     * Makes a blocking OkHttp call on the test thread and reads the whole response body into a
     * string.
     */
    private String fetch(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void protocolWebIntroductionAndBuyPagesShowTheirContent() throws Exception {
        // Clicking the protocol link only records the start request. The protocol page is then
        // built from that same intent, so any extras the login screen added reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_protocol).performClick();
        ProtocolActivity protocol = open(ProtocolActivity.class, shadowOf(login).getNextStartedActivity());
        assertTrue(visibleText(protocol.findViewById(R.id.protocol_container)).contains(app.getString(R.string.protocol_content)));
        back(protocol);

        // The WebView shadow records the last URL passed to loadUrl. Equality shows the page loads
        // the "custom_url" extra unchanged.
        String bindPage = server.baseUrl() + "/iflyhome/music/bind?device_id=BK8821";
        WebViewActivity web = open(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("custom_url", bindPage));
        assertEquals(bindPage, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        back(web);

        IntroduceActivity introduce = open(IntroduceActivity.class, new Intent(app, IntroduceActivity.class));
        // The toolbar's visible text is used as the failure message, so a failure shows the title
        // that was actually displayed.
        assertTrue(visibleText(introduce.findViewById(R.id.toolbar)), visibleText(introduce.findViewById(R.id.toolbar)).contains("了解小飞"));
        assertTrue(visibleText(introduce.findViewById(R.id.help_container)).contains(app.getString(R.string.introduce_content)));
        back(introduce);

        BuyDeviceActivity buy = open(BuyDeviceActivity.class, new Intent(app, BuyDeviceActivity.class));
        // Robolectric's WebView records the URL without fetching it. For that reason the page is
        // downloaded separately with fetch, and its content is checked from the server's response.
        String url = shadowOf((WebView) buy.findViewById(R.id.buy_webView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/device/buy", url);
        String page = fetch(url);
        assertTrue(page, page.contains("车载语音支架") && page.contains("点烟器充电器，内置麦克风"));
        back(buy);
    }

    @Test
    public void buyPageThatFailsToLoadOffersARetry() {
        BuyDeviceActivity buy = open(BuyDeviceActivity.class, new Intent(app, BuyDeviceActivity.class));
        WebView page = buy.findViewById(R.id.buy_webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // Reports a connection error straight to the page's WebViewClient for the URL it loaded.
        // The page should then hide the WebView and show the retry layout.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.layout_retry).getVisibility());

        page.loadUrl("about:blank");   // the failed load leaves the view on another page
        // Because about:blank was loaded after the failure, the final getLastLoadedUrl check only
        // passes if retrying loads the original buy URL again.
        buy.findViewById(R.id.text_retry).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.layout_retry).getVisibility());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
