/*
 * Shows one embedded page in a bare web view, with a progress bar in place of pull-to-refresh and
 * the page's title in the toolbar. mUrl is only the starting address. The web view saves and
 * restores its own state, back history included, so a recreated screen shows the restored page and
 * loads mUrl only when nothing came back. The load callbacks show and hide the progress bar. An
 * offline start or a failed main page shows the base screen's full-screen error, whose refresh
 * calls loadPage again.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

/**
 * A bare web page inside the app, for the publisher's own embedded content (a post's "show more"
 * page, links of the feature banner): no browser bar, a close icon, and the page's title. Links
 * of the page stay in it; other schemes go to the app that handles them.
 */
public class InternalWebViewActivity extends BaseActivity {

    /**
     * Intent extra with the starting URL, put by start.
     */
    private static final String PARAM_URL = "PARAM_URL";

    private Toolbar mToolbar;
    private View mHolder;
    private WebView mWebView;
    private ProgressBar mProgress;

    /**
     * Set once from the extra and never updated by navigation, so a first load always opens the
     * starting page.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_webview);
        // Binds the base screen's views; this screen's own are looked up below.
        ButterKnife.bind(this);

        // These views are looked up by id after setContentView, since they have no bindings.
        mToolbar = findViewById(R.id.toolbar);
        mHolder = findViewById(R.id.internal_webview_holder);
        mWebView = findViewById(R.id.internal_webview);
        mProgress = findViewById(R.id.internal_webview_progress);

        // Read even after a recreation, but used there only when the restored state holds no page.
        mUrl = getIntent().getStringExtra(PARAM_URL);

        setupToolbarNavigationBack(mToolbar, null);
        setupWebView();
        showColors();

        if (savedInstanceState != null) {
            // restoreState brings back the page and its back/forward list saved in
            // onSaveInstanceState.
            mWebView.restoreState(savedInstanceState);
        }
        // Example: a fresh start loads; a recreation with restored history skips the load; a
        // recreation whose restored state has no URL loads the starting page.
        if (savedInstanceState == null || TextUtils.isEmpty(mWebView.getUrl())) {
            loadPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view writes its own history into outState; the starting address needs no key
        // because it is still in the intent.
        mWebView.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        // The web view must not be used after destroy.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public boolean usesRedToolbar() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "Web interny";
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history; on the first page it closes the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar height and offline view padding are recomputed; the page is not reloaded.
        updateToolbarHeight(mToolbar);
        updateOfflineViewPadding();
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        loadPage();
    }

    private void setupWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is shown exactly as the page reports it.
                getSupportActionBar().setTitle(title);
                setTitle(title);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // http and https load inside, so the links of the page stay here and enter the
                // back history.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    // Other schemes go out as ACTION_VIEW, and returning true keeps the web view
                    // off them; with no handler the bad_url message shows.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    showNetworkErrorView(getString(R.string.bad_url));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar shows for every started load, including links followed inside the page.
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself hides the bar and shows the full-screen error;
                // a failed image or script is ignored.
                if (request.isForMainFrame()) {
                    mProgress.setVisibility(View.GONE);
                    showFullscreenError();
                }
            }
        });
    }

    private void loadPage() {
        // Offline, nothing is requested. The progress bar is left as it is, because only the load
        // callbacks control it.
        if (NetworkingUtils.isConnected(this)) {
            mMainNoConnectionHolder.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            // Before the first load the web view has no URL and opens mUrl; otherwise the page
            // shown now is reloaded.
            if (TextUtils.isEmpty(mWebView.getUrl())) {
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.reload();
            }
        } else {
            showFullscreenError();
        }
    }

    private void showFullscreenError() {
        setFullscreenErrorLabels(null);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the web view's place while the error view covers it.
        mWebView.setVisibility(View.INVISIBLE);
    }

    private void showColors() {
        // The toolbar separator is passed straight to the tint here, unlike the null-checked tint
        // in HtmlActivity.
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, InternalWebViewActivity.class);
        intent.putExtra(PARAM_URL, url);
        context.startActivity(intent);
    }
}
