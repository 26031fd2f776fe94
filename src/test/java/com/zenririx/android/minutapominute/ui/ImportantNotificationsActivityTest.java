package com.zenririx.android.minutapominute.ui;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.NotificationData;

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
    public void eachNotifyCategoryHasASwitchThatSubscribesIt() throws Exception {
        MainActivity home = app.start(MainActivity.class);
        tap(home.findViewById(R.id.menu_important_notifications));
        ImportantNotificationsActivity screen = (ImportantNotificationsActivity) app.startNext();

        ViewGroup rows = screen.findViewById(R.id.important_notif_categories_holder);
        assertEquals(3, rows.getChildCount());
        assertEquals("Svet", ((TextView) rows.getChildAt(1).findViewById(R.id.item_label)).getText().toString());

        NotificationData notifications = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData();
        tap(rows.getChildAt(1).findViewById(R.id.click_holder));
        app.settle();
        assertTrue(notifications.isCategoryEnabled("2"));
        JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(t -> tags[0] = t);
        assertEquals("1", tags[0].getString("category:2"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        SwitchCompat world = rows.getChildAt(1).findViewById(R.id.item_switch);
        world.setChecked(false);
        assertFalse(notifications.isCategoryEnabled("2"));
        OneSignal.getTags(t -> tags[0] = t);
        assertFalse(tags[0].has("category:2"));
    }
}
