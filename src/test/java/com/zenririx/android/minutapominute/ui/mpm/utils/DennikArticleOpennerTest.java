package com.zenririx.android.minutapominute.ui.mpm.utils;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.Rows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Which URL opens which screen. */
@RunWith(RobolectricTestRunner.class)
public class DennikArticleOpennerTest {

    @Rule
    public AppRule app = new AppRule();

    private MainActivity mMain;

    private Intent open(String url, boolean preferInternal) {
        DennikArticleOpenner.openSupportedScreenOrWeb(mMain, url, null, null, preferInternal);
        return Rows.nextStarted();
    }

    private static String opens(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString() : Rows.screen(intent);
    }

    /** A field of the timeline screen's parameters. */
    private static Object param(Intent intent, String name) {
        return ReflectionHelpers.getField(intent.getParcelableExtra("PARAMS"), name);
    }

    @Test
    public void aLongPressOnARowsLinkSharesIt() {
        mMain = app.start(MainActivity.class);
        Rows.touchLink(Rows.row(app, mMain, "1025").findViewById(R.id.mpm_text), "Vojna na Ukrajine", true);
        assertNull(Rows.nextStarted());
        mMain.findViewById(R.id.share_view_link).performClick();
        assertEquals("https://newsportal.example/minuta/tema/102", Rows.nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theAppsOwnLinksOpenTheirScreensAndPagesTheWebScreenOrTheBrowser() {
        mMain = app.start(MainActivity.class);
        assertEquals("1024", open("https://newsportal.example/minuta/1024", false).getStringExtra("PARAMETER_MPM_ID"));
        // A topic known from the timeline opens with its name; an unknown one by its slug.
        Intent topic = open("https://newsportal.example/minuta/tema/102", false);
        assertEquals("Vojna na Ukrajine", param(topic, "title"));
        assertEquals("nieco-nove", param(open("https://newsportal.example/minuta/tema/nieco-nove", false), "topicSlug"));
        assertEquals(5, param(open("https://newsportal.example/minuta/rubrika/5", false), "categoryId"));
        assertEquals("201", open("https://newsportal.example/minuta/live/201", false).getStringExtra("PARAM_LIVE_ID"));
        assertEquals("PhotoActivity", opens(open(app.server.url() + "/media/images/640x427/volby-urna.png", false)));
        String video = "https://www.youtube.com/watch?v=M7lc1UVf-VE";
        assertEquals(Intent.ACTION_VIEW + " " + video, opens(open(video, false)));
        assertEquals(Intent.ACTION_SENDTO + " mailto:", opens(open("mailto:redakcia@news.example", false)));

        // The markers keep the app's own links out of its screens: #web in the in-app browser,
        // #browser in the device's one, with the app's ref and tracking hash.
        String own = "https://newsportal.example/minuta/1024?ref=ampm#rtm_source=mpmapp";
        assertEquals(own, open("https://newsportal.example/minuta/1024#web", false).getStringExtra("PARAM_URL"));
        assertEquals(Intent.ACTION_VIEW + " " + own, opens(open("https://newsportal.example/minuta/1024#browser", false)));

        // Other pages: the in-app browser, the banner's bare page, or the browser the user chose.
        String other = "https://www.ecb.europa.eu/press/pr/html/index.sk.html";
        assertEquals(other, open(other, false).getStringExtra("PARAM_URL"));
        assertEquals("InternalWebViewActivity", opens(open(other, true)));
        BaseApplication.getInstance().getSharedPrefsData().saveOpenLinksExternally(true);
        assertEquals(Intent.ACTION_VIEW + " " + other, opens(open(other, false)));
        // A link that is no web address is none of the app's own and opens unchanged.
        assertEquals(Intent.ACTION_VIEW + " tel:0900123456", opens(open("tel:0900123456", false)));
    }
}
