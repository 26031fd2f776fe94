/*
 * Tests LiveActivity. It covers opening a live from the home header or from a link, loading its
 * page from the local server, and choosing what to share. It also covers fetching a live that is
 * not stored, offline and WebView errors with retry, and when the toolbar title shows. The
 * activity's javascript: calls overwrite the base shadow's last URL, so a custom WebView shadow
 * records every other URL loaded. Helpers read that list, drive the recorded WebViewClient by
 * hand, and pull the shared text out of the chooser intent. Each test starts MainActivity first,
 * so the setup and lives are stored.
 */
package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveActivityTest.PageRecordingWebView.class)
public class LiveActivityTest {

    /** Keeps the pages a WebView was asked to load; the javascript: calls after them overwrite the last URL. */
    @Implements(WebView.class)
    public static class PageRecordingWebView extends ShadowWebView {
        /**
         * The pages of one WebView, in load order. Package access lets the helpers read it through
         * Shadow.extract.
         */
        final List<String> pages = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Only javascript: URLs are skipped, so a reset to about:blank still counts as a page
            // but script calls do not.
            if (!url.startsWith("javascript:")) {
                pages.add(url);
            }
            // Delegating keeps the base shadow's own records, such as the client and the last
            // loaded URL, up to date.
            super.loadUrl(url);
        }
    }

    @Rule
    public AppRule app = new AppRule();

    private static WebView web(LiveActivity live) {
        return live.findViewById(R.id.webview);
    }

    private static List<String> pages(LiveActivity live) {
        return ((PageRecordingWebView) Shadow.extract(web(live))).pages;
    }

    private String livePage(String id) {
        // The local server serves live pages under a path that keeps the public host as a segment;
        // id 201 gives <server>/newsportal.example/app-feed/live/201.
        return app.server.url() + "/newsportal.example/app-feed/live/" + id;
    }

    private void pageFinished(LiveActivity live, String url) {
        // Fires the client's onPageFinished as a finished load would. The main looper then runs
        // one second ahead, so work the activity posts with a delay in response is done before the
        // assertions.
        shadowOf(web(live)).getWebViewClient().onPageFinished(web(live), url);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The text the share sheet's "share link" row hands to the chooser. */
    private static String sharedText(LiveActivity live) {
        ShareView share = live.findViewById(R.id.share_view);
        // The share sheet must already be open. Each call uses up the next started activity, so
        // calls must follow one click each.
        assertTrue(share.isOpened());
        live.findViewById(R.id.share_view_link).performClick();
        Intent chooser = shadowOf(live).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT, and the shared URL is that
        // intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private LiveActivity openLink(MainActivity from, String url) {
        // The opener picks the screen for the URL; for these live links the next started activity
        // must be a LiveActivity.
        DennikArticleOpenner.openSupportedScreenOrWeb(from, url, null);
        return (LiveActivity) app.startNext();
    }

    private static boolean errorShown(LiveActivity live) {
        // The error state is judged only by whether the no-connection holder is visible.
        return live.findViewById(R.id.no_connection_holder).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aLiveOpensFromTheHomeHeaderShowsItsPageAndShares() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        ViewGroup lives = main.findViewById(R.id.livesHolder);
        // The sport live shows only with sport news on.
        assertEquals(1, lives.getChildCount());
        lives.getChildAt(0).findViewById(R.id.holder).performClick();
        LiveActivity live = (LiveActivity) app.startNext();

        // Opening loads exactly one page, the live's address on the local server.
        assertEquals(List.of(livePage("201")), pages(live));
        // Fetches the served page directly to confirm its content, since the WebView shadow never
        // loads it.
        try (InputStream in = new URL(livePage("201")).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("<h1>Prezidentské voľby 2024 naživo</h1>"));
            assertTrue(html.contains("Účasť o 14.00 h dosiahla 38,6 percenta."));
        }
        View shimmer = live.findViewById(R.id.timelineLoadingHolder);
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        // Until the page finishes, the shimmer shows and the WebView stays INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, web(live).getVisibility());
        pageFinished(live, livePage("201"));
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(View.VISIBLE, web(live).getVisibility());

        live.findViewById(R.id.share_click).performClick();
        assertEquals("https://newsportal.example/minuta/live/201", sharedText(live));
        // A finished URL with a #share:<id> fragment moves the share target from the live to that
        // post. Here #share:1026 makes the shared link the address of post 1026.
        pageFinished(live, livePage("201") + "#share:1026");
        assertEquals("https://publisher.example/minuta/1026", sharedText(live));

        // Other links leave the page to the app's link handling: a post opens its detail.
        assertTrue(shadowOf(web(live)).getWebViewClient().shouldOverrideUrlLoading(web(live), "https://newsportal.example/minuta/1024"));
        assertEquals(NewMpmDetailActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLiveLinkOpensTheStoredLiveOrAsksTheServerForIt() {
        MainActivity main = app.start(MainActivity.class);
        LiveActivity stored = openLink(main, "https://newsportal.example/minuta/live/202");
        assertEquals(List.of(livePage("202")), pages(stored));
        // Live 202 is stored from setup, so opening it must not ask the lives API.
        assertFalse(app.server.requests().stream().anyMatch(r -> r.endsWith("/api/v1/lives/202")));

        // A live published after the last setup load is not stored yet.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deleting the stored live, inside a transaction, leaves the activity nothing local, so
        // the next open must request /api/v1/lives/202.
        AuthorTagCategory.find(realm, "202", "live").deleteFromRealm();
        realm.commitTransaction();
        realm.close();
        LiveActivity loaded = openLink(main, "https://newsportal.example/minuta/live/202");
        assertTrue(app.server.requests().stream().anyMatch(r -> r.endsWith("/api/v1/lives/202")));
        assertEquals(List.of(livePage("202")), pages(loaded));
        loaded.findViewById(R.id.share_click).performClick();
        assertEquals("https://newsportal.example/minuta/live/202", sharedText(loaded));

        LiveActivity unknown = openLink(main, "https://newsportal.example/minuta/live/999");
        // Live 999 is neither stored nor on the server, and the message shown comes from the
        // server's answer.
        assertTrue(errorShown(unknown));
        assertTrue(((TextView) unknown.findViewById(R.id.no_connection_message)).getText().toString().contains("Živý prenos 999 neexistuje."));
    }

    @Test
    public void offlineOrAFailedPageShowsTheErrorAndRetryLoads() {
        MainActivity main = app.start(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network reads as offline, so the activity must show the error without
        // loading any page.
        shadowOf(cm).setActiveNetworkInfo(null);
        LiveActivity live = openLink(main, "https://newsportal.example/minuta/live/201");
        assertTrue(errorShown(live));
        assertTrue(pages(live).isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, one retry hides the error and loads the live page once.
        live.findViewById(R.id.no_connection_retry_button).performClick();
        assertFalse(errorShown(live));
        assertEquals(List.of(livePage("201")), pages(live));

        // Hand-built request and error, so onReceivedError can be called for the live page as a
        // main-frame GET.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(livePage("201")); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        shadowOf(web(live)).getWebViewClient().onReceivedError(web(live), request, error);
        assertTrue(errorShown(live));
        live.findViewById(R.id.no_connection_retry_button).performClick();
        // A retry after a WebView error first loads about:blank and then the live again, so the
        // list grows to page, blank, page.
        assertEquals(List.of(livePage("201"), "about:blank", livePage("201")), pages(live));
    }

    @Test
    public void theTitleShowsPastTheOffsetAndAlwaysUnderTalkBack() {
        MainActivity main = app.start(MainActivity.class);
        LiveActivity live = openLink(main, "https://newsportal.example/minuta/live/201");
        View title = live.findViewById(R.id.toolbar_custom_holder);
        int offset = live.getResources().getDimensionPixelSize(R.dimen.live_show_title_offset);
        assertEquals(View.GONE, title.getVisibility());
        // The title shows once the scroll reaches the offset and hides one pixel below it, so the
        // threshold is inclusive.
        web(live).scrollTo(0, offset);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Prezidentské voľby 2024 naživo", ((TextView) live.findViewById(R.id.toolbar_title)).getText().toString());
        web(live).scrollTo(0, offset - 1);
        assertEquals(View.GONE, title.getVisibility());

        // Turning on the shadow accessibility manager is how the test puts the app under TalkBack.
        shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // Under TalkBack a live the server had to send still shows its name at once.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AuthorTagCategory.find(realm, "202", "live").deleteFromRealm();
        realm.commitTransaction();
        realm.close();
        LiveActivity talkBack = openLink(main, "https://newsportal.example/minuta/live/202");
        View talkBackTitle = talkBack.findViewById(R.id.toolbar_custom_holder);
        assertEquals(View.VISIBLE, talkBackTitle.getVisibility());
        web(talkBack).scrollTo(0, 0);
        // Under TalkBack the title is visible from the start and stays visible even at scroll 0.
        assertEquals(View.VISIBLE, talkBackTitle.getVisibility());
        assertEquals("Hokej: Slovensko – Fínsko", ((TextView) talkBack.findViewById(R.id.toolbar_title)).getText().toString());
        // The spoken description puts "Online prenos " before the visible name.
        assertEquals("Online prenos Hokej: Slovensko – Fínsko", talkBack.findViewById(R.id.toolbar_title).getContentDescription().toString());
    }
}
