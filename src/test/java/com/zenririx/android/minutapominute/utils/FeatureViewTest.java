/*
 * Checks the feature banner on the home timeline and on a detail screen. On the home screen the
 * banner is visible at 120 dp and loads its page from the test server. It shows once the page
 * finishes and sends its links to the in-app web screen. On a detail screen whose feature does not
 * allow it, the banner ends up GONE once the detail page has loaded.
 */
package com.zenririx.android.minutapominute.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.Rows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureViewTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void theBannerShowsAboveTheHomeTimelineAndItsLinksOpenInTheApp() {
        MainActivity main = app.start(MainActivity.class);
        FeatureView banner = main.findViewById(R.id.featureView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The height is 120 dp turned into pixels and truncated by the int cast; at a density of
        // 2.0 it would be 240 px.
        assertEquals((int) (120 * main.getResources().getDisplayMetrics().density), banner.getLayoutParams().height);
        ViewGroup holder = banner.findViewById(R.id.featureWebViewHolder);
        // The banner's WebView is looked up as the holder's first child.
        WebView web = (WebView) holder.getChildAt(0);
        String url = app.server.url() + "/feature/banner.html";
        // Robolectric's WebView only records the URL it was asked to load, so the test reads it
        // back through the shadow.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page fades in once it has loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, holder.getVisibility());

        // Calling the client directly stands in for a tap on a link inside the banner page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.sk/volby-2024");
        assertEquals("InternalWebViewActivity", Rows.screen(Rows.nextStarted()));

        // The feature does not allow the detail.
        Rows.row(app, main, "1026").performClick();
        // The click only queues an intent; startNext launches the screen it names so the detail
        // can be inspected.
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        WebView page = detail.findViewById(R.id.webview);
        // The detail's own page is finished by hand as well, and the banner's visibility is
        // checked only after that.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///");
        // GONE, not INVISIBLE: the banner takes no space on the detail screen.
        assertEquals(View.GONE, detail.findViewById(R.id.featureView).getVisibility());
    }
}
