/*
 * Hosts a web banner whose URL and height come from a stored Feature, loading it lazily into one
 * WebView and fading it in once the page is ready. setupFeatureWebIfNeeded is the entry point: it
 * creates the WebView on first use and calls showFeatureBanner, which either fully configures and
 * loads the page or only asks the loaded page to refresh. That choice rests on a snapshot of URL,
 * height, login state and subscription state taken at load time and compared by isFeatureWebShown.
 * The page callbacks and the DOM-loaded handler end in showLoadedWebView, and the page callbacks
 * return early once clear() has dropped the WebView. refreshFeatureWeb and setFeatureWebViewWidth
 * push later changes into the already loaded page.
 */
package com.zenririx.android.minutapominute.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.Feature;
import com.zenririx.android.minutapominute.ui.FeatureWebUtils;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;
import com.zenririx.android.minutapominute.ui.views.WebViewForFeature;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Objects;

public class FeatureView extends FrameLayout {

    /**
     * Created on the first shown setup and kept until clear(); a later setup then creates a new
     * one and replaces the old child in the holder.
     */
    private WebViewForFeature mWebView;
    /**
     * URL of the banner that was loaded; null means nothing is loaded or a reload is due. Both
     * isFeatureShown and isFeatureWebShown read it.
     */
    private String mFeatureUrl;
    /**
     * With mFeatureUrl and the two flags below, a snapshot of the inputs the page was loaded for;
     * any difference from the current values makes showFeatureBanner load the page again.
     */
    private Integer mFeatureHeight;
    private boolean mShownForLoggedUser;
    private boolean mShownForSubscriber;
    private FrameLayout mWebViewHolder;
    private ProgressWheel mLoading;

    public FeatureView(Context context) {
        super(context);
        init();
    }

    public FeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates into this FrameLayout; the view starts GONE and only becomes visible when a
        // setup call asks for the banner.
        LayoutInflater.from(getContext()).inflate(R.layout.view_feature, this, true);
        mWebViewHolder = findViewById(R.id.featureWebViewHolder);
        mLoading = findViewById(R.id.webviewLoadingProgress);
        setVisibility(View.GONE);
    }

    public void setupFeatureWebIfNeeded(final AppCompatActivity activity, boolean shown, FeatureUrlParameters featureUrlParameters) {
        if (shown) {
            // Created once; removeAllViews keeps the holder to a single WebView, including after
            // clear() has dropped the previous reference.
            if (mWebView == null) {
                mWebView = new WebViewForFeature(getContext());
                mWebView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mWebViewHolder.removeAllViews();
                mWebViewHolder.addView(mWebView);
            }
            showFeatureBanner(activity, featureUrlParameters);
        } else {
            // Clearing the URL makes isFeatureShown false and makes the next shown setup load the
            // page again rather than only refresh it, unless the stored feature has no URL either.
            mFeatureUrl = null;
            setVisibility(View.GONE);
        }
    }

    private void showFeatureBanner(final AppCompatActivity activity, final FeatureUrlParameters featureUrlParameters) {
        setVisibility(View.VISIBLE);
        showColors(activity);
        // Read again on every call, so a feature changed in shared preferences is picked up here.
        final Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();

        // Full setup only when the loaded snapshot no longer matches; otherwise the existing page
        // is just told to refresh its content.
        if (!isFeatureWebShown()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setTextZoom(100);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            // A failure here is only reported to Crashlytics and does not stop the banner from
            // loading.
            try {
                mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Feature height is treated as dp and converted to pixels: 120 at density 2.625 gives
            // 315 px. This view must already have layout params, or getLayoutParams() gives null.
            ViewGroup.LayoutParams boxLayoutParams = getLayoutParams();
            final float density = activity.getResources().getDisplayMetrics().density;
            boxLayoutParams.height = (int) (feature.getHeight() * density);
            setLayoutParams(boxLayoutParams);

            // Stored before loading, so a later call compares against what is being loaded now.
            mFeatureUrl = feature.getUrl();
            mFeatureHeight = feature.getHeight();
            mShownForLoggedUser = BaseApplication.getInstance().isUserLoggedIn();
            mShownForSubscriber = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();

            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(new WebViewClient() {

                // Belongs to this client instance; each full setup installs a new client, so an
                // error from an earlier load is not carried over.
                Integer lastErrorCode = null;

                // Every navigation inside the banner is handed to showWeb and cancelled here, so
                // the WebView stays on the banner page.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    showWeb(activity, url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (mWebView == null) return;
                    FeatureWebUtils.registerDomLoadedListener(mWebView);
                    // onPageCommitVisible exists only from API 23, so older devices run the page
                    // setup as soon as loading starts.
                    if (Build.VERSION.SDK_INT < 23) {
                        FeatureWebUtils.callAllNeededMethods(activity, mWebView, true);
                    }
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    lastErrorCode = errorCode;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (mWebView == null) return;
                    // On a host lookup or connection error, reload the banner once the device is online
                    if (lastErrorCode != null && (lastErrorCode.equals(ERROR_HOST_LOOKUP) || lastErrorCode.equals(ERROR_CONNECT))) {

                        // With the URL cleared, the recursive showFeatureBanner sees a mismatch
                        // and does a full reload with a new client; when offline the URL stays
                        // null, so the next shown setup retries.
                        mFeatureUrl = null;
                        if (NetworkingUtils.isConnected(activity)) {
                            showFeatureBanner(activity, featureUrlParameters);
                        }
                    } else {
                        // Other errors, or none, still reveal the page; showLoadedWebView ignores
                        // repeat calls.
                        showLoadedWebView();
                    }
                }

                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    super.onPageCommitVisible(view, url);
                    if (mWebView == null) return;
                    if (Build.VERSION.SDK_INT >= 23) {
                        FeatureWebUtils.callAllNeededMethods(activity, mWebView, true);
                    }
                }
            });

            String url = featureUrlParameters.addParametersToUrl(mFeatureUrl);

            // The handler posts to the UI thread because it changes views. It and onPageFinished
            // both reveal the page, and whichever runs first does it.
            FeatureWebUtils.loadFeatureUrl(mWebView, url, new FeatureWebUtils.FeatureHandler() {
                @Override
                public void onDOMContentLoaded() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkingUtils.isConnected(activity)) {
                                showLoadedWebView();
                            }
                        }
                    });
                }
            });
            // INVISIBLE rather than GONE keeps the holder in layout while the spinner shows.
            mLoading.setVisibility(View.VISIBLE);
            mWebViewHolder.setVisibility(View.INVISIBLE);
        } else {
            refreshFeatureWeb(activity, RefreshFeatureMode.CONTENT);
        }
    }

    private void showLoadedWebView() {
        // The guard makes the reveal run once per load: the spinner hides and the holder fades
        // from alpha 0 to 1 over 200 ms.
        if (mWebViewHolder.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mWebViewHolder.setAlpha(0f);
            mWebViewHolder.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mWebViewHolder, "alpha", 0f, 1f);
            animator.setDuration(200L);
            animator.start();
        }
    }

    private boolean isFeatureWebShown() {
        final Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
        boolean logged = BaseApplication.getInstance().isUserLoggedIn();
        boolean hasSomeActiveSubscription = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();
        // Objects.equals also matches two nulls and boxes the boolean flags; all four must match
        // for the page to count as current.
        return Objects.equals(mFeatureUrl, feature.getUrl())
                && Objects.equals(mFeatureHeight, feature.getHeight())
                && Objects.equals(mShownForLoggedUser, logged)
                && Objects.equals(mShownForSubscriber, hasSomeActiveSubscription);
    }

    /**
     * Drops the WebView without destroying it; destroy() needs this reference, so it has to run
     * first if the WebView should be released.
     */
    public void clear() {
        mWebView = null;
        mFeatureUrl = null;
    }

    public void destroy() {
        if (mWebView != null) mWebView.destroy();
    }

    /**
     * True from the start of a load until setup hides the banner or a connection error clears the
     * URL.
     */
    public boolean isFeatureShown() {
        return !TextUtils.isEmpty(mFeatureUrl);
    }

    public void refreshFeatureWeb(Context context, RefreshFeatureMode mode) {
        // Does nothing before a banner page has been loaded. SIZE mode casts the context, so it
        // must then be an AppCompatActivity.
        if (mWebView == null || mFeatureUrl == null) {
            return;
        }
        if (mode == RefreshFeatureMode.CONTENT) {
            FeatureWebUtils.refresh(mWebView);
        } else if (mode == RefreshFeatureMode.THEME) {
            FeatureWebUtils.setTheme(mWebView);
        } else if (mode == RefreshFeatureMode.FONT) {
            FeatureWebUtils.setFontSize(mWebView);
        } else if (mode == RefreshFeatureMode.SIZE) {
            FeatureWebUtils.setWebViewWidth((AppCompatActivity) context, mWebView);
        }
    }

    public void setFeatureWebViewWidth(AppCompatActivity activity) {
        if (mWebView == null || mFeatureUrl == null) {
            return;
        }
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int currentWidth = size.x;
        // Width sent to the page is in dp: screen width minus padding on both sides. For 1080 px,
        // density 2.625 and padding 42 px: 411.43 - 16 * 2 = 379.43, cut to 379.
        int webWidth = (int) (currentWidth / getResources().getDisplayMetrics().density - (BaseApplication.getInstance().getPaddingData().getReducesPadding() / getResources().getDisplayMetrics().density) * 2.0f);
        // Calls setContainerWidth in the loaded page, passing the width as a quoted string.
        mWebView.loadUrl("javascript:setContainerWidth(\"" + webWidth + "\");");
    }

    public enum RefreshFeatureMode {
        CONTENT,
        THEME,
        FONT,
        SIZE
    }

    private void showWeb(AppCompatActivity activity, String url) {
        DennikArticleOpenner.openSupportedScreenOrWeb(activity, url, null, null, true);
    }

    private void showColors(AppCompatActivity activity) {
        BaseApplication.getInstance().getColoringUtils().tintProgressView(mLoading);
        // Background follows the dark-mode flag as it is when each banner is shown.
        setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_sticky_dark : R.color.bckg_sticky);
    }

    /**
     * Query parameters added to the banner URL; each field left null is omitted.
     */
    public static class FeatureUrlParameters {

        String featureSource;
        String canonicalUrl;
        String postId;
        String dnt;

        public static FeatureUrlParameters createForHome(boolean importantOnly) {
            FeatureUrlParameters parameters = new FeatureUrlParameters();
            parameters.featureSource = "index";
            // The home listing uses the important-only or the full timeline listing URL as its
            // canonical URL.
            parameters.canonicalUrl = importantOnly
                    ? BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getTimelineImportantListingUrl()
                    : BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getTimelineListingUrl();
            return parameters;
        }

        public static FeatureUrlParameters createForDetail(String postId) {
            FeatureUrlParameters parameters = new FeatureUrlParameters();
            parameters.featureSource = "articles";
            parameters.postId = postId;
            return parameters;
        }

        public String addParametersToUrl(String url) {
            if (UrlIdResolver.isDnUrl(url)) {
                if (url.startsWith("http") || url.startsWith("https")) {
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    if (featureSource != null) {
                        builder.appendQueryParameter("feature_source", featureSource);
                    }
                    if (canonicalUrl != null) {
                        builder.appendQueryParameter("canonical_url", canonicalUrl);
                    }
                    if (postId != null) {
                        builder.appendQueryParameter("post_id", postId);
                    }
                    if (dnt != null) {
                        builder.appendQueryParameter("dnt", dnt);
                    }
                    if (BaseApplication.getInstance().isUserLoggedIn()) {
                        builder.appendQueryParameter("user_id", "" + BaseApplication.getInstance().getLoggedUser().id);
                    }
                    url = builder.build().toString();
                }
            }
            return url;
        }

    }

}
