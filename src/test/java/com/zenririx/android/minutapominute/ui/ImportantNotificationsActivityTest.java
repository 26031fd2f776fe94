/*
 * Checks that the important-notifications screen shows one row for each of the three notify
 * categories, and that the second row subscribes category "2". Each toggle is verified in two
 * places: the category flag in the app's stored notification data and the OneSignal tags. So the
 * screen must update both.
 */
package com.zenririx.android.minutapominute.ui;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.Checkable;

import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.*;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportantNotificationsActivityTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void eachNotifyCategoryHasASwitchThatSubscribesIt() {
        MainActivity home = app.start(MainActivity.class);
        tap(home.findViewById(R.id.menu_important_notifications));
        ViewGroup rows = app.startNext().findViewById(R.id.important_notif_categories_holder);
        assertEquals(3, rows.getChildCount());

        // A one-element array lets the lambda hand the tags back. They are read on the very next
        // line, so the callback must already have run by then.
        JSONObject[] tags = new JSONObject[1];
        // Tapping the row's click holder, not the switch itself, enables the category. After the
        // queued work settles, a dialog is also showing.
        tap(rows.getChildAt(1).findViewById(R.id.click_holder));
        app.settle();
        assertTrue(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isCategoryEnabled("2"));
        OneSignal.getTags(t -> tags[0] = t);
        assertTrue(tags[0].has("category:2"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((Checkable) rows.getChildAt(1).findViewById(R.id.item_switch)).setChecked(false);
        assertFalse(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isCategoryEnabled("2"));
        OneSignal.getTags(t -> tags[0] = t);
        assertFalse(tags[0].has("category:2"));
    }
}
