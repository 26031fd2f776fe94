package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    @Rule
    public AppRule app = new AppRule();

    /** The chooser reports the app the user picked; returns what analytics logged for it. */
    private String pick(Intent chooser) throws Exception {
        IntentSender callback = null;
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                callback = (IntentSender) chooser.getExtras().get(key);
            }
        }
        callback.sendIntent(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("sk.example.mail", "Send")), null, null);
        app.idle();
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void aRowsSheetSharesThePostsLinkAndItsStoryImage() throws Exception {
        // Glide keeps the cache folder of an earlier test's app; this test's app gets its own.
        Glide.tearDown();
        MainActivity main = app.start(MainActivity.class);
        View row = Rows.row(app, main, "1026");
        ShareView sheet = main.findViewById(R.id.share_view);
        row.findViewById(R.id.shareIconClickHolder).performClick();
        assertTrue(sheet.isOpened());
        sheet.findViewById(R.id.share_view_link).performClick();
        assertFalse(sheet.isOpened());
        Intent chooser = Rows.nextStarted();
        assertEquals("https://newsportal.example/minuta/1026?ref=ampm", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("event share content_type=text item_id=1026 method=sk.example.mail", pick(chooser));

        // A long press opens the same sheet; the story image is downloaded and shared as a file.
        row.findViewById(R.id.shareIconClickHolder).performLongClick();
        sheet.findViewById(R.id.share_view_image).performClick();
        app.startNext();
        Rows.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        chooser = Rows.nextStarted();
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        assertEquals("com.zenririx.android.minutapominute.provider", image.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        assertEquals("event share content_type=image item_id=1026 method=sk.example.mail", pick(chooser));
    }

    @Test
    public void theDetailSharesItsPostAndReportsAMistake() {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1025").performClick();
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        ShareView sheet = detail.findViewById(R.id.share_view);
        detail.findViewById(R.id.mpmBottomBarShare).performClick();
        assertTrue(sheet.isOpened());
        // The post has no story image to offer.
        assertEquals(View.GONE, sheet.findViewById(R.id.share_view_image).getVisibility());

        detail.findViewById(R.id.mpmBottomBarDots).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_error));
        Intent mail = Rows.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@news.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1025"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://newsportal.example/minuta/1025?ref=ampm"));
    }
}
