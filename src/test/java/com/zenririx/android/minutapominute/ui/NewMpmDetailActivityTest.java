/*
 * Tests NewMpmDetailActivity. It covers how a post's page is opened and rendered and how its
 * custom links are routed. It also covers copying the post link, error and retry for a post the
 * server lacks, and the dialog shown when setup assets are missing. Finally it covers the login
 * prompt's limits. The page HTML is read from the WebView shadow's loadDataWithBaseURL record, and
 * links are exercised by calling the recorded WebViewClient directly. The server's content is
 * edited mid-test to make an unknown post appear.
 */
package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.item.Post;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class NewMpmDetailActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private static String page(NewMpmDetailActivity detail) {
        // The detail screen loads its HTML with loadDataWithBaseURL, not loadUrl, so the data is
        // read from that record.
        return shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aTimelineRowOpensThePostsPageWhoseLinksOpenTheirScreens() {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1026").performClick();
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        assertTrue(page(detail).contains("Najvyššia účasť je zatiaľ v Bratislavskom kraji"));
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, "1026");
        // The title joins the stored post's date string and time string with ", ".
        assertEquals(post.getDateString(true) + ", " + post.getTimeString(), detail.getTitle().toString());
        realm.close();

        WebView web = detail.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The bottom bar is only expected to show after the page reports it has finished.
        client.onPageFinished(web, "file:///");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mpmBottomBarHolder).getVisibility());
        client.shouldOverrideUrlLoading(web, "_main_img:");
        // The _main_img: link opens the image screen with the post's image URL, here the 1200x800
        // size on the local server.
        assertEquals(app.server.url() + "/media/images/1200x800/volby-urna.png", Rows.nextStarted().getStringExtra("PARAM_MAIN_URL"));
        client.shouldOverrideUrlLoading(web, "_topic:101");
        // Both _topic: and _category: links lead back to MainActivity.
        assertEquals("MainActivity", Rows.screen(Rows.nextStarted()));
        client.shouldOverrideUrlLoading(web, "_category:1");
        assertEquals("MainActivity", Rows.screen(Rows.nextStarted()));
        client.shouldOverrideUrlLoading(web, "https://newsportal.example/minuta/1024");
        // A web post link opens another detail, passing the id taken from the URL.
        assertEquals("1024", Rows.nextStarted().getStringExtra("PARAMETER_MPM_ID"));

        detail.findViewById(R.id.mpmBottomBarCopy).performClick();
        app.idle();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the post's public address with ?ref=ampm added, and the copy is
        // confirmed by a toast label.
        assertEquals("https://newsportal.example/minuta/1026?ref=ampm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(detail.getString(R.string.toast_link_copied), ((TextView) detail.findViewById(R.id.toast_label)).getText().toString());
    }

    @Test
    public void aPostLinkOpensItsDetailAndAFailedLoadIsRetried() {
        MainActivity main = app.start(MainActivity.class);
        Rows.touchLink(Rows.row(app, main, "1016").findViewById(R.id.mpm_text), "Volebné miestnosti", false);
        assertTrue(page((NewMpmDetailActivity) app.startNext()).contains("38,6 percenta"));

        // A post the server does not have yet: the error, then a retry once it is published.
        NewMpmDetailActivity.startActivity(main, "1027");
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        // Post 1027 is not on the server yet, so the screen opens in its error state with the
        // server's message.
        assertEquals(View.VISIBLE, detail.mMainNoConnectionHolder.getVisibility());
        assertTrue(detail.mMainNoConnectionMessage.getText().toString().contains("Príspevok 1027 neexistuje."));
        // Publishes post 1027 by copying 1024's JSON with a new id, so the retry finds it and
        // shows 1024's text.
        JsonObject newPost = app.server.content().post("1024").deepCopy();
        newPost.addProperty("id", "1027");
        app.server.content().addPost(newPost);
        detail.mMainNoConnectionRetry.performClick();
        app.settle();
        assertEquals(View.GONE, detail.mMainNoConnectionHolder.getVisibility());
        assertTrue(page(detail).contains("Hokejisti zdolali Fínsko"));
    }

    @Test
    public void withoutAssetsSetupIsReloadedAndTheScreenCloses() {
        // Opened from a notification before the home screen ever loaded the setup.
        NewMpmDetailActivity detail = app.start(NewMpmDetailActivity.class, NewMpmDetailActivity.getIntentForNotification(RuntimeEnvironment.getApplication(), "1026"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.setup_missing_error), dialog.getTitleView().getText().toString());
        assertTrue(Asset.someAssetsExists());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theLoginPromptShowsAtMostThreeTimesThreeDaysApart() {
        // Drives the prompt through the stored date of the last prompt. Opening 0 is stamped four
        // days back and shows (y), and accepting it opens registration. Opening 1 is not stamped,
        // so it stays hidden (n). Openings 2 and 3 are stamped and show (y y). Opening 4 is
        // stamped but stays hidden after three showings (n), giving "ynyyn".
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Every opening but the second comes four days after the last prompt.
            if (i != 1) {
                prefs.edit().putLong("SharedPreferences_DetailLoginPromptDate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
            }
            NewMpmDetailActivity detail = app.start(NewMpmDetailActivity.class, NewMpmDetailActivity.getIntent(context, "1026", false));
            // The prompt is checked after half a second of main-looper time, so any delayed
            // showing has run.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            shown.append(detail.getChoiceDialog().isShown() ? 'y' : 'n');
            if (i == 0) {
                detail.findViewById(R.id.choice_dialog_positive).performClick();
                assertEquals("RegisterLauncherActivity", Rows.screen(shadowOf(detail).getNextStartedActivityForResult().intent));
            }
        }
        assertEquals("ynyyn", shown.toString());
    }
}
