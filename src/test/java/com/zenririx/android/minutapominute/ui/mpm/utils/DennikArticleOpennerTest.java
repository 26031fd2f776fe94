package com.zenririx.android.minutapominute.ui.mpm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcelable;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.Rows;
import com.zenririx.android.minutapominute.ui.ShareView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Which URL opens which screen. */
@RunWith(RobolectricTestRunner.class)
public class DennikArticleOpennerTest {

    @Rule
    public AppRule app = new AppRule();

    private MainActivity mMain;

    private Intent open(String url, boolean preferInternal) {
        DennikArticleOpenner.openSupportedScreenOrWeb(mMain, url, null, null, preferInternal);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static Object param(Intent intent, String name) throws Exception {
        Parcelable params = intent.getParcelableExtra("PARAMS");
        Field field = params.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(params);
    }

    @Test
    public void aRowsLinkIsSharedOnLongPressAndOpensOnTap() throws Exception {
        mMain = app.start(MainActivity.class);
        TextView text = Rows.row(app, mMain, "1025").findViewById(R.id.mpm_text);
        Rows.touchLink(text, "Vojna na Ukrajine", true);
        assertNull(Rows.nextStarted());
        ShareView sheet = mMain.findViewById(R.id.share_view);
        sheet.findViewById(R.id.share_view_link).performClick();
        Intent chooser = Rows.nextStarted();
        assertEquals("https://newsportal.example/minuta/tema/102", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        Rows.touchLink(text, "Vojna na Ukrajine", false);
        assertEquals("102", param(Rows.nextStarted(), "topicId"));
        assertTrue(BaseApplication.getInstance().getSharedPrefsData().isLinkVisited("https://newsportal.example/minuta/tema/102"));
    }

    @Test
    public void theAppsOwnLinksOpenTheirScreens() throws Exception {
        mMain = app.start(MainActivity.class);

        Intent post = open("https://newsportal.example/minuta/1024", false);
        assertEquals("NewMpmDetailActivity", screen(post));
        assertEquals("1024", post.getStringExtra("PARAMETER_MPM_ID"));

        // A topic known from the timeline opens with its name; an unknown slug opens by the slug.
        Intent topic = open("https://newsportal.example/minuta/tema/102", false);
        assertEquals("102", param(topic, "topicId"));
        assertEquals("Vojna na Ukrajine", param(topic, "title"));
        assertEquals("nieco-nove", param(open("https://newsportal.example/minuta/tema/nieco-nove", false), "topicSlug"));

        assertEquals(5, param(open("https://newsportal.example/minuta/rubrika/5", false), "categoryId"));

        Intent live = open("https://newsportal.example/minuta/live/201", false);
        assertEquals("LiveActivity", screen(live));
        assertEquals("201", live.getStringExtra("PARAM_LIVE_ID"));

        Intent photo = open(app.server.url() + "/media/images/640x427/volby-urna.png", false);
        assertEquals("PhotoActivity", screen(photo));

        assertEquals(Intent.ACTION_VIEW, screen(open("https://www.youtube.com/watch?v=M7lc1UVf-VE", false)));
        Intent mail = open("mailto:redakcia@news.example?subject=Chyba", false);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Chyba", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pagesOpenInTheWebScreenTheBrowserOrTheOtherApp() {
        mMain = app.start(MainActivity.class);

        // The markers keep the app's own links out of its screens: #web in the in-app browser,
        // #browser in the device's browser, both with the app's ref and tracking hash.
        Intent web = open("https://newsportal.example/minuta/1024#web", false);
        assertEquals("HtmlActivity", screen(web));
        assertEquals("https://newsportal.example/minuta/1024?ref=ampm#rtm_source=mpmapp", web.getStringExtra("PARAM_URL"));
        Intent browser = open("https://newsportal.example/minuta/1024#browser", false);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://newsportal.example/minuta/1024?ref=ampm#rtm_source=mpmapp", browser.getDataString());

        // Other pages: the in-app browser, the feature banner's internal one, or the device's browser
        // when the user chose it.
        String other = "https://www.ecb.europa.eu/press/pr/html/index.sk.html";
        assertEquals(other, open(other, false).getStringExtra("PARAM_URL"));
        assertEquals("InternalWebViewActivity", screen(open(other, true)));
        BaseApplication.getInstance().getSharedPrefsData().saveOpenLinksExternally(true);
        assertEquals(Intent.ACTION_VIEW, screen(open(other, false)));
        BaseApplication.getInstance().getSharedPrefsData().saveOpenLinksExternally(false);

        // An article of the other app: without it, the install prompt once, then the page here.
        String article = "https://newsportal.example/3401234/plan-na-skratenie-cakacich-lehot/";
        assertNull(open(article, false));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("HtmlActivity", screen(page));
        assertEquals(article + "?ref=ampm#rtm_source=mpmapp", page.getStringExtra("PARAM_URL"));
        assertEquals("HtmlActivity", screen(open(article, false)));

        // With the other app installed and chosen, the article opens there.
        PackageInfo info = new PackageInfo();
        info.packageName = "sk.zenririx.zenririx";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(true);
        assertEquals("zenririx://open/article/3401234", open(article, false).getDataString());
    }
}
