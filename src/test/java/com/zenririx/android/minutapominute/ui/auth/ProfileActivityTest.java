/*
 * Drives the profile screen end to end under Robolectric. A subscribed, logged-in user opens it
 * from the home drawer's user row, and its subscription button passes a web address to the next
 * screen. Logout, once the confirmation dialog is accepted, clears the login, the push user tag,
 * the valid subscriptions and every stored bookmark. AppRule supplies the app, the fake server and
 * activity starting, and BookmarksActivityTest.logIn saves the user without a login request.
 */
package com.zenririx.android.minutapominute.ui.auth;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.ui.bookmarks.list.BookmarksActivityTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Reads the push tags through a callback that fills a one-slot array, so the method returns
     * null unless OneSignal calls back before getTags returns.
     */
    private static JSONObject pushTags() {
        JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(json -> tags[0] = json);
        return tags[0];
    }

    @Test
    public void theUserRowOpensTheProfileWithTheSubscriptionPageAndLogout() {
        // The subscription is registered before login and start, which gives the later check
        // exactly one valid subscription to find.
        app.subscribe("jana.novakova@example.sk");
        BookmarksActivityTest.logIn("1", "jana.novakova@example.sk", "token-jana-1");
        MainActivity main = app.start(MainActivity.class);
        assertEquals("jana.novakova@example.sk", ((TextView) main.findViewById(R.id.navigation_user_name)).getText().toString());
        tap(main.findViewById(R.id.navigation_user_holder));
        // The drawer row starts the profile for a result, and startNext then builds that recorded
        // activity.
        assertEquals(4, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        ProfileActivity profile = (ProfileActivity) app.startNext();

        tap(profile.findViewById(R.id.profile_button));
        assertEquals("https://predplatne.newsdaily.example/subscriptions/subscriptions/my", shadowOf(profile).getNextStartedActivity().getStringExtra("PARAM_URL"));
        // Login has tagged the push profile with the user id, and logout must remove that tag.
        assertEquals("1", pushTags().optString("user_id"));
        assertEquals(1, BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size());

        tap(profile.findViewById(R.id.logout));
        assertEquals(profile.getString(R.string.signout_dialog_title), ((TextView) profile.findViewById(R.id.dialogTitle)).getText().toString());
        // The dialog's positive button confirms the logout.
        profile.findViewById(R.id.choice_dialog_positive).performClick();
        assertEquals(2, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        assertFalse(pushTags().has("user_id"));
        assertEquals(0, BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size());
        // The Realm instance is opened only to count bookmarks and is closed afterwards, since
        // each getDefaultInstance call holds a reference.
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(Bookmark.class).findAll().size());
        realm.close();
    }
}
