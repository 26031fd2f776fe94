/*
 * Tests bookmarking a post, first from its row on the home timeline and then from its detail
 * screen. While logged out, a tap asks for the login screen; logInOnTheLoginScreen checks that
 * request, logs in through LoginService against the fake server and hands the login screen's
 * result back, after which the pending bookmark is saved. A second tap archives the post while a
 * spinner shows. status reads the resulting state from the server, and assertToast checks the
 * shown toast text.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.services.auth.LoginService;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.Rows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Bookmarking a post from its timeline row and from its detail. */
@RunWith(RobolectricTestRunner.class)
public class MpmItemMainItemTest {

    private static final String EMAIL = "jana.novakova@example.sk";

    @Rule
    public AppRule app = new AppRule();

    private String status(String postId) {
        // Throws NoSuchElementException when the server has no bookmark for the post.
        return app.server.bookmarks(EMAIL).stream().filter(b -> b.remoteId.equals(postId)).findFirst().get().status;
    }

    /** The login screen was asked for; the user logs in there and it answers "logged in". */
    private void logInOnTheLoginScreen(BaseActivity activity, int requestCode) {
        // Getting the next started activity consumes it, so each call sees only the login asked
        // for by the latest tap.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, login.requestCode);
        LoginService.login(activity, EMAIL, "Heslo123");
        app.settle();
        // Hands back result code 100 for the login intent, as the login screen would answer after
        // a login.
        shadowOf(activity).receiveResult(login.intent, 100, null);
    }

    private static void assertToast(BaseActivity activity, int text) {
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.toast_label)).getText().toString());
    }

    @Test
    public void aRowBookmarksAfterLoginAndArchivesOnTheNextTap() {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1026").findViewById(R.id.bookmarkIconClickHolder).performClick();
        // A row asks for login with request code 8, and the detail asks with 1.
        logInOnTheLoginScreen(main, 8);
        app.settle();
        assertEquals("new", status("1026"));
        assertToast(main, R.string.toast_bookmark_saved);

        // While the request runs, the row shows its spinner.
        Rows.row(app, main, "1026").findViewById(R.id.bookmarkIconClickHolder).performClick();
        // idle runs only the main looper, so the request is still pending and the spinner visible
        // until settle completes it.
        app.idle();
        assertEquals(View.VISIBLE, Rows.row(app, main, "1026").findViewById(R.id.bookmarkProgress).getVisibility());
        app.settle();
        assertEquals("archived", status("1026"));
        assertToast(main, R.string.toast_bookmark_removed);
    }

    @Test
    public void theDetailBookmarksAfterLoginAndArchivesOnTheNextTap() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1024").performClick();
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        detail.findViewById(R.id.mpmBottomBarBookmark).performClick();
        logInOnTheLoginScreen(detail, 1);
        // The toast needs the saved bookmark, which the service stores before it finishes.
        Rows.settleInBackground(app);
        assertEquals("new", status("1024"));
        assertToast(detail, R.string.toast_bookmark_saved);

        detail.findViewById(R.id.mpmBottomBarBookmark).performClick();
        // Checked straight after the click, before any settling, while the request is still
        // outstanding.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mpmBottomBarBookmarkLoadingHolder).getVisibility());
        Rows.settleInBackground(app);
        assertEquals("archived", status("1024"));
        assertToast(detail, R.string.toast_bookmark_removed);
    }
}
