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
        for (localserver.Store.Bookmark bookmark : app.server.bookmarks(EMAIL)) {
            if (bookmark.remoteId.equals(postId)) {
                return bookmark.status;
            }
        }
        return null;
    }

    /** The login screen was asked for; the user logs in there and it answers "logged in". */
    private void logInFromTheLoginScreen(BaseActivity activity, int requestCode) {
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, login.requestCode);
        LoginService.login(activity, EMAIL, "Heslo123");
        app.settle();
        shadowOf(activity).receiveResult(login.intent, 100, null);
    }

    private static String toast(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.toast_label)).getText().toString();
    }

    @Test
    public void aRowBookmarksAfterLoginAndArchivesOnTheNextTap() {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1026").findViewById(R.id.bookmarkIconClickHolder).performClick();
        logInFromTheLoginScreen(main, 8);
        app.settle();
        assertEquals("new", status("1026"));
        assertEquals(main.getString(R.string.toast_bookmark_saved), toast(main));

        // While the request runs, the row shows its spinner.
        Rows.row(app, main, "1026").findViewById(R.id.bookmarkIconClickHolder).performClick();
        app.idle();
        assertEquals(View.VISIBLE, Rows.row(app, main, "1026").findViewById(R.id.bookmarkProgress).getVisibility());
        app.settle();
        assertEquals("archived", status("1026"));
        assertEquals(main.getString(R.string.toast_bookmark_removed), toast(main));
        assertEquals(View.GONE, Rows.row(app, main, "1026").findViewById(R.id.bookmarkProgress).getVisibility());
    }

    @Test
    public void theDetailBookmarksAfterLoginAndArchivesOnTheNextTap() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1024").performClick();
        NewMpmDetailActivity detail = (NewMpmDetailActivity) app.startNext();
        detail.findViewById(R.id.mpmBottomBarBookmark).performClick();
        logInFromTheLoginScreen(detail, 1);
        // The toast needs the saved bookmark, which the service stores before it finishes.
        Rows.settleInBackground(app);
        assertEquals("new", status("1024"));
        assertEquals(detail.getString(R.string.toast_bookmark_saved), toast(detail));

        detail.findViewById(R.id.mpmBottomBarBookmark).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mpmBottomBarBookmarkLoadingHolder).getVisibility());
        Rows.settleInBackground(app);
        assertEquals("archived", status("1024"));
        assertEquals(detail.getString(R.string.toast_bookmark_removed), toast(detail));
    }
}
