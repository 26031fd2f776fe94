package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class NewMpmDetailActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static Post post(String id) {
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.findOutsideRealm(realm, id);
        realm.close();
        return post;
    }

    @Test
    public void aTimelineRowOpensThePostsPageWhoseLinksOpenTheirScreens() {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1026").performClick();
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();

        WebView web = detail.findViewById(R.id.webview);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file://" + detail.getFilesDir().getAbsolutePath() + "/", page.baseUrl);
        assertTrue(page.data.contains("Najvyššia účasť je zatiaľ v Bratislavskom kraji"));
        Post post = post("1026");
        assertEquals(post.getDateString(true) + ", " + post.getTimeString(), detail.getTitle().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, page.baseUrl);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mpmBottomBarHolder).getVisibility());
        client.shouldOverrideUrlLoading(web, "_main_img:");
        Intent photo = Rows.nextStarted();
        assertEquals("PhotoActivity", screen(photo));
        assertEquals(app.server.url() + "/media/images/1200x800/volby-urna.png", photo.getStringExtra("PARAM_MAIN_URL"));
        client.shouldOverrideUrlLoading(web, "_topic:101");
        assertEquals("MainActivity", screen(Rows.nextStarted()));
        client.shouldOverrideUrlLoading(web, "_category:1");
        assertEquals("MainActivity", screen(Rows.nextStarted()));
        client.shouldOverrideUrlLoading(web, "https://newsportal.example/minuta/1024");
        assertEquals("1024", Rows.nextStarted().getStringExtra("PARAMETER_MPM_ID"));

        detail.findViewById(R.id.mpmBottomBarCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://newsportal.example/minuta/1026?ref=ampm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(detail.getString(R.string.toast_link_copied), ((TextView) detail.findViewById(R.id.toast_label)).getText().toString());
    }

    @Test
    public void aPostLinkOpensItsDetailAndAFailedLoadIsRetried() {
        MainActivity main = app.start(MainActivity.class);
        Rows.touchLink(Rows.row(app, main, "1016").findViewById(R.id.mpm_text), "Volebné miestnosti", false);
        NewMpmDetailActivity linked = (NewMpmDetailActivity) app.startNext();
        assertTrue(shadowOf((WebView) linked.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("38,6 percenta"));

        // A post the server does not have yet: the error, then a retry once it is published.
        NewMpmDetailActivity.startActivity(main, "1027");
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        assertEquals(View.VISIBLE, detail.mMainNoConnectionHolder.getVisibility());
        assertTrue(detail.mMainNoConnectionMessage.getText().toString().contains("Príspevok 1027 neexistuje."));
        JsonObject newPost = app.server.content().post("1024").deepCopy();
        newPost.addProperty("id", "1027");
        app.server.content().addPost(newPost);
        detail.mMainNoConnectionRetry.performClick();
        app.settle();
        assertEquals(View.GONE, detail.mMainNoConnectionHolder.getVisibility());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Hokejisti zdolali Fínsko"));
    }

    @Test
    public void withoutAssetsSetupIsReloadedAndTheScreenCloses() {
        // Opened from a notification before the home screen ever loaded the setup.
        Context context = RuntimeEnvironment.getApplication();
        NewMpmDetailActivity detail = app.start(NewMpmDetailActivity.class, NewMpmDetailActivity.getIntentForNotification(context, "1026"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.setup_missing_error), dialog.getTitleView().getText().toString());
        assertTrue(Asset.someAssetsExists());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theLoginPromptShowsAtMostThreeTimesThreeDaysApart() {
        Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        boolean[] shown = new boolean[5];
        for (int i = 0; i < shown.length; i++) {
            // Every opening but the second comes four days after the last prompt.
            if (i != 1) {
                prefs.edit().putLong("SharedPreferences_DetailLoginPromptDate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit();
            }
            NewMpmDetailActivity detail = app.start(NewMpmDetailActivity.class, NewMpmDetailActivity.getIntent(context, "1026", false));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shown[i] = detail.getChoiceDialog().isShown();
            if (i == 0) {
                detail.findViewById(R.id.choice_dialog_positive).performClick();
                Intent register = shadowOf(detail).getNextStartedActivityForResult().intent;
                assertEquals("RegisterLauncherActivity", screen(register));
            }
        }
        assertTrue(shown[0]);
        assertFalse(shown[1]);
        assertTrue(shown[2] && shown[3]);
        assertFalse(shown[4]);
    }
}
