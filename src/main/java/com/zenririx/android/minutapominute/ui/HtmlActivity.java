/*
 * Shows one web page in an in-app browser whose current address lives in mUrl. The address starts
 * from the intent extra or the saved state, and each started navigation updates it; the title
 * fallback, share, "open in browser" and the saved state all read it. loadPage either loads mUrl
 * or reloads the shown page. The WebViewClient callbacks then drive the refresh spinner and the
 * back/forward bar. An offline start or a failed main page switches to the base screen's
 * full-screen error, whose refresh button calls loadPage again. getBrowsersLabel is a static
 * helper that needs no open screen.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.zenririx.android.minutapominute.utils.swiperefresh.HorizontalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app browser: one web page with pull-to-refresh, a bottom bar with back, forward and
 * share, and a toolbar action that opens the page in the device's browser. Links stay in this
 * screen; other schemes (mail, phone, app links) go to the app that handles them.
 */
public class HtmlActivity extends BaseActivity {

    /**
     * Intent extra holding the starting URL, put by startActivityForUrl and read in onCreate only
     * when there is no saved state.
     */
    private static final String PARAM_URL = "PARAM_URL";
    /**
     * Saved-state key for mUrl, so a recreated screen reopens the page last started rather than
     * the one it was launched with.
     */
    private static final String BUNDLE_URL = "BUNDLE_URL";

    /**
     * Alpha of a back or forward icon with nowhere to go.
     */
    private static final float DISABLED_ICON_ALPHA = 0.3f;

    @BindView(R.id.webview)
    ObservableWebView mWebView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.colorHolder)
    View mColorHolder;
    @BindView(R.id.swipeRefresh)
    HorizontalSwipeRefreshLayout mHorizontalSwipeRefreshLayout;
    @BindView(R.id.webviewHolder)
    LinearLayout parentLayout;
    @BindView(R.id.webControlHolder)
    LinearLayout mWebControlHolder;
    @BindView(R.id.webControlIconsHolder)
    LinearLayout mWebControlIconsHolder;
    @BindView(R.id.webControllTopSeparator)
    View mBottomBarTopSeparator;
    @BindView(R.id.web_share)
    ImageView mShareIcon;
    @BindView(R.id.web_back_icon)
    ImageView mBackIcon;
    @BindView(R.id.web_forward_icon)
    ImageView mForwardIcon;
    @BindView(R.id.webNavigationHolder)
    LinearLayout mBackNavigationBar;
    @BindView(R.id.share_view)
    ShareView mShareView;

    /**
     * The page shown now; it follows the navigation inside the web view.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        ButterKnife.bind(this);

        // Saved state wins over the extra. Only the address is kept, not the web view's history,
        // so after a recreation back has nowhere to go until new links are followed.
        mUrl = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_URL) : getIntent().getStringExtra(PARAM_URL);

        setupToolbarNavigationBack(mToolbar, null);
        // With a null title the host of mUrl is shown, so mUrl must already be set here.
        showPageTitle(null);

        setupWebView();

        // Both a pull and the full-screen error's refresh go through loadPage, so they reload the
        // shown page once one is loaded.
        mHorizontalSwipeRefreshLayout.setOnRefreshListener(this::loadPage);
        // The web view sits inside its holder, so the refresh asks the page whether it can still
        // scroll up before taking the pull.
        mHorizontalSwipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> mWebView.getScrollY() > 0);

        mBackIcon.setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        });
        mForwardIcon.setOnClickListener(v -> {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        });
        TalkBackUtils.setViewAsButton(mBackIcon, getString(R.string.html_back));
        TalkBackUtils.setViewAsButton(mForwardIcon, getString(R.string.html_forward));
        TalkBackUtils.setViewAsButton(mShareIcon, getString(R.string._share));

        // The first updateNavigationIcons call hides the back/forward bar, since a fresh web view
        // has no history.
        updatePadding();
        showColors();
        updateNavigationIcons();

        // Runs after setupWebView, so the clients are in place before the first callback fires.
        loadPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_URL, mUrl);
    }

    @Override
    protected void onDestroy() {
        // The web view is taken out of its holder before it is destroyed, so nothing in the view
        // tree still draws it.
        parentLayout.removeView(mWebView);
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
        return "Web";
    }

    @Override
    public void onBackPressed() {
        // Back closes the share sheet first, then walks back through the visited pages.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_html, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_in_browser) {
            // mUrl is the page started last, which may be a page reached by a link rather than the
            // one passed in.
            DennikArticleOpenner.openInExternalBrowser(this, mUrl);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar height, side padding, offline view padding and share sheet width are
        // recomputed for the new configuration; the page is not reloaded.
        updateToolbarHeight(mToolbar);
        updatePadding();
        updateOfflineViewPadding();
        mShareView.updateWidth();
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        // Both this screen's views and the share sheet are retinted, since the sheet keeps its own
        // colors.
        showColors();
        mShareView.updateColors();
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        loadPage();
    }

    void onShareClick() {
        mShareView.openShare(mUrl);
    }

    boolean onShareLongClick() {
        mShareView.openShare(mUrl);
        // Consumed, so the click does not follow when the finger lifts.
        return true;
    }

    private void setupWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // The toolbar separator shows once the page is scrolled away from its top.
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                // The separator belongs to the base screen and may be absent; t is the vertical
                // scroll offset, 0 at the top of the page.
                if (mToolbarSeparator != null) {
                    mToolbarSeparator.setVisibility(t > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void clear() {
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                showPageTitle(title);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Returning false lets the web view load http and https itself, so the page stays
                // in this screen and enters its back history.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    // Any other scheme, such as mailto: or tel:, goes out as ACTION_VIEW;
                    // returning true keeps the web view from trying to load it.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // With no app for the scheme, the base screen's error view shows the bad_url
                    // text and the current page stays.
                    showNetworkErrorView(getString(R.string.bad_url));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Taking the address here follows links, back and forward, so share and saved
                // state always refer to the page on screen.
                mUrl = url;
                mHorizontalSwipeRefreshLayout.setRefreshing(true);
                updateNavigationIcons();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mHorizontalSwipeRefreshLayout.setRefreshing(false);
                // The icons are refreshed at both start and finish, so they match the history
                // whichever callback sees the new entry.
                updateNavigationIcons();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a page that failed as a whole takes the full-screen error; a missing image
                // or script of a page that loaded does not.
                if (request.isForMainFrame()) {
                    // The spinner started in onPageStarted is stopped here, because the error
                    // screen replaces the page.
                    mHorizontalSwipeRefreshLayout.setRefreshing(false);
                    showFullscreenError();
                }
            }
        });
    }

    private void loadPage() {
        // Connectivity is checked before the web view is touched; offline, nothing is requested
        // and the error screen shows at once.
        if (NetworkingUtils.isConnected(this)) {
            // Undoes showFullscreenError, bringing the web view back after an earlier failure.
            mMainNoConnectionHolder.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mHorizontalSwipeRefreshLayout.setRefreshing(true);
            // A refresh reloads the page shown now; the first load opens the given URL.
            if (TextUtils.isEmpty(mWebView.getUrl())) {
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.reload();
            }
        } else {
            mHorizontalSwipeRefreshLayout.setRefreshing(false);
            showFullscreenError();
        }
    }

    private void showFullscreenError() {
        setFullscreenErrorLabels(null);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the web view's place in the layout while the error view covers it.
        mWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * The page's own title, or its host until the page has one.
     */
    private void showPageTitle(String title) {
        // Example: before the page reports a title, or when it reports an empty one, the host that
        // StringUtils.getHost takes from mUrl is shown.
        String shownTitle = TextUtils.isEmpty(title) ? StringUtils.getHost(mUrl) : title;
        getSupportActionBar().setTitle(shownTitle);
        // The activity title is set as well as the toolbar's.
        setTitle(shownTitle);
    }

    /**
     * The back and forward bar shows only when there is somewhere to go.
     */
    private void updateNavigationIcons() {
        boolean canGoBack = mWebView.canGoBack();
        boolean canGoForward = mWebView.canGoForward();
        // Example: on the first page both checks are false and the bar is GONE; after one link
        // back is enabled, and forward stays disabled at 0.3 alpha.
        mBackNavigationBar.setVisibility(canGoBack || canGoForward ? View.VISIBLE : View.GONE);
        mBackIcon.setEnabled(canGoBack);
        mBackIcon.setAlpha(canGoBack ? 1f : DISABLED_ICON_ALPHA);
        mForwardIcon.setEnabled(canGoForward);
        mForwardIcon.setAlpha(canGoForward ? 1f : DISABLED_ICON_ALPHA);
    }

    private void updatePadding() {
        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        // Only the side padding follows the app's main padding; the top and bottom padding are
        // kept as laid out.
        mWebControlIconsHolder.setPadding(padding, mWebControlIconsHolder.getPaddingTop(), padding, mWebControlIconsHolder.getPaddingBottom());
    }

    private void showColors() {
        // No separator is passed here; the toolbar separator is tinted below only when the base
        // screen has one.
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, null);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mWebControlHolder);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mBottomBarTopSeparator);
        BaseApplication.getInstance().getColoringUtils().tintSwipeRefresh(mHorizontalSwipeRefreshLayout);
        BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mBackIcon);
        BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mForwardIcon);
        BaseApplication.getInstance().getColoringUtils().tintDetailIcon(mShareIcon);
        if (mToolbarSeparator != null) {
            BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mToolbarSeparator);
        }
    }

    /**
     * The URL travels in the PARAM_URL extra and becomes mUrl in onCreate.
     */
    public static void startActivityForUrl(Context context, String url) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra(PARAM_URL, url);
        context.startActivity(intent);
    }

    /**
     * The web browsers on the device, as "label version", comma separated, the default one first.
     * Empty when none is installed.
     */
    public static String getBrowsersLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // A probe http link with the BROWSABLE category; every activity that resolves it is
        // counted as a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        // When this returns null, the equals check below is never true and the list keeps the
        // system's order.
        String defaultPackage = DennikArticleOpenner.getDefaultBrowserPackageName(context);
        List<String> labels = new ArrayList<>();
        // One entry is made for each resolved activity, in the order queryIntentActivities
        // returns.
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(browserIntent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            String label = resolveInfo.loadLabel(packageManager).toString();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                label += " " + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled meanwhile: listed by its label alone.
            }
            if (packageName.equals(defaultPackage)) {
                // Inserting at 0 moves the default to the front. Example: resolved A, B, C with B
                // as default gives "B, A, C", each followed by its version.
                labels.add(0, label);
            } else {
                labels.add(label);
            }
        }
        // An empty list joins to an empty string.
        return TextUtils.join(", ", labels);
    }
}
