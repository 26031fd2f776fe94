/*
 * Checks that a link touched in a timeline row opens HtmlActivity at that URL, and that a post's
 * show-more holder opens InternalWebViewActivity. Each test starts MainActivity through the
 * AppRule, acts on a row found with Rows, takes the activity that started next, and inspects its
 * WebView shadow. Page titles are fed in by calling the recorded WebChromeClient directly, because
 * Robolectric's WebView shadow does not load or render pages.
 */
package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The in-app browser, and the bare page of the publisher's own links. */
@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    /**
     * A fresh rule for each test; it starts activities, returns the next started one, and runs
     * queued work.
     */
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void aLinkOpensThePageWithRefreshShareAndTheBrowser() {
        MainActivity main = app.start(MainActivity.class);
        // Touches the link labelled with this text inside row 1012's text view. The activity it
        // launches is taken from the rule on the next line.
        Rows.touchLink(Rows.row(app, main, "1012").findViewById(R.id.mpm_text), "Európska centrálna banka", false);
        HtmlActivity html = (HtmlActivity) app.startNext();
        WebView web = html.findViewById(R.id.webview);
        String url = "https://www.ecb.europa.eu/press/pr/html/index.sk.html";
        // The shadow keeps the last URL given to loadUrl, so this proves the activity loaded the
        // link unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The host stands for the page until the page names itself.
        assertEquals("www.ecb.europa.eu", html.getTitle().toString());
        // Stands in for the page reporting its own title, which must then replace the host in the
        // title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Tlačové správy");
        assertEquals("Tlačové správy", html.getTitle().toString());

        SwipeRefreshLayout swipe = html.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so it is read from the
        // private mListener field. The activity must answer with exactly one reload.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        html.findViewById(R.id.web_share).performClick();
        // The share sheet only reports opened after the queued work from the click has run.
        app.idle();
        assertTrue(((ShareView) html.findViewById(R.id.share_view)).isOpened());
        shadowOf(html).clickMenuItem(R.id.action_open_in_browser);
        // The browser intent carries the loaded URL, not the page title or host.
        assertEquals(url, Rows.nextStarted().getDataString());
    }

    @Test
    public void aPostsOwnShowMoreLinkOpensTheBarePage() {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1020").findViewById(R.id.show_html_holder).performClick();
        InternalWebViewActivity page = (InternalWebViewActivity) app.startNext();
        WebView web = page.findViewById(R.id.internal_webview);
        assertEquals("https://newsportal.example/kultura/snd-rusalka/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Program SND");
        assertEquals("Program SND", page.getTitle().toString());
    }
}
