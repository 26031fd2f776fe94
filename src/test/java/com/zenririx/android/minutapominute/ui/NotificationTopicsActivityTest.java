/*
 * Tests NotificationTopicsActivity. The followed-topics section is sorted A to Z and a recommended
 * section follows it. The screen fetches a followed topic the app does not know, and a login link
 * sits in the info text. The test also covers the over-limit banner, error and retry when the
 * server is down, and moving an unfollowed topic back to the recommended. Topics are followed by
 * writing straight into the app's stored notification data. The screen is then read section by
 * section through the sections helper.
 */
package com.zenririx.android.minutapominute.ui;

import static com.zenririx.android.minutapominute.Taps.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenririx.android.minutapominute.*;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTopicsActivityTest {

    @Rule
    public AppRule app = new AppRule();

    /** The topic names of each section on screen, followed ones first. */
    private static List<String> sections(NotificationTopicsActivity screen) {
        // For each child of the topics holder that contains a topic name, this joins the topicName
        // text of each of its children, each followed by "; ". Sections with no names are left
        // out, so headers and banners do not count. A section with two topics gives, say,
        // "Inflácia; Ochrana prírody; ".
        List<String> sections = new ArrayList<>();
        ViewGroup holder = screen.findViewById(R.id.topicsHolder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            View section = holder.getChildAt(i);
            String names = "";
            for (int j = 0; section.findViewById(R.id.topicName) != null && j < ((ViewGroup) section).getChildCount(); j++) {
                names += ((TextView) ((ViewGroup) section).getChildAt(j).findViewById(R.id.topicName)).getText() + "; ";
            }
            if (!names.isEmpty()) {
                sections.add(names);
            }
        }
        return sections;
    }

    private static void follow(String... topicIds) {
        for (String topicId : topicIds) {
            // Each id is added with the value 20, as the stored notification data expects.
            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addTopic(topicId, 20);
        }
    }

    @Test
    public void myTopicsListsFollowedTopicsAToZThenRecommendedOnesAndOffersLogin() {
        MainActivity home = app.start(MainActivity.class);
        // 110 is in no list of the setup and on no post: the screen fetches it from the server.
        follow("110", "103", "101");
        tap(home.findViewById(R.id.menu_notifications_topics));
        NotificationTopicsActivity screen = (NotificationTopicsActivity) app.startNext();
        assertEquals(List.of("Inflácia; Ochrana prírody; Prezidentské voľby 2024; ",
                "Vojna na Ukrajine; Klimatická kríza; Energetika; Vysoké Tatry; "), sections(screen));

        TextView info = screen.findViewById(R.id.topicsInfo);
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        assertEquals(RegisterLauncherActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overTheLimitTheBannerShowsAndAFailedLoadOffersRetry() {
        // A limit of one in the setup, so the three topics followed next put the user over it.
        app.server.content().object("setup").addProperty("notifLimit", 1);
        app.start(MainActivity.class);
        follow("101", "104", "110");
        int port = app.server.port();
        // Stopping the server before the screen opens makes its load fail, so it must show the
        // error holder.
        app.server.stop();
        NotificationTopicsActivity screen = app.start(NotificationTopicsActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_connection_holder).getVisibility());

        // Restarts on the same port, so the base URL the app already uses still reaches the
        // server.
        app.server = LocalServer.start(port);
        tap(screen.findViewById(R.id.no_connection_retry_button));
        app.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.no_connection_holder).getVisibility());
        assertEquals("Klimatická kríza; Ochrana prírody; Prezidentské voľby 2024; ", sections(screen).get(0));
        View limit = screen.findViewById(R.id.limit_error_holder);
        assertEquals(View.VISIBLE, limit.getVisibility());
        // With three topics followed and a limit of one, the banner title carries the number 2.
        assertTrue(((TextView) limit.findViewById(R.id.no_connection_bottom_title)).getText().toString().contains(" 2 "));
    }

    @Test
    public void unfollowingARecommendedTopicPutsItBackAmongTheRecommended() {
        app.start(MainActivity.class);
        follow("101", "103", "106");
        NotificationTopicsActivity screen = app.start(NotificationTopicsActivity.class);
        // The followed topic row is found by its id tag. Delete and then save in its dialog must
        // unfollow it.
        tap(screen.findViewById(R.id.topicsHolder).findViewWithTag("106"));
        tap(screen.findViewById(R.id.dialogNotifValueDelete));
        tap(screen.findViewById(R.id.dialogNotifSave));
        app.settle();
        // Topic 106 leaves the followed section and shows again among the recommended ones, which
        // match the first test.
        assertEquals(List.of("Inflácia; Prezidentské voľby 2024; ",
                "Vojna na Ukrajine; Klimatická kríza; Energetika; Vysoké Tatry; "), sections(screen));
    }
}
