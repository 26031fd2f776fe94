/*
 * Checks the HTML page that HtmlForWebView.getPostHtml builds for stored posts. The helper reads a
 * post by id from the default Realm and closes the Realm before rendering, so the post it gets
 * must stay readable without an open instance. MainActivity must start first, because that stores
 * the timeline posts and the setup assets the page refers to. The assertions match exact
 * fragments, including tabs and newlines, so any change to the template's whitespace breaks them.
 */
package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.*;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.models.item.Post;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class HtmlForWebViewTest {

    @Rule
    public AppRule app = new AppRule();

    private String html(MainActivity main, String id) {
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.findOutsideRealm(realm, id);
        realm.close();
        return HtmlForWebView.getPostHtml(main, post);
    }

    @Test
    public void thePageHoldsTheTextTheImageTheEmbedButtonTheLinksAndTheAssets() {
        // The timeline's first page stores the posts, and setup stores the page's assets.
        MainActivity main = app.start(MainActivity.class);
        // Image sources are built on the local server's base URL, so the expected strings are
        // prefixed with it.
        String url = app.server.url();

        String page = html(main, "1020");
        assertTrue(page.contains("<div class=\"w_main w_main__mpm\">\n<p>Slovenské národné divadlo uvedie v sobotu premiéru opery Rusalka."));
        // The main image is wrapped in a _main_img: link, and its width and height match the
        // 640x427 size in its path.
        assertTrue(page.contains("<a href=\"_main_img:\">\t\t\t<img src=\"" + url + "/media/images/640x427/snd-rusalka.png\" width=\"640\" height=\"427\">"));
        assertTrue(page.contains("<figcaption>Skúška opery Rusalka · Foto: SND</figcaption>"));
        assertTrue(page.contains("<a class=\"w_post_button\" href=\"_embeed_button:\">Celý program SND</a>"));
        assertTrue(page.contains("<a class=\"w_links_link\" href=\"_category:4\">Kultúra</a>"));
        // The stylesheet and script are referenced by bare relative names, placed just before the
        // closing head and body tags.
        assertTrue(page.contains("<link rel=stylesheet href=v3_mpm.css></head>"));
        assertTrue(page.contains("<script src=v3_mpm.js></script></body>"));

        // With a title and no image or embed; lazy images made direct.
        page = html(main, "1022");
        assertTrue(page.contains("<h1 class=\"w_post_title\">Inflácia v apríli klesla na 2,4 percenta</h1>"));
        assertTrue(page.contains("<img src=\"" + url + "/media/images/800x450/graf-inflacia.png\""));
        // Topic links must come before category links, so _topic:103 sits ahead of _category:3 in
        // the page.
        assertTrue(page.indexOf("_topic:103") < page.indexOf("_category:3"));
        assertFalse(page.contains("<figure>"));
        assertFalse(page.contains("w_post_button"));
    }
}
