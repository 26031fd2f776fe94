package com.zenririx.android.minutapominute.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zenririx.android.minutapominute.AppRule;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void explore() throws Exception {
        MainActivity main = app.start(MainActivity.class);
        Rows.row(app, main, "1026").findViewById(R.id.shareIconClickHolder).performClick();
        ShareView share = main.findViewById(R.id.share_view);
        System.out.println("OPEN " + share.isOpened() + " img " + share.findViewById(R.id.share_view_image).getVisibility());
        share.findViewById(R.id.share_view_image).performClick();
        MpmPhotoActivity photo = (MpmPhotoActivity) app.startNext();
        for (int i = 0; i < 20; i++) {
            app.idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            System.out.println("NEXT " + i + " " + next);
            if (next != null) { System.out.println(next.getExtras()); break; }
            Thread.sleep(200);
        }
    }
}
