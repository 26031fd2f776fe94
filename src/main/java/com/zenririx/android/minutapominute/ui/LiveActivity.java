/*
 * Shows a live feed as a web page in a WebView, with a toolbar title, a share panel and loading
 * and error overlays. The intent supplies either a URL, a share URL and a name, or only an id.
 * With only an id, the code first looks the entry up in Realm; if there is still no URL, it starts
 * LiveDetailService and loads once the sticky LiveDetailResponse arrives on the EventBus. At each
 * page-load stage it pushes font sizes, dark mode and content width into the page through
 * javascript: URLs. One second after a page finishes, the page is revealed and a
 * BeamListingSession may be opened for the share URL; that session id is kept across recreation in
 * the saved state.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.services.LiveDetailService;
import com.zenririx.android.minutapominute.ui.mpm.items.MpmItemMainItem;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.AnimUtils;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LiveActivity extends BaseActivity {

    /**
     * Milliseconds between onPageFinished and revealing the page, so the page is hidden for one
     * second after it finishes.
     */
    private static final int SHOW_HTML_DELAY = 1000;

    /**
     * Intent extra keys. getIntent fills URL, share URL and name; getIntentToLoadLive fills only
     * the id.
     */
    private static final String PARAM_LIVE_URL = "PARAM_LIVE_URL";
    private static final String PARAM_LIVE_SHARE_URL = "PARAM_LIVE_SHARE_URL";
    private static final String PARAM_LIVE_NAME = "PARAM_LIVE_NAME";
    private static final String PARAM_LIVE_ID = "PARAM_LIVE_ID";

    /**
     * Saved-state key for mBeamListingSessionId, so a recreated activity keeps its session.
     */
    private static final String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.holder)
    View mHolder;

    @BindView(R.id.webview)
    ObservableWebView mWebView;

    @BindView(R.id.share_view)
    ShareView mShareView;

    @BindView(R.id.timelineLoadingHolder)
    FrameLayout mTimelineLoading;

    @BindView(R.id.shimmer_view_fullscreen_container)
    ShimmerFrameLayout mFullScreenShimmer;

    @BindView(R.id.toolbar_custom_holder)
    LinearLayout mToolbarCustomHolder;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.live_badge_holder)
    LinearLayout liveBadgeHolder;

    @BindView(R.id.live_badge_dot)
    View liveBadgeDot;

    @BindView(R.id.live_badge_text)
    TextView mLiveBadgeText;

    private String mUrl;
    private String mShareUrl;
    private String mName;
    private String mId;

    /**
     * Null until createBeamEvent makes a session. It is restored in onCreate and returned by
     * getBeamListingSessionId.
     */
    private String mBeamListingSessionId;
    /**
     * Becomes true only when the delayed reveal in onPageFinished runs; until then createBeamEvent
     * does nothing.
     */
    private boolean mWebIsShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live);

        // Extras absent from the intent shape used stay null; for example, getIntentToLoadLive
        // leaves mUrl, mShareUrl and mName null here.
        mUrl = getIntent().getStringExtra(PARAM_LIVE_URL);
        mShareUrl = getIntent().getStringExtra(PARAM_LIVE_SHARE_URL);
        mName = getIntent().getStringExtra(PARAM_LIVE_NAME);
        mId = getIntent().getStringExtra(PARAM_LIVE_ID);

        if (savedInstanceState != null) {
            mBeamListingSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
        }

        // Runs before binding because it only sets fields: it fills the URL, share URL and name
        // from Realm when just an id was given.
        getLiveData();

        // Views exist in fields only after this, so every view call below depends on this order.
        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar, null);

        // The WebView settings and client must be in place before loadOrShowWeb starts a load, or
        // the page callbacks would be missed.
        setupWebView();

        showColors();

        loadOrShowWeb();

        AnimUtils.launchLiveDotAnimation(liveBadgeDot);

        // Under TalkBack the title stays visible; otherwise it starts hidden and the scroll
        // callback in setupWebView shows it.
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            mToolbarTitle.setText(mName);
            mToolbarCustomHolder.setVisibility(View.VISIBLE);
        } else {
            mToolbarCustomHolder.setVisibility(View.GONE);
        }

        TalkBackUtils.disableViewFromTalkBack(mLiveBadgeText);
        mToolbarTitle.setContentDescription(getString(R.string.accessibility_live, mName));
        TalkBackUtils.setScreenTitle(mHolder, getString(R.string.accessibility_live, ""));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamListingSessionId);
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open share panel; only a press with the panel closed leaves
        // the screen.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);

        // The share item uses an action view, so its taps go to the inner share_click listener,
        // which opens the same share URL.
        View share = menu.findItem(R.id.action_share).getActionView()
                .findViewById(R.id.share_click);

        share.setContentDescription(getString(R.string.accessibility_share_live));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            mShareView.openShare(mShareUrl);
        }
        return true;
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        // Night mode changes both the native views and the page; setDarkMode is sent again, and
        // the menu is rebuilt through onCreateOptionsMenu.
        showColors();
        showHtmlColor();
        mShareView.updateColors();
        invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new configuration can change the screen width, so the page container width and shimmer
        // margins are recomputed.
        setHtmlMargin();
        updateToolbarHeight(mToolbar);
        updateOfflineViewPadding();
        mShareView.updateWidth();
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        super.onFullScreenErrorRefreshClick();
        loadOrShowWeb();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are pushed again on return. createBeamEvent does nothing until the page has
        // been shown. Registering also delivers a sticky LiveDetailResponse that was posted while
        // paused.
        setMainDataToWebViewUrl();
        createBeamEvent();
        startBeamListingTimer();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBeamListingTimer();

        // Any exception from unregister is logged rather than thrown, so pausing always completes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public boolean usesRedToolbar() {
        return true;
    }

    // -------------------------------------------------------------------------------------------
    // Event bus
    // -------------------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLiveLoaded(LiveDetailService.LiveDetailResponse response) {
        // Only responses for this live id are acted on. On success, getLiveData rereads Realm and
        // loadOrShowWeb either loads the URL it found or starts the service again if the URL is
        // still empty.
        if (mId != null && mId.equals(response.id)) {
            if (response.isOk()) {
                getLiveData();
                // The name is known only now; onCreate set the title (shown under TalkBack) to null.
                mToolbarTitle.setText(mName);
                mToolbarTitle.setContentDescription(getString(R.string.accessibility_live, mName));
                loadOrShowWeb();
            } else if (response.isNetworkError()) {
                showFullscreenNetworkError();
            } else {
                // The labels are set after showFullscreenNetworkError because that call resets
                // them to the defaults with null.
                showFullscreenNetworkError();
                setFullscreenErrorLabels(response.getErrorMessage());
            }
        }

        // Every received response is removed as a sticky event, including one for another id, so
        // it is not delivered again on the next register in onResume.
        EventBus.getDefault().removeStickyEvent(response);
    }

    // -------------------------------------------------------------------------------------------
    // Other
    // -------------------------------------------------------------------------------------------

    private void getLiveData() {
        // Acts only when there is no URL but an id exists. The live entry's app URL is loaded and
        // its plain URL is shared. If there is no entry, the fields keep their values. Realm is
        // closed once the strings have been read.
        if (TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mId)) {
            Realm realm = Realm.getDefaultInstance();
            AuthorTagCategory authorTagCategory = AuthorTagCategory
                    .find(realm, mId, AuthorTagCategory.TYPE_LIVE);

            if (authorTagCategory != null) {
                mUrl = authorTagCategory.getAppUrl();
                mShareUrl = authorTagCategory.getUrl();
                mName = authorTagCategory.getName();
            }
            realm.close();
        }
    }

    private void setupWebView() {
        // JavaScript must be on for the setFontSize, setDarkMode and setContainerWidth calls sent
        // as javascript: URLs.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Keeps page text at 100% regardless of system font scale; text size comes from
        // setFontSizes instead.
        mWebView.getSettings().setTextZoom(100);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);

        // If setting the render priority throws, the exception is recorded and setup continues.
        try {
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        final int offsetToShowTitle = getResources().getDimensionPixelSize(
                R.dimen.live_show_title_offset);

        // With an offset of, say, 200 px, a scroll top of 150 hides the title and a scroll top of
        // 250 shows the name.
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                // Under TalkBack the title was already made visible in onCreate, so scrolling
                // leaves it alone.
                if (!TalkBackUtils.isAccessibilityEnabled(LiveActivity.this)) {
                    if (t < offsetToShowTitle) {
                        mToolbarCustomHolder.setVisibility(View.GONE);
                    } else {
                        mToolbarTitle.setText(mName);
                        mToolbarCustomHolder.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void clear() { }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped in the page goes to DennikArticleOpenner. Returning true stops
                // the WebView from navigating, so it stays on the live page.
                DennikArticleOpenner.openSupportedScreenOrWeb(LiveActivity.this, url, null);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The page settings are pushed at start, commit and finish because the page can
                // only apply them once its script functions are defined.
                setMainDataToWebViewUrl();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);

                // The failed page is replaced with a blank one, which onPageFinished then skips,
                // and the error overlay is shown.
                mWebView.loadUrl("about:blank");
                showFullscreenNetworkError();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                setMainDataToWebViewUrl();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The blank page of onReceivedError is no page to show.
                if ("about:blank".equals(url)) {
                    return;
                }
                setMainDataToWebViewUrl();

                // show the page after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebIsShown = true;
                        hideLoading();

                        // The reveal can run while paused. A session is created here only if the
                        // screen is resumed and has none, because the createBeamEvent call in
                        // onResume did nothing before the page was shown.
                        if (isActivityResumed() && mBeamListingSessionId == null) {
                            createBeamEvent();
                        }
                    }
                }, SHOW_HTML_DELAY);

                // The text after "#share:" (7 characters) is appended to a fixed base URL; for
                // example, "...#share:abc" opens the share panel for the base URL plus "abc".
                if (url.contains("#share:")) {
                    String shareUrl = "https://publisher.example/minuta/"
                            + url.substring(url.indexOf("#share:") + 7);
                    mShareView.openShare(shareUrl);
                }
            }
        });
    }

    private void loadOrShowWeb() {
        // Offline shows the error overlay. Without a URL the service is started by id and the
        // loading view stays until onLiveLoaded. Otherwise the URL is loaded directly.
        if (NetworkingUtils.isConnected(LiveActivity.this)) {
            if (TextUtils.isEmpty(mUrl)) {
                LiveDetailService.startMpmService(this, mId);
                hideFullScreenNetworkError();
                showLoading();
            } else {
                mWebView.loadUrl(mUrl);
                hideFullScreenNetworkError();
                showLoading();
                setMainDataToWebViewUrl();
            }
        } else {
            showFullscreenNetworkError();
        }
    }

    private void showFullscreenNetworkError() {
        // Null restores the default error labels, so callers wanting a message set it after this
        // call.
        setFullscreenErrorLabels(null);
        mTimelineLoading.setVisibility(View.GONE);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void hideFullScreenNetworkError() {
        mTimelineLoading.setVisibility(View.VISIBLE);
        mMainNoConnectionHolder.setVisibility(View.GONE);
    }

    private void showLoading() {
        mTimelineLoading.setVisibility(View.VISIBLE);
        mWebView.setEnabled(false);
        // INVISIBLE rather than GONE keeps the WebView laid out while it loads behind the loading
        // view.
        mWebView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        mTimelineLoading.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mTimelineLoading);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, null);
        // The WebView background follows dark mode, so no light flash shows before the page
        // paints.
        mWebView.setBackgroundColor(getResources().getColor(
                BaseApplication.getInstance().isDarkModeActive()
                        ? R.color.bckg_feed_dark : R.color.bckg_feed));

        updateFullSizeLoadingColors(mFullScreenShimmer);

        mToolbarTitle.setTextAppearance(LiveActivity.this, R.style.ToolbarTitle);
    }

    private void setMainDataToWebViewUrl() {
        setFontSizes();
        showHtmlColor();
        setHtmlMargin();

        // Exposes a JsInterface to page scripts under the name app, after the three settings above
        // are sent.
        mWebView.addJavascriptInterface(new JsInterface(), "app");
    }

    private void setFontSizes() {
        float smallFontSize = MpmItemMainItem.getMpmFontSize();
        float importantFontSize = MpmItemMainItem.getMpmImportantFontSize();
        // Large sizes are 1.5 times the base sizes; a base of 16 and an important size of 18 give
        // setFontSize(["16.0","24.0"],["18.0","27.0"]).
        float largeFontSize = smallFontSize * 1.5f;
        float largeImportantFontSize = importantFontSize * 1.5f;
        String text =
                "[\"" + smallFontSize
                        + "\",\"" + largeFontSize + "\"]";
        String html =
                "[\"" + importantFontSize
                        + "\",\"" + largeImportantFontSize + "\"]";
        mWebView.loadUrl("javascript:setFontSize(" + text + "," + html + ");");
    }

    private void showHtmlColor() {
        String dark = BaseApplication.getInstance().isDarkModeActive() ? "true" : "false";
        // Sends a bare true or false literal to setDarkMode.
        mWebView.loadUrl("javascript:setDarkMode(" + dark + ");");
    }

    private void setHtmlMargin() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        float density = getResources().getDisplayMetrics().density;
        // The width is sent in dp minus padding on both sides; for example, 1080 px at density 2.5
        // with 40 px padding gives 432 - 32 = 400.0.
        mWebView.loadUrl(
                "javascript:setContainerWidth("
                        + (width / density - (padding / density * 2)) + ");");

        int regularPadding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        FrameLayout.LayoutParams loadingParams =
                (FrameLayout.LayoutParams) mFullScreenShimmer.getLayoutParams();
        // The shimmer placeholder gets the same side padding in pixels, so it lines up with the
        // page content.
        loadingParams.leftMargin = regularPadding;
        loadingParams.rightMargin = regularPadding;
        mFullScreenShimmer.setLayoutParams(loadingParams);
    }

    // Beamlisting

    private void createBeamEvent() {
        // Needs a share URL and a revealed page. Each call opens a new session and overwrites the
        // stored id, so each resume after the page is shown starts another one.
        if (!TextUtils.isEmpty(mShareUrl) && mWebIsShown) {
            Realm realm = Realm.getDefaultInstance();
            mBeamListingSessionId = BeamListingSession
                    .createSession(realm, mShareUrl, getBeamReferer());
            realm.close();
        }
    }

    // Other

    private void openShare() {
        mShareView.openShare(mShareUrl);
    }

    // -------------------------------------------------------------------------------------------
    // Public
    // -------------------------------------------------------------------------------------------

    public static Intent getIntentToLoadLive(Context context, String liveId,
                                             boolean openDashboardWhenGoingBack) {
        // Carries only the id; onCreate then gets the URL, share URL and name from Realm or from
        // LiveDetailService.
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra(PARAM_LIVE_ID, liveId);
        intent.putExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, openDashboardWhenGoingBack);
        return intent;
    }

    public static Intent getIntent(Context context, String url, String shareUrl, String name,
                                   boolean openDashboardWhenGoingBack) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra(PARAM_LIVE_URL, url);
        intent.putExtra(PARAM_LIVE_SHARE_URL, shareUrl);
        intent.putExtra(PARAM_LIVE_NAME, name);
        intent.putExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, openDashboardWhenGoingBack);
        return intent;
    }

    public static void start(FragmentActivity parentActivity, String url, String shareUrl,
                             String name) {
        // Starts with openDashboardWhenGoingBack set to false.
        parentActivity.startActivity(getIntent(parentActivity, url, shareUrl, name, false));
    }

    // -------------------------------------------------------------------------------------------
    // JavaScript
    // -------------------------------------------------------------------------------------------

    public class JsInterface {
        @JavascriptInterface
        public void postMessage(String message) {
            new Handler(Looper.getMainLooper()).post(() -> {});
        }

        @JavascriptInterface
        public void postMessage(JsonObject message) {
            new Handler(Looper.getMainLooper()).post(() -> {});
        }

        @JavascriptInterface
        public void postMessage(JSONObject message) {
            new Handler(Looper.getMainLooper()).post(() -> {});
        }

        @JavascriptInterface
        public void postMessage() {
            new Handler(Looper.getMainLooper()).post(() -> {});
        }
    }
}
