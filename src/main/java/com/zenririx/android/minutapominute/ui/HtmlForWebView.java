/*
 * Builds the full HTML page string that a WebView shows for one post. getPostHtml opens the
 * default Realm only to read stylesheet and script asset file names through getStyles and
 * getScripts, then closes it once the string is built. The page head holds inline script helpers
 * plus the stylesheet links. The body carries the version and light/dark classes and holds the
 * title, message HTML, preview image, extended text, optional embed button and a nav of tag and
 * category links. In-page links use the URL_ prefix constants instead of web addresses, and the
 * script tags come last in the body.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Image;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.items.MpmItemMainItem;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class HtmlForWebView {

    /**
     * Reads the dark-mode flag, font size and Realm assets at call time, so a page built before a
     * setting changes keeps the old values until it is built again.
     */
    public static String getPostHtml(Context context, @NonNull Post post) {
        Realm realm = Realm.getDefaultInstance();

        String colorClass = getColorClass();
        // The font size gets a px unit, so 18 becomes "18px", which the page's load listener
        // writes into the --wp--custom--size CSS property.
        String sizeClass = MpmItemMainItem.getMpmFontSize() + "px";
        String versionClass = getVersionClass();
        String postStyles = getStyles(realm);
        String postScripts = getScripts(realm);

        String image = getImage(post);

        String title = post.getTitle();
        // A null title would otherwise be concatenated as the text "null" inside the title
        // element.
        if (TextUtils.isEmpty(title)) title = "";

        // Styles sit in the head after the inline script, and asset scripts come after the article
        // and link nav, so they load once that markup is in the document. The inline _darkMode and
        // _removeLinkContaining functions are defined but not called by the page itself. In the
        // extended text every "data-src" becomes "src", so data-src="a.jpg" turns into src="a.jpg"
        // and the image loads directly.
        String html = "<!doctype html>\n" +
                "<html lang=\"sk \"> <!-- pre čechy nastaviť iný jazyk, dôležité pre čítačky obsahu -->\n" +
                "<head>\n" +
                "\t<meta charset=\"utf-8\">\n" +
                "\t<meta name=\"viewport\" content=\"width=device-width, viewport-fit=cover\">\n" +
                "\t<title>" + title + "</title>\n" +
                "              <script>\n" +
                "                    function _darkMode( isOn ) {\n" +
                "                        if (isOn) {\n" +
                "                            document.body.classList.add(\"w__dark\");\n" +
                "                            document.body.classList.remove(\"w__light\");\n" +
                "                        } else {\n" +
                "                            document.body.classList.remove(\"w__dark\");\n" +
                "                            document.body.classList.add(\"w__light\");\n" +
                "                          }\n" +
                "                       }\n" +
                "                    function _set_width( width ) {\n" +
                "                            document.body.style.width = width;\n" +
                "                       }\n" +
                "              function _removeLinkContaining( searchString ) {\n" +
                "                    var aElements = document.getElementsByTagName('a');\n" +
                "                    for (var i = 0; i < aElements.length; i++) {\n" +
                "                        var e = aElements[i];\n" +
                "                          if (e.hasAttribute('href') && e.getAttribute('href').indexOf(searchString) !== -1) {\n" +
                "                            var d = document.createElement('strong');\n" +
                "                            d.innerHTML = e.innerHTML;\n" +
                "                            e.parentNode.replaceChild(d, e);\n" +
                "                          }\n" +
                "                    }\n" +
                "               }\n" +
                "              window.addEventListener('load', function() {\n" +
                "                     document.documentElement.style.setProperty('--wp--custom--size', '" + sizeClass + "');\n" +
                "              });" +
                "              </script>\n" +
                "\t<!-- sem spoločné CSS -->\n" +
                "\t<!-- sem vlastné CSS pre článok, na poradí záleží -->\n" +
                postStyles +
                "</head>\n" +
                "<body class=\"w w__android " + versionClass + " " + colorClass + " \">\n" +
                "<div id=\"app-top-space\"></div> <article class=\"w_post w_post__mpm\">\n" +
                getTitleHtml(post) +
                "\t<div class=\"w_main w_main__mpm\">\n" +
                post.getMessageHtmlFull() +
                " " + image + " " +
                post.getExtendedText().replace("data-src","src") +
                " \t</div>\n" +
                getEmbeedButtonHtml(context, post) +
                "</article>\n" +

                getCategoriesHtml(context, post) +
                "<!-- sem spoločné JS -->\n" +
                "<!-- sem vlastné JS pre článok, na poradí záleží -->\n" +
                postScripts +
                "</body>\n" +
                "</html>\n";

        realm.close();
        return html;
    }

    /**
     * Returns an empty string unless the post has an image with a preview size. Otherwise it
     * returns a figure whose img carries that size's url, width and height, for example
     * width="640" height="360". The img is wrapped in a link to the bare main-image prefix, with
     * the image description as caption.
     */
    private static String getImage(@NonNull Post post) {
        Image.ImageSize size = null;
        if (post.getImage() != null) size = post.getImage().getImagePreviewObject();
        if (size != null) {
            String description = post.getImage().getDescription();
            String imgLink = "\t\t\t<img src=\"" + size.url + "\" width=\"" + size.width + "\" height=\"" + size.height + "\">\n";
            return  "\t\t<figure>\n" +
                    "<a href=\"" + URL_CLICK_MAIN_IMG + "\">" + imgLink +"</a>" +
                    "\t\t\t<figcaption>" + description + "</figcaption>\n" +
                    "\t\t</figure>\n";
        } else {
            return "";
        }
    }

    /**
     * Each constant is used as an href prefix. Topic and category links append the object id, so a
     * tag with id 42 gets "_topic:42", while the main image and the embed button use the prefix
     * alone.
     */
    public static final String URL_CATEGORY = "_category:";
    public static final String URL_TOPIC = "_topic:";
    public static final String URL_CLICK_MAIN_IMG = "_main_img:";
    public static final String URL_EMBEED_BUTTON = "_embeed_button:";

    /**
     * Produces the button only when the post has a non-empty embed link. The label is the embed's
     * action text when present, otherwise the show_whole_message string.
     */
    private static String getEmbeedButtonHtml(Context context, @NonNull Post post) {
        String html = "";
        if (!TextUtils.isEmpty(post.getLinkEmbed())) {
            String actionText;
            if (post.getEmbed() != null && !TextUtils.isEmpty(post.getEmbed().getActionText())) {
                actionText = post.getEmbed().getActionText();
            } else {
                actionText = context.getString(R.string.show_whole_message);
            }
            html = "<a class=\"w_post_button\" href=\"" + URL_EMBEED_BUTTON + "\">" + actionText + "</a>";
        }
        return html;
    }

    /**
     * Evaluated once per page build. It yields the same w__dark or w__light class names that the
     * page's _darkMode script swaps.
     */
    private static String getColorClass() {
        String colorClass = "w__light";
        if (BaseApplication.getInstance().isDarkModeActive()) colorClass = "w__dark";
        return colorClass;
    }

    /**
     * A fixed class placed on the body next to the colour class.
     */
    private static final String getVersionClass() { return "w__v30120"; }

    /**
     * Without a title this returns a single space, so no h1 is emitted.
     */
    private static String getTitleHtml(@NonNull Post post) {
        String title = " ";
        if (!TextUtils.isEmpty(post.getTitle()))
            title = "\t<h1 class=\"w_post_title\">" + post.getTitle() + "</h1>\n";
        return title;
    }

    /**
     * Gives no nav at all when tags are null or empty and there are no non-main categories.
     * Otherwise tags come first, then categories, so 2 tags and 1 category yield 3 anchors in that
     * order.
     */
    private static String getCategoriesHtml(Context context, Post post) {
        List<AuthorTagCategory> mpmCategoriesWithoutMain = post.getMpmCategoriesWithoutMain();
        // The category list is used without a null check, so getMpmCategoriesWithoutMain is
        // expected to return a list, possibly empty.
        if ((post.getTags() == null || post.getTags().isEmpty()) && mpmCategoriesWithoutMain.isEmpty()) return "";

        String html = "<nav class=\"w_links\">\n";
        List<String> links = new ArrayList<>();
        if (post.getTags() != null)
            for (AuthorTagCategory tag: post.getTags())
                links.add("\t<a class=\"w_links_link\" href=\"" + URL_TOPIC + tag.getObjectId() + "\">" + tag.getName() + "</a>\n");

        if (!mpmCategoriesWithoutMain.isEmpty())
            for (AuthorTagCategory category: mpmCategoriesWithoutMain)
                links.add("\t<a class=\"w_links_link\" href=\"" + URL_CATEGORY + category.getObjectId() + "\">" + category.getName() + "</a>\n");

        for (String link: links) html += link;
        html += "</nav>\n";
        return html;
    }

    /**
     * Emits one link element per stylesheet asset, in the order Asset.getStyles returns them, with
     * the file name as the href.
     */
    private static String getStyles(Realm realm) {
        String styles = "";
        List<Asset> cssFiles = Asset.getStyles(realm);
        for (Asset asset: cssFiles) {
            String link = "<link rel=stylesheet href=" + asset.getFileName() + ">";
            styles = styles + link;
        }
        return styles;
    }

    /**
     * Emits one script element per script asset, in the order Asset.getScripts returns them. The
     * caller places the result at the end of the body.
     */
    private static String getScripts(Realm realm) {
        String scripts = "";
        List<Asset> jsFiles = Asset.getScripts(realm);
        for (Asset asset: jsFiles) {
            String script = "<script src=" + asset.getFileName() + "></script>";
            scripts = scripts + script;
        }
        return scripts;
    }

}
