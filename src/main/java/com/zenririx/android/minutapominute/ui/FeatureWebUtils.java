/*
 * Drives a feature page inside a WebView by running small JavaScript snippets through loadUrl.
 * loadFeatureUrl exposes a JsFeatureHandler to the page under the name AndroidFunction and then
 * loads the URL. registerDomLoadedListener makes the page call back through that bridge when its
 * DOM is ready, which reaches the caller's FeatureHandler. callAllNeededMethods pushes context,
 * content width, theme and font size, each as a separate snippet that calls a page function only
 * if the page defines it. Theme, font size and padding are read from the BaseApplication singleton
 * on every call, so calling a setter again sends the current values.
 */
package com.zenririx.android.minutapominute.ui;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.minutapominute.BaseApplication;
import com.google.gson.Gson;

public class FeatureWebUtils {

    public static void loadFeatureUrl(WebView webView, String url, FeatureHandler featureHandler) {
        // The bridge is registered before the load so the loaded page can see AndroidFunction; the
        // snippet from registerDomLoadedListener depends on that name.
        webView.addJavascriptInterface(new JsFeatureHandler(featureHandler), "AndroidFunction");
        webView.loadUrl(url);
    }

    /**
     * Each setter issues its own javascript: load, in this order, and a null webView makes all
     * four do nothing.
     */
    public static void callAllNeededMethods(AppCompatActivity activity, WebView webView, boolean fromHomeNewsSectionRibbon) {
        setContext(webView, fromHomeNewsSectionRibbon);
        setWebViewWidth(activity, webView);
        setTheme(webView);
        setFontSize(webView);
    }

    public static void setContext(WebView webView, boolean fromHomeNewsSectionRibbon) {
        if (webView != null) {
            String context;

            if (fromHomeNewsSectionRibbon) {
                context = "homepage_promo";
            } else {
                context = "native_webview";
            }

            Gson gson = new Gson();
            // Gson turns the ContextJson fields into an object literal such as
            // {"platform":"android","build":30120,"application":"mpm"}. It is inserted unquoted,
            // so the page receives an object, while the context string is quoted.
            String json = gson.toJson(new ContextJson());

            Log.e("test", "setContext " + context + "json " + json);

            // The typeof guard lets a page without a setContext function ignore the call instead
            // of raising a script error.
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof setContext === \"function\") {" +
                    " " +
                    " setContext(\"" + context + "\"," + json + ");" +
                    " }" +
                    "  })() ");
        }
    }

    /**
     * Passes the content width in dp (screen width without the main padding on both sides) to the page.
     */
    public static void setWebViewWidth(AppCompatActivity activity, WebView webView) {
        if (webView != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
            // Pixels are converted to dp and the padding is removed from both sides. For example,
            // 1080 px at density 2.625 is about 411.4 dp, minus 2 × (42 / 2.625) = 32 dp, which
            // gives 379 after truncation to int.
            width = (int) ((width / activity.getResources().getDisplayMetrics().density) - (2 * (mainPadding / activity.getResources().getDisplayMetrics().density)));
            Log.e("feature", "setWebViewWidth " + width);
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof setContainerWidth === \"function\") {" +
                    "  setContainerWidth(\"" + width + "\");" +
                    " }" +
                    "  })() ");
        }
    }

    public static void setTheme(WebView webView) {
        if (webView != null) {
            String theme;

            if (BaseApplication.getInstance().isDarkModeActive()) {
                theme = "dark";
            } else {
                theme = "light";
            }
            Log.e("feature", "setTheme " + theme);
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof setTheme === \"function\") {" +
                    "     setTheme(\"" + theme + "\");" +
                    " }" +
                    "  })() ");
        }
    }

    public static void setFontSize(WebView webView) {
        if (webView != null) {
            // The size is sent with a px suffix, so a stored 19 becomes "19px".
            String fontSize = BaseApplication.getInstance().getSharedPrefsData().getFontSize() + "px";
            Log.e("feature", "setFontSize " + fontSize);
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof setFontSize === \"function\") {" +
                    "     setFontSize(\"" + fontSize + "\");" +
                    " }" +
                    "  })() ");
        }
    }

    public static void refresh(WebView webView) {
        if (webView != null) {
            Log.e("feature", "forceRefresh ");
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof forceRefresh === \"function\") {" +
                    "     forceRefresh();" +
                    " }" +
                    "  })() ");
        }
    }

    public static void registerDomLoadedListener(WebView webView) {
        if (webView != null) {
            // The listener calls AndroidFunction, so this needs the bridge added by
            // loadFeatureUrl. If the page has already fired DOMContentLoaded when this runs, the
            // event is not delivered again.
            webView.loadUrl("javascript:document.addEventListener('DOMContentLoaded', (event) => { AndroidFunction.onDOMContentLoaded(); })");
        }
    }

    /**
     * Implemented by the caller to react when the loaded page reports that its DOM is ready.
     */
    public abstract static class FeatureHandler {

        public abstract void onDOMContentLoaded();
    }

    private static class ContextJson {
        String platform = "android";
        int build = 30120;
        String application = "mpm";
    }

    public static class JsFeatureHandler {

        private final FeatureHandler featureHandler;

        JsFeatureHandler(FeatureHandler featureHandler) {
            this.featureHandler = featureHandler;
        }

        /**
         * WebView invokes this on a background thread rather than the main thread, so the handler
         * is called from that thread too.
         */
        @JavascriptInterface
        public void onDOMContentLoaded() {
            Log.e("feature", "onDOMContentLoaded");
            featureHandler.onDOMContentLoaded();
        }
    }
}
