/*
 * Checks the share sheet from a timeline row and from a post's detail: the link share and its
 * analytics event, the long press, the story-image row, a post without an image, and the
 * report-a-mistake mail. pick fakes the chooser's answer and is also used by PhotoActivityTest.
 */
package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.view.View;
import android.widget.PopupMenu;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    @Rule
    public AppRule app = new AppRule();

    /** The user picks an app in the chooser; what analytics logs. */
    static String pick(Intent chooser) throws Exception {
        // Every IntentSender extra in the chooser is fired with EXTRA_CHOSEN_COMPONENT set to
        // sk.example.mail, as the system does once a user picks an app.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                ((IntentSender) chooser.getExtras().get(key)).sendIntent(RuntimeEnvironment.getApplication(), 0,
                        new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("sk.example.mail", "Send")), null, null);
            }
        }
        // Idling delivers what the senders sent, so the event is logged. The last
        // FirebaseAnalytics line is returned; with no such line, get throws.
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void aRowsSheetSharesThePostsLinkAndItsStoryImage() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        View share = Rows.row(app, main, "1026").findViewById(R.id.shareIconClickHolder);
        ShareView sheet = main.findViewById(R.id.share_view);
        share.performClick();
        assertTrue(sheet.isOpened());
        sheet.findViewById(R.id.share_view_link).performClick();
        Intent chooser = Rows.nextStarted();
        // The shared text is the post's web address with ref=ampm.
        assertEquals("https://newsportal.example/minuta/1026?ref=ampm", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("event share content_type=text item_id=1026 method=sk.example.mail", pick(chooser));

        // A long press opens the same sheet; its image row opens the story image to share it.
        share.performLongClick();
        sheet.findViewById(R.id.share_view_image).performClick();
        // Rows.screen keeps only the class name after the last dot.
        assertEquals("MpmPhotoActivity", Rows.screen(Rows.nextStarted()));
    }

    @Test
    public void theDetailSharesItsPostAndReportsAMistake() {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1025").performClick();
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        ShareView sheet = detail.findViewById(R.id.share_view);
        detail.findViewById(R.id.mpmBottomBarShare).performClick();
        // The sheet is checked only after idling, since opening it waits on posted work.
        app.idle();
        assertTrue(sheet.isOpened());
        // The post has no story image to offer.
        assertEquals(View.GONE, sheet.findViewById(R.id.share_view_image).getVisibility());

        detail.findViewById(R.id.mpmBottomBarDots).performClick();
        app.idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the action_error item, as picking that
        // entry would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_error));
        Intent mail = Rows.nextStarted();
        // A SENDTO mail whose subject names post 1025 and whose body carries its link.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1025"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://newsportal.example/minuta/1025?ref=ampm"));
    }
}
