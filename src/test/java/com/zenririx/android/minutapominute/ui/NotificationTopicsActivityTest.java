package com.zenririx.android.minutapominute.ui;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTopicsActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /** The topic names of each section: followed ones, then recommended ones. */
    private static List<List<String>> sections(NotificationTopicsActivity screen) {
        List<List<String>> sections = new ArrayList<>();
        ViewGroup holder = screen.findViewById(R.id.topicsHolder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0 && ((ViewGroup) child).getChildAt(0).getId() == R.id.topicClickHolder) {
                ViewGroup section = (ViewGroup) child;
                List<String> names = new ArrayList<>();
                for (int j = 0; j < section.getChildCount(); j++) {
                    names.add(((TextView) section.getChildAt(j).findViewById(R.id.topicName)).getText().toString());
                }
                sections.add(names);
            }
        }
        return sections;
    }

    @Test
    public void myTopicsListsFollowedTopicsAToZThenRecommendedOnesAndOffersLogin() {
        MainActivity home = app.start(MainActivity.class);
        NotificationData notifications = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData();
        // 110 is in no list of the setup and on no post: the screen fetches it from the server.
        notifications.addTopic("110", 30);
        notifications.addTopic("103", 20);
        notifications.addTopic("101", 20);

        tap(home.findViewById(R.id.menu_notifications_topics));
        NotificationTopicsActivity screen = (NotificationTopicsActivity) app.startNext();
        List<List<String>> sections = sections(screen);
        assertEquals(List.of("Inflácia", "Ochrana prírody", "Prezidentské voľby 2024"), sections.get(0));
        assertEquals(List.of("Vojna na Ukrajine", "Klimatická kríza", "Energetika", "Vysoké Tatry"), sections.get(1));
        assertEquals(View.GONE, screen.findViewById(R.id.limit_error_holder).getVisibility());

        TextView info = screen.findViewById(R.id.topicsInfo);
        ClickableSpan login = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0];
        login.onClick(info);
        assertEquals(RegisterLauncherActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overTheLimitTheBannerShowsAndAFailedLoadOffersRetry() {
        app.server.content().object("setup").addProperty("notifLimit", 1);
        app.start(MainActivity.class);
        NotificationData notifications = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData();
        notifications.addTopic("101", 20);
        notifications.addTopic("104", 20);
        notifications.addTopic("110", 20);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        int port = app.server.port();
        app.server.stop();
        shadowOf(cm).setActiveNetworkInfo(null);
        NotificationTopicsActivity screen = app.start(NotificationTopicsActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_connection_holder).getVisibility());

        app.server = localserver.LocalServer.start(port);
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(screen.findViewById(R.id.no_connection_retry_button));
        app.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.no_connection_holder).getVisibility());
        assertEquals(3, sections(screen).get(0).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.limit_error_holder).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.no_connection_bottom_title)).getText().toString().contains(" 2 "));
    }
}
