/*
 * Decides where a tapped link goes, inside or outside the app. openSupportedScreenOrWeb resolves
 * detail, topic, category and live ids from the URL with UrlIdResolver, and picks a LinkOpener
 * from URL markers and the caller's preference. It then routes in a fixed order to the photo
 * viewer, an email composer, a YouTube handler, a topic, category, live or detail screen, and
 * finally openWeb. openWeb logs the visit and, for article URLs, may hand off to the separately
 * installed app or offer to install it, saving the answer in shared preferences so it is not asked
 * again. Other cases end in openUrlNormally, which tags DN URLs and chooses the internal web view,
 * an external browser or the saved preference.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.InternalWebViewActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.PhotoActivity;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.zenririx.android.minutapominute.utils.UrlUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

public class DennikArticleOpenner {

    /**
     * INTERNAL_BROWSER always uses the in-app web view, and EXTERNAL_BROWSER always leaves the
     * app. USER_PREFERRED_BROWSER follows the saved open-links-externally setting.
     */
    public enum LinkOpener {
        EXTERNAL_BROWSER,
        USER_PREFERRED_BROWSER,
        INTERNAL_BROWSER
    }

    /**
     * True when package sk.zenririx.zenririx is installed; getPackageInfo throws
     * NameNotFoundException when it is absent.
     */
    public static boolean isZenriRixInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("sk.zenririx.zenririx", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same as the full form with no referer and preferInternal false.
     */
    public static void openSupportedScreenOrWeb(final Context context, final String url, Post item){
        openSupportedScreenOrWeb(context, url, item, null);
    }

    /**
     * Same as the full form with preferInternal false; the referer is passed on to the screens it
     * starts.
     */
    public static void openSupportedScreenOrWeb(final Context context, final String url, Post item, String beamReferer){
        openSupportedScreenOrWeb(context, url, item, beamReferer, false);
    }

    /**
     * Branch order matters. Image, mailto and YouTube links are handled first. A URL matching
     * isDnUrl with a "#web" or "#browser" marker is opened as a page; without one it goes on to
     * the topic, category, live and detail checks.
     */
    public static void openSupportedScreenOrWeb(final Context context, final String url, Post item, String beamReferer, boolean preferInternal){
        // The default Realm is opened for the tag and category lookups and closed by the method's
        // last statement, after whichever branch ran.
        Realm realm = Realm.getDefaultInstance();

        // All four ids are resolved up front. When a URL yields several, the else-if order below
        // gives topic precedence over category, then live, then detail.
        String detailId = UrlIdResolver.getMpmDetailId(url);
        String topicId = UrlIdResolver.getMpmTopicSlug(url);
        String categoryId = UrlIdResolver.getMpmCategoryId(url);
        String liveId = UrlIdResolver.getMpmLiveId(url);
        boolean isPrefForWeb = false;
        LinkOpener linkOpener;
        // The markers match case-insensitively anywhere in the URL. "#web" keeps the user's
        // browser preference and "#browser" forces an external browser. Both also send a DN URL to
        // the isDnUrl branch.
        if (url.toLowerCase().contains("#web")) {
            linkOpener = LinkOpener.USER_PREFERRED_BROWSER;
            isPrefForWeb = true;
        } else if (url.toLowerCase().contains("#browser")) {
            linkOpener = LinkOpener.EXTERNAL_BROWSER;
            isPrefForWeb = true;
        } else if (preferInternal){
            linkOpener = LinkOpener.INTERNAL_BROWSER;
        } else {
            linkOpener = LinkOpener.USER_PREFERRED_BROWSER;
        }

        if (UrlUtils.isImageUrl(url)){
            // The same URL is passed as both the first and second argument of the photo viewer.
            PhotoActivity.start(context, url, url, null);
        }else if ("mailto".equals(Uri.parse(url).getScheme())){
            // The parsed recipient, subject, body and cc are handed to newEmailIntent.
            MailTo mt = MailTo.parse(url);
            newEmailIntent(context, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
        }else if (url.startsWith("https://www.youtube.com/watch?")){
            //start yt player or browser
            try {
                // Any app registered for the watch link may take it. If starting fails for any
                // reason, the error is recorded and the URL goes through openUrlNormally with the
                // chosen opener.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                openUrlNormally(context, url, linkOpener);
            }
        }else if (UrlIdResolver.isDnUrl(url) && isPrefForWeb) {
            // Reached only with a marker, so the link opens as a page instead of a native screen;
            // openUrlNormally then applies addMpmHashIfNeeded to the ref-adjusted URL.
            openUrlNormally(context, Post.addRefToUrlIfIsZenriRix(url), linkOpener);
        }else if (!TextUtils.isEmpty(topicId)){
            AuthorTagCategory tag = null;
            // A numeric value is treated as a tag id and anything else as a slug. A stored tag
            // opens the topic by its stored id and name. When none is stored, the topic opens by
            // the raw id or slug with no title, so startForTopic is called exactly once on every
            // path.
            if (StringUtils.isNumeric(topicId)) {
                tag = AuthorTagCategory.find(realm, topicId, AuthorTagCategory.TYPE_TAG);
                if (tag == null) {
                    MainActivity.startForTopic(context, topicId, null, null, beamReferer);
                }
            } else {
                tag = AuthorTagCategory.findForSlug(realm, topicId, AuthorTagCategory.TYPE_TAG);
                if (tag == null) {
                    MainActivity.startForTopic(context, null, topicId, null, beamReferer);
                }
            }

            if (tag != null){
                MainActivity.startForTopic(context, tag.getObjectId(), null, tag.getName(), beamReferer);
            }
        } else if (!TextUtils.isEmpty(categoryId)) {
            // Both paths pass an id through Integer.parseInt, so the resolved id, or the stored
            // object id, must be a decimal integer. The stored name is added only when the
            // category is in Realm.
            AuthorTagCategory category = AuthorTagCategory.find(realm, categoryId, AuthorTagCategory.TYPE_CATEGORY);
            if (category == null) {
                MainActivity.startForCategory(context, Integer.parseInt(categoryId), null, beamReferer);
            } else {
                MainActivity.startForCategory(context, Integer.parseInt(category.getObjectId()), category.getName(), beamReferer);
            }
        } else if (!TextUtils.isEmpty(liveId)) {
            // The live screen gets its intent from LiveActivity with the flag false, and the
            // referer is attached before it starts.
            Intent intent = LiveActivity.getIntentToLoadLive(context, liveId, false);
            BaseActivity.addBeamRefererToIntent(intent, beamReferer);
            context.startActivity(intent);
        }else if (!TextUtils.isEmpty(detailId)){
            Integer intDetailId = null;
            // A non-numeric id leaves intDetailId null, which just skips the comparison with the
            // passed post.
            try {
                intDetailId = Integer.parseInt(detailId);
            }catch (Exception e){}
            // Example: detailId "123" with a post whose int id is 123 opens the detail with that
            // post's own id string. A mismatch, a null post or an unparsable id opens by the raw
            // string.
            if (intDetailId != null && item != null && item.getIdInt().equals(intDetailId)){
                NewMpmDetailActivity.startActivity(context, item.getIdString(), beamReferer);
            }else{
                NewMpmDetailActivity.startActivity(context, detailId, beamReferer);
            }
        }else {
            String itemId = null;
            if (item != null) itemId = item.getIdString();
            // A URL that matched nothing above is a plain web link; the post id, when there is a
            // post, is used only for analytics in openWeb.
            openWeb(context, url, itemId, linkOpener);
        }
        realm.close();
    }

    public static void openWeb(final Context context, final String url, String itemId, LinkOpener linkOpenner) {
        // The view is logged only when an item id is present.
        if (!TextUtils.isEmpty(itemId)) {
            BaseApplication.getInstance().getAnalyticsTrackers().logViewItem(itemId, "www");
        }
        // All later checks, and every open in this method, use the ref-adjusted URL.
        String newUrl = Post.addRefToUrlIfIsZenriRix(url);
        // Only DN article URLs can go to the external app; any other URL opens normally.
        if (UrlIdResolver.isDnArticleUrl(newUrl)){
            if (isZenriRixInstalled(context)){
                // A saved yes opens the article in the app at once, with no dialog.
                if (BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixActive()){
                    openInExternallDennikApp(context, newUrl);
                }else {
                    // The ask-to-open dialog is shown only while it has not been answered, and
                    // only from a BaseActivity context; otherwise the URL opens normally.
                    if (!BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixDialogShown() && context instanceof BaseActivity){
                        // The dialog is cancelable and only the two buttons have callbacks, so
                        // dismissing it saves nothing and opens nothing, and it can appear again
                        // on the next tap.
                        new MaterialDialog.Builder(context)
                                .title(R.string.openInZenriRixDialogTitle)
                                .titleColor(context.getResources().getColor(android.R.color.black))
                                .contentColor(context.getResources().getColor(R.color.color_black_60_opacity))
                                .content(R.string.openInZenriRixDialogMessage)
                                .cancelable(true)
                                .positiveText(R.string.openInZenriRixDialogPositive)
                                .negativeText(R.string.openInZenriRixDialogNegative)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Accepting marks both dialogs as shown, saves the
                                        // open-in-app choice as on, and opens the article in the
                                        // app.
                                        BaseApplication.getInstance().getSharedPrefsData().saveisInstallnZenriRixDialogShown(true);
                                        BaseApplication.getInstance().getSharedPrefsData().saveIsOpenInZenriRixDialogShown(true);
                                        BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(true);
                                        openInExternallDennikApp(context, newUrl);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Declining also marks both dialogs as shown, but saves
                                        // the choice as off and opens the URL normally.
                                        BaseApplication.getInstance().getSharedPrefsData().saveisInstallnZenriRixDialogShown(true);
                                        BaseApplication.getInstance().getSharedPrefsData().saveIsOpenInZenriRixDialogShown(true);
                                        BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(false);
                                        openUrlNormally(context, newUrl, linkOpenner);
                                    }
                                })
                                .build().show();
                    }else {
                        openUrlNormally(context, newUrl, linkOpenner);
                    }
                }
            }else if (!isZenriRixInstalled(context) && !BaseApplication.getInstance().getSharedPrefsData().isInstallZenriRixDialogShown() && context instanceof BaseActivity){
                new MaterialDialog.Builder(context)
                        .title(R.string.installInZenriRixDialogTitle)
                        .titleColor(context.getResources().getColor(android.R.color.black))
                        .contentColor(context.getResources().getColor(R.color.color_black_60_opacity))
                        .content(R.string.installInZenriRixDialogMessage)
                        .cancelable(true)
                        .positiveText(R.string.installInZenriRixDialogPositive)
                        .negativeText(R.string.installInZenriRixDialogNegative)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Accepting marks the install dialog as shown and saves
                                // open-in-app as on, so once the app is installed a later tap goes
                                // straight to it. It then sends the user to the store; the URL
                                // itself is not opened.
                                BaseApplication.getInstance().getSharedPrefsData().saveisInstallnZenriRixDialogShown(true);
                                BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(true);
                                installZenriRix(context);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Declining saves open-in-app as off and opens the URL normally.
                                BaseApplication.getInstance().getSharedPrefsData().saveisInstallnZenriRixDialogShown(true);
                                BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(false);
                                openUrlNormally(context, newUrl, linkOpenner);
                            }
                        })
                        .build().show();
            }else{
                openUrlNormally(context, newUrl, linkOpenner);
            }
        }else {
            openUrlNormally(context, newUrl, linkOpenner);
        }
    }

    private static void openUrlNormally(Context context, String url, LinkOpener linkOpenner){
        // DN URLs get the app fragment before any opener sees them.
        url = addMpmHashIfNeeded(url);
        if (linkOpenner == LinkOpener.INTERNAL_BROWSER){
            InternalWebViewActivity.start(context, url);
        }else if (linkOpenner == LinkOpener.EXTERNAL_BROWSER){
            openInExternalBrowser(context, url);
        }else {
            // USER_PREFERRED_BROWSER, the default case, reads the saved setting on every call.
            if (BaseApplication.getInstance().getSharedPrefsData().isOpenLinksExternallyActive()) {
                openInExternalBrowser(context, url);
            } else {
                HtmlActivity.startActivityForUrl(context, url);
            }
        }
    }

    public static void openInExternalBrowser(Context context, String url){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            // Explicitly sets the package of default browser, so only the default browser handles the intent.
            String browserPackageName = getDefaultBrowserPackageName(context);
            if (!TextUtils.isEmpty(browserPackageName)){
                i.setPackage(browserPackageName);
            }
            context.startActivity(i);
        } catch (Exception e) {
            // If the targeted launch throws, a plain VIEW intent without category or package is
            // tried. Only when that fails too does the user see the bad-URL toast, and both
            // failures are recorded.
            FirebaseCrashlytics.getInstance().recordException(e);
            try{
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }catch (Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
                Toast.makeText(context, context.getString(R.string.bad_url), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void openInExternallDennikApp(Context context, String url) {
        try {
            context.startActivity(getIntentForExternallDennikApp(context, url));
        }catch (Exception e) {
            // If the deep link cannot be started, the error is recorded and the URL opens with the
            // user's preferred browser setting.
            FirebaseCrashlytics.getInstance().recordException(e);
            openUrlNormally(context, url, LinkOpener.USER_PREFERRED_BROWSER);
        }
    }

    private static void newEmailIntent(Context context, String address, String subject, String body, String cc) {
        // SENDTO with a bare mailto: data URI limits handlers to email apps; the address and cc
        // travel as one-element arrays in extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // cc is added only when the parsed link had one.
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing email app is caught; it produces a short toast.
            Toast.makeText(context, context.getString(R.string._no_email_client), Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent getIntentForExternallDennikApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The article id extracted from the URL is appended to the app's open/article deep-link
        // path.
        intent.setData(Uri.parse("zenririx://open/article/" + UrlIdResolver.getDnArticleId(url)));
        return intent;
    }

    private static void installZenriRix(Context context) {
        Uri uri = Uri.parse("market://details?id=sk.zenririx.zenririx");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Without a store app, the store's web listing is opened with a plain VIEW intent.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=sk.zenririx.zenririx")));
        }
    }

    public static String addMpmHashIfNeeded(String url) {
        // Only DN URLs change: everything from the first '#' is dropped and the app fragment
        // appended, so an existing fragment or marker is replaced, not stacked. Example:
        // "page#web" becomes "page#rtm_source=mpmapp", and "page" gets the same suffix; other URLs
        // are returned unchanged.
        if (UrlIdResolver.isDnUrl(url)) {
            if (url.contains("#")) {
                url = url.substring(0, url.indexOf("#"));
            }
            url = url + "#rtm_source=mpmapp";
        }
        return url;
    }
    public static String getDefaultBrowserPackageName(Context context) {
        // Resolves which activity would take a browsable http VIEW intent, using only default
        // matches. Its package is returned, or null when nothing resolves, in which case
        // openInExternalBrowser leaves the package unset.
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.activityInfo != null)
            return resolveInfo.activityInfo.packageName;

        return null;
    }
}
