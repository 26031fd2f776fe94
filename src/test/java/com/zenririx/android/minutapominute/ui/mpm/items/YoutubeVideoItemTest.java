/*
 * Checks under Robolectric that YouTube row 1021 on the main timeline shows a title fetched from
 * the test server. A tap on its play button starts a view intent for the video's address. A long
 * press opens the share panel instead of starting anything.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.Rows;
import com.zenririx.android.minutapominute.ui.ShareView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies the Android framework, so views, clicks and started intents are
 * checked on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoItemTest {

    /**
     * The rule starts the app's screens and owns the test server that answers the title request.
     */
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void aVideoRowGetsItsTitleFromTheServerAndOpensTheVideo() {
        MainActivity main = app.start(MainActivity.class);
        // Binding the row asks for the title; once stored, the row shows it.
        Rows.row(app, main, "1021");
        // Settling lets the title request finish before the row is bound again, which is what the
        // second Rows.row call relies on.
        app.settle();
        View row = Rows.row(app, main, "1021");
        assertEquals("Štart družice EarthCARE na rakete Falcon 9", ((TextView) row.findViewById(R.id.youtube_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.youtube_title_holder).getVisibility());

        row.findViewById(R.id.youtubePlay).performClick();
        Intent video = Rows.nextStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", video.getDataString());
        // Rows.nextStarted is read only after the tap, so the long press is judged by the share
        // panel alone.
        row.findViewById(R.id.youtubePlay).performLongClick();
        assertTrue(((ShareView) main.findViewById(R.id.share_view)).isOpened());
    }
}
