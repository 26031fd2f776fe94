package com.zenririx.android.minutapominute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;

import org.junit.Rule;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void homeShowsTheNewestPostsOfTheServer() {
        MainActivity activity = app.start(MainActivity.class);
        app.settle();
        StickyListHeadersListView list = activity.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
